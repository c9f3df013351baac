// Stand-in for the base's web services (ASMX/ASHX on the *.example hosts): a JDK HTTP server on a loopback port that
// answers each method the app calls with XML in the shape the app's parsers read, from the request's values and a
// small in-memory state. Not a rebuilt dispatch server: methods it does not know answer an error.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves the app's base web methods from an HTTP server on a free loopback port, keeping branches,
 * drivers, phones, candidatures, inbox messages, finished rides, payments, accepted terms and
 * uploaded files in memory. Each exchange runs through atende, which merges query, form or
 * multipart values and the leaf tags of a dsXML value into one map, takes the method name from the
 * path or the action parameter, and lets responde build the XML. Replies are always XML, with HTTP
 * 500 for an unknown method or any exception. cadastraAparelho, aprovaCandidatura, concluiCorrida
 * and enviaMensagemApp change the same state from outside a request, and they and responde all
 * synchronize on this instance.
 */
final class BaseWeb {
    /**
     * Default branch code: new drivers start in it, and filialDe, concluiCorrida and
     * enviaMensagemApp fall back to it when no driver matches.
     */
    static final String CD_FILIAL = "1";
    static final String SIGLA_FILIAL = "CENTRAL";
    /**
     * Also quoted in the GetAPPParamIni JSON, whatever app code the request names.
     */
    static final String NOME_FILIAL = "Central de Teste";

    /** A branch of the base: its code, initials, name, city and position, activity type (1 passengers, 2 deliveries),
     *  driver statuses (cd;name;colour|…) with their functions, points of support (cdPA,code,order,lat+lng;…),
     *  the category of its rides and its fare. */
    static final class Filial {
        /**
         * Coordinates stay strings so they pass straight into distanciaKm and the XML; pas entries
         * are split by ';' then ',', with lat and lng joined by '+', as GetPDAPoligono reads them.
         */
        final String cd, sigla, nome, cidade, lat, lng, cdTipoAtividade, listaStUN, statusFuncao, pas, categoria;
        /**
         * The three fare parts getEstimativaTaximetroVirtual combines: flag fall, rate per km and
         * rate per stopped minute.
         */
        final double vlBandeira, vlKm, vlMinutoParado;
        /** Sync level of the branch's settings (cdSinc); 2 and over lets the phone report positions. */
        int cdSinc = 2;

        /**
         * v holds the eleven text fields in declaration order; a shorter array throws
         * ArrayIndexOutOfBoundsException.
         */
        Filial(String[] v, double vlBandeira, double vlKm, double vlMinutoParado) {
            cd = v[0]; sigla = v[1]; nome = v[2]; cidade = v[3]; lat = v[4]; lng = v[5]; cdTipoAtividade = v[6]; listaStUN = v[7];
            statusFuncao = v[8]; pas = v[9]; categoria = v[10];
            this.vlBandeira = vlBandeira; this.vlKm = vlKm; this.vlMinutoParado = vlMinutoParado;
        }

        /** Host of the branch's own systems (document uploads, PA areas). */
        String dns() {
            // Lower-cases the initials before using them as the host's middle label; the result is
            // sent as dsSistemaDNS in the sync.
            return "sistema." + sigla.toLowerCase() + ".example";
        }
    }

    /**
     * The two branches the server knows; filial() looks them up by code and GetListaEstabByLatLong
     * lists them. The first is the default branch and runs activity type 1, the second type 2,
     * each with three driver statuses and its own fare.
     */
    static final Filial[] FILIAIS = {
            new Filial(new String[]{CD_FILIAL, SIGLA_FILIAL, NOME_FILIAL, "Curitiba", "-25.4284", "-49.2733", "1",
                    "11;Livre;#2E7D32|12;Ocupado;#C62828|14;Intervalo;#F9A825", "11;218,219,223|12;215,223|14;215,218",
                    "1,PONTO 1,1,-25.4290+-49.2710;2,PONTO 2,2,-25.4410+-49.2760", "Executivo"}, 5.50, 2.90, 0.60),
            new Filial(new String[]{"2", "NORTE", "Radio Norte", "Londrina", "-23.3045", "-51.1696", "2",
                    "21;Disponivel;#1565C0|22;Em entrega;#6A1B9A|24;Pausa;#EF6C00", "21;218,223|22;215|24;215,218",
                    "3,NORTE 1,1,-23.3050+-51.1690", "Entrega"}, 4.00, 2.10, 0.40),
    };

    static Filial filial(String cd) {
        for (Filial f : FILIAIS) {
            // String.valueOf turns a null argument into "null", so a missing cdFilial gives null
            // instead of throwing; spaces are trimmed from the argument only.
            if (f.cd.equals(String.valueOf(cd).trim())) {
                return f;
            }
        }
        // Callers treat null as an invalid branch; posicao, LoginInicial and the ride lists
        // dereference the result, so they need a code already known to be valid.
        return null;
    }

    /** A driver of a branch: terminal login, the app account (e-mail) and the phones synced to the base. */
    static final class Pessoa {
        /**
         * Defaults: empty phone, language and profile "1", the default branch; dsLoginTerminal
         * stays null until the driver has a terminal login, which sync, LoginInicial and
         * GetListaCandidatura check.
         */
        String cdPessoa, uiPessoa, dsNome, dsLogin, dsSenha, nrCelular = "", cdPaisIdioma = "1", cdPerfil = "1";
        String dsSiglaUsuario, dsLoginTerminal, dsSenhaTerminal, nrPrefixo, dsSenhaJabber, cdFilial = CD_FILIAL;
    }

    /**
     * Drivers by cdPessoa, in insertion order, so porLogin, filialDe and cadastraAparelho scan
     * oldest first and return the first match.
     */
    private final Map<String, Pessoa> pessoas = new LinkedHashMap<>();
    /** Phones (sync codes and IMEIs) each branch registered, "nrIMEI|cdFilial" to the driver they belong to, in order. */
    private final Map<String, String> aparelhos = new LinkedHashMap<>();
    /**
     * The first driver gets 1001, so its nrPrefixo (cdPessoa minus 900) is 101.
     */
    private final AtomicInteger proximoCdPessoa = new AtomicInteger(1001);
    /** Inbox messages the base sent to each driver (cdPessoa), in order; each row: code, title, text, date, read, cdFilial. */
    private final Map<String, java.util.List<String[]>> caixaEntrada = new HashMap<>();
    /**
     * Message codes start at 1 and are never reused, even across drivers and branches.
     */
    private final AtomicInteger proximoCdAppMensagem = new AtomicInteger(1);
    /** Occurrence reasons of the branch's deliveries: code, parent code (0 = first level), text. */
    private final String[][] motivosOcorrencia = {
            {"1", "0", "Entregue"}, {"2", "0", "Nao entregue"}, {"3", "2", "Destinatario ausente"}, {"4", "2", "Endereco nao encontrado"}};
    /** Ride payments the base charged (cdCorrida to amount). */
    private final Map<String, String> pagamentos = new HashMap<>();
    /** Files the phones sent: method, key (ride, driver), file name, size in bytes, width x height. */
    final java.util.List<String[]> arquivos = new java.util.ArrayList<>();
    /**
     * XMPP server on which sincronizacao adds each driver's account and whose port it hands to the
     * phone.
     */
    private final ServidorXmpp xmpp;
    /**
     * Taken from the bound address after start, since port 0 lets the system choose it.
     */
    final int porta;

    /**
     * Seeds two drivers, one per branch, each with a terminal login and an approved candidature,
     * registers one phone for the first, then starts the listener.
     */
    BaseWeb(ServidorXmpp xmpp) throws IOException {
        this.xmpp = xmpp;
        // First driver: cdPessoa 1001, prefix 101, which matches the terminal login set next.
        Pessoa p = novaPessoa("Motorista Teste", "motorista@teste.example", "1234");
        p.dsLoginTerminal = "101";
        p.dsSenhaTerminal = "1234";
        // The seeded phone maps to the first driver, so a sync with nrIMEI 123456 answers even
        // without cdPessoa.
        aparelhos.put("123456|" + CD_FILIAL, p.cdPessoa);
        // Second driver is 1002 with prefix 102 but keeps terminal login 201, so its login differs
        // from its prefix.
        Pessoa n = novaPessoa("Motorista Norte", "motorista@norte.example", "1234");
        n.cdFilial = "2";
        n.dsLoginTerminal = "201";
        n.dsSenhaTerminal = "4321";
        for (Pessoa u : new Pessoa[]{p, n}) {
            // candidaturas is declared further down but, like every field initializer, is set
            // before this body runs; these entries are keyed by the driver's own cdPessoa, not by
            // a number from proximaCandidatura.
            candidaturas.put(u.cdPessoa, new String[]{u.cdPessoa, u.cdFilial, "59", "Aprovada", "01/01/2026", filial(u.cdFilial).cdTipoAtividade});
        }
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at the root, so every path reaches atende, which picks the method itself.
        servidor.createContext("/", this::atende);
        // A cached pool runs exchanges concurrently; responde and the helpers that touch state are
        // synchronized on this object. Daemon threads let the JVM exit without stopping the
        // server.
        servidor.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-web");
            t.setDaemon(true);
            return t;
        }));
        servidor.start();
        porta = servidor.getAddress().getPort();
    }

    /**
     * Synchronized because the counter is atomic but the map is not; registers the driver before
     * returning it.
     */
    private synchronized Pessoa novaPessoa(String nome, String email, String senha) {
        Pessoa p = new Pessoa();
        p.cdPessoa = String.valueOf(proximoCdPessoa.getAndIncrement());
        p.uiPessoa = UUID.randomUUID().toString();
        p.dsNome = nome;
        p.dsLogin = email;
        p.dsSenha = senha;
        p.dsSiglaUsuario = "m" + p.cdPessoa;
        // cdPessoa minus 900: 1003 gives 103; aprovaCandidatura makes it the terminal login.
        p.nrPrefixo = String.valueOf(Integer.parseInt(p.cdPessoa) - 900);
        // The first eight characters of a random UUID are its first hex group, used as the XMPP
        // password.
        p.dsSenhaJabber = UUID.randomUUID().toString().substring(0, 8);
        pessoas.put(p.cdPessoa, p);
        return p;
    }

    /** The branch registers a phone for its first driver with a terminal login, so that the phone's next sync answers it. */
    synchronized void cadastraAparelho(String nrIMEI, String cdFilial) {
        // Takes the first driver of the branch, in insertion order, who already has a terminal
        // login.
        for (Pessoa u : pessoas.values()) {
            if (u.cdFilial.equals(cdFilial) && u.dsLoginTerminal != null) {
                // Removing before putting moves the key to the end of the LinkedHashMap;
                // ObterXMLSincronizacao keeps the last match, so the newest registration of an
                // IMEI wins across branches.
                aparelhos.remove(nrIMEI + "|" + cdFilial);
                aparelhos.put(nrIMEI + "|" + cdFilial, u.cdPessoa);
                return;
            }
        }
        // A branch with no driver holding a terminal login cannot take a phone; the caller gets
        // the exception.
        throw new IllegalArgumentException("Filial sem motorista: " + cdFilial);
    }

    /** The branch of the driver whose XMPP account is the JID. */
    synchronized String filialDe(String jid) {
        for (Pessoa u : pessoas.values()) {
            // Compares the JID's local part ignoring case: "M1001@host" maps to driver m1001. The
            // '@' keeps m100 from matching m1001.
            if (String.valueOf(jid).toLowerCase().startsWith(u.dsSiglaUsuario.toLowerCase() + "@")) {
                return u.cdFilial;
            }
        }
        // An unknown JID, or null (which becomes "null"), counts as the default branch.
        return CD_FILIAL;
    }

    /** The base approves a candidature: the driver gets the branch's terminal login; returns "login;password". */
    synchronized String aprovaCandidatura(String cdPessoaMotoristaCandidatura) {
        // Looked up by candidature code; c[0] is the driver and c[1] the branch applied to.
        String[] c = candidaturas.get(cdPessoaMotoristaCandidatura);
        Pessoa u = c == null ? null : pessoas.get(c[0]);
        // Refuses a driver who already has a terminal login at another branch; one with no login
        // yet, or at the same branch, is approved.
        if (u == null || (u.dsLoginTerminal != null && !u.cdFilial.equals(c[1]))) {
            throw new IllegalArgumentException("Candidatura nao encontrada ou motorista de outra filial: " + cdPessoaMotoristaCandidatura);
        }
        c[2] = "59";
        c[3] = "Aprovada";
        // Moving the driver to the candidature's branch is what lets LoginInicial, the sync and
        // GetListaCandidatura treat them as that branch's.
        u.cdFilial = c[1];
        u.dsLoginTerminal = u.nrPrefixo;
        // Four random digits, zero-padded: 7 gives 0007. Approving again replaces the password,
        // seeded ones included.
        u.dsSenhaTerminal = String.format("%04d", new java.util.Random().nextInt(10000));
        return u.dsLoginTerminal + ";" + u.dsSenhaTerminal;
    }

    /**
     * Handles one exchange: gathers the parameters, dispatches, and always answers XML; HTTP 500
     * for an unknown method or any exception, 200 otherwise.
     */
    private void atende(HttpExchange ex) throws IOException {
        String resposta;
        int codigo = 200;
        try {
            Map<String, String> p = new HashMap<>();
            // Query values go in first; body values with the same name then overwrite them.
            leForm(ex.getRequestURI().getRawQuery(), p);
            byte[] corpo = le(ex.getRequestBody());
            // A missing Content-Type becomes "null" and takes the form branch below.
            String tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (!tipo.startsWith("multipart/")) {
                // Any non-multipart body is read as urlencoded; a body in another format yields
                // only whatever key=value pairs split out of it.
                leForm(new String(corpo, StandardCharsets.UTF_8), p);
            } else {
                leMultipart(tipo, corpo, p);
            }
            if (p.containsKey("dsXML")) {
                // Leaf tags of dsXML become parameters too: <a>x</a> with entities undone, or
                // <a><![CDATA[x]]></a> taken as is. A wrapper fails to match because its content
                // holds '<', so the scan moves on to the tags inside.
                Matcher m = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</\\1>").matcher(p.get("dsXML"));
                while (m.find()) {
                    // putIfAbsent keeps a value sent directly, and the first occurrence of a
                    // repeated tag.
                    p.putIfAbsent(m.group(1), m.group(2) != null ? m.group(2) : desfaz(m.group(3)));
                }
            }
            String caminho = ex.getRequestURI().getPath();
            // For an .ashx handler the method is the action parameter, else the last path segment:
            // /Servico.asmx/Login gives Login. A missing action gives "", which no case matches.
            String metodo = caminho.endsWith(".ashx") ? p.getOrDefault("action", "") : caminho.substring(caminho.lastIndexOf('/') + 1);
            resposta = responde(metodo, p);
            if (resposta == null) {
                // null from responde means no case matched; the name is escaped because it comes
                // from the request.
                codigo = 500;
                resposta = "<data><status>0</status><msg>Metodo desconhecido: " + esc(metodo) + "</msg></data>";
            }
        } catch (Exception e) {
            // Any exception, such as a NumberFormatException from a bad coordinate or a
            // ParseException from a bad date, becomes status 0 with the exception text.
            codigo = 500;
            resposta = "<data><status>0</status><msg>" + esc(String.valueOf(e)) + "</msg></data>";
        }
        // The declaration precedes every reply, error or not; the length is counted in UTF-8
        // bytes, not characters.
        byte[] b = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + resposta).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        // The exact byte count gives a fixed Content-Length; headers must be sent before the body
        // is written.
        ex.sendResponseHeaders(codigo, b.length);
        // Closing the body stream ends the exchange.
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /**
     * Returns the reply for one method, or null only for an unknown one. Synchronized like the
     * mutators, so one request at a time reads or changes the maps. Tag casing follows each
     * method: Status/Msg for some, status/msg for others.
     */
    private synchronized String responde(String metodo, Map<String, String> p) throws Exception {
        switch (metodo) {
            case "Login": {
                Pessoa u = porLogin(p.get("dsLogin"));
                // Any origin other than "1", including none, counts as a social login and skips
                // the password; only a known e-mail is required then.
                boolean social = !"1".equals(p.get("cdTipoLoginOrigem"));
                if (u == null || (!social && !u.dsSenha.equals(p.get("dsSenha")))) {
                    return "<data><Status>0</Status><Msg>Usuario ou senha invalidos</Msg></data>";
                }
                // Id is the driver's cdPessoa, the key CarregaVariaveis, LoginInicial and the
                // other driver methods look up.
                return "<data><Status>1</Status><Msg>OK</Msg><Id>" + u.cdPessoa + "</Id><Aux></Aux></data>";
            }
            case "CriaUsuario": {
                // The e-mail must be new; porLogin compares it trimmed and ignoring case.
                if (vazio(p.get("dsLogin")) || porLogin(p.get("dsLogin")) != null) {
                    return "<data><Status>0</Status><Msg>E-mail ja cadastrado ou vazio</Msg></data>";
                }
                // A new driver has no terminal login, so cannot sync or pass LoginInicial until a
                // candidature is approved.
                Pessoa u = novaPessoa(p.getOrDefault("dsNome", ""), p.get("dsLogin"), p.getOrDefault("dsSenha", ""));
                u.nrCelular = p.getOrDefault("nrTelefone", "");
                u.cdPaisIdioma = p.getOrDefault("cdPaisIdioma", "1");
                return "<data><Status>1</Status><Msg>OK</Msg><Id>" + u.cdPessoa + "</Id></data>";
            }
            case "CarregaVariaveis": {
                // A missing cdPessoa becomes "" and finds nobody.
                Pessoa u = pessoas.get(p.getOrDefault("cdPessoa", ""));
                if (u == null) {
                    return "<data><Status>0</Status><Msg>Pessoa nao encontrada</Msg></data>";
                }
                // Text fields are escaped; the codes are digits the server generated.
                return "<data><Status>1</Status><Msg>OK</Msg><CdPessoa>" + u.cdPessoa + "</CdPessoa><CdPaisIdioma>"
                        + esc(u.cdPaisIdioma) + "</CdPaisIdioma><DsLogin>" + esc(u.dsLogin) + "</DsLogin><DsNome>"
                        + esc(u.dsNome) + "</DsNome><NrCelular>" + esc(u.nrCelular) + "</NrCelular>"
                        + "<StEmailReciboEletronico>0</StEmailReciboEletronico><CdPerfil>" + u.cdPerfil + "</CdPerfil></data>";
            }
            case "LoginInicial": {
                Pessoa u = pessoas.get(p.getOrDefault("cdPessoa", ""));
                // Expected user: branch initials, a dot and the driver's sigla, such as
                // CENTRAL.m1001 for the first seeded driver, compared ignoring case.
                String esperado = u == null ? null : filial(u.cdFilial).sigla + "." + u.dsSiglaUsuario;
                // All must hold: a known driver, the branch they now belong to, that user name, a
                // terminal login and its password. u is tested first, so esperado is never read
                // while null.
                if (u == null || !u.cdFilial.equals(p.get("cdFilial")) || !esperado.equalsIgnoreCase(p.get("dsUsuario"))
                        || u.dsLoginTerminal == null || !u.dsLoginTerminal.equals(p.get("dsLogin"))
                        || !String.valueOf(u.dsSenhaTerminal).equals(p.get("dsSenha"))) {
                    return "<data><status>0</status><msg>Usuario ou senha invalidos</msg></data>";
                }
                // The invoice token is a fresh UUID on each login; arrAceite holds the terms still
                // pending, empty once all are accepted.
                return "<data><status>1</status><msg>OK</msg><dsFaturaEletronicaToken>" + UUID.randomUUID()
                        + "</dsFaturaEletronicaToken><stBluetooth>0</stBluetooth><nrPrefixoMotorista>" + u.nrPrefixo
                        + "</nrPrefixoMotorista><dsNomeMotorista>" + esc(u.dsNome) + "</dsNomeMotorista><dsNomeFilial>"
                        + esc(filial(u.cdFilial).nome) + "</dsNomeFilial><uiPessoaMotorista>" + u.uiPessoa + "</uiPessoaMotorista>"
                        + "<cdPessoaMotorista>" + u.cdPessoa + "</cdPessoaMotorista><arrAceite>" + esc(termosPendentes(u.cdPessoa)) + "</arrAceite></data>";
            }
            case "ObterXMLSincronizacao": {
                // A driver's own sync (cdPessoa and cdFilial) at the branch they drive for; else the branch that last
                // registered the phone.
                String cdPessoa = null;
                // Keeps the last registration of the IMEI in insertion order, the newest one since
                // cadastraAparelho moves each to the end.
                for (Map.Entry<String, String> a : aparelhos.entrySet()) {
                    // The '|' keeps IMEI 12345 from matching entries of 123456; a missing nrIMEI
                    // gives the prefix "|", which matches only a phone registered with an empty
                    // IMEI.
                    if (a.getKey().startsWith(p.getOrDefault("nrIMEI", "") + "|")) {
                        cdPessoa = a.getValue();
                    }
                }
                Pessoa pedida = pessoas.get(p.getOrDefault("cdPessoa", ""));
                // A driver who names themselves, has a terminal login and is at the branch asked
                // overrides the phone lookup.
                if (pedida != null && pedida.dsLoginTerminal != null && pedida.cdFilial.equals(p.get("cdFilial"))) {
                    cdPessoa = pedida.cdPessoa;
                }
                if (cdPessoa == null) {
                    return "<data><status>0</status><msg>Aparelho nao cadastrado na base: " + esc(p.get("nrIMEI")) + "</msg></data>";
                }
                // sincronizacao also asks the XMPP server to add the driver's account.
                return sincronizacao(pessoas.get(cdPessoa));
            }
            // calls
            case "Get1OrigemXDestino": {
                // Straight-line distance in metres from the origin to each "lat,lng" of dsLatLngDestino ("|" between them),
                // in rows of the order given; the ASMX string result wraps the XML as text.
                if (filial(p.get("cdFilial")) == null || vazio(p.get("dsLatLngDestino"))) {
                    return "<data><status>0</status><msg>Filial ou destinos invalidos</msg></data>";
                }
                // Commas in the origin become dots, so "-25,4284" parses; destinations are not
                // converted, since their comma separates latitude from longitude.
                double lat = Double.parseDouble(p.get("nrLatitudeOrigem").replace(',', '.'));
                double lng = Double.parseDouble(p.get("nrLongitudeOrigem").replace(',', '.'));
                StringBuilder rows = new StringBuilder("<data><cdFilial>" + esc(p.get("cdFilial")) + "</cdFilial>");
                for (String destino : p.get("dsLatLngDestino").split("\\|")) {
                    String[] d = destino.split(",");
                    double dLat = Math.toRadians(Double.parseDouble(d[0]) - lat), dLng = Math.toRadians(Double.parseDouble(d[1]) - lng);
                    // Haversine on a 6371000 m sphere, rounded to whole metres: two points 0.001°
                    // of latitude apart give about 111.
                    double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                            * Math.cos(Math.toRadians(Double.parseDouble(d[0]))) * Math.pow(Math.sin(dLng / 2), 2);
                    rows.append("<row><vlDistancia>").append(Math.round(6371000 * 2 * Math.asin(Math.sqrt(a)))).append("</vlDistancia></row>");
                }
                // The whole XML is escaped again and sent as the text of a <string> element, as an
                // ASMX string result.
                return "<string xmlns=\"http://tempuri.org/\">" + esc(rows.append("</data>").toString()) + "</string>";
            }
            // forms
            case "CriaUsuarioComDadosAdicionais": {
                // As CriaUsuario, but a name is required too.
                if (vazio(p.get("dsLogin")) || vazio(p.get("dsNome")) || porLogin(p.get("dsLogin")) != null) {
                    return "<data><Status>0</Status><Msg>E-mail ja cadastrado ou dados incompletos</Msg></data>";
                }
                Pessoa u = novaPessoa(p.get("dsNome"), p.get("dsLogin"), p.getOrDefault("dsSenha", ""));
                u.nrCelular = p.getOrDefault("nrTelefone", "");
                u.cdPaisIdioma = p.getOrDefault("cdPaisIdioma", "1");
                return "<data><Status>1</Status><Msg>OK</Msg><Id>" + u.cdPessoa + "</Id></data>";
            }
            case "GetListaEstado": {
                StringBuilder sb = new StringBuilder("<data>");
                // Codes are positions plus one: PR 1, SC 2, SP 3; CIDADES refers to states by
                // these codes.
                for (int i = 0; i < ESTADOS.length; i++) {
                    sb.append("<ObEstado><CdEstado>").append(i + 1).append("</CdEstado><DsUF>").append(ESTADOS[i][0])
                            .append("</DsUF><DsEstado>").append(esc(ESTADOS[i][1])).append("</DsEstado></ObEstado>");
                }
                return sb.append("</data>").toString();
            }
            case "GetListaCidade": {
                // With no dsCidade every city is listed; otherwise a case-insensitive substring
                // filter, so "lon" gives Londrina with code 2 and state 1.
                String busca = p.getOrDefault("dsCidade", "").trim().toLowerCase();
                StringBuilder sb = new StringBuilder("<data>");
                for (int i = 0; i < CIDADES.length; i++) {
                    if (CIDADES[i][1].toLowerCase().contains(busca)) {
                        sb.append("<ObCidade><CdCidade>").append(i + 1).append("</CdCidade><CdEstado>").append(CIDADES[i][0])
                                .append("</CdEstado><DsCidade>").append(esc(CIDADES[i][1])).append("</DsCidade></ObCidade>");
                    }
                }
                return sb.append("</data>").toString();
            }
            case "GetListaTipoVeiculoEstabelecimento":
            case "GetListaTipoCombustivelEstabelecimento": {
                // Only the presence of cdPessoaMotoristaCandidatura is required.
                if (vazio(p.get("cdPessoaMotoristaCandidatura"))) {
                    return "<data><status>0</status><msg>Candidatura nao informada</msg></data>";
                }
                // One case serves both lists; the name picks names and tag, so the vehicle list
                // opens with <ObTipoVeiculo><CdTipoVeiculo>1</CdTipoVeiculo><DsTipoVeiculo>Carro…
                boolean veiculo = metodo.startsWith("GetListaTipoVeiculo");
                String[] nomes = veiculo ? TIPOS_VEICULO : TIPOS_COMBUSTIVEL;
                String tag = veiculo ? "TipoVeiculo" : "TipoCombustivel";
                StringBuilder sb = new StringBuilder("<data>");
                for (int i = 0; i < nomes.length; i++) {
                    sb.append("<Ob").append(tag).append("><Cd").append(tag).append('>').append(i + 1).append("</Cd").append(tag)
                            .append("><Ds").append(tag).append('>').append(nomes[i]).append("</Ds").append(tag).append("></Ob").append(tag).append('>');
                }
                return sb.append("</data>").toString();
            }
            // ui2
            case "ListaCaixaEntrada": {
                // A branch's inbox, or the app's own (113), each with the messages sent to it.
                if ((filial(p.get("cdFilial")) == null && !APP.equals(p.get("cdFilial"))) || !pessoas.containsKey(p.getOrDefault("cdPessoa", ""))) {
                    return "<data><Status>0</Status><Msg>Pessoa ou filial invalida</Msg></data>";
                }
                StringBuilder sb = new StringBuilder("<data><Status>1</Status><Msg>OK</Msg>");
                // A driver with no messages gets an empty list with status 1.
                for (String[] m : caixaEntrada.getOrDefault(p.get("cdPessoa"), new java.util.ArrayList<>())) {
                    // Each inbox shows only messages stored under its code: one sent under branch
                    // 2 appears neither under 1 nor under 113.
                    if (!m[5].equals(p.get("cdFilial"))) {
                        continue;
                    }
                    sb.append("<ObCaixaEntradaAppMensagem><CdAppMensagem>").append(m[0]).append("</CdAppMensagem><CdFilial>")
                            .append(m[5]).append("</CdFilial><DtOperacao>").append(esc(m[3])).append("</DtOperacao><DsTitulo>")
                            .append(esc(m[1])).append("</DsTitulo><DsMensagem>").append(esc(m[2])).append("</DsMensagem><StLido>")
                            .append(m[4]).append("</StLido></ObCaixaEntradaAppMensagem>");
                }
                return sb.append("</data>").toString();
            }
            case "MarcarMensagemLida": {
                // Searches only the named driver's messages, so a code from another driver's inbox
                // is not found.
                for (String[] m : caixaEntrada.getOrDefault(p.getOrDefault("cdPessoa", ""), new java.util.ArrayList<>())) {
                    if (m[0].equals(p.get("cdAppMensagem"))) {
                        // The read flag is the text "true"; marking a message already read answers
                        // OK again.
                        m[4] = "true";
                        return "<data><Status>1</Status><Msg>OK</Msg></data>";
                    }
                }
                return "<data><Status>0</Status><Msg>Mensagem nao encontrada</Msg></data>";
            }
            case "GetListaPessoaOcorrencia": {
                // The ride must be present and non-zero but is not looked up; every branch gets
                // the same reasons.
                if (filial(p.get("cdFilial")) == null || vazio(p.get("cdCorrida")) || "0".equals(p.get("cdCorrida"))) {
                    return "<data><Status>0</Status><Msg>Filial ou corrida invalida</Msg></data>";
                }
                StringBuilder sb = new StringBuilder("<data><Status>1</Status><Msg>OK</Msg>");
                for (String[] m : motivosOcorrencia) {
                    // CdPai carries the nesting: reasons 3 and 4 sit under 2.
                    sb.append("<ObPessoaOcorrencia><CdPessoaOcorrencia>").append(m[0]).append("</CdPessoaOcorrencia><CdPessoa>0</CdPessoa>")
                            .append("<CdTipoOcorrencia>1</CdTipoOcorrencia><CdPai>").append(m[1]).append("</CdPai><DsMotivoOcorrencia>")
                            .append(m[2]).append("</DsMotivoOcorrencia></ObPessoaOcorrencia>");
                }
                return sb.append("</data>").toString();
            }
            case "ExecPagamentoCorrida": {
                String cdCorrida = p.getOrDefault("cdCorrida", "");
                double valor;
                try {
                    // A missing or unparsable value becomes 0 and fails the check below, as does a
                    // negative one.
                    valor = Double.parseDouble(p.getOrDefault("vlCorrida", ""));
                } catch (NumberFormatException e) {
                    valor = 0;
                }
                if (filial(p.get("cdFilial")) == null || vazio(cdCorrida) || "0".equals(cdCorrida) || valor <= 0) {
                    return "<data><Status>0</Status><Msg>Dados do pagamento invalidos</Msg></data>";
                }
                // A repeat answers status 2 with the amount already charged, which stays as it
                // was.
                if (pagamentos.containsKey(cdCorrida)) {
                    return "<data><Status>2</Status><Msg>Corrida " + esc(cdCorrida) + " ja paga: " + pagamentos.get(cdCorrida) + "</Msg></data>";
                }
                // Locale.ROOT keeps a dot decimal: 12.5 is stored as 12.50. ListaChamado shows a
                // ride with an entry here as Paga.
                pagamentos.put(cdCorrida, String.format(java.util.Locale.ROOT, "%.2f", valor));
                return "<data><Status>1</Status><Msg>Pagamento de " + pagamentos.get(cdCorrida) + " efetuado</Msg></data>";
            }
            // login / sign-up / fleet dashboard
            case "EsqueceuaSenha":
            case "ReenviarEmailConfirmacao": {
                // Both methods read dsEmail, not dsLogin, and only confirm that the address is
                // known; nothing is changed.
                Pessoa u = porLogin(p.get("dsEmail"));
                if (u == null) {
                    return "<data><Status>0</Status><Msg>E-mail nao cadastrado: " + esc(p.get("dsEmail")) + "</Msg></data>";
                }
                return "<data><Status>1</Status><Msg>Enviamos um e-mail para " + esc(u.dsLogin) + "</Msg></data>";
            }
            case "GetListaCandidatura": {
                Pessoa u = pessoas.get(p.getOrDefault("cdPessoaMotorista", ""));
                if (u == null) {
                    return "<data><Status>0</Status><Msg>Pessoa nao encontrada</Msg></data>";
                }
                StringBuilder sb = new StringBuilder("<data><Status>1</Status><Msg>OK</Msg>");
                // An approved candidature carries the branch's terminal login and the driver's code at its dispatch.
                for (Map.Entry<String, String[]> c : candidaturas.entrySet()) {
                    // The branch is looked up for every entry, but only the driver's own
                    // candidatures are written.
                    Filial f = filial(c.getValue()[1]);
                    if (c.getValue()[0].equals(u.cdPessoa)) {
                        // Login, password and dispatch code appear only while the status is 59,
                        // the driver belongs to that branch now and has a terminal login;
                        // otherwise they are empty and CdPessoaDespacho is -1.
                        boolean aprovada = "59".equals(c.getValue()[2]) && u.cdFilial.equals(f.cd) && u.dsLoginTerminal != null;
                        sb.append("<ObCandidatura><CdPessoaEstabelecimento>").append(f.cd).append("</CdPessoaEstabelecimento><CdPessoaMotorista>")
                                .append(u.cdPessoa).append("</CdPessoaMotorista><CdPessoaMotoristaCandidatura>").append(c.getKey())
                                .append("</CdPessoaMotoristaCandidatura><DsMotivo></DsMotivo><DtCandidatura>").append(c.getValue()[4])
                                .append("</DtCandidatura><DsNomeFantasia>").append(esc(f.nome)).append("</DsNomeFantasia><CdFilial>").append(f.cd)
                                .append("</CdFilial><CdStatus>").append(c.getValue()[2]).append("</CdStatus><DsStatus>").append(c.getValue()[3])
                                .append("</DsStatus><DsCodiNome>").append(f.sigla).append("</DsCodiNome><DsLoginTerminal>")
                                .append(aprovada ? esc(u.dsLoginTerminal) : "").append("</DsLoginTerminal><DsSenhaTerminal>")
                                .append(aprovada ? esc(u.dsSenhaTerminal) : "").append("</DsSenhaTerminal><DsSigla>").append(f.sigla)
                                .append("</DsSigla><CdPessoaDespacho>").append(aprovada ? u.cdPessoa : "-1").append("</CdPessoaDespacho></ObCandidatura>");
                    }
                }
                return sb.append("</data>").toString();
            }
            case "GetAPPParamIni": {
                if (vazio(p.get("cdFilial"))) {
                    return "<data><Status>0</Status><Msg>Aplicativo nao informado</Msg></data>";
                }
                // DsJsonIni is a one-entry JSON object, XML-escaped as text, naming the default
                // branch and the app code asked.
                return "<data><Status>1</Status><Msg>OK</Msg><DsJsonIni>" + esc("{\"315\":\"" + NOME_FILIAL + " - aplicativo "
                        + p.get("cdFilial") + "\"}") + "</DsJsonIni></data>";
            }
            case "EmbarqueRapidoGeraQRCode": {
                Pessoa u = pessoas.get(p.getOrDefault("cdPessoa", ""));
                if (u == null || filial(p.get("cdFilial")) == null) {
                    return "<data><Status>0</Status><Msg>Motorista nao encontrado na base</Msg></data>";
                }
                // Nine digits: the driver code's last four, zero-padded, then five random ones;
                // driver 1001 with random 42 gives 100100042.
                String codigo = String.format("%04d%05d", Integer.parseInt(u.cdPessoa) % 10000, new java.util.Random().nextInt(100000));
                return "<data><Status>1</Status><Msg>OK</Msg><Aux>" + codigo + "</Aux></data>";
            }
            // main screen (MideMex): terms accepted after the terminal login, the complement of an offer, the support handler
            case "RegistraAceite": {
                Pessoa u = pessoas.get(p.getOrDefault("cdPessoa", ""));
                // Only codes present in TERMOS are accepted.
                if (u == null || filial(p.get("cdFilial")) == null || !TERMOS.containsKey(p.getOrDefault("cdAceite", ""))) {
                    return "<data><status>0</status><msg>Aceite invalido</msg></data>";
                }
                // A list, so accepting twice adds a second entry; termosPendentes only checks
                // presence.
                aceites.add(u.cdPessoa + ";" + p.get("cdAceite"));
                return "<data><status>1</status><msg>Aceite registrado</msg></data>";
            }
            case "GetComplementoChamadoPDA": {
                if (vazio(p.get("cdChamado")) || filial(p.get("cdFilial")) == null) {
                    return "<data><status>0</status><msg>Chamado invalido</msg></data>";
                }
                // distanciaKm returns -1 when a coordinate is missing or unparsable, which gives
                // the unknown-distance text.
                double km = distanciaKm(p.get("nrLatMoto"), p.get("nrLngMoto"), p.get("nrLatOrigem"), p.get("nrLngOrigem"));
                // One decimal with a dot: 2.34 km reads "2.3 km ate a origem".
                return "<data><status>1</status><msg>" + (km < 0 ? "Distancia desconhecida"
                        : String.format(java.util.Locale.ROOT, "%.1f km ate a origem", km)) + "</msg></data>";
            }
            case "registraPDAAberturaQRU": {
                Pessoa u = pessoas.get(p.getOrDefault("cdPessoa", ""));
                if (u == null || filial(p.get("cdFilial")) == null || vazio(p.get("nrTelefone"))) {
                    return "<data><status>0</status><msg>Nota nao registrada</msg></data>";
                }
                // The note's text arrives in nrTelefone, trimmed.
                notasSuporte.add(u.cdPessoa + ";" + p.get("nrTelefone").trim());
                // nrTempo grows by 5 with each note kept since start, whatever the driver: the
                // third note answers 15.
                return "<data><status>1</status><msg>Nota registrada: " + esc(p.get("nrTelefone").trim())
                        + "</msg><nrTempo>" + (5 * notasSuporte.size()) + "</nrTempo></data>";
            }
            case "getAutorizadoEmbarqueDireto": {
                // The passenger is found by the e-mail in dsCampoUnico and must give the account
                // password; unlike Login there is no social bypass.
                Pessoa u = porLogin(p.get("dsCampoUnico"));
                if (u == null || filial(p.get("cdFilial")) == null || !u.dsSenha.equals(p.get("dsSenha"))) {
                    return "<data><status>0</status><msg>Passageiro nao autorizado</msg></data>";
                }
                return "<data><status>1</status><msg>Autorizado: " + esc(u.dsNome) + "</msg></data>";
            }
            // misc: completed rides of a driver in a date range (list paged by nrInicial/nrFinal, count and total, one
            // ride's detail, the day-by-day summary), from the rides the base recorded as finished; the installed-app report
            case "ListaChamado":
            case "ListaChamadoResumo":
            case "EstatisticasChamadoConcluido": {
                // null means a missing or invalid branch, driver or date field; a malformed date
                // throws instead and reaches atende's 500.
                java.util.List<String[]> lista = concluidas(p);
                if (lista == null) {
                    return "<data><status>0</status><msg>Filial, motorista ou periodo invalido</msg></data>";
                }
                if (metodo.equals("EstatisticasChamadoConcluido")) {
                    double total = 0;
                    for (String[] c : lista) {
                        // Values are stored as dot-decimal text and parsed here.
                        total += Double.parseDouble(c[3]);
                    }
                    // Count and sum cover the whole date range; nrInicial and nrFinal are not
                    // used.
                    return "<data><status>1</status><qtdChamados>" + lista.size() + "</qtdChamados><vlTotalChamados>"
                            + String.format(java.util.Locale.ROOT, "%.2f", total) + "</vlTotalChamados><dsSimboloMonetario>R$</dsSimboloMonetario></data>";
                }
                if (metodo.equals("ListaChamadoResumo")) {
                    // One row a day and payment form: nrChamado the rides, vlChamado their sum.
                    Map<String, double[]> dias = new LinkedHashMap<>();
                    for (String[] c : lista) {
                        // Key is the day (first ten characters) and the payment form joined by
                        // '|'; the LinkedHashMap keeps concluidas' date order. Two cash rides of
                        // 10.00 on one day give nrChamado 2 and vlChamado 20.00.
                        double[] soma = dias.computeIfAbsent(c[2].substring(0, 10) + "|" + c[4], k -> new double[2]);
                        soma[0]++;
                        soma[1] += Double.parseDouble(c[3]);
                    }
                    StringBuilder sb = new StringBuilder("<data><status>1</status>");
                    for (Map.Entry<String, double[]> d : dias.entrySet()) {
                        // Limit 2 keeps any '|' inside the payment form in k[1].
                        String[] k = d.getKey().split("\\|", 2);
                        sb.append("<chamado><dtChamado>").append(k[0]).append("</dtChamado><dsFormaPagamento>").append(esc(k[1]))
                                .append("</dsFormaPagamento><nrChamado>").append((int) d.getValue()[0]).append("</nrChamado><vlChamado>")
                                .append(String.format(java.util.Locale.ROOT, "%.2f", d.getValue()[1])).append("</vlChamado></chamado>");
                    }
                    return sb.append("</data>").toString();
                }
                // A half-open index range clamped to the list: with 7 rides, 5 and 20 give the 6th
                // and 7th; a missing nrFinal reads as 0 and gives no rows.
                int de = Math.max(0, inteiro(p.get("nrInicial")));
                int ate = Math.min(lista.size(), inteiro(p.get("nrFinal")));
                StringBuilder sb = new StringBuilder("<data><status>1</status>");
                // Math.min(de, ate) keeps a start past the end from exceeding the end: 10 and 20
                // with 7 rides give subList(7, 7), empty.
                for (String[] c : lista.subList(Math.min(de, ate), ate)) {
                    // cdChamado and nrChamado carry the same code; status reads Paga once
                    // ExecPagamentoCorrida charged the ride.
                    sb.append("<chamado><cdChamado>").append(c[0]).append("</cdChamado><nrChamado>").append(c[0])
                            .append("</nrChamado><dtChamado>").append(c[2])
                            .append("</dtChamado><dsCategoria>").append(esc(filial(c[7]).categoria)).append("</dsCategoria><vlChamado>").append(c[3])
                            .append("</vlChamado><dsEnderecoOrigem>").append(esc(c[5])).append("</dsEnderecoOrigem><dsEnderecoDestino>")
                            .append(esc(c[6])).append("</dsEnderecoDestino><dsStatus>").append(pagamentos.containsKey(c[0]) ? "Paga" : "Concluida").append("</dsStatus><dsSimboloMonetario>R$</dsSimboloMonetario>")
                            .append("<stSituacao>F</stSituacao><dsPreferencia> </dsPreferencia><dsFormaPagamento>").append(esc(c[4]))
                            .append("</dsFormaPagamento><dsCodigoPagamento>").append(esc(c[4].toUpperCase())).append("</dsCodigoPagamento></chamado>");
                }
                return sb.append("</data>").toString();
            }
            case "AppPDA": {
                // The installed-app list a phone reports when the base asks (st 204), kept per driver.
                if (filial(p.get("cdFilial")) == null || !pessoas.containsKey(p.getOrDefault("cdPessoa", "")) || vazio(p.get("dsPacote"))) {
                    return "<data><status>0</status><msg>Filial, pessoa ou lista invalida</msg></data>";
                }
                // Each report replaces the driver's previous list.
                appsInstalados.put(p.get("cdPessoa"), p.get("dsPacote"));
                // The count is the number of comma-separated names; a trailing comma adds nothing
                // because split drops trailing empty strings.
                return "<data><status>1</status><msg>" + p.get("dsPacote").split(",").length + " aplicativos registrados</msg></data>";
            }
            case "DetalheChamado": {
                // The ride's own addresses, placed by the base's address book, the distance between them and its driver.
                for (String[] c : corridasConcluidas) {
                    // Matches the ride code and its branch; the driver is not compared.
                    if (c[0].equals(p.get("cdChamado")) && c[7].equals(p.get("cdFilial"))) {
                        // An address not in LUGARES falls back to the branch's position, so both
                        // ends can coincide and nrKM read 0.0.
                        String[] o = posicao(c[5], c[7]), d = posicao(c[6], c[7]);
                        Pessoa u = pessoas.get(c[1]);
                        return "<data><status>1</status><chamado><nrChamado>" + c[0] + "</nrChamado><dsEnderecoOrigem>" + esc(c[5])
                                + "</dsEnderecoOrigem><nrLatOrigem>" + o[0] + "</nrLatOrigem><nrLngOrigem>" + o[1] + "</nrLngOrigem><dsEnderecoDestino>"
                                + esc(c[6]) + "</dsEnderecoDestino><nrLatDestino>" + d[0] + "</nrLatDestino><nrLngDestino>" + d[1] + "</nrLngDestino>"
                                + "<dsCategoria>" + esc(filial(c[7]).categoria) + "</dsCategoria><vlChamado>" + c[3] + "</vlChamado><nrKM>"
                                + String.format(java.util.Locale.ROOT, "%.1f", distanciaKm(o[0], o[1], d[0], d[1])) + "</nrKM><dsSimboloMonetario>R$"
                                + "</dsSimboloMonetario><dsNomePassageiro>N/D</dsNomePassageiro><dsRetorno>N/D</dsRetorno><nrEletronico>0"
                                + "</nrEletronico><dsFormaPagamento>" + esc(c[4]) + "</dsFormaPagamento><dsCodigoPagamento>" + esc(c[4].toUpperCase())
                                + "</dsCodigoPagamento><dsTipoChamado>Normal</dsTipoChamado><dsTipoChamadoOrigem>Aplicativo</dsTipoChamadoOrigem>"
                                + "<dsInfoMoto>" + (u == null ? "N/D" : u.nrPrefixo + " - " + esc(u.dsNome)) + "</dsInfoMoto><dsCliente>N/D</dsCliente></chamado></data>";
                    }
                }
                return "<data><status>0</status><msg>Chamado nao encontrado</msg></data>";
            }
            // entry
            case "GetListaEstabByLatLong": {
                // The bases of the activity asked (0: any) whose name or city holds the text searched, nearest first; with
                // no text, those within RAIO_KM of the position.
                String lat = p.getOrDefault("nrLatitude", "x"), lng = p.getOrDefault("nrLongitude", "x");
                // These parses only validate: a bad position throws and atende answers 500; the
                // strings themselves go on to distanciaKm.
                Double.parseDouble(lat);
                Double.parseDouble(lng);
                String busca = p.getOrDefault("dsNomeFantasia", "").trim().toLowerCase();
                java.util.List<Filial> perto = new java.util.ArrayList<>();
                for (Filial f : FILIAIS) {
                    // A missing or non-positive activity means any; otherwise it must match after
                    // trimming. With search text the distance is ignored; without it only branches
                    // within RAIO_KM pass, so from central Curitiba Londrina, about 300 km away,
                    // is left out.
                    if ((inteiro(p.get("cdTipoAtividade")) <= 0 || f.cdTipoAtividade.equals(p.get("cdTipoAtividade").trim()))
                            && (f.nome + " " + f.cidade).toLowerCase().contains(busca) && (!busca.isEmpty() || distanciaKm(lat, lng, f.lat, f.lng) <= RAIO_KM)) {
                        perto.add(f);
                    }
                }
                // Ordered by distance from the position in both cases.
                perto.sort(java.util.Comparator.comparingDouble(f -> distanciaKm(lat, lng, f.lat, f.lng)));
                StringBuilder sb = new StringBuilder("<data>");
                for (Filial f : perto) {
                    // cdPessoa and cdFilial both carry the branch code, which
                    // CandidatarEmEstabelecimento takes as cdPessoaEstabelecimento.
                    sb.append("<row><cdPessoa>").append(f.cd).append("</cdPessoa><cdFilial>").append(f.cd).append("</cdFilial><dsCodiNome>")
                            .append(f.sigla).append("</dsCodiNome><dsNomeFantasia>").append(esc(f.nome)).append("</dsNomeFantasia><dsCidade>")
                            .append(esc(f.cidade)).append("</dsCidade></row>");
                }
                return sb.append("</data>").toString();
            }
            case "CandidatarEmEstabelecimento": {
                Pessoa u = pessoas.get(p.getOrDefault("cdPessoaMotorista", ""));
                Filial f = filial(p.get("cdPessoaEstabelecimento"));
                // One candidature per driver and branch; candidatura() finds an existing one.
                if (u == null || f == null || candidatura(u.cdPessoa, f.cd) != null) {
                    return "<data><Status>0</Status><Msg>Candidatura nao aceita: motorista ou base invalidos, ou ja candidato</Msg></data>";
                }
                // New codes count up from 5001; status 60 with its text, today's date, and the
                // branch's activity type, which GetCampoCandidatura uses to choose the fields.
                candidaturas.put(String.valueOf(proximaCandidatura.getAndIncrement()), new String[]{u.cdPessoa, f.cd, "60", "Documentos pendentes",
                        new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()), f.cdTipoAtividade});
                return "<data><Status>1</Status><Msg>Candidatura enviada para " + esc(f.nome) + "</Msg></data>";
            }
            case "GetCampoCandidatura": {
                // The fields the base asks of the candidature's type (the activity it applied for).
                String[] c = candidaturas.get(p.getOrDefault("cdPessoaMotoristaCandidatura", ""));
                // The branch given must be the candidature's own.
                if (c == null || !c[1].equals(p.get("cdPessoaEstabelecimento"))) {
                    return "<data><Status>0</Status><Msg>Candidatura nao encontrada</Msg></data>";
                }
                StringBuilder sb = new StringBuilder("<data><Status>1</Status><Msg>OK</Msg>");
                // Type 1 asks fields 1 and 9; type 2 asks sixteen, 1 and 3 to 17.
                for (String campo : CAMPOS_CANDIDATURA.get(c[5]).split(",")) {
                    sb.append("<ObListaPessoaMotoristaCandidaturaCampo><CdTipoCampoCandidatura>").append(campo)
                            .append("</CdTipoCampoCandidatura></ObListaPessoaMotoristaCandidaturaCampo>");
                }
                return sb.append("</data>").toString();
            }
            case "RemoverCandidaturaEstabelecimento": {
                // Removes by code alone, whatever the status; a driver already approved keeps
                // their terminal login and branch.
                if (candidaturas.remove(p.getOrDefault("cdPessoaMotoristaCandidatura", "")) == null) {
                    return "<data><Status>0</Status><Msg>Candidatura nao encontrada</Msg></data>";
                }
                return "<data><Status>1</Status><Msg>Candidatura removida</Msg></data>";
            }
            case "GetContatosEstabelecimento": {
                if (filial(p.get("cdFilial")) == null) {
                    return "<data><Status>0</Status><Msg>Base nao encontrada</Msg></data>";
                }
                // The same contacts for every known branch, escaped as text in an ASMX <string>,
                // as in Get1OrigemXDestino.
                return "<string xmlns=\"http://tempuri.org/\">" + esc("<data><nrTelefone1>4130000001</nrTelefone1><nrTelefone2>4130000002</nrTelefone2>"
                        + "<dsEmail>contato@central.example</dsEmail><dsSite>https://central.example</dsSite></data>") + "</string>";
            }
            case "GetListaTipoRastreadorVeiculoEstabelecimento":
            case "GetListaModeloRastreadorEstabelecimento": {
                // Needs an existing candidature, though both lists are the same for all.
                if (!candidaturas.containsKey(p.getOrDefault("cdPessoaMotoristaCandidatura", ""))) {
                    return "<data><status>0</status><msg>Candidatura nao encontrada</msg></data>";
                }
                boolean tipo = metodo.startsWith("GetListaTipo");
                String tag = tipo ? "TipoRastreadorVeiculo" : "ModeloRastreador";
                String[] nomes = tipo ? new String[]{"Satelital", "GPRS"} : new String[]{"Rastreador A", "Rastreador B"};
                StringBuilder sb = new StringBuilder("<data>");
                for (int i = 0; i < nomes.length; i++) {
                    sb.append("<Ob").append(tag).append("><Cd").append(tag).append('>').append(i + 1).append("</Cd").append(tag)
                            .append("><Ds").append(tag).append('>').append(nomes[i]).append("</Ds").append(tag).append("></Ob").append(tag).append('>');
                }
                return sb.append("</data>").toString();
            }
            case "FinalizarCadastroCandidatura": {
                // Found by driver and branch, not by candidature code.
                String cd = candidatura(p.getOrDefault("cdPessoa", ""), p.get("cdPessoaEstabelecimento"));
                // The CPF must be present but is not stored.
                if (cd == null || vazio(p.get("nrCPF"))) {
                    return "<data><Status>0</Status><Msg>Candidatura ou CPF nao informados</Msg></data>";
                }
                // Moves to status 61 with its text; aprovaCandidatura is what sets 59.
                candidaturas.get(cd)[2] = "61";
                candidaturas.get(cd)[3] = "Em analise";
                return "<data><Status>1</Status><Msg>Candidatura finalizada</Msg></data>";
            }
            // ride
            case "AtividadeChamado": {
                // the ride's activity: the driver's messages about the ride that reached the base (seq*st*cp*dt*ce*cdChamado…)
                String cd = p.get("cdChamado");
                if (filial(p.get("cdFilial")) == null || vazio(cd) || "0".equals(cd)) {
                    return "<data><Status>0</Status><Msg>Filial ou corrida invalida</Msg></data>";
                }
                String[][] nomes = {{"20", "Aceita"}, {"3", "No local"}, {"4", "Em curso"}, {"5", "Finalizada"}, {"149", "Cancelada"}};
                StringBuilder sb = new StringBuilder("<data><Status>1</Status>");
                // Each message received is read after its first '|', split on '*' keeping empty
                // fields: field 1 the status, 3 the time, 5 the ride. "x|7*4*a*10:30*b*8801" gives
                // Em curso at 10:30 for ride 8801.
                for (String m : StandIns.recebidas()) {
                    String[] f = m.substring(m.indexOf('|') + 1).split("\\*", -1);
                    for (String[] n : nomes) {
                        // Only the five statuses in nomes are listed, one row per matching message
                        // in the order received; f.length > 5 guards the read of index 5.
                        if (f.length > 5 && f[1].equals(n[0]) && f[5].equals(cd)) {
                            sb.append("<atividade><hrOperacao>").append(esc(f[3])).append("</hrOperacao><cdStatus>").append(n[0])
                                    .append("</cdStatus><dsStatus>").append(n[1]).append("</dsStatus><dsObs></dsObs></atividade>");
                        }
                    }
                }
                return sb.append("</data>").toString();
            }
            // photos the phone sends (payment slip, proof of delivery, the driver's vehicle): kept with what they belong to
            case "UpBoletoImagem":
            case "upChamadoOcorrenciaDocumento":
            case "upMotoFoto": {
                // The boleto sends its file in field image, the others in uploaded_file;
                // leMultipart has put the file's size in bytes under that name and its file name
                // under name.arquivo.
                String campo = metodo.equals("UpBoletoImagem") ? "image" : "uploaded_file";
                // The vehicle photo is keyed by driver, the others by ride.
                String chave = metodo.equals("upMotoFoto") ? p.get("cdPessoa") : p.get("cdChamado");
                Pessoa u = metodo.equals("upMotoFoto") ? pessoas.get(String.valueOf(chave)) : null;
                Filial f = filial(p.get("cdFilial"));
                // Needs a known branch, a positive key, a file of at least one byte, a dsUsuario
                // beginning with the branch initials and a dot, and for the vehicle photo the
                // driver's uiPessoa.
                if (f == null || inteiro(chave) <= 0 || inteiro(p.get(campo)) <= 0 || !String.valueOf(p.get("dsUsuario")).startsWith(f.sigla + ".")
                        || (metodo.equals("upMotoFoto") && (u == null || !u.uiPessoa.equals(p.get("uiPessoa"))))) {
                    if (metodo.equals("UpBoletoImagem")) { // the phone reads only the HTTP code of this one
                        // Thrown so that atende answers HTTP 500.
                        throw new IllegalArgumentException("Boleto sem imagem, corrida ou filial");
                    }
                    return "<data><status>0</status><msg>Imagem, filial ou chave invalidas</msg></data>";
                }
                // Kept row: method, "branch;key", file name, size, and nrWidth x nrHeight, just
                // "x" when both are absent.
                arquivos.add(new String[]{metodo, f.cd + ";" + chave, p.get(campo + ".arquivo"), p.get(campo),
                        p.getOrDefault("nrWidth", "") + "x" + p.getOrDefault("nrHeight", "")});
                return "<data><status>1</status><msg>Imagem recebida: " + esc(p.get(campo + ".arquivo")) + "</msg></data>";
            }
            case "getEstimativaTaximetroVirtual": {
                // The virtual taximeter: the branch's flag fall, the straight distance from the start to the destination
                // (vlKM, in km) at its rate, and the stopped time (seconds) by the minute; night flag (22h to 6h) 20% more.
                Filial f = filial(p.get("cdFilial"));
                // -1 marks a missing or unparsable position.
                double km = distanciaKm(p.get("nrLatitudeInicio"), p.get("nrLongitudeInicio"), p.get("nrLatitudeDestino"), p.get("nrLongitudeDestino"));
                if (f == null || inteiro(p.get("cdChamado")) <= 0 || km < 0) {
                    return "<data><status>0</status><msg>Filial, corrida ou posicoes invalidas</msg></data>";
                }
                // A negative or unparsable stopped time counts as 0.
                int parado = Math.max(0, inteiro(p.get("nrTempoHoraParada")));
                int hora = java.time.LocalTime.now().getHour();
                // Server clock: 22:00 to 05:59 is flag 2.
                int bandeira = hora >= 22 || hora < 6 ? 2 : 1;
                double fator = bandeira == 2 ? 1.2 : 1;
                // Branch 1 by day, 10 km and 300 s stopped: ride 5.50 + 10 × 2.90 = 34.50, stopped
                // 300/60 × 0.60 = 3.00, final 37.50; at night both are ×1.2, 41.40 and 3.60.
                double vlCorrida = (f.vlBandeira + km * f.vlKm) * fator, vlHoraParada = parado / 60.0 * f.vlMinutoParado * fator;
                // Money and vlKM go through reais with a decimal comma; dsTempoHoraParada splits
                // the stopped value by 60, so 300 gives 05:00.
                return "<data><status>1</status><msg>OK</msg><cdChamado>" + inteiro(p.get("cdChamado")) + "</cdChamado><cdCorrida>"
                        + inteiro(p.get("cdCorrida")) + "</cdCorrida><vlCorrida>" + reais(vlCorrida) + "</vlCorrida><vlKM>" + reais(km)
                        + "</vlKM><vlHoraParada>" + reais(vlHoraParada) + "</vlHoraParada><vlCorridaFinal>" + reais(vlCorrida + vlHoraParada)
                        + "</vlCorridaFinal><vlPorcentagemDesconto>0</vlPorcentagemDesconto><vlDesconto>0</vlDesconto><vlPorcentagemTaxa>0"
                        + "</vlPorcentagemTaxa><vlTaxa>0</vlTaxa><nrTempoHoraParada>" + parado + "</nrTempoHoraParada><nrTempoSegHoraParadaDesconto>0"
                        + "</nrTempoSegHoraParadaDesconto><dsTempoHoraParada>" + String.format("%02d:%02d", parado / 60, parado % 60)
                        + "</dsTempoHoraParada><nrTempoMin>30</nrTempoMin><cdTipoTaximetroBandeira>" + bandeira + "</cdTipoTaximetroBandeira></data>";
            }
            case "GetPDAPoligono": {
                // The area of each PA of the branch: a square around its point to enter, a wider one to leave it.
                Filial f = filial(p.get("cdFilial"));
                if (f == null) {
                    return "<data><status>0</status><msg>Filial invalida</msg></data>";
                }
                StringBuilder sb = new StringBuilder("<data><status>1</status>");
                // One timestamp, server local time, for every row.
                String agora = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
                for (String pa : f.pas.split(";")) {
                    // Entry "cd,name,order,lat+lng"; the entry square spans 0.005° either side of
                    // the point, the exit square 0.01°.
                    String[] c = pa.split(","), xy = c[3].split("\\+");
                    sb.append("<row><cdPA>").append(c[0]).append("</cdPA><cdArea>").append(c[0]).append("</cdArea><dsPA>").append(esc(c[1]))
                            .append("</dsPA><dsPoligono>").append(quadrado(xy, 0.005)).append("</dsPoligono><dsPoligonoSaida>")
                            .append(quadrado(xy, 0.01)).append("</dsPoligonoSaida><dtOperacao>").append(agora).append("</dtOperacao></row>");
                }
                return sb.append("</data>").toString();
            }
            // the address book (J07 and the candidature's address form): country of a position, places by text, a place's details
            case "GetGeocode": {
                // Missing coordinates default to "x" and throw, giving 500.
                double lat = Double.parseDouble(p.getOrDefault("nrLatitude", "x")), lng = Double.parseDouble(p.getOrDefault("nrLongitude", "x"));
                // Inside latitudes -34 to 5.3 and longitudes -74 to -34.7 every position gets
                // country 1.
                if (lat < -34 || lat > 5.3 || lng < -74 || lng > -34.7) {
                    return "<data><status>0</status><msg>Posicao fora dos paises atendidos</msg></data>";
                }
                return "<data><status>1</status><msg>OK</msg><cdPais>1</cdPais></data>";
            }
            case "GetGPD": {
                StringBuilder sb = new StringBuilder("<data>");
                // getDetails answers one place by reference, or an empty <data> if none matches;
                // any other opt searches.
                if ("getDetails".equals(p.get("opt"))) {
                    for (String[] l : LUGARES) {
                        if (l[0].equals(p.get("cdReferencia"))) {
                            sb.append("<cdReferencia>").append(l[0]).append("</cdReferencia><dsEndereco>").append(esc(l[1])).append("</dsEndereco><nrNumero>")
                                    .append(l[2]).append("</nrNumero><dsBairro>").append(esc(l[3])).append("</dsBairro><dsCidade>").append(esc(l[4]))
                                    .append("</dsCidade><dsEstado>").append(esc(l[5])).append("</dsEstado><nrLatitude>").append(l[6])
                                    .append("</nrLatitude><nrLongitude>").append(l[7]).append("</nrLongitude><nrCep>").append(l[8]).append("</nrCep>");
                        }
                    }
                    return sb.append("</data>").toString();
                }
                // getPlaces: the places whose address or postcode holds the text, within nrRaio metres of a known position, nearest first
                String termo = p.getOrDefault("dsTermo", "").trim().toLowerCase(), lat = p.getOrDefault("nrLatitude", "0"), lng = p.getOrDefault("nrLongitude", "0");
                // No position when both integer parts are 0, so one near 0°,0° such as 0.5,-0.3
                // also counts as none; then the radius is not checked and the order stays that of
                // LUGARES.
                boolean semPosicao = inteiro(lat.split("\\.")[0]) == 0 && inteiro(lng.split("\\.")[0]) == 0;
                java.util.List<String[]> achados = new java.util.ArrayList<>();
                for (String[] l : LUGARES) {
                    // The text must be non-empty and appear in street, number, district, city or
                    // postcode, with or without its hyphen: "80020310" finds Rua XV de Novembro.
                    if (!termo.isEmpty() && (l[1] + ", " + l[2] + " " + l[3] + " " + l[4] + " " + l[8] + " " + l[8].replace("-", "")).toLowerCase().contains(termo)
                            && (semPosicao || distanciaKm(lat, lng, l[6], l[7]) * 1000 <= inteiro(p.getOrDefault("nrRaio", "10000")))) {
                        achados.add(l);
                    }
                }
                if (!semPosicao) {
                    achados.sort(java.util.Comparator.comparingDouble(l -> distanciaKm(lat, lng, l[6], l[7])));
                }
                for (String[] l : achados) {
                    // Described as "street, number - district, city".
                    sb.append("<row><cdReferencia>").append(l[0]).append("</cdReferencia><dsDescricao>").append(esc(l[1] + ", " + l[2] + " - " + l[3]
                            + ", " + l[4])).append("</dsDescricao></row>");
                }
                return sb.append("</data>").toString();
            }
            default:
                return null;
        }
    }

    /** Installed apps each driver's phone last reported (AppPDA), package names separated by commas. */
    final Map<String, String> appsInstalados = new HashMap<>();

    /** Rides the base recorded as finished: code, driver (cdPessoa), "dd/MM/yyyy HH:mm", value, payment, origin, destination, branch. */
    private final java.util.List<String[]> corridasConcluidas = new java.util.ArrayList<>();

    /**
     * The code is 5001 plus the rides recorded so far: the third is 5003. dtChamado must start
     * with dd/MM/yyyy, since concluidas parses and sorts fixed slices of it, and vlChamado must be
     * a dot-decimal number.
     */
    synchronized String concluiCorrida(String cdPessoa, String dtChamado, String vlChamado, String dsFormaPagamento, String origem, String destino) {
        String cd = String.valueOf(5001 + corridasConcluidas.size());
        Pessoa u = pessoas.get(cdPessoa);
        // The branch is the driver's at this moment, or the default branch for an unknown driver;
        // moving the driver later does not change it.
        corridasConcluidas.add(new String[]{cd, cdPessoa, dtChamado, vlChamado, dsFormaPagamento, origem, destino, u == null ? CD_FILIAL : u.cdFilial});
        return cd;
    }

    /** Places the base's address book knows: reference, street, number, district, city, state, latitude, longitude, postcode. */
    private static final String[][] LUGARES = {
            {"9101", "Rua A", "1", "Centro", "Curitiba", "Paraná", "-25.4290", "-49.2710", "80010-010"},
            {"9102", "Rua B", "2", "Batel", "Curitiba", "Paraná", "-25.4410", "-49.2860", "80420-020"},
            {"9103", "Rua C", "3", "Rebouças", "Curitiba", "Paraná", "-25.4440", "-49.2610", "80230-030"},
            {"9104", "Rua D", "4", "Água Verde", "Curitiba", "Paraná", "-25.4530", "-49.2790", "80240-040"},
            {"9105", "Rua E", "5", "Centro", "Curitiba", "Paraná", "-25.4310", "-49.2650", "80020-050"},
            {"9106", "Rua F", "6", "Mercês", "Curitiba", "Paraná", "-25.4220", "-49.2920", "80410-060"},
            {"9107", "Rua XV de Novembro", "700", "Centro", "Curitiba", "Paraná", "-25.4296", "-49.2686", "80020-310"},
            {"9201", "Avenida Higienópolis", "100", "Centro", "Londrina", "Paraná", "-23.3120", "-51.1620", "86015-010"},
            {"9202", "Rua Sergipe", "50", "Centro", "Londrina", "Paraná", "-23.3090", "-51.1580", "86010-020"},
    };

    /** Latitude and longitude of an address ("street, number…") in the address book; else the branch's own. */
    private static String[] posicao(String endereco, String cdFilial) {
        for (String[] l : LUGARES) {
            // Prefix match on "street, number", ignoring case: "Rua A, 1 - Centro" gives
            // -25.4290,-49.2710.
            if (String.valueOf(endereco).toLowerCase().startsWith((l[1] + ", " + l[2]).toLowerCase())) {
                return new String[]{l[6], l[7]};
            }
        }
        // Otherwise the branch's own position; cdFilial must name a known branch.
        return new String[]{filial(cdFilial).lat, filial(cdFilial).lng};
    }

    /** The finished rides of the request's branch and driver (cdPessoaMotorista, else cdPessoaVeiculo) in its date range, by date. */
    private java.util.List<String[]> concluidas(Map<String, String> p) throws java.text.ParseException {
        java.text.SimpleDateFormat dia = new java.text.SimpleDateFormat("dd/MM/yyyy");
        // Strict parsing rejects day 32 instead of rolling it into the next month.
        dia.setLenient(false);
        // The driver is cdPessoaMotorista when that is a positive number, else cdPessoaVeiculo.
        String cdPessoa = inteiro(p.get("cdPessoaMotorista")) > 0 ? p.get("cdPessoaMotorista") : p.get("cdPessoaVeiculo");
        if (filial(p.get("cdFilial")) == null || inteiro(cdPessoa) <= 0 || vazio(p.get("dtInicial")) || vazio(p.get("dtFinal"))) {
            return null;
        }
        // Both ends are inclusive and compared by day.
        java.util.Date inicio = dia.parse(p.get("dtInicial")), fim = dia.parse(p.get("dtFinal"));
        java.util.List<String[]> lista = new java.util.ArrayList<>();
        for (String[] c : corridasConcluidas) {
            // Only the day part of each ride is compared, so any time on the last day counts.
            java.util.Date d = dia.parse(c[2].substring(0, 10));
            if (c[1].equals(cdPessoa) && c[7].equals(p.get("cdFilial")) && !d.before(inicio) && !d.after(fim)) {
                lista.add(c);
            }
        }
        // Rearranges dd/MM/yyyy HH:mm to year, month, day and then the time, so the text order is
        // the date order.
        lista.sort(java.util.Comparator.comparing((String[] c) -> c[2].substring(6, 10) + c[2].substring(3, 5) + c[2].substring(0, 2) + c[2].substring(10)));
        return lista;
    }

    /** A value as the app reads money and distances: two decimals after a comma, no thousands separator. */
    private static String reais(double v) {
        // Formats with a dot under Locale.ROOT, then swaps it: 37.5 gives 37,50 and 1234.567 gives
        // 1234,57.
        return String.format(java.util.Locale.ROOT, "%.2f", v).replace('.', ',');
    }

    /** "lat,lng;…" corners of a square of half side d degrees around the point {lat, lng}. */
    private static String quadrado(String[] xy, double d) {
        double lat = Double.parseDouble(xy[0]), lng = Double.parseDouble(xy[1]);
        // Corners south-west, north-west, north-east, south-east at four decimals:
        // -25.4290,-49.2710 with d 0.005 starts at -25.4340,-49.2760.
        return String.format(java.util.Locale.ROOT, "%.4f,%.4f;%.4f,%.4f;%.4f,%.4f;%.4f,%.4f",
                lat - d, lng - d, lat + d, lng - d, lat + d, lng + d, lat - d, lng + d);
    }

    /**
     * Null, blank, decimal or overflowing text all read as 0, which callers treat as missing; " 12
     * " reads 12.
     */
    private static int inteiro(String s) {
        try {
            return Integer.parseInt(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Distance (km) within which a position finds a base. */
    static final double RAIO_KM = 150;
    /** Field codes the base asks of a candidature by its type: passengers (1 CPF, 9 address) or deliveries (every
     *  document of driver and vehicle); and the candidatures sent: cdPessoaMotoristaCandidatura to
     *  {cdPessoaMotorista, cdPessoaEstabelecimento, cdStatus, dsStatus, date, cdTipoAtividade}. */
    private static final Map<String, String> CAMPOS_CANDIDATURA = Map.of("1", "1,9", "2", "1,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17");
    /**
     * Insertion order is the order GetListaCandidatura lists them; the first two are keyed by the
     * seeded drivers' cdPessoa.
     */
    private final Map<String, String[]> candidaturas = new LinkedHashMap<>();
    /**
     * Codes of candidatures sent through CandidatarEmEstabelecimento, from 5001.
     */
    private final AtomicInteger proximaCandidatura = new AtomicInteger(5001);

    /**
     * First candidature of the driver at the branch, or null; called only from responde, which
     * holds the lock.
     */
    private String candidatura(String cdPessoa, String cdFilial) {
        for (Map.Entry<String, String[]> c : candidaturas.entrySet()) {
            if (c.getValue()[0].equals(cdPessoa) && c.getValue()[1].equals(cdFilial)) {
                return c.getKey();
            }
        }
        return null;
    }

    /**
     * Codes are positions plus one: Carro 1, Moto 2, Van 3; the fuel list likewise.
     */
    private static final String[] TIPOS_VEICULO = {"Carro", "Moto", "Van"};
    private static final String[] TIPOS_COMBUSTIVEL = {"Gasolina", "Etanol", "Diesel"};

    /** Reference lists the sign-up and candidature forms look up: states (UF, name) and cities (state code, name). */
    private static final String[][] ESTADOS = {{"PR", "Paraná"}, {"SC", "Santa Catarina"}, {"SP", "São Paulo"}};
    /**
     * State codes point into ESTADOS by position plus one.
     */
    private static final String[][] CIDADES = {{"1", "Curitiba"}, {"1", "Londrina"}, {"2", "Florianópolis"},
            {"2", "Joinville"}, {"3", "São Paulo"}, {"3", "Campinas"}};

    /** Multipart body: text parts become form values, file parts their size in bytes (and their file name under "name.arquivo"). */
    private static void leMultipart(String tipo, byte[] corpo, Map<String, String> p) {
        // Delimiter is "--" followed by the text after boundary= in the Content-Type.
        String separador = "--" + tipo.substring(tipo.indexOf("boundary=") + 9).trim();
        // ISO-8859-1 maps each byte to one char, so binary parts survive the split and their
        // length is their byte count.
        String texto = new String(corpo, StandardCharsets.ISO_8859_1);
        for (String parte : texto.split(Pattern.quote(separador))) {
            // Headers end at the first blank line; the preamble and the closing "--" piece have
            // none with a name and are skipped.
            int fim = parte.indexOf("\r\n\r\n");
            Matcher nome = Pattern.compile("name=\"([^\"]*)\"").matcher(parte);
            if (fim < 0 || !nome.find()) {
                continue;
            }
            // Drops the CRLF before the next delimiter; Math.max keeps an empty part from giving a
            // negative range.
            String valor = parte.substring(fim + 4, Math.max(fim + 4, parte.length() - 2));
            // filename is searched in the headers only, not the content.
            Matcher arquivo = Pattern.compile("filename=\"([^\"]*)\"").matcher(parte.substring(0, fim));
            if (arquivo.find()) {
                p.put(nome.group(1) + ".arquivo", arquivo.group(1));
            }
            // A file part stores its size in bytes; a text part is decoded again from its raw
            // bytes as UTF-8.
            p.put(nome.group(1), parte.substring(0, fim).contains("filename=") ? String.valueOf(valor.length())
                    : new String(valor.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** Code of the app's own inbox, beside the branches'. */
    static final String APP = "113";

    /** The base (a branch, or the app's 113; null: the driver's branch) writes to a driver's inbox, as a push announces; returns the message code. */
    synchronized String enviaMensagemApp(String cdFilial, String cdPessoa, String titulo, String texto) {
        String cd = String.valueOf(proximoCdAppMensagem.getAndIncrement());
        Pessoa u = pessoas.get(cdPessoa);
        // The stored branch decides which inbox lists it, as ListaCaixaEntrada matches it to
        // cdFilial; with none it is the driver's branch, or the default for an unknown driver. The
        // read flag starts "false".
        caixaEntrada.computeIfAbsent(cdPessoa, k -> new java.util.ArrayList<>())
                .add(new String[]{cd, titulo, texto, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()), "false",
                        cdFilial != null ? cdFilial : u != null ? u.cdFilial : CD_FILIAL});
        return cd;
    }

    /** Terms a driver accepts after the terminal login (arrAceite: code#title#check#text#link). */
    static final Map<String, String> TERMOS = new LinkedHashMap<>();
    static {
        // One term, code 7, already in arrAceite's '#' form; LoginInicial sends it escaped.
        TERMOS.put("7", "7#Termo de uso#Li e aceito o termo#Aceite o termo de uso da central para continuar.#https://portal.example/termo");
    }
    /** "cdPessoa;cdAceite" of each accepted term, and "cdPessoa;text" of each support note. */
    final java.util.List<String> aceites = new java.util.ArrayList<>();
    /**
     * Kept for the life of the server; its size drives nrTempo.
     */
    final java.util.List<String> notasSuporte = new java.util.ArrayList<>();

    /**
     * Values of the terms the driver has not accepted, '|' between them; empty once all are
     * accepted.
     */
    synchronized String termosPendentes(String cdPessoa) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> t : TERMOS.entrySet()) {
            if (!aceites.contains(cdPessoa + ";" + t.getKey())) {
                sb.append(sb.length() == 0 ? "" : "|").append(t.getValue());
            }
        }
        return sb.toString();
    }

    private static double distanciaKm(String lat1, String lng1, String lat2, String lng2) {
        // Haversine on a 6371 km sphere: 0.01° of latitude is about 1.11 km. A null or unparsable
        // coordinate throws a RuntimeException here and gives -1, which callers test.
        try {
            double a1 = Math.toRadians(Double.parseDouble(lat1)), a2 = Math.toRadians(Double.parseDouble(lat2));
            double d = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
            double h = Math.sin((a2 - a1) / 2) * Math.sin((a2 - a1) / 2) + Math.cos(a1) * Math.cos(a2) * Math.sin(d / 2) * Math.sin(d / 2);
            return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Settings of the driver's branch; the XMPP keys point at the server on this machine, whose account it adds. */
    private String sincronizacao(Pessoa u) throws Exception {
        // Adds the driver's XMPP account first, with the password from novaPessoa; an exception
        // here reaches atende.
        xmpp.conta(u.dsSiglaUsuario, u.dsSenhaJabber);
        Filial f = filial(u.cdFilial);
        String[][] v = {
                {"cf", f.cd}, {"cdSinc", String.valueOf(f.cdSinc)}, {"stReinicia", "0"},
                {"prefUiPessoa", u.uiPessoa}, {"prefCdPessoa", u.cdPessoa},
                {"prefDsSiglaFilial", f.sigla}, {"prefDsSiglaUsuario", u.dsSiglaUsuario},
                {"prefDsNomeEstabelecimento", f.nome}, {"dsSistemaDNS", f.dns()},
                {"prefDsServidorPrincipal", "127.0.0.1"}, {"prefDsServidorSecundario", "127.0.0.1"},
                {"prefNrPortaAcesso", String.valueOf(xmpp.porta)},
                {"prefDsJabberID", u.dsSiglaUsuario + "@" + ServidorXmpp.DOMINIO}, {"prefDsJabberSenha", u.dsSenhaJabber},
                {"prefDsJabberIDServer", BaseXmpp.jid()},
                {"prefNrIntervaloEnvioPosicao", "10"}, {"prefNrIntervaloEnvioMaxPosicao", "120"},
                {"prefNrDistMinPosicao", "20"}, {"prefNrIntervaloConfirmaConexao", "30"},
                {"prefStChecaSimulaPosicao", "1"},
                {"prefListaStUN", f.listaStUN}, {"prefStatusFuncao", f.statusFuncao}, {"prefPAs", f.pas},
                {"prefDespPDAVisuQTRTP", "3"}, {"prefVisuQtdQrv", "1"}, {"prefVisuQtdProg", "1"},
        };
        StringBuilder sb = new StringBuilder("<data>");
        for (String[] kv : v) {
            // Values are escaped; keys are fixed names.
            sb.append('<').append(kv[0]).append('>').append(esc(kv[1])).append("</").append(kv[0]).append('>');
        }
        // the branch's menu: the app cuts it from the raw text, so it goes unescaped (a label per function)
        sb.append("<prefDsXMLMenu><menu><f ds=\"Alterar status\">218</f><f ds=\"Pausa\">219</f><f ds=\"Abastecer\">223</f></menu></prefDsXMLMenu>");
        return sb.append("</data>").toString();
    }

    private Pessoa porLogin(String dsLogin) {
        for (Pessoa u : pessoas.values()) {
            // First match in insertion order, trimmed and ignoring case; drivers without an e-mail
            // are skipped.
            if (u.dsLogin != null && u.dsLogin.equalsIgnoreCase(String.valueOf(dsLogin).trim())) {
                return u;
            }
        }
        return null;
    }

    private static boolean vazio(String s) {
        // Null, empty or only spaces.
        return s == null || s.trim().isEmpty();
    }

    private static void leForm(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        // Splits on '&' and then the first '='; a pair without '=' gets an empty value, '+'
        // decodes to a space, and a repeated key keeps the last value.
        for (String par : form.split("&")) {
            int i = par.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? par : par.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(par.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] le(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // Reads to the end of the stream, where read returns -1.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    static String esc(String s) {
        // & goes first so the entities added after it are not escaped again; quotes are left,
        // which suffices for element text; null gives "null".
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String desfaz(String s) {
        // &amp; goes last, so "&amp;lt;" becomes "&lt;" and not "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
