/*
 * Shows a title and a scrollable message in a dialog whose text sizes follow the "prefFontSizeKey"
 * preference, plus a close button and an extra button that the caller can show or hide. onCreate
 * looks up the views, so the dialog must be shown before setTitulo, setMensagem,
 * setOnClickTrocarBase, setOnClickClose or toggleTrocarBase is called. A two-finger pinch on the
 * message scales its text, measured against the finger distance when the second finger went down.
 */
package br.com.midemex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.midemex.R;

public class DialogMensagemVariada extends Dialog {

    
    TextView title;
    TextView message;
    Button btnClose;
    Button btnTrocarBase;
    
    /**
     * Base text size in sp: "0" gives 18, "2" gives 26, "3" gives 29, and "1", an empty value or
     * any other value keeps 21.
     */
    int nrWidth = 21;
    
    private SharedPreferences prefs;
      
	/**
	 * A change of this many pixels in finger distance doubles or halves the text size in the pinch
	 * formula.
	 */
	static final float move = 200; 
	/**
	 * Last size reached by a pinch; baseratio and bastDst record that size and the finger distance
	 * when a pinch starts.
	 */
	float ratio =21;
	float baseratio;
	int bastDst;
    
    public DialogMensagemVariada(Context context) {
        super(context);
          
    }

    public DialogMensagemVariada(Context context, int theme) {
        super(context, theme);
        
    }

    protected DialogMensagemVariada(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        this.setContentView(R.layout.act_mensagem);
        
        prefs=PreferenceManager.getDefaultSharedPreferences(getContext());
        title = ((TextView)this.findViewById(R.id.text_title));
        message = ((TextView)this.findViewById(R.id.text_message));
        btnClose = ((Button)this.findViewById(R.id.button_close));
        btnTrocarBase = ((Button)this.findViewById(R.id.btnTrocarBase));
        
        String fontSize = prefs.getString("prefFontSizeKey", "");
        if (fontSize.equals("0")){ nrWidth = 18; }
        if (fontSize.equals("2")){ nrWidth = 26; }
        if (fontSize.equals("3")){ nrWidth = 29; }
        
        message = ((TextView)this.findViewById(R.id.text_message));
        message.setMovementMethod(new ScrollingMovementMethod() {
        	@Override 
        	public boolean onTouchEvent(TextView widget, Spannable buffer, 
    	            MotionEvent event) { 
        		// Only two-pointer events resize the text; with one finger the event goes straight
        		// to ordinary scrolling.
        		if (event.getPointerCount() == 2) {

        			if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
        				bastDst = getDistance(event);
        				baseratio = ratio;       				
        			} else { 

        				// Example: fingers 400px apart at the start and 600px now give
        				// 2^((600-400)/200) = 2, so a baseratio of 21 becomes 42. The result is
        				// kept between nrWidth and 1024, and 2 is added when it is applied.
        				float scale = (float)Math.pow(2, (getDistance(event) - bastDst) / move); 
        				ratio = Math.min(1024.0f, Math.max(nrWidth, baseratio * scale));
        				widget.setTextSize(ratio+2);            				
        			} 
        		} 
    	          return super.onTouchEvent(widget, buffer, event); 
        	} 
        }); 
         
        // The title and both buttons are 3 units smaller than the message, for example 23 against
        // 26 when the preference is "2".
        message.setTextSize(nrWidth);
        title.setTextSize(nrWidth-3);
        btnClose.setTextSize(nrWidth-3);
        btnTrocarBase.setTextSize(nrWidth-3);
    }

    public void setTitulo(String title){
    	this.title.setText(title);
    }
    
    public void setMensagem(Spanned spanned){
    	this.message.setText(spanned);  
    }
    
    public void setMensagem(String text){
    	this.message.setText(text);  
    }
    
    public void setOnClickTrocarBase(View.OnClickListener onClick){
    	this.btnTrocarBase.setOnClickListener(onClick);
    	
    }
    
    public void setOnClickClose(View.OnClickListener onClick){
    	this.btnClose.setOnClickListener(onClick);
    	
    }
    
    public void toggleTrocarBase(boolean trocarBase){
    	if (trocarBase){
    		this.btnTrocarBase.setVisibility(Button.VISIBLE);
    	} else {
    		this.btnTrocarBase.setVisibility(Button.GONE);
    	}
    	
    }
	
	/**
	 * Straight-line distance between the first two pointers; coordinates are cut to whole pixels
	 * before squaring.
	 */
	private int getDistance(MotionEvent event) { 
		int dx = (int) (event.getX(0) - event.getX(1)); 
		int dy = (int) (event.getY(0) - event.getY(1)); 	
	return (int)(Math.sqrt(dx * dx + dy * dy));
	} 
    
}
