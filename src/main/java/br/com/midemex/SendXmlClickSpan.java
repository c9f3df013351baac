/*
 * Builds an HTML status summary when the span is clicked and sends it out as an XML message. The
 * text lists the client code, server URL, app version, a link status, and, when they are not
 * empty, the current plate, last address and last request key. The summary goes inside an XML
 * envelope stamped with the current time and the user id, and is stored in TimedValueCache under a
 * new random UUID. A local broadcast then carries only that UUID and the action "xml", so a
 * receiver must look the payload up in the cache.
 */
package br.com.midemex;

import android.content.Intent;
import android.content.res.Resources;
import android.text.style.ClickableSpan;
import android.view.View;

import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public final class SendXmlClickSpan extends ClickableSpan {
    public final MideMex instance;

    public SendXmlClickSpan(MideMex mideMex) {
        this.instance = mideMex;
    }

    @Override
    public final void onClick(View view) {
        // Each section is a small yellow label followed by its value, and later sections start
        // with a line break.
        StringBuilder builder = new StringBuilder("<font color='yellow'><small>");
        MideMex mideMex = this.instance;
        StringBuilder infoBuilder = N.e_2.G(N.e_2.G(h4.d_2.e(N.e_2.G(h4.d_2.e(builder.append(mideMex.getResources()
                .getString(R.string.servidor)).append(":</small></font><br>"), mideMex.cdCliente, ""),
                "<font color='yellow'><br><small>")
                .append(mideMex.getResources().getString(R.string.chave_servidor)).append(":</small></font><br>"),
                mideMex.serverUrl, ""),
                "<font color='yellow'><br><small>").append(mideMex.getResources().getString(R.string.versao_app))
                .append(":</small></font><br>2.235 (479) (<a href='http://downloads.example/PDAInfo/'>")
                .append(mideMex.getResources().getString(R.string.atualizar_aplicativo)).append("</a>)").toString(),
                "<font color='yellow'><br><small>").append(mideMex.getResources().getString(R.string.status))
                .append(":</small></font><br>");
        StringBuilder statusBuilder;
        Resources resources;
        int statusRes;
        // A prefNrLink of "2" shows the orange status text; any other value, including a missing
        // one, shows the green one.
        if (mideMex.preferences.getString("prefNrLink", "").equals("2")) {
            statusBuilder = new StringBuilder("<font color='#FF8C00'>");
            resources = mideMex.getResources();
            statusRes = R.string.status_borderizado;
        } else {
            statusBuilder = new StringBuilder("<font color='#32CD32'>");
            resources = mideMex.getResources();
            statusRes = R.string.status_disponivel;
        }
        String info = h4.d_2.e(infoBuilder, statusBuilder.append(resources.getString(statusRes)).append("</font>").toString(), "");
        // Plate, address and request key are each added only when non-empty, so a missing one
        // leaves no empty label behind.
        if (!mideMex.currentPlate.equals("")) {
            info = h4.d_2.e(N.e_2.G(info, "<br><font color='yellow'><small>")
                    .append(mideMex.getResources().getString(R.string.placa_titulo))
                    .append(":</small></font><br>"), mideMex.currentPlate, "");
        }
        if (!mideMex.lastAddress.equals("")) {
            info = h4.d_2.e(N.e_2.G(info, "<br><font color='yellow'><small>")
                    .append(mideMex.getResources().getString(R.string.miniendereco_tela_principal))
                    .append(":</small></font><br>"), mideMex.lastAddress, "");
        }
        // The key section is added inside this expression, and the result is finished with an
        // empty suffix.
        String message = N.e_2.E(!mideMex.lastRequestKey.equals("")
                ? h4.d_2.e(N.e_2.G(info, "<br><font color='yellow'><small>")
                .append(mideMex.getResources().getString(R.string.chave_titulo))
                .append(":</small></font><br>"), mideMex.lastRequestKey, "") : info, "");
        Date date = new Date();
        // A pattern without a locale uses the device default locale and time zone, so the stamp is
        // local time.
        String format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        // A fresh UUID links this broadcast to its cached payload.
        String uuid = UUID.randomUUID().toString();
        // The envelope has st 42, the timestamp, the user id in cf, and the HTML inside CDATA
        // after the prefix "1|", so the markup needs no escaping.
        TimedValueCache.INSTANCE.store(new TimedValue(uuid,
                N.e_2.H("<msg><st>42</st><dt>", format, "</dt><cf>").append(mideMex.userId)
                        .append("</cf><db>0</db><c>0|0|0</c><c><![CDATA[1|").append(message).append("]]></c></msg>").toString()));
        Intent intent = new Intent("br.com.midemex.CALL_ACTION");
        intent.putExtra("dataId", uuid);
        intent.putExtra("action", "xml");
        // Sent through LocalBroadcastManager, so it reaches only receivers registered in this app
        // process.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mideMex.activityRef).sendBroadcast(intent);
    }
}
