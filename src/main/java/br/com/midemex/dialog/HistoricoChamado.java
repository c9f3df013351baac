/*
 * Lists the stored messages for one chamado code from the TbMensagem table in id order, and opens
 * a tapped entry in an alert dialog with its HTML rendered. The constructor does all the work: it
 * runs the query, builds one map per row for a SimpleAdapter, and keeps each raw message and raw
 * date in two parallel lists indexed like the adapter rows. A header view takes list position 0,
 * so list index i matches position i+1. setPreference writes a String or an Integer to the default
 * preferences; a value of any other type is committed with no change.
 */
package br.com.midemex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;

public class HistoricoChamado extends Dialog implements View.OnClickListener{
	Button okButton;
    private SharedPreferences prefs;  
    private ListView lv;
    private ArrayList<String> dsList = new ArrayList<String>();
    private ArrayList<String> dsListDt = new ArrayList<String>();
	
	public HistoricoChamado(Context context, String cdChamado) {
		super(context);
		
		this.setTitle("Histórico de Atividades");
		
		  prefs=PreferenceManager.getDefaultSharedPreferences(context);
		
		  this.setContentView(R.layout.taxi_messagelist);
		  		  		  
		  lv = (ListView) this.findViewById(R.id.lstMessageList);
		  lv.setVisibility(ListView.VISIBLE);
		  
			String[] from = {"date","message"};
			SQLiteDatabase db = DbConnector.getHelper(context).getReadableDatabase();
			// Columns are read by index in this order: 0 is date and 1 is message.
			Cursor cObj = db.query("TbMensagem", from, "cdChamado=?", new String[] {cdChamado}, null, null, "id asc");
					
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();

			cObj.moveToFirst();

			while (!cObj.isAfterLast()) {
				Map<String, String> map = new HashMap<String, String>();
				String date = cObj.getString(0);
				// Dates longer than 10 characters are shown as characters 0-4 and 11-15 joined by
				// a space; values of 10 characters or fewer show an empty date.
				if(date.length()>10){
					date = date.substring(0, 5) +" "+ date.substring(11, 16);
				} else {
					date = "";
				}
				
				String message = cObj.getString(1);
				dsList.add(message);
				dsListDt.add(cObj.getString(0));
				map.put("data", date);
				// The list shows only the plain text that Jsoup extracts, while the tap dialog
				// renders the stored HTML.
				map.put("msg", Jsoup.parse(message).text());

				list.add(map);
				cObj.moveToNext();
			}
			cObj.close();
		    
		    lv.addHeaderView(getLayoutInflater().inflate(R.layout.message_list_item_header, null));
			  
			SimpleAdapter adapter = new SimpleAdapter(context, list,
				R.layout.message_list_item,
				new String[] {"data","msg"},
				new int[] {R.id.date,R.id.title});	    
		  
			lv.setAdapter(adapter);
			        
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							      
				public void onItemClick(AdapterView parent, View view, int position,
						long id) {
					// position - 1 skips the header view; a click on the header itself is ignored
					if (position < 1) { return; }
					String msg = dsList.get(position-1);
					String dtRegistro = dsListDt.get(position-1);
					// Uses the same preference mapping as the message dialog: "0" gives 18, "2"
					// gives 26, "3" gives 29, and anything else gives 21.
					String fontSize = prefs.getString("prefFontSizeKey", "");
	            	int nrWidth = 21;
	            	if (fontSize.equals("0")){ nrWidth = 18; }
	            	
	    			if (fontSize.equals("2")){ nrWidth = 26; }
	    			
	    			if (fontSize.equals("3")){ nrWidth = 29; }
					AlertDialog d = new AlertDialog.Builder(getContext())
					.setMessage(Utils.fromHTML(msg))
					.show();
					
					// The message view exists only after show(), so the size has to be set
					// afterwards.
					TextView messageView = (TextView)d.findViewById(android.R.id.message);
		 			messageView.setTextSize(nrWidth);
					
				}
			});
			  
		  		  
		  Button btnMensagemHistOK = (Button)this.findViewById(R.id.btnMensagemHistOK);
		  	btnMensagemHistOK.setVisibility(Button.VISIBLE);
		  	btnMensagemHistOK.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Uses cancel rather than dismiss, so any cancel listener set on the dialog
					// also runs.
					HistoricoChamado.this.cancel();
				}
			});
	}
	
	/* 
	* Set preferences object
	* 
	* @param key Preference Key name
	* @param val Object to be saved in preference
	*/
	public void setPreference(String key, Object val) {
		
		SharedPreferences.Editor edit = prefs.edit();
		
		if(val instanceof String){			
			edit.putString(key, String.valueOf(val));
		} else if(val instanceof Integer){
			// The Integer is turned into a String and parsed back, which gives the same value.
			edit.putInt(key, Integer.parseInt(String.valueOf(val)));
		}
		
		// commit writes the change synchronously before returning.
		edit.commit();
	}
  
  @Override
  public void onClick(View v) {
    if (v == okButton) {
      this.dismiss();
    }
  };
}
