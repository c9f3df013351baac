package br.com.midemex.service;

import app.device.DeviceSecurity;

import broadcast.LocalBroadcaster;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;

import androidx.core.app.B_2;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;
import br.com.midemex.util.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Bound service that keeps the Bluetooth link and sends device and call data to the app through
 * local broadcasts.
 */
public class MideMexConnectionService extends Service {

	final Handler mHandler;
	/* Bluetooth */
	private BluetoothSocket mBluetoothSocket;
	private OutputStream mBluetoothOutputStream;
	private InputStream mBluetoothInputStream;
	private boolean mBluetoothConnected;
	/* Bluetooth */
	
	private boolean stBluetoothStatus;
	
	private Runnable doSendGeoPosicaoDir;
	private Runnable doGetValorTaximetro;
	
	SharedPreferencesHelper prefsHelperDB;
	SharedPreferences prefs;
	SQLiteDatabase db;

	/* Bluetooth */
	private boolean bluetoothConnect(String macAddress) throws IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

		if (mBluetoothConnected) {
			return true;
		} else {
			BluetoothAdapter mBT = BluetoothAdapter.getDefaultAdapter();
			if (mBT == null) {
				bluetoothShowToast("Bluetooth adapter not found");
				return false;
			}
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S) || androidx.core.content.e_2.a(this, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
				// A disabled adapter clears stBluetoothStatus and broadcasts BLUETOOTH_ATIVA once.
				// Later calls then skip connecting until something sets the flag again.
				if (!mBT.isEnabled() && stBluetoothStatus) {
					stBluetoothStatus = false;
					Intent intent = new Intent("br.com.midemex.BLUETOOTH_ATIVA");
					LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
					return false;
				}
				if (stBluetoothStatus) {
					BluetoothDevice mAddress = mBT.getRemoteDevice(macAddress);
					// Opens RFCOMM channel 1 by reflection instead of an SDP/UUID lookup.
					Method m = mAddress.getClass().getMethod("createRfcommSocket", int.class);
					mBluetoothSocket = (BluetoothSocket) m.invoke(mAddress, 1);
					// connect() throws IOException on failure, so mBluetoothConnected is set only
					// after the streams exist.
					mBluetoothSocket.connect();
					mBluetoothOutputStream = mBluetoothSocket.getOutputStream();
					mBluetoothInputStream = mBluetoothSocket.getInputStream();
					mBluetoothConnected = true;
					return true;
				}
			}
		}
		return false;
	}

	private void bluetoothDisconnect() {
		if (mBluetoothConnected) {
			try {
				if (mBluetoothSocket != null) {
					mBluetoothSocket.close();
					mBluetoothSocket = null;
				}
			} catch (IOException e) {
				mBluetoothSocket = null;
			}
		}
		
		// The flag is cleared and BLUETOOTH_DESCONECTADO is broadcast even when no link was open.
		mBluetoothConnected = false;
		Intent intent = new Intent("br.com.midemex.BLUETOOTH_DESCONECTADO");
		LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	/**
	 * Writes a fixed 4-byte frame. When any connection check fails, it does nothing and does not
	 * throw.
	 */
	private void bluetoothSend() throws IOException {

		if (mBluetoothConnected) {
			if (mBluetoothSocket != null) {
				if (mBluetoothSocket.isConnected()) {
					mBluetoothOutputStream.write(new byte[] { (byte) 0xFE, 0x00, 0x50, 0x00 });
				}
			}
		}

	}

	private void bluetoothShowToast(String valor) {
		// Only the cache key travels in the intent. The receiver reads the XML from
		// TimedValueCache by that id.
		String dataId = UUID.randomUUID().toString();
		TimedValueCache.INSTANCE.store(new TimedValue(dataId, "<msg><st>69</st><c>msgToast</c><c>" + valor + "</c></msg>"));
		Intent intent = new Intent("br.com.midemex.CALL_ACTION");
		intent.putExtra("dataId", dataId);
		intent.putExtra("action", "xml");

		LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	private void bluetoothUnpairDevice() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter != null) {
			// The MAC address is stored per branch, keyed by the current branch code, which
			// defaults to "0".
			final String cdFilialAtual = prefs.getString("prefCdFilialAtual", "0");
			BluetoothDevice btDevice = mBluetoothAdapter.getRemoteDevice(prefsHelperDB.getPreference(cdFilialAtual, "prefBluetoothMacAddress", ""));
			try {
				Method m = btDevice.getClass().getMethod("removeBond", (Class[]) null);
				m.invoke(btDevice, (Object[]) null);
			} catch (Exception e) {

				e.getMessage();
			}

		}
	}

	@SuppressLint("NewApi")
	final ConnectionServiceCall.Stub binder;

	/**
	 * Collects codes for device settings that need attention, comma-separated in a fixed order,
	 * for example "ECO,VOL,GPS". Nothing is sent when every check passes.
	 */
	private void checaAjustesDispositivo() {
		String resultPermissoesUsuario = "";
		Context context = getApplicationContext();

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= 21) {

			if (pm.isPowerSaveMode()) {
				resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",ECO" : "ECO");
			}
		}

		boolean f = XmlUtils.isDeveloperModeEnabled(context);
		if (f) {
			resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",DEV" : "DEV");
		}

		f = DeviceSecurity.isRooted(context);
		if (f) {
			resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",ROO" : "ROO");
		}

		if (android.os.Build.VERSION.SDK_INT >= 23) {
			if (!pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
				resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",OTI" : "OTI");
			}
		}

		AudioManager amanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int volMaxMedia = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int volMaxNotif = amanager.getStreamVolume(AudioManager.STREAM_RING);
		// Flags VOL when either the media or the ring volume is at zero.
		if ((volMaxNotif == 0) || (volMaxMedia == 0)) {
			resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",VOL" : "VOL");
		}

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			resultPermissoesUsuario= resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",SIL" : "SIL");
		}

		if (!Settings.canDrawOverlays(context)) {
			resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",SOB" : "SOB");
		}

		boolean tb = new B_2(context).a();
		if (!tb) {
			resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",NOT" : "NOT");
		}

		if (DeviceSecurity.isLocationUnavailable(context)) {
			resultPermissoesUsuario = resultPermissoesUsuario + (!resultPermissoesUsuario.isEmpty() ? ",GPS" : "GPS");
		}

		if (!resultPermissoesUsuario.isEmpty()) {
			String xmlTags = "<msg>" +
							 "<ref>@ref@</ref>" +
							 "<st>313</st>" +
							 "<cp>@cp@</cp>" +
							 "<dt>@dt@</dt>" +
							 "<ce>1</ce>" +
							 "<c>" + resultPermissoesUsuario + "</c>" +
							 "</msg>";
			// RemoteException is only logged, so the report is lost if sending fails.
			try {
				binder.sendMessageServer(xmlTags);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns seconds, not hours, truncated toward zero. Dates 90500 ms apart give 90, and the
	 * result is negative when secondDate is earlier.
	 */
	final long diferencaData(Date firstDate, Date secondDate) {
		long hours=0;

		Calendar firstDatec = Calendar.getInstance();
		Calendar secondDatec = Calendar.getInstance();
		// Pegando os valores das datas
		firstDatec.setTime(firstDate);
		secondDatec.setTime(secondDate);
		// Obtendo o valor em milisegundos
		long firstMillis = firstDatec.getTimeInMillis();
		long secondMillis = secondDatec.getTimeInMillis();
		// Calcula a diferença em segundos
		hours = (secondMillis - firstMillis) / 1000;

		return hours;
	}

	/**
	 * True as soon as the name exists in any of the listed directories.
	 */
	public static boolean findBinary(String binaryName) {
		boolean found = false;
		String[] places = { "/sbin/", "/system/bin/", "/system/xbin/",
				"/data/local/xbin/", "/data/local/bin/",
				"/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
		for (String where : places) {
			if ( new File( where + binaryName ).exists() ) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Looks at closed calls (cdStatus 4) of the branch scheduled within the last two days of
	 * GetDataHora(cdFilial). Returns "" when none match.
	 */
	final String getArrTxVirtual(String cdFilial){
		Cursor cursor;
		String[] columns = new String[] {"cdChamado"};

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(GetDataHora(cdFilial));
		calendar.add(Calendar.DATE, -2);
		Date data = calendar.getTime();
		String sqlData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data);

		String where = " cdFilial = " + cdFilial + " and cdCorrida > 0 And cdStatus = 4 And cdTipoCalculoDistanciaPrecoFechado in (2,6,7) ";
		where += " and dtAgendamento >= Datetime('" + sqlData + "')";

		cursor = db.query("TbChamado", columns, where, null, null, null, null);
		cursor.moveToFirst();
		// Entries "cdChamado;vlKM;nrTempoHoraParada;vlCorrida" separated by '|'
		String arrTxVirtual = "";
		while(!cursor.isAfterLast()) {
			String cdChamado = cursor.getString(0);
			sqlData = "SELECT a.dsConteudo vlCorrida,b.dsConteudo vlKM,c.dsConteudo nrTempoHoraParada ";
			sqlData += "FROM TbChamadoDespesa a ";
			sqlData += "Left Join TbChamadoDespesa b on a.cdChamado = b.cdChamado and b.cdTipoPDAFinal = 1 ";
			sqlData += "Left Join TbChamadoDespesa c on a.cdChamado = c.cdChamado and c.cdTipoPDAFinal = 13 ";
			sqlData += "where a.cdTipoPDAFinal = 0 and a.cdChamado = " + cdChamado;

			// Only calls that have a cdTipoPDAFinal 0 row are listed. The left joins leave vlKM or
			// nrTempoHoraParada null, and a null is appended as the text "null".
			Cursor cursorChamados = db.rawQuery(sqlData, new String[] {});
			cursorChamados.moveToFirst();
			if (!cursorChamados.isAfterLast()) {
				String vlCorrida = cursorChamados.getString(0);
				String vlKM = cursorChamados.getString(1);
				String nrTempoHoraParada = cursorChamados.getString(2);
				// Example result: "12;3.5;0;20.00|15;1.2;5;9.80".
				arrTxVirtual += (arrTxVirtual.equals("") ? "" : "|") + cdChamado + ";" + vlKM + ";" + nrTempoHoraParada + ";" + vlCorrida;
			}
			cursorChamados.close();
			cursor.moveToNext();
		}
		cursor.close();
		return arrTxVirtual;
	}

	private static boolean isRooted() {
		return findBinary("su");
	}
	
	private void handleRecebimentoAcao(final String cdChamado, final String cdStatus, final String xml) {

		// The stored status is updated before the broadcast, so receivers already see the new
		// status.
		atualizarStatusChamado126(db, cdChamado, cdStatus);

		String dataId = UUID.randomUUID().toString();
		TimedValueCache.INSTANCE.store(new TimedValue(dataId, xml));

		Intent intent = new Intent("br.com.midemex.CALL_ACTION");
		intent.putExtra("dataId", dataId);
		intent.putExtra("action", "xml");

		LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
		
		if (cdStatus.equals("4")) {
			resetTempoParado();
			
			// Removing the callback first keeps at most one meter poll pending. The next poll runs
			// 1 s later.
			mHandler.removeCallbacks(doGetValorTaximetro);
			mHandler.postDelayed(doGetValorTaximetro, 1000);

			mHandler.post(doSendGeoPosicaoDir);
		}
	}

}
