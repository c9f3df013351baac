package br.com.midemex.service;

import common.StringUtils;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.RemoteException;
import br.com.midemex.AppHelpers;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.XmlUtils;
import java.io.InputStream;

public class MideMexConnectionService extends Service
{
	SQLiteDatabase db;
	
	private LocationManager 	locationManagerGPS;
	private LocationManager 	locationManagerNW;
	
	private boolean mBluetoothConnected;
	
	private InputStream mBluetoothInputStream;
	
	SharedPreferences		prefs;
	SharedPreferencesHelper prefsHelperDB;
	
	private String dsBinBluetooth;
	private int nrBinBluetooth;
	private String dsBinBluetooh;
	private String dsTarifaBluetooth;
	
	final Handler mHandler;
	
	private int	_nrCtrGPSIni;
	int _stPosGPS;
	private int _stPosNW;
	
	Thread mBluetoothInputThread; 
	
	private boolean stBluetoothCheck;
	
	private Runnable doGPSOn;
	final Runnable doGPSOff;
	
	private final LocationListener locationListenerGPS;
	private final LocationListener locationListenerNW;
	
	@SuppressLint("NewApi")
	final ConnectionServiceCall.Stub binder;
	
	private final BroadcastReceiver mBroadcastReceiverBluetoothState;
	
	Runnable doBluetoothConnect;
	private Runnable doBluetoothSend;
	private Runnable doBluetoothOcupado;
	private Runnable doBluetoothLivre;
	private Runnable doBluetoothPanicoOcupado;

	public void AbilitaGPS()
	{
		try 
		{
			if(locationManagerGPS.isProviderEnabled("gps")) 
    		{
	    		// Dropping the listener first keeps repeated calls from registering it twice.
	    		locationManagerGPS.removeUpdates( locationListenerGPS );
	    		locationManagerGPS.requestLocationUpdates( "gps", 0,  0, locationListenerGPS );
	    		_nrCtrGPSIni = 0;
	    		_stPosGPS = 1;
	    		mHandler.post(doGPSOn);
    		} 
    		else 
    		{
    			_stPosGPS = 0;
    		}
    	} 
		catch (Exception e) 
		{
    			_stPosGPS = 0;
    			e.printStackTrace();
    	}
		finally
		{
			// Posts doGPSOff whenever GPS did not end in state 1, including after an exception.
			if(_stPosGPS != 1) mHandler.post(doGPSOff);
		}
		
		try 
		{
			if( locationManagerNW.isProviderEnabled( "network" ) ) 
    		{
	    		locationManagerNW.requestLocationUpdates( "network", 0,  0, locationListenerNW );
	    		_stPosNW = 1;
    		} 
    		else 
    		{
    			_stPosNW = 0;
    		}
    	} 
		catch (Exception e) 
		{
    			_stPosNW = 0;
    			e.printStackTrace();
    	}
	}
    
	public void DeletaMensagemFilaEstourada(String cdFilial)
	{
		// Descarta as mensagens pendentes da filial quando a fila passa de 50
	    Cursor cursor = null;
	    int qtItem = 0;
	    
		// Errors are only printed, so a failed count or delete leaves the queue unchanged.
		try
		{
			cursor = db.query("TbMensagemFila", new String[]{"nrSequence"}, "dsStatus = 'connect' and cdFilial=?", new String[]{cdFilial}, null, null, null);
			cursor.moveToFirst();
			qtItem = cursor.getCount();
			cursor.close();
			
			// Deletes every pending 'connect' row of the branch, not just the excess. A queue of
			// exactly 50 is kept.
			if(qtItem > 50) 
			{
				String strFilter = "dsStatus = 'connect' and cdFilial=?";
				db.delete("TbMensagemFila", strFilter, new String[]{cdFilial});
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void setTaximetroVirtual(String chamadoId, String kmTaximetro, String dsSiglaFilial)
	{
		String cdFilial		= prefs.getString("prefCdFilialAtual", "0");
		
		// A null or empty sigla falls back to the current branch from preferences, which defaults
		// to "0".
		cdFilial = dsSiglaFilial == null || dsSiglaFilial.isEmpty() ? cdFilial : dsSiglaFilial;
		
		String conta 	= prefsHelperDB.getPreference(cdFilial, "prefDsSiglaUsuario", "");
    	String siglaFilial = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaFilial", "");
    	siglaFilial = StringUtils.join(siglaFilial, ".", conta);
    	
		String tipoCor 			= "";
		String nrLat = "", nrLng = "";
		
		String cols[] = new String[]{"cdTipoCalculoDistanciaPrecoFechado", "nrLatInicio", "nrLngInicio"};
	    
		Cursor cursor = db.query("TbChamado", cols, " cdChamado= ?", new String[]{chamadoId}, null, null, null);
				   
		cursor.moveToFirst();
		
		// With no matching call, the calculation type and the call's coordinates stay empty
		// strings.
		if( !cursor.isAfterLast() ) 
		{
			tipoCor = XmlUtils.normalize(cursor.getString(0));
			nrLat = XmlUtils.normalize(cursor.getString(1));
			nrLng = XmlUtils.normalize(cursor.getString(2));
		}
		
		
		cursor.close();
		
		
		String xml = "";
		String arrayLat = "";
		String arrayLng = "";
		
		// If the call throws, xml stays "", and split yields [""], so both current coordinates are
		// sent empty.
		try { xml = binder.GetLatLngAtual(); } catch(Exception ex) { ex.printStackTrace(); }
		String[] latlng = xml.split("\\,");
		
		if(latlng.length>0) arrayLat = latlng[0];
		if(latlng.length>1) arrayLng = latlng[1];
		
	    // The receiver reads these values by position, so their order must be kept.
	    String[] andrs = new String[] {"http://portal.example/suporte/handler/interacao/Suporte.ashx", 				/* URL do Servidor */
	    							   cdFilial, 				/* cdFilial */
	    							   siglaFilial, 				/* dsSiglaFilial */
	    							   chamadoId, 					/* id Chamado */
	    							   kmTaximetro,					/* KM Metro Virtual */
	    							   nrLat,						/* Coordenada Latitude do Chamado */
	    							   nrLng , 						/* Coordenada Longitude do Chamado */
	    							   arrayLat, 					/* Coordenada Latitude */
	    							   arrayLng, 					/* Coordenada Longitude */
	    							   "2.235", 					/* Versao */
	    							   tipoCor};					/* Tipo de calculo da distancia */
	    
	    new GetValorTaximetroVirtual().execute(andrs);
	}
	
	final void startBluetoothThread()
	{	
		final String cdFilial = prefs.getString("prefCdFilialAtual", "0");
		
		String stBluetooth = prefs.getString("stBluetooth", "0");
		
		String macAddres = prefsHelperDB.getPreference(cdFilial, "prefBluetoothMacAddress", "");
		if(!macAddres.isEmpty() && stBluetooth.equals("1"))
		{
			this.registerReceiver(mBroadcastReceiverBluetoothState, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
			
			// Removing the pending callback first leaves a single connect attempt, 2 s after the
			// latest call.
			mHandler.removeCallbacks(doBluetoothConnect);
			mHandler.postDelayed(doBluetoothConnect, 2000);
			
			// Only one reader thread is ever created; later calls just reschedule the connect.
			if(mBluetoothInputThread == null)
			{
				mBluetoothInputThread = new Thread()
				{
					public void run() 
					{
			    		byte stBluetooth = 0;
			    		
			    		String dsBin;
			    		String dsTarifa;

			    		// Polarity is read once when the thread starts, so changing it later has
			    		// no effect on this thread.
			    		String tipoCalculo = prefsHelperDB.getPreference(cdFilial, "prefBluetoothPolaridade", "");
			            
			            while(true)
			            {
			            	if(mBluetoothConnected)
			        		{
			        			try 
			        			{
									int rcou = 0;
			        				
			        				byte bytesReadBluetooth[] = new byte[4];
			        				
			        				if(mBluetoothInputStream != null)
			        				{
				        				// Always consumes exactly four bytes per frame, so the
				        				// next read starts at the following frame.
				        				do 
				        				{
				        					bytesReadBluetooth[rcou] = (byte)mBluetoothInputStream.read();
				        					
				        					++rcou;
				        				} 
				        				while (rcou < 4);
			        				}
			        				
			        				// Of the four bytes read per frame, only the second carries
			        				// the state.
			        				stBluetooth = bytesReadBluetooth[1];
			        				
			        			    // Pads the bit string to eight characters, so a byte of 11
			        			    // gives "00001011". Later substrings assume this width.
			        			    dsBin = String.format("%8s", Integer.toBinaryString(stBluetooth)).replace(' ', '0');
			        				
			        				// Só considera o estado após recebê-lo mais de duas vezes seguidas
			        				if(dsBin.equals(dsBinBluetooth))
			        				{
			        					++nrBinBluetooth;
			        				}
			        				else
			        				{
			        					dsBinBluetooth = dsBin;
			        					nrBinBluetooth = 1;
			        				}

			        				
			        				// The pattern has to be the same on three reads in a row. The
			        				// first read sets the count to 1, and the third reaches 3.
			        				if(nrBinBluetooth > 2)
			        				{
					        			// With "00001011", the tariff is "1011", d33 is "0" and
					        			// d22 is "0".
					        			dsTarifa = dsBin.substring(4, 8);
					        			
					        			String d33 = dsBin.substring(3, 4);
					        			String d22 = dsBin.substring(2, 3);
					        			
					        			int stLivre;
					        			int stOcupado;
					        			int stPanico;
					        			int stPanicoOcupado;
					        			
					        			// Log de bluetooth
					        			String stLog = prefsHelperDB.getPreference(cdFilial, "prefBluetoothLog", "");
					        			
					        			if(stLog.equals("1"))
					        			{
					        				if(!dsBin.equals(dsBinBluetooh))
					        				{
												String msg = "<msg><ref>@ref@</ref><st>238</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + dsBin + "</c></msg>";
												
												try
												{
													binder.sendMessageServer(msg);
												}
												catch(RemoteException ex)
												{
													ex.printStackTrace();
												}
					        				}
					        			}
					        			
					        			// Updated on every accepted read, so a 238 log message
					        			// goes out only when the pattern changes.
					        			dsBinBluetooh = dsBin;
					        			
					        			String stMod = prefsHelperDB.getPreference(cdFilial, "prefBluetoothMod", "");
					        			
					        			if(stMod.equals("TM6"))
					        			{
					        				// No TM6 o estado vem dos bits 2 e 3
					        				if(d33.equals("0"))
					        				{
					        					if(d22.equals("0"))
					        					{
					        						stBluetooth = 2; 
					        					} 
					        					else 
					        					{
					        						stBluetooth = 3; 
					        					}
					        				}
					        				else
					        				{
					        					if(d22.equals("0"))
					        					{
					        						stBluetooth = 1; 
					        					} 
					        					else 
					        					{
					        						stBluetooth = 0;
					        					}	
					        				}
				        					
				        					if(dsTarifaBluetooth.equals(dsTarifa) == false)
				        					{
								    			String msg = "<msg><ref>@ref@</ref><st>239</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + dsTarifa + "</c></msg>";
				        								                    			            		 
							                	try
							                	{
							                		binder.sendMessageServer(msg);
							                	}
							                	catch(RemoteException ex)
							                	{
							                		ex.printStackTrace();
							                	}
							                	finally
							                	{
							                		// Recorded in finally, so a failed send is not
							                		// retried for the same tariff.
							                		dsTarifaBluetooth = dsTarifa;
							                	}
				        					}
				        					
				        					stLivre = 0;
				        					stOcupado = 1;
				        					stPanico = 2;
				        					stPanicoOcupado = 3;
					        			}
					        			else
					        			{
					        				// Outside TM6 the whole byte is compared, so
					        				// "00001011" (11) matches stOcupado.
					        				stLivre = 15;
					        				stOcupado = 11;
					        				stPanico = 14;
					        				stPanicoOcupado = 10;
					        			}
				        			
					        			stBluetoothCheck = true;
					        			
					        			// Fora da polaridade "P", livre e ocupado se invertem
					        			if(stBluetooth == stLivre)
					        			{
					        				if(tipoCalculo.equals("P"))
					        				{
		                        				mHandler.post(doBluetoothLivre);
					        				}
					        				else
					        				{
					        					mHandler.post(doBluetoothOcupado);
					        				}

					        			}

					        			if(stBluetooth == stPanico)
					        			{
		                    				mHandler.post(doBluetoothPanicoOcupado);
					        			}
					        			
					        			if(stBluetooth == stPanicoOcupado)
					        			{
					        				mHandler.post(doBluetoothPanicoOcupado);
					        			}
					        			
					        			if(stBluetooth == stOcupado)
					        			{
					        				if(tipoCalculo.equals("P"))
					        				{
			                    				mHandler.post(doBluetoothOcupado);
					        				}
					        				else
					        				{
					        					mHandler.post(doBluetoothLivre);
					        				}
					        			}
	
			        				}
		        				} 
			        			catch (Exception ex) 
			        			{
			        				ex.getMessage();
			        			} 
			        			finally
			        			{
			        				// Runs after every frame, even when reading or parsing throws.
			        				mHandler.postDelayed(doBluetoothSend, 700);
			        			}
			        		}
			            }
					}
		        };
		        
		        mBluetoothInputThread.start();
			}
		}
	}
	
}
