/*
 * Builds a two-tab screen, one tab hosting HistoricoMensagem and the other PAXUnidade, and keeps
 * the display bright while it is in the foreground. The wake lock is created once in onCreate,
 * acquired on every onResume and released in onPause only if it is held. The back key is ignored.
 */
package br.com.midemex;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Display;
import android.widget.TabHost;

public class ConsultaGeralPrinc extends TabActivity {

	public Context appContext;
	public PowerManager.WakeLock wakeLock;
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_assistanttabs); 
	    this.appContext = this.getApplicationContext();
		getResources();
	    TabHost tabHost = getTabHost();

	    final PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created once here and reused, so each acquire in onResume pairs with the release in
        // onPause.
        wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "td:DoNotDimScreen");
	    
	    Intent intentABM = new Intent().setClass(this.appContext, HistoricoMensagem.class);
	    TabHost.TabSpec tspAssistant = tabHost.newTabSpec("modelo1").setContent(intentABM);
	    
	    Display display = getWindowManager().getDefaultDisplay();
	    display.getWidth();
	    int height = display.getHeight();
	    int tamIcone = 0;
	    // Displays shorter than 500 pixels get 10x10 icon bounds; for example, a height of 480
	    // gives 10. Otherwise tamIcone stays 0, and the drawables keep their own bounds.
	    if(height<500) {
	    	tamIcone = 10;
	    }
	    
	    Drawable draw = getResources().getDrawable(R.drawable.ic_mensagens);
	    if (tamIcone != 0) {
	    	draw.setBounds(0, 0, tamIcone, tamIcone);
	    }
	    
	    tspAssistant.setIndicator("Modelo1", draw);
	    tabHost.addTab(tspAssistant);
	    
		Intent intentPAUnidade = new Intent().setClass(this.appContext, PAXUnidade.class);
	    TabHost.TabSpec tspChecklist = tabHost.newTabSpec("modelo2").setContent(intentPAUnidade);

	    draw = getResources().getDrawable(R.drawable.ic_abastece_tax);
	    if (tamIcone != 0) {
	    	draw.setBounds(0, 0, tamIcone, tamIcone);
	    }

	    tspChecklist.setIndicator("Modelo2", draw);
	    tabHost.addTab(tspChecklist);
	        
	    //Set first tab active
	    tabHost.setCurrentTab(0); 
	}

	@Override
	public final void onPause() {
	    super.onPause();
	    // The isHeld check avoids releasing a lock that is not currently held.
	    if (wakeLock.isHeld()) {
	    	wakeLock.release();
	    }
	}

	@Override
	public final void onResume() {
	    super.onResume();
	    wakeLock.acquire();
	}
	
	/**
	 * Left empty, so the back key does nothing and this screen cannot be closed with it.
	 */
	@Override
	public final void onBackPressed() {
		//Desabilitado o botão back
	}	
}
