/*
 * Shows the rows of TbChamado whose cdStatus is neither 5 nor 18, ordered by dtAgendamento, as
 * "dsTitulo-cdStatus" lines. Tapping a row sends a local MOSTRA_CHAMADO broadcast carrying that
 * row's cdChamado. The constructor opens the database and sets up the listeners, and onCreate
 * fills the list. chatList holds the display text and chatList2 holds the matching codes at the
 * same index.
 */
package br.com.midemex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.R;
import br.com.midemex.data.DbConnector;

import java.util.ArrayList;

public class ListaAgenda extends Dialog implements View.OnClickListener{

	    Button okButton;
	    SQLiteDatabase db;
	  
		private ArrayList<String> chatList = new ArrayList<String>();
		private ArrayList<String> chatList2 = new ArrayList<String>();
		private ListView lv;
	 
	public ListaAgenda(Context context) {
		super(context);
		
		this.setTitle(context.getResources().getString(R.string.textAgendaDeServicos));
		
		 this.setContentView(R.layout.taxi_messagelist);
		  		  		  
		  lv = (ListView) this.findViewById(R.id.lstMessageList);
		  lv.setVisibility(ListView.VISIBLE);
		  
		  db = DbConnector.getHelper(context).getReadableDatabase();
		  
		  Button btnMensagemHistOK = (Button)this.findViewById(R.id.btnMensagemHistOK);
		  	btnMensagemHistOK.setVisibility(Button.VISIBLE);
		  lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {				
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
				
					// This list has no header view, so the adapter position indexes chatList2
					// directly.
					String cdChamado = chatList2.get(position);
					
					Intent itc = new Intent("br.com.midemex.MOSTRA_CHAMADO");
					itc.putExtra("cdChamado", cdChamado);
					
					// The dialog stays open after the broadcast; receivers registered with
					// LocalBroadcastManager in this process handle it.
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(itc);

				}
			});
		  
		  btnMensagemHistOK.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					ListaAgenda.this.cancel();
				}
			});	
	}
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	  	Cursor cObj = getChamadosAgendados();
	  				
			chatList.clear();
				
			cObj.moveToFirst();
			while (!cObj.isAfterLast()) {
		
				// Column indexes follow the projection in getChamadosAgendados: 0 is cdChamado, 2
				// is dsTitulo and 4 is cdStatus.
				String content = cObj.getString(2)+"-"+cObj.getString(4);
							
				chatList.add(content);
		
				chatList2.add(cObj.getString(0));
				cObj.moveToNext();
			}
			cObj.close();		
	  
	  ArrayAdapter<String> aa = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,
			  chatList);	
	  

		  lv.setAdapter(aa);
	            
	  }
	  
	  @Override
	  public void onClick(View v) {
	    if (v == okButton) {
	      this.dismiss();
	    }

	  };	  
		 
		/**
		 * The caller must close the returned cursor; the database stays open.
		 */
		public Cursor getChamadosAgendados() {
		String[] from = {"cdChamado", "nrChamado","dsTitulo", "dtAtividade", "cdStatus"};
		String where = "cdStatus <> 5 and cdStatus <> 18";
		String orderBy = "dtAgendamento asc";
		Cursor cursor = db.query("TbChamado", from, where, null, null, null, orderBy);
		return cursor;
		}
}
