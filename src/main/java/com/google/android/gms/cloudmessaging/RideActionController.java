package com.google.android.gms.cloudmessaging;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.ui2.ChamadoDetailFragment;

import br.com.midemex.AdapterCallback;
import br.com.midemex.R;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.ChamadoAutorizacao;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;
import br.com.midemex.util.XmlUtils;

import java.util.UUID;

/**
 * Actions of one ride shown in the shared-ride detail: start (st 4), arrival (st 3), status, the
 * communication lists of MideMex and the navigation apps. Built by CorridaConnection once the
 * service is bound, holding the service, the ride, its authorization, the activity, the database
 * and a handler; historyDialog is the ride's message history dialog once the menu opened it.
 */
public final class RideActionController {
    public Object connectionService;
    public Object chamado;
    public Object chamadoAutorizacao;
    public Object activity;
    public SQLiteDatabase database;
    public Object handler;
    public Object historyDialog;

    /** Start of the ride: st 4 with the current position, kept in TbChamado. */
    public final void sendStart() {
        Chamado chamado = (Chamado) this.chamado;
        Context context = (Context) this.activity;
        String latLng = "";
        try {
            latLng = ((ConnectionServiceCall) this.connectionService).GetLatLngAtual();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
        String[] parts = latLng.split("\\,");
        String lat = parts.length > 0 ? parts[0] : "";
        String lng = parts.length > 1 ? parts[1] : "";
        String msg = "<msg><ref>@ref@</ref><st>4</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + chamado.getCdChamado() + "</c><c>"
                + ((ChamadoAutorizacao) this.chamadoAutorizacao).getCdChamadoAutorizacao() + "</c><c>" + lat + "</c><c>" + lng + "</c></msg>";
        try {
            ((ConnectionServiceCall) this.connectionService).sendMessageServer(msg);
            ContentValues values = new ContentValues();
            values.put("nrLatInicio", lat);
            values.put("nrLngInicio", lng);
            this.database.update("TbChamado", values, "cdChamado = ?", new String[]{String.valueOf(chamado.getCdChamado())});
            Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /** Arrival at the pickup: st 3, kept in TbChamado and in the authorization row; the screen is told the new status. */
    public final void sendArrival(AdapterCallback callback) {
        Chamado chamado = (Chamado) this.chamado;
        Context context = (Context) this.activity;
        long cdAutorizacao = ((ChamadoAutorizacao) this.chamadoAutorizacao).getCdChamadoAutorizacao();
        String msg = "<msg><ref>@ref@</ref><st>3</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + chamado.getCdChamado() + "</c><c>"
                + cdAutorizacao + "</c><c>@lat@</c><c>@lng@</c></msg>";
        try {
            ((ConnectionServiceCall) this.connectionService).sendMessageServer(msg);
        } catch (RemoteException ex) {
            ex.printStackTrace();
            return;
        }
        if (cdAutorizacao != 0) {
            try {
                ContentValues values = new ContentValues();
                values.put("stLocal", 1);
                values.put("cdStatus", 3);
                values.put("dtLocal", ((ConnectionServiceCall) this.connectionService).GetDataHoraStr());
                this.database.update("TbChamadoAutorizacao", values, "stLocal = 0 and cdCorridaAutorizacao = ?", new String[]{String.valueOf(cdAutorizacao)});
            } catch (Exception ignored) {
            }
        }
        saveStatus("3");
        // The screen that asked (the callback's target) shows the menus of the new status.
        if (callback != null) {
            ((ChamadoDetailFragment) callback.target).updateBottomMenu(3);
        }
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
    }

    /** The ride's status as this phone knows it, in TbChamado. */
    public final void saveStatus(String cdStatus) {
        try {
            ContentValues values = new ContentValues();
            values.put("cdStatus", cdStatus);
            this.database.update("TbChamado", values, "cdChamado = ?", new String[]{String.valueOf(((Chamado) this.chamado).getCdChamado())});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** The status st with the filled-in message text, as MideMex sends it (CandidaturaClickListener mode 1). */
    public final void sendStatus(int st, String texto) {
        try {
            ((ConnectionServiceCall) this.connectionService).sendMessageServer("<msg><ref>@ref@</ref><st>" + st + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + texto + "</c></msg>");
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    /** A command for MideMex (st 69 with the given field and the ride), through the CALL_ACTION bus. */
    public final void sendCommand(String comando) {
        String dataId = UUID.randomUUID().toString();
        TimedValueCache.INSTANCE.store(new TimedValue(dataId, "<msg><st>69</st><c>" + comando + "</c><c>" + ((Chamado) this.chamado).getCdChamado() + "</c></msg>"));
        Intent intent = new Intent("br.com.midemex.CALL_ACTION");
        intent.putExtra("dataId", dataId);
        intent.putExtra("action", "xml");
        LocalBroadcastManager.getInstance((Context) this.activity).sendBroadcast(intent);
    }

    /**
     * Navigation to a point. Mode 0 picks the app (Waze when installed and chosen, else Google
     * Maps); 1 Google Maps and 2 Waze pick coordinates or address; 3/4 Waze and 5/6 Google Maps
     * open by coordinates/address. navPref "1" forces Google Maps and "2" Waze.
     */
    public final void navigate(final String lat, final String lng, final String address, final String navPref, int mode) {
        final Context context = (Context) this.activity;
        Chamado chamado = (Chamado) this.chamado;
        if (mode == 0) {
            if (!XmlUtils.isAppInstalled(context, "com.waze") || navPref.equals("1")) {
                mode = 1;
            } else if (navPref.equals("2")) {
                mode = 2;
            } else {
                choose(context, R.string.textGPSPorQualNavegar, new int[]{R.string.textGPSGoogleMaps, R.string.textGPSWazeMaps}, lat, lng, address, navPref, 1);
                return;
            }
        }
        if (mode == 1 || mode == 2) {
            int byCoordinates = mode == 1 ? 5 : 3;
            if (chamado.getCdTipoNavegacaoAuto() == 1 || address.length() < 3) {
                mode = byCoordinates;
            } else if (chamado.getCdTipoNavegacaoAuto() == 2) {
                mode = byCoordinates + 1;
            } else {
                choose(context, mode == 1 ? R.string.textGPSTipoBuscaMap : R.string.textGPSTipoBuscaWaze,
                        new int[]{R.string.textGPSBuscaPorCoordenada, R.string.textGPSBuscaPorEndereco}, lat, lng, address, navPref, byCoordinates);
                return;
            }
        }
        String endereco = address.replace(", {0}", "").replace("{0}", "");
        if (mode == 3 || mode == 5) {
            if (lat.length() > 2 && lng.length() > 2) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mode == 3
                        ? "waze://?ll=" + lat + "," + lng + "&navigate=yes" : "google.navigation:q=" + lat + "," + lng)));
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.textGPSCoordenadaNaoDisponivel), Toast.LENGTH_LONG).show();
            }
        } else if (mode == 4 || mode == 6) {
            if (endereco.length() > 3) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mode == 4
                        ? "waze://?q=" + Uri.encode(endereco) + "&navigate=yes" : "google.navigation:q=" + Uri.encode(endereco))));
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.textGPSEndNomeNaoDisponivel), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void choose(Context context, int title, int[] items, final String lat, final String lng, final String address, final String navPref, final int firstMode) {
        String[] labels = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            labels[i] = context.getResources().getString(items[i]);
        }
        new AlertDialog.Builder(context).setTitle(context.getResources().getString(title))
                .setItems(labels, (dialog, which) -> navigate(lat, lng, address, navPref, firstMode + which)).create().show();
    }
}
