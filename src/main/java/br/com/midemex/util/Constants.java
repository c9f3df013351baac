/*
 * Gathers the app's fixed values as static fields of one final class: action strings, database and
 * preference file names with their versions, app identity text, web and service addresses, numeric
 * ids for menu entries and driver statuses, and request codes for result and permission callbacks.
 * Nothing here has state or behavior. Every field except TIPO_APP is a compile-time constant, so
 * its value is copied into the code that uses it, while TIPO_APP is read from the enum when
 * Constants is first initialized.
 */
package br.com.midemex.util;

import android.provider.BaseColumns;

import br.com.midemex.Enums.TipoApp;

/**
 * Implementing BaseColumns brings in its _ID and _COUNT column names, so they can be reached
 * through Constants as well.
 */
public final class Constants implements BaseColumns {
    /**
     * The action strings share one package prefix and differ only in their suffix; code that
     * compares the raw text instead of these fields has to change together with them.
     */
    public final static String ACTION_PUSH_ACTION = "br.com.midemex.NOVO_PUSH_ACTION";
    public final static String ACTION_NOVO_APP_MSG = "br.com.midemex.NOVO_PUSH";
    public final static String ACTION_MSG_LIDA = "br.com.midemex.MSG_LIDA";
    public final static String ACTION_RETORNO_POSICAO_PASSAGEIRO = "br.com.midemex.RETORNO_POSICAO_PASSAGEIRO";
    public final static String ACTION_RETORNO_PERMISSAO_POS_PASSAGEIRO_ERRO = "br.com.midemex.RETORNO_PERMISSAO_POS_PASSAGEIRO_ERRO";
    public final static String ACTION_RESULTADO_EDITA_AUTORIZACAO = "br.com.midemex.RESULTADO_EDITA_AUTORIZACAO";

    /**
     * File name and schema version of the local database go together, while BD_PREFERENCES below
     * has its own name and version, so raising one does not imply raising the other.
     */
    public static final String BANCO = "midemex_android.db";
    public static final int BANCO_VERSAO = 106;

    public static final String BD_PREFERENCES = "midemex_android.db_preferences";
    public static final int BD_PREFERENCES_VERSAO = 1;

    public static final String UI_APP = "00000000-0000-0000-0000-000000000000";

    /**
     * Because this calls getId() on the enum, it is not a constant expression: it cannot be a
     * switch case label and is evaluated once, at class initialization.
     */
    public static final int TIPO_APP = TipoApp.MOTORISTA.getId();

    public static final String SISTEMA_NOME = "Taxi Digital";
    public static final String SISTEMA_ARQUIVO_NOME = "MideMex.apk";
    public static final String SISTEMA_VERSAO = "2.187";
    public static final String SISTEMA_LINGUA = "pt-br";
    /**
     * SISTEMA_URL, GERENCIAL_URL and the two portal addresses end with a slash, ready for a
     * relative path; the two PARALELO addresses already name a page.
     */
    public static final String SISTEMA_URL = "https://base.corridas.example/MobileADM/";
    public static final String GERENCIAL_URL = "http://base.corridas.example/Mobile/";
    public static final String PORTALADMINSUPORTE_URL = "http://portal.corridas.example/suporte/";
    public static final String PORTALPDASUPORTE_URL = "https://portal.corridas.example/PDASUPORTE/";
    public static final String PARALELO_TD_URL = "http://base.corridas.example/M/pages/corridas/www/index.aspx";
    public static final String PARALELO_AUTORIZACAO_URL = "http://base.corridas.example/M/pages/corridas/www/corridaAutorizacao.aspx";

    /**
     * The terms link ends in an empty cf= parameter, so a value is appended directly after it.
     */
    public static final String LINK_TERMOS_DE_USO = "https://portal.corridas.example/Corridas/portal/termosuso?cf=";
    public static final String LINK_PERFIL = "https://portal.corridas.example";
    public static final String LINK_POLITICA_PRIVACIDADE = "https://portal.corridas.example/Corridas/privacidade/app/Corridas";

    /**
     * Menu ids share one int space, so a new id must avoid every number already listed here unless
     * it is meant to be the same entry.
     */
    public final static int MENU_DEFINESTATUS = 214;
    public final static int MENU_LIVRE = 215;
    public final static int MENU_PASSAGEIROBASE = 216;
    public final static int MENU_PASSAGEIRORUA = 217;
    public final static int MENU_FIMJORNADA = 219;
    public final static int MENU_OCUPADO = 218;
    public final static int MENU_COMUBASE = 3;
    public final static int MENU_SINC = 232;
    public final static int MENU_ATUALIZAVERSAO = 231;
    public final static int MENU_LINKSERVER = 230;
    public final static int MENU_PREF = 229;
    public final static int MENU_HIST = 226;
    public final static int MENU_HISTMSG = 227;
    public final static int MENU_HISTCHAMADO = 228;
    public final static int MENU_CONFIGURACAO = 233;

    public final static int MENU_REINICIAR = 234;
    public final static int MENU_SAIR = 235;
    public final static int MENU_ACAO = 236;
    public final static int MENU_ANOTAPA = 237;
    public final static int MENU_CONSULTAPAQTR = 239;
    public final static int MENU_CONEXAO = 289;
    public static final int MENU_INICOJORNADA = 290;
    public static final int MENU_CORRIDAATUAL = 291;
    /**
     * These repeat MENU_LIVRE through MENU_OCUPADO (215 to 219), and MENU_STQRX equals MENU_QRX
     * (335); a switch cannot use both names of a pair as separate cases, and a received id cannot
     * tell which name was meant.
     */
    public final static int MENU_STLIVRE = 215;
    public final static int MENU_STPASSAGEIROB = 216;
    public final static int MENU_STPASSAGEIROR = 217;
    public final static int MENU_STFIMJORNADA = 219;
    public final static int MENU_STOCUPADO = 218;
    public final static int MENU_STQRX = 335;
    public final static int MENU_CONSULTA = 220;
    public final static int MENU_QSO = 223;
    public final static int MENU_ESCREVERMSG = 224;
    public final static int MENU_CHAMARBASE = 225;

    public final static int MENU_CORRIDAAGENDA = 303;
    /**
     * These ids sit outside the 214 to 375 block, as do MENU_COMUBASE (3), MENU_TERMOS_DE_USO
     * (9000) and MENU_TROCAR_BASE (10000).
     */
    public final static int MENU_EMBARQUE_RAPIDO = 9999;
    public final static int MENU_AJUSTES_DISPOSITIVO = 10001;
    public final static int MENU_CAIXA_ENTRADA_MENSAGEM = 10002;
    public final static int MENU_CONSULTAPOSPA = 221;
    public final static int MENU_CHAMADOEMABERTO = 222;
    public final static int MENU_QID = 252;
    public final static int MENU_QRX = 335;
    public final static int MENU_RELACAOPA = 366;
    public final static int MENU_QRCODE = 371;
    public final static int MENU_QRUPROGRAMADA = 368;
    public final static int MENU_EMITIRFACTURA = 372;
    public final static int MENU_VENDACARTAOBT = 373;
    public final static int MENU_ABRIRCORRIDA = 370;
    public final static int MENU_DASHBOARD = 374;
    public final static int MENU_CORRIDA_CONCLUIDA = 375;

    /**
     * Status codes are numbered apart from menu ids: free is status 11 but menu 215, and QRX is
     * status 165 but menu 335.
     */
    public final static int STATUS_QRX = 165;
    public final static int STATUS_LIVRE = 11;
    public final static int STATUS_LIVRE_ESPECIAL = 166;
    public final static int STATUS_OCUPADO = 12;
    public final static int STATUS_PASSAGEIROBASE = 13;
    public final static int STATUS_PASSAGEIRORUA = 40;
    public final static int STATUS_FIMJORNADA = 14;
    public final static int STATUS_SUSPENCO = 48;
    public final static int STATUS_OFFLINE = 15;
    public final static int STATUS_GPS_OFF = 276;

    public final static String TDCONMYPOS_PACKAGE = "net.midemex.myposbluetooth";
    public final static int TDCONMYPOS_VERSAO = 2;
    public final static int TDCONMYPOS_NOTIF_CHECAVERSAO = 1986;
    /**
     * usarHttps is a constant false, so each ternary below folds to its http string at compile
     * time; setting it to true switches all five endpoints together.
     */
    private final static boolean usarHttps = false;
    public final static String URL_API = usarHttps ? "https://apipda.corridas.example/WsCorridas/ws.asmx" : "http://apipda.corridas.example/WsCorridas/ws.asmx";
    public final static String URL_API_PDA = usarHttps ? "https://apipda.corridas.example/WsCorridas/WsPDA.asmx" : "http://apipda.corridas.example/WsCorridas/WsPDA.asmx";
    public final static String URL_API_PUSH = usarHttps ? "https://apipda.corridas.example/WsCorridas/WsAppMensagem.asmx" : "http://apipda.corridas.example/WsCorridas/WsAppMensagem.asmx";
    public final static String URL_API_REPOSITORIO = usarHttps ? "https://apipda.corridas.example/WsCorridas/WsRepositorio.asmx" : "http://apipda.corridas.example/WsCorridas/WsRepositorio.asmx";
    public final static String URL_API_TERMINAL = usarHttps ? "https://apipda.corridas.example/WsCorridas/WsTerminal.asmx" : "http://apipda.corridas.example/WsCorridas/WsTerminal.asmx";


    /**
     * Codes 500 to 543 are each used once with no gaps, so one callback can tell them apart; the
     * login pair runs backwards (request 503, result 502), and from REQUEST_PHONE_STATE to
     * REQUEST_TELA_PAS_QTRS each REQUEST has its RESULT one higher.
     */
    public static final int TELA_LOGIN_REQUEST = 500;
    public final static int REQUEST_LOGIN_CODE = 503;
    public final static int RESULT_LOGIN_CODE = 502;
    public final static int RC_SIGN_IN = 501;

    public final static int REQUEST_CAMERA_CODE = 504;
    public final static int PERMISSION_CAMERA_CODE = 505;
    public final static int REQUEST_LGPD_CODE = 506;
    public final static int RESULT_LGPD_CODE = 507;
    public final static int PERMISSION_CALL_CODE = 508;
    public final static int REQUEST_CAMERA_OCORRENCIA = 509;
    public final static int REQUEST_ACT_CAMERA_CODE = 510;
    public final static int RESULT_ACT_CAMERA_CODE = 511;
    public final static int RESULT_PERMISSION_CALL_CODE = 512;
    public final static int REQUEST_PHONE_STATE = 513;
    public final static int RESULT_PHONE_STATE = 514;
    public final static int REQUEST_INSTALLED_APPS = 515;
    public final static int RESULT_INSTALLED_APPS = 516;
    public final static int REQUEST_SYSTEM_ALERT_WINDOW = 517;
    public final static int RESULT_SYSTEM_ALERT_WINDOW = 518;
    public final static int REQUEST_READ_EXTERNAL_STORAGE = 519;
    public final static int RESULT_READ_EXTERNAL_STORAGE = 520;
    public final static int REQUEST_GALERIA_CODE = 521;
    public final static int RESULT_GALERIA_CODE = 522;
    public final static int REQUEST_BLUETOOTH = 523;
    public final static int RESULT_BLUETOOTH = 524;
    public final static int REQUEST_DOCUMENTO = 525;
    public final static int RESULT_DOCUMENTO = 526;
    public final static int REQUEST_POST_NOTIFICATIONS = 527;
    public final static int RESULT_POST_NOTIFICATIONS = 528;
    public final static int REQUEST_LOCATION = 529;
    public final static int RESULT_LOCATION = 530;
    public final static int REQUEST_TELA_PAS_QTRS = 531;
    public final static int RESULT_TELA_PAS_QTRS = 532;
    /**
     * From here most REQUEST codes have no RESULT partner; REQUEST_READ_MEDIA_IMAGES, paired with
     * 542, is the exception.
     */
    public final static int REQUEST_ECONOMIA_BATERIA = 533;
    public final static int REQUEST_OTIMIZACAO_BATERIA = 534;
    public final static int REQUEST_MODO_SILENCIOSO = 535;
    public final static int REQUEST_CODE_OVERLAY = 536;
    public final static int REQUEST_INFORMES = 537;
    public final static int REQUEST_ATIVA_BLUETOOTH = 538;
    public final static int REQUEST_LOCATION_SOURCE_SETTINGS = 539;
    public final static int REQUEST_SELECIONAR_PDF = 540;
    public final static int REQUEST_READ_MEDIA_IMAGES = 541;
    public final static int RESULT_READ_MEDIA_IMAGES = 542;
    public final static int REQUEST_RINGTONE = 543;


    public static final int SAIR_SISTEMA = 328;

    public static final int NOVA_MENSAGEM_NOTIFICACAO = 3001;
    public static final int NOVA_MENSAGEM_ACAO = 3002;

    public static final int MENU_TROCAR_BASE = 10000;
    public static final int MENU_TERMOS_DE_USO = 9000;
}
