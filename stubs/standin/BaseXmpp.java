// Stand-in for the base (dispatch centre) on XMPP: logged in as the base's account with smack 3.2.1, it acknowledges
// the driver's numbered messages (the ref back as the body; a keep-alive, st 167 or 8, also gets an st 8) and sends
// the messages a test or run asks for, numbered with its own refs. Not a rebuilt dispatch server.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

final class BaseXmpp implements PacketListener {
    static final String USUARIO = "base";

    private final XMPPConnection con;
    private final AtomicInteger refs = new AtomicInteger(900000);
    /** Bodies received from drivers, in arrival order, as "from|body". */
    final List<String> recebidas = new ArrayList<>();
    /** Last driver JID (without resource) that wrote to the base. */
    volatile String ultimoMotorista = "";

    BaseXmpp(int porta, String senha) throws Exception {
        ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", porta, ServidorXmpp.DOMINIO);
        cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        cc.setReconnectionAllowed(false);
        con = new XMPPConnection(cc);
        con.connect();
        con.addPacketListener(this, new PacketTypeFilter(Message.class));
        con.login(USUARIO, senha, "central");
    }

    static String jid() {
        return USUARIO + "@" + ServidorXmpp.DOMINIO;
    }

    @Override
    public void processPacket(Packet packet) {
        Message m = (Message) packet;
        String corpo = m.getBody() == null ? "" : m.getBody();
        String de = m.getFrom() == null ? "" : m.getFrom().split("/")[0];
        synchronized (recebidas) {
            recebidas.add(de + "|" + corpo);
        }
        if (!de.isEmpty()) {
            ultimoMotorista = de;
        }
        String ref;
        String st;
        String cf = tag(corpo, "cf");
        if (corpo.startsWith("<")) {
            ref = tag(corpo, "ref");
            st = tag(corpo, "st");
        } else if (corpo.contains("*")) {
            String[] campos = corpo.split("\\*", -1);
            ref = campos[0];
            st = campos.length > 1 ? campos[1] : "";
        } else {
            return; // the driver's ack of one of the base's messages
        }
        if (!ref.isEmpty()) {
            responde(de, m.getType(), ref);
        }
        if (st.equals("167") || st.equals("8")) {
            responde(de, Message.Type.normal, "<msg><ref>" + refs.incrementAndGet() + "</ref><st>8</st><cf>"
                    + (cf.isEmpty() ? BaseWeb.CD_FILIAL : cf) + "</cf></msg>");
        }
    }

    private void responde(String para, Message.Type tipo, String corpo) {
        Message r = new Message(para, tipo == Message.Type.chat ? Message.Type.chat : Message.Type.normal);
        r.setBody(corpo);
        con.sendPacket(r);
    }

    /** Sends {@code <msg><ref>n</ref><st>st</st><cf>cdFilial</cf><dt>now</dt><c>campo</c>…</msg>} to the driver; returns n. */
    int envia(String para, String st, String cdFilial, String... campos) {
        int ref = refs.incrementAndGet();
        StringBuilder sb = new StringBuilder("<msg><ref>").append(ref).append("</ref><st>").append(st)
                .append("</st><cf>").append(cdFilial).append("</cf><dt>")
                .append(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())).append("</dt>");
        for (String c : campos) {
            sb.append("<c>").append(c == null ? "" : c).append("</c>");
        }
        responde(para == null || para.isEmpty() ? ultimoMotorista : para, Message.Type.normal, sb.append("</msg>").toString());
        return ref;
    }

    private static String tag(String xml, String nome) {
        Matcher m = Pattern.compile("<" + nome + ">([^<]*)</" + nome + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }
}
