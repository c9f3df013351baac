// Entry point of the stand-ins for the base (the dispatch centre): its web services (BaseWeb), a real XMPP server
// (Vysper, ServidorXmpp), the base logged in on it (BaseXmpp), and the redirect of every *.example host to this
// machine (RedirecionaHosts). Tests and the start command call start(); not part of the app.
package standin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandIns {
    private static Map<String, Integer> portas;
    private static BaseWeb web;
    private static BaseXmpp base;

    private StandIns() {
    }

    /**
     * Starts the XMPP server, the base's web services and its XMPP session, and redirects *.example to them; once per
     * JVM (Robolectric's sandboxes share the copy of the system class loader). Returns the ports: "http", "xmpp".
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Integer> start() {
        if (outro() != null) {
            return (Map<String, Integer>) chama("start");
        }
        synchronized (StandIns.class) {
            if (portas == null) {
                try {
                    ServidorXmpp xmpp = new ServidorXmpp();
                    String senhaBase = java.util.UUID.randomUUID().toString();
                    xmpp.conta(BaseXmpp.USUARIO, senhaBase);
                    web = new BaseWeb(xmpp);
                    RedirecionaHosts.instala(web.porta);
                    base = new BaseXmpp(xmpp.porta, senhaBase);
                    Map<String, Integer> p = new LinkedHashMap<>();
                    p.put("http", web.porta);
                    p.put("xmpp", xmpp.porta);
                    portas = p;
                } catch (Exception e) {
                    throw new IllegalStateException("stand-ins did not start", e);
                }
            }
            return new LinkedHashMap<>(portas);
        }
    }

    /** The first branch registers a phone (IMEI or sync code) for its driver, so that the phone's branch sync answers it. */
    public static void cadastraAparelho(String nrIMEI) {
        cadastraAparelho(nrIMEI, BaseWeb.CD_FILIAL);
    }

    /** A branch (cdFilial "1" CENTRAL, "2" NORTE) registers a phone for its driver; the phone's next sync answers that branch. */
    public static void cadastraAparelho(String nrIMEI, String cdFilial) {
        if (outro() != null) {
            chama("cadastraAparelho", nrIMEI, cdFilial);
            return;
        }
        start();
        web.cadastraAparelho(nrIMEI, cdFilial);
    }

    /** The base approves a candidature (cdPessoaMotoristaCandidatura) for a new account; returns its terminal "login;password". */
    public static String aprovaCandidatura(String cdPessoaMotoristaCandidatura) {
        if (outro() != null) {
            return (String) chama("aprovaCandidatura", cdPessoaMotoristaCandidatura);
        }
        start();
        return web.aprovaCandidatura(cdPessoaMotoristaCandidatura);
    }

    /** The base writes to the inbox of a driver (cdPessoa) of its branch; returns the message code. */
    public static String mensagemApp(String cdPessoa, String titulo, String texto) {
        return mensagemApp(null, cdPessoa, titulo, texto);
    }

    /** The same to the inbox of a branch (cdFilial) or of the app itself ("113"). */
    public static String mensagemApp(String cdFilial, String cdPessoa, String titulo, String texto) {
        if (outro() != null) {
            return (String) chama("mensagemApp", cdFilial, cdPessoa, titulo, texto);
        }
        start();
        return web.enviaMensagemApp(cdFilial, cdPessoa, titulo, texto);
    }

    /** The base records a finished ride of a driver (cdPessoa) at "dd/MM/yyyy HH:mm"; returns the ride code. */
    public static String concluiCorrida(String cdPessoa, String dtChamado, String vlChamado, String dsFormaPagamento, String origem, String destino) {
        if (outro() != null) {
            return (String) chama("concluiCorrida", cdPessoa, dtChamado, vlChamado, dsFormaPagamento, origem, destino);
        }
        start();
        return web.concluiCorrida(cdPessoa, dtChamado, vlChamado, dsFormaPagamento, origem, destino);
    }

    /**
     * The driver's branch sends {@code <msg><ref>n</ref><st>st</st><cf>cdFilial</cf><dt>now</dt><c>campo</c>…</msg>} to the
     * driver's JID (null: the last driver that wrote to the base); returns the ref n, which the driver acknowledges.
     */
    public static int envia(String jidMotorista, String st, String... campos) {
        if (outro() != null) {
            return (Integer) chama("envia", jidMotorista, st, campos);
        }
        start();
        String para = jidMotorista == null || jidMotorista.isEmpty() ? base.ultimoMotorista : jidMotorista;
        return base.envia(para, st, web.filialDe(para), campos);
    }

    public static int ofereceChamado(String jidMotorista, String... campos) {
        return envia(jidMotorista, "18", campos);
    }

    public static int cancelaChamado(String jidMotorista, String... campos) {
        return envia(jidMotorista, "26", campos);
    }

    public static int textoChat(String jidMotorista, String texto) {
        return envia(jidMotorista, "25", texto);
    }

    /** Every message the base received so far, as "from|body". */
    @SuppressWarnings("unchecked")
    public static List<String> recebidas() {
        if (outro() != null) {
            return (List<String>) chama("recebidas");
        }
        start();
        synchronized (base.recebidas) {
            return new ArrayList<>(base.recebidas);
        }
    }

    // Under Robolectric this class is loaded again by each sandbox; the one copy that runs the stand-ins is the
    // system class loader's, and the others hand their calls to it.
    private static Class<?> outro() {
        try {
            ClassLoader sistema = ClassLoader.getSystemClassLoader();
            if (StandIns.class.getClassLoader() == sistema || sistema.getResource("standin/StandIns.class") == null) {
                return null;
            }
            return Class.forName(StandIns.class.getName(), true, sistema);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object chama(String nome, Object... args) {
        try {
            for (Method m : outro().getMethods()) {
                if (m.getName().equals(nome) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(nome);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
