package br.com.midemex.util;

import android.app.NotificationManager;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Static helpers shared by the screens, tasks and the connection service.
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    /**
     * Parses an XML text and returns its document element, or null when the text is empty or not
     * well-formed.
     */
    public static Element parseXml(String xml) {
        if (xml == null || xml.length() == 0)
            return null;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            return builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes the notification channels left by older versions, whose ids held no settings hash
     * (the message channels are now "idMsg..._" plus a hash, see NotificationHelper).
     */
    public static void configure(NotificationManager nm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        for (android.app.NotificationChannel channel : nm.getNotificationChannels()) {
            String id = channel.getId();
            if (id != null && id.startsWith("idMsg") && id.indexOf('_') < 0)
                nm.deleteNotificationChannel(id);
        }
    }
}
