/*
 * Handles taps on ConsultaGeral's list. Mode 0 opens a unit's profile: it builds a profile link
 * from the tapped entry's person and branch codes, wraps it in a small XML message, stores that
 * under a random UUID in TimedValueCache and sends a local CALL_ACTION broadcast carrying only the
 * UUID. Any other mode passes the tapped position to selectItem.
 */
package br.com.midemex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;

public final class ChatScreen implements AdapterView.OnItemClickListener {
    public final int mode;
    public final ConsultaGeral geral;

    public ChatScreen(ConsultaGeral geral, int i) {
        this.mode = i;
        this.geral = geral;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (mode) {
            default: {
                geral.selectItem(i);
                break;
            }
            case 0: {
                ConsultaGeral consulta = geral;
                int visuQtrDadoMoto = 0;
                try {
                    // A missing preference yields "0", and an unparsable one leaves 0 in place, so
                    // in both cases profiles stay enabled.
                    visuQtrDadoMoto = Integer.parseInt(consulta.prefHelper.getPreference(consulta.filialCode, "prefPDAVisuQTRDadoMoto", "0"));
                } catch (Exception ignored) {
                }
                if (!consulta.hideUnitNames && visuQtrDadoMoto == 0) {
                    // Entries with a blank dsTaxi are skipped without feedback; detailItems must
                    // hold position i, since it is read before the itemIds length check.
                    if (!((String) ((HashMap) consulta.detailItems.get(i)).get("dsTaxi")).trim().equals("") && consulta.itemIds.length - 1 >= i) {
                        String cdPessoa = consulta.itemIds[i];
                        String cdFilial = consulta.filialCode;
                        // An entry may carry its own branch code as "cdPessoa;cdFilial"
                        if (cdPessoa.contains(";")) {
                            // For example "123;45" gives cdPessoa "123" and cdFilial "45",
                            // overriding the screen's own branch code.
                            String[] split = cdPessoa.split(";");
                            cdPessoa = split[0];
                            cdFilial = split[1];
                        }
                        String profileUrl = "https://portal.cab-service.example/MotoPWA/#/perfil-simples?cdFilial=" + cdFilial + "&cdPessoa=" + cdPessoa;
                        Date date = new Date();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String timestamp = simpleDateFormat.format(date);
                        String dataId = UUID.randomUUID().toString();
                        // Ampersands are escaped so the link stays valid inside the XML content,
                        // e.g. "...cdFilial=45&cdPessoa=123" becomes
                        // "...cdFilial=45&amp;cdPessoa=123".
                        TimedValue timedValue = new TimedValue(dataId, String.format("<msg><st>186</st><dt>%s</dt><c>%s</c></msg>", timestamp, profileUrl.replace("&", "&amp;")));
                        // The value is stored before the broadcast because the intent carries only
                        // dataId, and the receiver must find the message in the cache by that key.
                        TimedValueCache.INSTANCE.store(timedValue);
                        Intent intent = new Intent("br.com.midemex.CALL_ACTION");
                        intent.putExtra("dataId", dataId);
                        intent.putExtra("action", "xml");
                        LocalBroadcastManager.getInstance(consulta.context).sendBroadcast(intent);
                    }
                } else {
                    Toast.makeText(consulta.context, consulta.getResources().getString(R.string.perfil_unidade_nao_disponivel), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
}
