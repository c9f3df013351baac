package br.com.midemex.service;

import broadcast.LocalBroadcaster;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import br.com.midemex.BOPAPoligono;
import br.com.midemex.data.SharedPreferencesHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MideMexConnectionService extends Service {
	boolean ctrChecaPAPolicono = false;
	boolean ctrNotifSaidaDoPAEntrada = false;
	SharedPreferences prefs;
	SQLiteDatabase db;
	SharedPreferencesHelper prefsHelperDB;

	final Handler mHandler;
	@SuppressLint("NewApi")
	final ConnectionServiceCall.Stub binder;

	private Runnable doSendGeoPosicaoTD;

	public void enviaPosPAPoligono(BOPAPoligono x) {
		try {
			boolean notifSaida = false;
			boolean notifZerar = false;

			String cdFilial;
			cdFilial = prefs.getString("prefCdFilialAtual", "0");

			if (x != null) {
				if (x.getStPolEntrada()) {
					if (ctrNotifSaidaDoPAEntrada) {
						System.out.println("voltou para area de entrada");
					}
					this.ctrNotifSaidaDoPAEntrada = false;
				} else if (!ctrNotifSaidaDoPAEntrada) {
					// Notifica a saída apenas uma vez
					notifSaida = true;
					this.ctrNotifSaidaDoPAEntrada = true;
				}
				String cdPAChkPerimetro = prefs.getString(
						"cdPACheckPerimetro", "");
				String cdAreaChkPerimetro = prefs.getString(
						"cdAreaCheckPerimetro", "");

				String lat = new DecimalFormat("0.000000").format(x
						.getNrLatLng().latitude);
				String lng = new DecimalFormat("0.000000").format(x
						.getNrLatLng().longitude);

				lat = lat.replace(",", ".");
				lng = lng.replace(",", ".");

				if (!cdPAChkPerimetro.equals(x.getCdPA()) || !cdAreaChkPerimetro.equals(x.getCdArea())) {
					this.setPreference("cdPACheckPerimetro", x.getCdPA());
					this.setPreference("dsPACheckPerimetro", x.getDsPA());
					this.setPreference("cdAreaCheckPerimetro", x.getCdArea());
					this.ctrNotifSaidaDoPAEntrada = false;

					String modelMonitoramento = "<msg><ref>@ref@</ref><st>195</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>"
							+ lat
							+ "</c><c>"
							+ lng
							+ "</c><c>@fix@</c><c>@speed@</c><c>@course@</c><c>@acurrance@</c><c>"
							+ x.getCdPA()
							+ "</c><c>"
							+ prefsHelperDB.getPreference(cdFilial, "prefCdChamadoAtual", "")
							+ "</c><c>@bn@</c></msg>";

					try {
						binder.sendMessageServer(modelMonitoramento);
						this.zeraPosicaoContador();
						mHandler.post(doSendGeoPosicaoTD);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					} finally {
						try {
							if (!cdPAChkPerimetro.equals(x.getCdPA())) {

								String dataId = java.util.UUID.randomUUID().toString();
								br.com.midemex.util.TimedValueCache cache = br.com.midemex.util.TimedValueCache.getInstance();
								String pdaXml = "<msg><st>69</st><c>pdaPolSaida</c><c>" + cdPAChkPerimetro + "</c></msg>";
								cache.store(new br.com.midemex.util.TimedValue(dataId, pdaXml));

								Intent intent = new Intent("br.com.midemex.CALL_ACTION");
								intent.putExtra("dataId", dataId);
								intent.putExtra("action", "xml");
								LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
							}

							String dataId = java.util.UUID.randomUUID().toString();
							br.com.midemex.util.TimedValueCache cache = br.com.midemex.util.TimedValueCache.getInstance();
							String toastXml = "<msg><st>69</st><c>msgToast</c><c>Entrada " + x.getDsPA() + "</c></msg>";
							cache.store(new br.com.midemex.util.TimedValue(dataId, toastXml));

							Intent intent = new Intent("br.com.midemex.CALL_ACTION");
							intent.putExtra("dataId", dataId);
							intent.putExtra("action", "xml");
							LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
						} catch (Exception e) {
						}
					}
					notifSaida = false;
				}
			} else {
				notifZerar = true;
			}

			if (notifZerar || notifSaida) {
				String notifyCdPA = prefs.getString(
						"cdPACheckPerimetro", "");
				if (!notifyCdPA.equals("")) {
					String notifyDsPA = prefs.getString(
							"dsPACheckPerimetro", "");
					if (notifZerar) {
						this.setPreference("cdPACheckPerimetro", "");
						this.setPreference("dsPACheckPerimetro", "");
						this.setPreference("cdAreaCheckPerimetro", "");
						this.ctrNotifSaidaDoPAEntrada = false;
					}
					int cdStatus = notifSaida ? 233 : 225;
					String modelMonitoramento = "<msg><ref>@ref@</ref><st>"
							+ cdStatus
							+ "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>@lat@</c><c>@lng@</c><c>@fix@</c><c>@speed@</c><c>@course@</c><c>@acurrance@</c><c>"
							+ notifyCdPA
							+ "</c><c>"
							+ prefsHelperDB.getPreference(cdFilial, "prefCdChamadoAtual", "")
							+ "</c><c>@bn@</c></msg>";

					try {
						binder.sendMessageServer(modelMonitoramento);
						this.zeraPosicaoContador();
						mHandler.post(doSendGeoPosicaoTD);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					} finally {
						if (notifZerar) {
							Intent intent = new Intent("br.com.midemex.CALL_ACTION");
							String dataId = java.util.UUID.randomUUID().toString();
							br.com.midemex.util.TimedValueCache cache = br.com.midemex.util.TimedValueCache.getInstance();
							String toastXml = "<msg><st>69</st><c>msgToast</c><c>Saída " + notifyDsPA + "</c></msg>";
							cache.store(new br.com.midemex.util.TimedValue(dataId, toastXml));
							intent.putExtra("dataId", dataId);
							intent.putExtra("action", "xml");
							LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
						}

						String dataId = java.util.UUID.randomUUID().toString();
						br.com.midemex.util.TimedValueCache cache = br.com.midemex.util.TimedValueCache.getInstance();
						String pdaXml = "<msg><st>69</st><c>pdaPolSaida</c><c>" + notifyCdPA + "</c></msg>";
						cache.store(new br.com.midemex.util.TimedValue(dataId, pdaXml));

						Intent intent = new Intent("br.com.midemex.CALL_ACTION");
						intent.putExtra("dataId", dataId);
						intent.putExtra("action", "xml");
						LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
					}

				}
			}
		} catch (Exception e) {
		} finally {
			this.ctrChecaPAPolicono = false;
		}
	}

	public boolean executarCmdSql(String operacao, String tabela, String valores, String where) {
		boolean result = false;
		try {
			ContentValues values = new ContentValues();

			String[] pares = valores.split("\\|", -1); // -1 mantém valores vazios

			for (String par : pares) {
				String[] campos = par.split(":", 2); // limita a duas partes
				if (campos.length == 2) {
					values.put(campos[0], campos[1]);
				}
			}

			// Segurança: exigir cláusula WHERE para UPDATE/DELETE
			if (("update".equals(operacao) || "delete".equals(operacao)) && TextUtils.isEmpty(where)) {
				throw new IllegalArgumentException("UPDATE/DELETE sem condição não permitido");
			}

			switch (operacao) {
				case "insert":
					long id = db.insert(tabela, null, values);
					result = id > 0;
					break;
				case "update":
					int rows = db.update(tabela, values, where, null);
					result = rows > 0;
					break;
				case "delete":
					rows = db.delete(tabela, where, null);
					result = rows > 0;
					break;
			}
		} catch (Exception e) {
		}
		return result;
	}

	public HashMap<String, ArrayList<String[]>> getCorridasEmAndamento() {
		HashMap<String, ArrayList<String[]>> map = new HashMap<>();
		String[] colunas = {"cdChamado", "cdFilial", "cdStatus"};

		String whereClause = "cdStatus IN (1, 2, 3, 4, 22, 35, 158, 159)";

		Cursor cursor = db.query("TbChamado", colunas, whereClause, null, null, null, null);

		try {
			while (cursor.moveToNext()) {
				String cdChamado = cursor.getString(0);
				String cdFilial = cursor.getString(1);
				String cdStatus = cursor.getString(2);

				if (!map.containsKey(cdFilial)) {
					map.put(cdFilial, new ArrayList<>());
				}

				map.get(cdFilial).add(new String[]{cdChamado, cdStatus});
			}
		} finally {
			cursor.close();
		}

		return map;
	}

}
