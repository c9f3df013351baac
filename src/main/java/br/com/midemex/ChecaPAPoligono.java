package br.com.midemex;

import android.os.AsyncTask;
import android.util.Log;

import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.GeoPoint;
import br.com.midemex.util.PointInPolygonChecker;

import java.util.List;

/**
 * Checks in the background which area polygon contains the point. The first match gets its entry
 * and exit flags set and is returned, or null when nothing matches. The result is sent in
 * onPostExecute either way.
 */
public class ChecaPAPoligono extends AsyncTask<Long, Integer, BOPAPoligono> {
	private List<BOPAPoligono> objBOPAPoligono;
	private GeoPoint point;
	private MideMexConnectionService connectionService;
	private String cdPAAtual;
	private String cdAreaAtual;
 
	public ChecaPAPoligono(MideMexConnectionService connectionService, List<BOPAPoligono> objBOPAPoligono,	GeoPoint point, String cdPAAtual, String cdAreaAtual) {
		this.objBOPAPoligono = objBOPAPoligono;
		this.point = point;
		this.connectionService = connectionService;
		this.cdPAAtual = cdPAAtual;
		this.cdAreaAtual = cdAreaAtual;
	}
	
	@Override
	public void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public  BOPAPoligono doInBackground(Long... params) {
		boolean isPontoAtual = false;
	
		for (BOPAPoligono bopaPoligono : objBOPAPoligono) {
			PointInPolygonChecker polEntrada;
			
			if (bopaPoligono.getCdArea().equals(this.cdAreaAtual) ){
				isPontoAtual = true;
				polEntrada = bopaPoligono.getPolygonSaida(); //Busca poligono da saida do ponto atual 
			}else {
				polEntrada = bopaPoligono.getPolygon(); //Busca o poligono de entrada do ponto					
			}
			
			// Loop order matters: only the first containing polygon is flagged and returned, and
			// later ones are never checked.
			if (polEntrada.contains(this.point)) {
				
				if(isPontoAtual) {
					bopaPoligono.setStPolSaida(true);
					bopaPoligono.setStPolEntrada(false);
					
					//Se tambem estiver no poligono de entrada, a entrada é ativada
					if(bopaPoligono.getPolygon().contains(point)) {
						bopaPoligono.setStPolEntrada(true);
					}
				}
				else {
					bopaPoligono.setStPolSaida(true);
					bopaPoligono.setStPolEntrada(true);
				}					
				
				bopaPoligono.setNrLatLng(this.point);
				return bopaPoligono; //Sai do for e retorna o objeto
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(BOPAPoligono result) {
        // Any exception while sending is logged, and a null
        // result is passed on as well.
        try {            
           //Envia resultado
        	connectionService.enviaPosPAPoligono(result);
                                
        } catch(Exception e) {
        	Log.e("ChecaPAPoligono", "Falha ao enviar resultado do poligono", e);
        }
        
        super.onPostExecute(result);
	}
}
