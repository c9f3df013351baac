/*
 * Defines the app's local SQLite schema and keeps it current. A shared helper opens the database
 * at schema version 109; onCreate builds every table on a fresh install and seeds a one-row
 * configuration and the TbOrgaoEmissor list, while onUpgrade moves an installed database forward
 * through version-guarded steps. The steps run in ascending order, each guarded by currentVersion
 * below some bound, so an old database receives every later step in turn. Nearly every step
 * catches its own exceptions, so one failing statement does not stop the steps after it.
 * dropAllTables drops all of onCreate's tables and calls onCreate again to rebuild them.
 */
package br.com.midemex.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.midemex.AppHelpers;
import br.com.midemex.Enums.TipoApp;
import br.com.midemex.util.DriverAppColumns;

/**
 * A fresh install runs only onCreate and an upgraded database runs only onUpgrade, so the CREATE
 * statements in onCreate and the sum of all upgrade steps must end with the same tables and
 * columns. Any column added to onCreate therefore also needs a new step at the end of onUpgrade,
 * and the version passed in the constructor must be raised to that step's bound.
 */
public class DbConnector extends SQLiteOpenHelper {

    /**
     * Log tag shared by every Log call in this class, so creation and upgrade progress can be
     * filtered together in logcat.
     */
    private static final String TAG = "DbConnector";
    /**
     * Set lazily by getHelper and kept for the life of the process. The constructor is public, so
     * code that calls it directly gets a separate helper that does not share this instance.
     */
    private static DbConnector instance;

    /**
     * A classe DbConnector representa uma conexão com o banco de dados (no caso SQLite).
     * Ela gerencia a criação e a migração das tabelas armazenadas localmente no aparelho.
     *
     * @param context Contexto da aplicação usado para acessar o banco de dados.
     */
    public DbConnector(Context context) {
        // SQLiteOpenHelper does not open the file here but on the first getWritableDatabase or
        // getReadableDatabase call. At that point it calls onCreate if no database exists, or
        // onUpgrade with the stored version and 109 if the stored version is lower. A stored
        // version above 109 goes to onDowngrade, which this class does not override and whose
        // default implementation throws. Raising this number is what makes a newly appended
        // onUpgrade step run.
        super(context, "midemex_android.db", null, 109);
    }

    /**
     * Being synchronized means two threads calling at the same time cannot both see null and build
     * two helpers. The context matters only on the first call; later calls return the existing
     * helper whatever context they pass.
     */
    public static synchronized DbConnector getHelper(Context context) {
        if (instance == null) {
            instance = new DbConnector(context);
        }
        return instance;
    }

    /**
     * Método onCreate é chamado automaticamente quando o banco de dados é criado pela primeira vez.
     * Ele executa todos os comandos SQL necessários para criar as tabelas que serão usadas pela aplicação,
     * desde configurações básicas até estruturas de chamados, motoristas e anexos.
     * Também insere alguns dados iniciais, como os valores padrão de configuração e os órgãos emissores.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Tb Config
        db.execSQL("CREATE TABLE TbConfig (id INTEGER PRIMARY KEY AUTOINCREMENT, nrSincSegundos TEXT, cdFilial INTEGER);");

        // Seeds the single configuration row. nrSincSegundos is declared TEXT, so SQLite's text
        // affinity stores the integer 0 as the text '0', while cdFilial is declared INTEGER and
        // keeps the integer 0. On a newly created AUTOINCREMENT table this row receives id 1.
        ContentValues contentValues = new ContentValues();
        contentValues.put("nrSincSegundos", 0);
        contentValues.put("cdFilial", 0);
        db.insert("TbConfig", null, contentValues);
        contentValues.clear();

        // Tb Chamado em Aberto
        String sql = "CREATE TABLE TbChamadoEmAberto (id INTEGER PRIMARY KEY AUTOINCREMENT, cdFilial INTEGER, cdChamado TEXT,dsChamado TEXT,nrCtr INTEGER,dsJIDUsuario TEXT,dsLatLng TEXT,vlDistancia float,nrOrdem int,cdPAOrigem TEXT, stProgramada TEXT);";
        // The full TbChamadoEmAberto column list is created here. An upgraded database reaches the
        // same list through the steps bounded by 4, 60, 69, 81 and 97.
        db.execSQL(sql);

        // TbChamado holds the call's whole field set in one wide row. Its int columns get INTEGER
        // affinity, the date columns NUMERIC, the float column REAL, and bbBoleto stores binary
        // data as a BLOB. TbChamadoAutorizacao and TbChamadoDespesa declare no primary key, so the
        // schema does not stop several rows from sharing one cdChamado.
        AppHelpers.execAll(db,
                "CREATE TABLE TbRefLog (id INTEGER PRIMARY KEY AUTOINCREMENT , cdFilial INTEGER, nrRef TEXT, dsMsg TEXT, ctr TEXT);",
                "CREATE TABLE TbChamado (id INTEGER PRIMARY KEY AUTOINCREMENT , cdChamado TEXT , dtOperacao date, cdTipoChamado int, dtAtividade TEXT, cdFilial TEXT, nrChamado TEXT, dtAgendamento date , dsTipoChamadoOrigem TEXT, dsFormaPagamento TEXT, nrContrato TEXT, dsCliente TEXT, dsTitulo TEXT, dsNomePassageiro TEXT, nrCelularPassageiro TEXT, nrPassageiro TEXT, dsOutros TEXT, dsObs TEXT, dsLogradouroOrigem TEXT, dsReferenciaOrigem TEXT, nrLatLngOrigem TEXT, nrLatLngDestino TEXT, dsEnderecoDestino TEXT, nrKM int, vlChamado TEXT, cdStatus int, dsInfo TEXT, dsBoleto TEXT, dsLoginTerminal TEXT, dsSenhaTerminal TEXT, stGravaValida int, stTerminalEmbarqueSenha int, stRecusarCorrida int, stInfoExtra int, dsCodigoPagamento TEXT, stRecusarCorridaDepPrev int, stBoletoImagem int, stBoletoNumero int, bbBoleto BLOB, nrBoletoWidth int, nrBoletoHeight int, stBoletoImagemUpload int, nrTempoEstimado int, cdFormaPagamentoExtra TEXT, stTerminalDesembarqueSenha int, dsTPAvaliacao TEXT, nrPosicaoIntervalo int, stPrevisaoManual int, stTerminalObrigaLocal int, stTerminalDestinoAposEmbarque int, cdsChamadoCompartilhado TEXT, stTerminalCancelarCorrida int, cdTipoCorridaRateioModo int, cdTipoOperadoraCreditoPDAValidacao int, stTerminalKMObrigatorio int, dsSimboloMonetario TEXT, dsPreferencia TEXT, dtChamadoLibera TEXT, cdChamadoAtividade int, cdTipoNavegacaoAuto int, nrLINotifDist int, nrLINotifTempo int, nrLINotifTempoCorrente int, stTerminalReFinalizacao int, cdTipoCalculoDistanciaPrecoFechado int, cdCorrida int, dsJIDUsuario TEXT, stEmissaoFactura INT, vlVelocidadeTransicao float, nrTempoSegToleranciaMinHP int, cdTipoHoraParadaCalculo int, stHoraParadaStatus int, nrLatInicio TEXT, nrLngInicio TEXT, stAgendamento INT, cdTipoChamadoOrigem INT, nrDespachoPrioridade TEXT);",
                "CREATE TABLE TbChamadoAutorizacao (cdChamado INTEGER,nrAutorizado INTEGER, cdCorrida INTEGER,cdCorridaAutorizacao INTEGER , dsSenha TEXT, dsAutorizacao TEXT,dtLocal date,dtInicio date,dtFinal date,stLocal integer,stInicio integer,stFinal integer,stSenhaInicio INTEGER,stSenhaFinal INTEGER, nrCelular TEXT, dsLogradouroOrigem TEXT, dsComplementoOrigem TEXT,dsLogradouroDestino TEXT , nrLatLngOrigem TEXT, nrLatLngDestino TEXT, cdStatus INTEGER, dsAvaliacao TEXT,stSenhaInicioValidada INTEGER,stSenhaFinalValidada INTEGER , stPreencherPDA INTEGER, cdPessoaClientePortal INTEGER, stPreencheuPDA INTEGER);",
                "CREATE TABLE TbChamadoDespesa (cdChamado INTEGER, cdTipoPDAFinal INTEGER , dsTipoPDAFinal TEXT, tpCampo TEXT,nrOrdem INTEGER, dsConteudo TEXT, stEditavel int, dsValorFixo TEXT, vlMax TEXT, vlMin TEXT,stOculto int);");

        // TbConsultaGeral's _id is declared TEXT with no key constraint, and TbMensagemFila has no
        // key at all. Uniqueness of _id or nrSequence therefore depends entirely on the code that
        // writes these rows.
        AppHelpers.execAll(db,
                "CREATE TABLE TbUsuario (id INTEGER PRIMARY KEY AUTOINCREMENT , dsNome TEXT, dsSobreNome TEXT, nrTelefone TEXT, dsJabberID TEXT, stContaJb TEXT);",
                "CREATE TABLE TbMensagem (id INTEGER PRIMARY KEY AUTOINCREMENT, cdFilial INTEGER, date TEXT,message TEXT,cdChamado INTEGER,cdTipoMensagem TEXT,dsRemetente TEXT,cdMensagem TEXT,cdMensagemRespondida TEXT);",
                "create table TbConsultaGeral (_id TEXT,cdPA int, dsPA TEXT,dsCarros TEXT,cdPessoa TEXT,dsUnidade TEXT,nrTemposEspera TEXT, maxNrTempoEspera TEXT, ds1 TEXT,ds2 TEXT,ds3 TEXT,ds4 TEXT,nrOrdem int,dsAux TEXT,nrLat float,nrLng float,nrDistancia float,nrQTR int,dsQTR TEXT,stOcultaUNVisuFila TEXT, qtdQRV TEXT, qtdPROG TEXT, cdStatus TEXT, stAnotadoEmPA TEXT, paTemUnidadeDesanotada TEXT);",
                "create table TbMensagemFila (nrSequence int,stEnvio int,dsMensagem TEXT,nrEnvio INTEGER,dtEnvio date,dtCadastro date,dsStatus TEXT,cdStatus int,stProtocolo TEXT,stTD TEXT,c1 TEXT,c2 TEXT,cdFilial TEXT);");

        // Because cdPA is declared INTEGER PRIMARY KEY, it becomes the rowid of TbPA, and
        // inserting a second row with the same cdPA fails with a constraint error. TbPAPerimetro,
        // by contrast, allows any number of rows per cdPA and cdArea pair.
        AppHelpers.execAll(db,
                "CREATE TABLE TbAtualizacao (id INTEGER PRIMARY KEY AUTOINCREMENT , dsAtualizacao TEXT, dtAtualizacao TEXT);",
                "CREATE TABLE TbMotorista (id INTEGER PRIMARY KEY AUTOINCREMENT , cdPessoa int, nrPrefixo TEXT, dsFiltro TEXT);",
                "CREATE TABLE TbPA (cdPA INTEGER PRIMARY KEY , cdFilial INTEGER, dsCodigo TEXT, nrOrdem int, nrLat float, nrLng float, qtdQRV TEXT, qtdPROG TEXT);",
                "CREATE TABLE TbPAPerimetro (cdFilial INTEGER, cdPA INTEGER, cdArea INTEGER , dsPoligono TEXT, dsPoligonoSaida TEXT, dtOperacao date, dsPA TEXT);");
        // TbTrackHistorico declares dtOperacao as datetime, which SQLite treats as NUMERIC
        // affinity. TbHoraParada's kmPercorrido is declared DOUBLE and so gets REAL affinity.
        AppHelpers.execAll(db,
                "CREATE TABLE TbPosicaoCliTD (dsJabberID TEXT, nrQTD INTEGER , nrTempoTotal INTEGER, nrTempoCorrente INTEGER, nrLat TEXT, nrLng TEXT,cdFilialMotorista TEXT);",
                "CREATE TABLE TbTempImagem (id INTEGER PRIMARY KEY AUTOINCREMENT , bbBoleto BLOB);",
                "CREATE TABLE TbTrackHistorico (dsJabberID TEXT , dtOperacao datetime );",
                "CREATE TABLE TbHoraParada (id INTEGER PRIMARY KEY AUTOINCREMENT, cdChamado int,nrLatInicio TEXT,nrLngInicio TEXT,dtInicio TEXT,nrLatFim TEXT,nrLngFim TEXT,dtFim TEXT, kmPercorrido DOUBLE);");

        // This group also creates TbOrgaoEmissor, which has no key or unique constraint. Keeping
        // codes from repeating relies on the DELETE before seeding, not on the schema.
        AppHelpers.execAll(db, "CREATE TABLE TbChamadoOcorrencia (cdChamado INTEGER,cdTipoOcorrencia INTEGER, dsMotivoOcorrencia1 TEXT , dsMotivoOcorrencia2 TEXT, dsMotivoOcorrencia3 TEXT, dsMotivoOcorrencia4 TEXT, dsMotivoOcorrencia5 TEXT, dsMotivoOcorrencia6 TEXT , dsMotivoOcorrencia7 TEXT, dsMotivoOcorrencia8 TEXT, dsMotivoOcorrencia9 TEXT, dsMotivoOcorrencia10 TEXT );",
                "CREATE TABLE TbChamadoOcorrenciaDocumento (id INTEGER PRIMARY KEY AUTOINCREMENT, cdChamado INTEGER,dsCaminhoArquivo TEXT , dsNomeArquivo TEXT, dsExtensaoArquivo TEXT, dsContentType TEXT );",
                "CREATE TABLE TbOrgaoEmissor (cdOrgaoEmissor TEXT, dsOrgaoEmissor TEXT);",
                "CREATE TABLE TbChamadoEnderecoDestino (cdChamado TEXT, dsEndereco TEXT , nrLatitude FLOAT , nrLongitude FLOAT );"
         );

        // Nothing before the seeding block is inside a try. This line is reached only when none of
        // the CREATE statements above threw.
        Log.i(TAG, "Tables created");

        // Only the seeding is wrapped. A failure while filling TbOrgaoEmissor is logged, and the
        // tables created above remain. SQLiteOpenHelper runs onCreate inside a transaction and
        // commits it when onCreate returns normally, so this caught failure does not roll back the
        // schema, but it can leave the list partly filled.
        try {
            // The table was created empty moments earlier, so this DELETE removes nothing on a
            // fresh install. It gives preencherOrgaoEmissor the same starting state as in the
            // version 91 upgrade step, which uses the same pair of calls.
            db.execSQL("DELETE FROM TbOrgaoEmissor");
            preencherOrgaoEmissor(db);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /* =========================
       ÓRGÃO EMISSOR
       ========================= */
    private void preencherOrgaoEmissor(SQLiteDatabase db) {

        // Orgao
        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('ABNC','Academia Brasileira de Neurocirurgia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('AGU','Advocacia-Geral da União')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('ANAC','Agência Nacional de Aviação Civil')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CAER','Clube de Aeronáutica')");

        // Fills TbOrgaoEmissor with code and description pairs, four INSERT statements per execAll
        // call, then one final INSERT for 'ZZZ'. Rows go in the order listed. Because the table
        // has no key, a query that needs a particular order must use ORDER BY.
        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CAU','Conselho de Arquitetura e Urbanismo')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CBM','Corpo de Bombeiro Militar')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFA','Conselho Federal Administração')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFB','Conselho Federal de Biblioteconomia')");

        // Each value is a single-quoted SQL literal written into the statement text. A new
        // description containing an apostrophe would need it doubled, or the INSERT fails.
        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFBIO','Conselho Federal de Biologia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFBM','Conselho Federal de Biomedicina')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFC','Conselho Federal de Contabilidade')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFESS','Conselho Federal de Serviço Social')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFF','Conselho Regional de Farmácia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFFA','Conselho Federal de Fonoaudiologia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFM','Conselho Federal de Medicina')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFMV','Conselho Federal de Medicina Veterinária')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFN','Conselho Federal de Nutrição')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFO','Conselho Federal de Odontologia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFP','Conselho Federal de Psicologia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFQ','Conselho Regional de Química')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFT','Conselho Federal dos Técnicos Industriais')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CFTA','Conselho Federal dos Técnicos Agrícolas')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CGPI','Coordenação Geral de Privilégios e Imunidades')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CGPMAF','Coordenadoria Geral de Polícia Marítima, Aeronáutica e de Fronteiras')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CIPC','Centro de Inteligência da Polícia Civil')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CNIG','Conselho Nacional de Imigração')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CNT','Confederação Nacional do Transporte')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CNTV','Confederação Nacional de Vigilantes & Prestadores de Serviços')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('COFECI','Conselho Federal de Corretores de Imóveis')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('COFECON','Conselho Federal de Economia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('COFEM','Conselho Federal de Museologia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('COFEN','Conselho Federal de Enfermagem')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('COFFITO','Conselho Regional de Fisioterapia e Terapia Ocupacional')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('COMAER','Comando da Aeronáutica')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CONFE','Conselho Federal de Estatística')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CONFEA','Conselho Federal de Engenharia e Agronomia')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CONFEF','Conselho Federal de Educação Física')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CONFERE','Conselho Federal dos Representantes Comerciais')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CONRE','Conselho Regional de Estatística')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CONRERP','Conselho Federal de Profissionais de Relações Públicas')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CORE','Conselho Regional dos Representantes Comerciais')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CORECON','Conselho Regional de Economia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('COREM','Conselho Regional de Museologia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('COREN','Conselho Regional de Enfermagem')");

        // Codes differ in length and are not required to be distinct prefixes: 'CRA', 'CRAS' and
        // 'CRB' are separate rows. A lookup must therefore compare the whole code, not its
        // beginning.
        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRA','Conselho Regional de Administração')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRAS','Centro de Referência de Assistência Social')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRB','Conselho Regional de Biblioteconomia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRBIO','Conselho Regional de Biologia')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRBM','Conselho Regional de Biomedicina')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRC','Conselho Regional de Contabilidade')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CREA','Conselho Regional de Engenharia e Agronomia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRECI','Conselho Regional de Corretores de Imóveis')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CREF','Conselho Regional de Educação Física')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CREFITO','Conselho Regional de Fisioterapia e Terapia Ocupacional')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRESS','Conselho Regional de Serviço Social')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRF','Conselho Regional de Farmácia')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRFA','Conselho Regional de Fonoaudiologia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRM','Conselho Regional de Medicina')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRMV','Conselho Regional de Medicina Veterinária')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRN','Conselho Regional de Nutrição')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRO','Conselho Regional de Odontologia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRP','Conselho Regional de Psicologia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRPRE','Conselho Regional de Profissionais de Relações Públicas')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRQ','Conselho Regional de Química')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRT','Conselho Regional dos Técnicos Industriais')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CRTA','Conselho Regional de Técnicos de Administração')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CTPS','Carteira de Trabalho e Previdência Social')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('CV','Cartório Civil')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('DELEMIG','Delegacia de Polícia de Imigração')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('DETRAN','Departamento Estadual de Trânsito')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('DGPC','Diretoria Geral da Polícia Civil')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('DIC','Diretoria de Identificação Civil')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('DICC','Diretoria de Identificação Civil e Criminal')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('DIREX','Diretoria Executiva')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('DPF','Departamento de Polícia Federal')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('DPMAF','Divisão de Polícia Marítima, Aérea e de Fronteiras')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('DPT','Departamento de Polícia Técnica Geral')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('DPTC','Departamento de Polícia Técnico Científica')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('DREX','Delegacia Regional Executiva')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('DRT','Delegacia Regional do Trabalho')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('EB','Exército Brasileiro')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('FAB','Força Aérea Brasileira')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('FENAJ','Federação Nacional dos Jornalistas')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('FGTS','Fundo de Garantia do Tempo de Serviço')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('FIPE','Fundação Instituto de Pesquisas Econômicas')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('FLS','Fundação Lyndolpho Silva')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('FUNAI','Fundação Nacional do Índio')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('GEJSP','Gerência de Estado de Justiça, Segurança Pública e Cidadania')");

        // Several codes share a description; 'GEJSP', 'GEJSPC' and 'GEJUSPC' all map to the same
        // text. Lookups should go by cdOrgaoEmissor rather than by dsOrgaoEmissor.
        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('GEJSPC','Gerência de Estado de Justiça, Segurança Pública e Cidadania')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('GEJUSPC','Gerência de Estado de Justiça, Segurança Pública e Cidadania')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('GESP','Gerência de Estado de Segurança Pública')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('GOVGO','Governo do Estado de Goiás')");

        // The code 'I CLA' contains a space. cdOrgaoEmissor is plain TEXT, so codes are not
        // limited to letters.
        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('I CLA','Carteira de Identidade Classista')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('ICP','Instituto de Polícia Científica')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IDAMP','Instituto de Identificação Dr. Aroldo Mendes Paiva')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IFP','Instituto Félix Pacheco')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IGP','Instituto Geral de Perícias')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IIACM','Instituto de Identificação Aderson Conceição de Melo')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IICC','Instituto de Identificação Civil e Criminal')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IICCECF','Instituto de Identificação Civil e Criminal Engrácia da Costa Francisco')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IICM','Instituto de Identificação Carlos Menezes')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IIGP','Instituto de Identificação Gonçalo Pereira')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IIJDM','Instituto de Identificação João de Deus Martins')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IIPC','Instituto de Identificação da Polícia Civil')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IIPC','Instituto de Identificação Pedro Mello')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IIRGD','Instituto de Identificação Ricardo Gumbleton Daunt')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IIRHM','Instituto de Identificação Raimundo Hermínio de Melo')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IITB','Instituto de Identificação Tavares Buril')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IML','Instituto Médico-Legal')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('INI','Instituto Nacional de Identificação')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('IPF','Instituto Pereira Faustino')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('ITCP','Instituto Técnico-Científico de Perícia')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('ITEP','Instituto Técnico-Científico de Perícia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MAER','Ministério da Aeronáutica')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MB','Marinha do Brasil')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MD','Ministério da Defesa')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MDS','Ministério da Cidadania')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MEC','Ministério da Educação e Cultura')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MEX','Ministério do Exército')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MINDEF','Ministério da Defesa')");

        // 'MM' and 'MMA' share one description, as do 'MD' and 'MINDEF' above. The list maps codes
        // to text without requiring a one-to-one relationship.
        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MJ','Ministério da Justiça')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MM','Ministério da Marinha')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MMA','Ministério da Marinha')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MPAS','Ministério da Previdência e Assistência Social')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MPE','Ministério Público Estadual')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MPF','Ministério Público Federal')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MPT','Ministério Público do Trabalho')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MRE','Ministério das Relações Exteriores')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MT','Ministério do Trabalho')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MTE','Ministério da Economia')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('MTPS','Ministério do Trabalho e Previdência Social')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('NUMIG','Núcleo de Polícia de Imigração')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('OAB','Ordem dos Advogados do Brasil')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('OMB','Ordens dos Músicos do Brasil')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('PC','Polícia Civil')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('PF','Polícia Federal')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('PGFN','Procuradoria Geral da Fazenda Nacional')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('PM','Polícia Militar')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('POLITEC','Perícia Oficial e Identificação Técnica')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('PRF','Polícia Rodoviária Federal')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('PTC','Polícia Tecnico-Científica')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SCC','Secretaria de Estado da Casa Civil')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SCJDS','Secretaria Coordenadora de Justiça e Defesa Social')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SDS','Secretaria de Defesa Social')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SECC','Secretaria de Estado da Casa Civil')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SECCDE','Secretaria de Estado da Casa Civil e Desenvolvimento Econômico')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SEDS','Secretaria de Estado da Defesa Social')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SEGUP','Secretaria de Estado da Segurança Pública e da Defesa Social')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SEJSP','Secretaria de Estado de Justiça e Segurança Pública')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SEJUC','Secretaria de Estado da Justica')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SEJUSP','Secretaria de Estado de Justiça e Segurança Pública')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SEPC','Secretaria de Estado da Polícia Civil')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SES','Secretaria de Estado da Segurança')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SESC','Secretaria de Estado da Segurança e Cidadania')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SESDC','Secretaria de Estado da Segurança, Defesa e Cidadania')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SESDEC','Secretaria de Estado da Segurança, Defesa e Cidadania')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SESEG','Secretaria Estadual de Segurança')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SESP','Secretaria de Estado da Segurança Pública')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SESPAP','Secretaria de Estado da Segurança Pública e Administração Penitenciária')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SESPDC','Secretaria de Estado de Segurança Publica e Defesa do Cidadão')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SESPDS','Secretaria de Estado de Segurança Pública e Defesa Social')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SGPC','Superintendência Geral de Polícia Civil')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SGPJ','Superintendência Geral de Polícia Judiciária')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SIM','Serviço de Identificação da Marinha')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SJ','Secretaria da Justiça')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SJCDH','Secretaria da Justiça e dos Direitos Humanos')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SJDS','Secretaria Coordenadora de Justiça e Defesa Social')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SJS','Secretaria da Justiça e Segurança')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SJTC','Secretaria da Justiça do Trabalho e Cidadania')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SJTS','Secretaria da Justiça do Trabalho e Segurança')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SNJ','Secretaria Nacional de Justiça / Departamento de Estrangeiros')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SPMAF','Serviço de Polícia Marítima, Aérea e de Fronteiras')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SPTC','Secretaria de Polícia Técnico-Científica')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SRDPF','Superintendência Regional do Departamento de Polícia Federal')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SRF','Receita Federal')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SRTE','Superintendência Regional do Trabalho')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SSDC','Secretaria da Segurança, Defesa e Cidadania')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SSDS','Secretaria da Segurança e da Defesa Social')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SSI','Secretaria de Segurança e Informações')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SSP','Secretaria de Segurança Pública')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SSPCGP','Secretaria de Segurança Pública e Coordenadoria Geral de Perícias')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SSPDC','Secretaria de Segurança Pública e Defesa do Cidadão')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SSPDS','Secretaria de Segurança Pública e Defesa Social')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SSPPC','Secretaria de Segurança Pública Polícia Civil')");

        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SUSEP','Superintendência de Seguros Privados')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('SUSEPE','Superintendência dos Serviços Penitenciários')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('TJ','Tribunal de Justiça')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('TJAEM','Tribunal Arbitral e Mediação dos Estados Brasileiros')");

        // 'XXX' carries the description for a foreign issuing body. It and the 'ZZZ' row written
        // next are the last rows inserted.
        AppHelpers.execAll(db,
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('TRE','Tribunal Regional Eleitoral')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('TRF','Tribunal Regional Federal')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('TSE','Tribunal Superior Eleitoral')",
                "INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('XXX','Orgão Estrangeiro')");

        // Último registro
        db.execSQL("INSERT INTO TbOrgaoEmissor(cdOrgaoEmissor, dsOrgaoEmissor) VALUES('ZZZ','Outro')");
    }

    /**
     * Método usado para apagar todas as tabelas e recriá-las do zero.
     * Depois de dropar as tabelas, ele chama o onCreate para recriar tudo novamente.
     */
    public void dropAllTables() {
        // getWritableDatabase opens the database if it is not already open. That open may itself
        // run onCreate or onUpgrade before any of the drops below.
        SQLiteDatabase sdb = this.getWritableDatabase();
        // DROP TABLE is used without IF EXISTS, so a missing table throws SQLiteException. Nothing
        // here catches it, so one absent table stops the method before the remaining drops and
        // before onCreate rebuilds anything. The statements run outside any transaction, so tables
        // dropped before such an exception stay dropped.
        sdb.execSQL("DROP TABLE TbTrackHistorico;");
        sdb.execSQL("DROP TABLE TbUsuario;");
        sdb.execSQL("DROP TABLE TbRefLog;");
        sdb.execSQL("DROP TABLE TbMensagemFila;");

        // Drop order does not matter, because the schema declares no foreign keys between these
        // tables.
        AppHelpers.execAll(sdb,
                "DROP TABLE TbChamado;",
                "DROP TABLE TbMensagem;",
                "DROP TABLE TbConfig;",
                "DROP TABLE TbChamadoEmAberto;");

        AppHelpers.execAll(sdb,
                "DROP TABLE TbConsultaGeral;",
                "DROP TABLE TbAtualizacao;",
                "DROP TABLE TbPA;",
                "DROP TABLE TbPAPerimetro;");

        AppHelpers.execAll(sdb,
                "DROP TABLE TbMotorista;",
                "DROP TABLE TbTempImagem;",
                "DROP TABLE TbChamadoAutorizacao;",
                "DROP TABLE TbChamadoDespesa;");

        // Together with the statements above, all 22 tables that onCreate creates are dropped.
        // onCreate's CREATE TABLE statements therefore will not meet an existing table.
        sdb.execSQL("DROP TABLE TbChamadoOcorrencia;");
        sdb.execSQL("DROP TABLE TbChamadoOcorrenciaDocumento;");
        sdb.execSQL("DROP TABLE TbOrgaoEmissor;");
        sdb.execSQL("DROP TABLE TbPosicaoCliTD;");
        sdb.execSQL("DROP TABLE TbHoraParada;");
        sdb.execSQL("DROP TABLE TbChamadoEnderecoDestino;");

        // onCreate is called directly rather than through SQLiteOpenHelper. It is therefore not
        // wrapped in the helper's transaction, and the stored schema version is left unchanged.
        // The rebuilt database gets a fresh config row and TbOrgaoEmissor list but is not treated
        // as new on the next open.
        onCreate(sdb);
        // Closes the helper's shared database. Callers still holding that SQLiteDatabase object
        // must not use it afterwards; the next getWritableDatabase call reopens the file.
        sdb.close();
    }

    /**
     * O método onUpgrade é responsável por atualizar o banco de dados quando a versão
     * do esquema muda. Ele recebe a versão atual e a versão nova, e executa
     * apenas os comandos necessários para atualizar as tabelas ou colunas.
     * Falhas de cada etapa são ignoradas para que as etapas seguintes ainda sejam executadas.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int currentVersion, int version) {

        // The steps are independent if blocks, not else-if branches. Example: a database stored at
        // version 100 skips every check up to the currentVersion < 101 check, then runs the steps
        // for 101 through 109 in order. SQLiteOpenHelper wraps the whole call in one transaction
        // and stores the new version only if onUpgrade returns normally.
        if (currentVersion < 3) {
            Log.i(TAG, "Upgrade sqlite from version 2 to version 3");

            // Creates TbConfig with only nrSincSegundos and seeds its single row. cdFilial reaches
            // this table only in the version 96 step, which leaves the column null in this row.
            try {
                db.execSQL("CREATE TABLE TbConfig (id INTEGER PRIMARY KEY AUTOINCREMENT, nrSincSegundos TEXT);");

                ContentValues contentValues = new ContentValues();
                contentValues.put("nrSincSegundos", 0);
                db.insert("TbConfig", null, contentValues);
                contentValues.clear();

            } catch (Exception e) {
            }
        }

        // The first form of TbChamadoEmAberto holds four columns. The steps bounded by 60, 69, 81
        // and 97 add the rest of what onCreate declares.
        if (currentVersion < 4) {
            Log.i(TAG, "Upgrade sqlite from version 3 to version 4");

            try {
                String sql = "CREATE TABLE TbChamadoEmAberto (id INTEGER PRIMARY KEY AUTOINCREMENT, cdChamado TEXT,dsChamado TEXT,nrCtr INTEGER);";

                db.execSQL(sql);

            } catch (Exception e) {

            }
        }

        if (currentVersion < 5) {
            Log.i(TAG, "Upgrade sqlite from version 4 to version 5");

            // These four statements share one try. If the first ALTER throws, for instance because
            // dsEnderecoDestino already exists, the later columns are not added and TbUsuario
            // keeps its rows. A delete with a null where clause removes every row of TbUsuario.
            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN dsEnderecoDestino TEXT;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN dtAgendamento date;");
                db.execSQL("ALTER TABLE TbUsuario ADD COLUMN dsJabberID TEXT;");
                db.delete("TbUsuario", null, null);

            } catch (Exception e) {

            }
        }

        if (currentVersion < 6) {
            Log.i(TAG, "Upgrade sqlite from version 5 to version 6");

            // A delete with a null where clause empties TbMensagemFila; its existing rows are not
            // carried forward. A database at 5 or below runs both this delete and the version 9
            // one.
            try {
                db.delete("TbMensagemFila", null, null);

            } catch (Exception e) {

            }
        }

        if (currentVersion < 7) {
            // First creation of TbConsultaGeral. The version 17 step drops it and creates it again
            // with a different column list. Example from version 6: the table is created here with
            // cdPessoa, dropped and recreated without it at 17, and gets cdPessoa back as TEXT at
            // 62.
            try {
                String sql = "create table TbConsultaGeral (_id TEXT, dsPA TEXT,cdPessoa TEXT,dsCarros TEXT,dsUnidade TEXT,ds1 TEXT,ds2 TEXT,ds3 TEXT,ds4 TEXT,nrOrdem int,dsAux TEXT);";
                db.execSQL(sql);

            } catch (Exception e) {

            }
        }

        if (currentVersion < 8) {
            Log.i(TAG, "Upgrade sqlite from version 4 to version 5");

            // Existing TbChamado rows get dsInfo '-' rather than null. Rows inserted later hold
            // whatever the inserting code writes.
            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN dsInfo TEXT;");

                ContentValues contentValues = new ContentValues();
                contentValues.put("dsInfo", "-");
                db.update("TbChamado", contentValues, null, null);
                contentValues.clear();

            } catch (Exception e) {

            }
        }

        // Empties TbMensagemFila again, independently of the version 6 step. A database at 7 or 8
        // gets only this delete.
        if (currentVersion < 9) {
            Log.i(TAG, "Upgrade sqlite from version 8 to version 9");

            try {
                db.delete("TbMensagemFila", null, null);

            } catch (Exception e) {

            }
        }

        // No check uses the bound 10, so a database at 9 or 10 goes straight to this step.
        if (currentVersion < 11) {
            Log.i(TAG, "Upgrade sqlite from version 10 to version 11");

            try {
                // As in most steps, an error from ALTER TABLE ADD COLUMN, such as a duplicate
                // column, is caught and ignored. Re-running this step against a table that already
                // has dsBoleto leaves the table unchanged.
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN dsBoleto TEXT;");

            } catch (Exception e) {

            }
        }

        if (currentVersion < 12) {
            Log.i(TAG, "Upgrade sqlite from version 11 to version 12");

            try {
                // The three ALTERs share one try. If dsLoginTerminal fails, neither
                // dsSenhaTerminal nor stGravaValida is added in this step.
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN dsLoginTerminal TEXT;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN dsSenhaTerminal TEXT;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stGravaValida int;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 13) {
            Log.i(TAG, "Upgrade sqlite from version 12 to version 13");

            try {
                // Adds the column without a default value, so rows that already existed read
                // stTerminalEmbarqueSenha as null.
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stTerminalEmbarqueSenha int;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 14) {
            Log.i(TAG, "Upgrade sqlite from version 13 to version 14");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stRecusarCorrida int;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 15) {
            Log.i(TAG, "Upgrade sqlite from version 14 to version 15");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stInfoExtra int;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 16) {
            Log.i(TAG, "Upgrade sqlite from version 15 to version 16");
            // Creates three tables in one try, and a failing CREATE skips the ones after it. TbPA
            // in this form has an id key and perimeter columns, but the next step drops and
            // replaces TbPA, so this layout does not last past version 17.
            try {
                db.execSQL("CREATE TABLE TbAtualizacao (id INTEGER PRIMARY KEY AUTOINCREMENT , dsAtualizacao TEXT, dtAtualizacao TEXT);");
                db.execSQL("CREATE TABLE TbPA (id INTEGER PRIMARY KEY AUTOINCREMENT , cdPA int, dsCodigo TEXT, nrOrdem int, dsTipo TEXT, nrLatitudeC TEXT, nrLongitudeC TEXT, nrRaioEntrada int, nrRaioSaida int, dsPerimetro TEXT);");
                db.execSQL("CREATE TABLE TbMotorista (id INTEGER PRIMARY KEY AUTOINCREMENT , cdPessoa int, nrPrefixo TEXT, dsFiltro TEXT);");

            } catch (Exception e) {

            }
        }

        if (currentVersion < 17) {
            Log.i(TAG, "Upgrade sqlite from version 16 to version 17");

            // The drops have their own try, so a DROP that throws does not stop the recreation in
            // the next try. Both tables lose their rows here.
            try {
                db.execSQL("DROP TABLE TbConsultaGeral;");
                db.execSQL("DROP TABLE TbPA;");

            } catch (Exception e) {

            }

            // TbPA is recreated with cdPA as INTEGER PRIMARY KEY, matching onCreate. Later steps
            // add nrLat and nrLng (48), cdFilial (81), qtdQRV (98) and qtdPROG (99).
            try {
                String sql = "create table TbConsultaGeral (_id TEXT, dsPA TEXT,dsCarros TEXT,dsUnidade TEXT,ds1 TEXT,ds2 TEXT,ds3 TEXT,ds4 TEXT,nrOrdem int,dsAux TEXT);";
                db.execSQL(sql);
                db.execSQL("CREATE TABLE TbPA (cdPA INTEGER PRIMARY KEY , dsCodigo TEXT, nrOrdem int);");

            } catch (Exception e) {

            }
        }

        if (currentVersion < 18) {
            Log.i(TAG, "Upgrade sqlite from version 17 to version 18");

            // TbPAPerimetro starts here with cdPA, cdArea and dsPoligono; dtOperacao, dsPA,
            // dsPoligonoSaida and cdFilial follow at 22, 24, 47 and 81. Because it shares a try
            // with the dsCodigoPagamento ALTER, a failure of that ALTER means the table is not
            // created in this step.
            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN dsCodigoPagamento TEXT;");
                db.execSQL("CREATE TABLE TbPAPerimetro (cdPA INTEGER,cdArea INTEGER, dsPoligono TEXT);");

            } catch (Exception e) {

            }
        }

        if (currentVersion < 19) {
            Log.i(TAG, "Upgrade sqlite from version 18 to version 19");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stRecusarCorridaDepPrev int;");

            } catch (Exception e) {

            }
        }

        if (currentVersion < 20) {
            Log.i(TAG, "Upgrade sqlite from version 19 to version 20");

            try {
                // First form of TbPosicaoCliTD. nrLat and nrLng arrive at version 31 and
                // cdFilialMotorista at version 80.
                db.execSQL("CREATE TABLE TbPosicaoCliTD (dsJabberID TEXT, nrQTD INTEGER , nrTempoTotal INTEGER, nrTempoCorrente INTEGER);");

            } catch (Exception e) {

            }
        }

        if (currentVersion < 21) {
            Log.i(TAG, "Upgrade sqlite from version 20 to version 21");

            // Six TbChamado columns are added in one try, and if one ALTER throws, the ones after
            // it are skipped. None of these columns is given a value for existing rows.
            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stBoletoImagem int;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stBoletoNumero int;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN bbBoleto BLOB;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN nrBoletoWidth int;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN nrBoletoHeight int;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stBoletoImagemUpload int;");

            } catch (Exception e) {

            }
        }

        if (currentVersion < 22) {
            Log.i(TAG, "Upgrade sqlite from version 22 to version 23");

            try {
                db.execSQL("ALTER TABLE TbPAPerimetro ADD COLUMN dtOperacao date;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 23) {
            Log.i(TAG, "Upgrade sqlite from version 23 to version 24");

            try {
                db.execSQL("CREATE TABLE TbTempImagem (id INTEGER PRIMARY KEY AUTOINCREMENT , bbBoleto BLOB);");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 24) {
            Log.i(TAG, "Upgrade sqlite from version 24 to version 25");

            try {
                db.execSQL("ALTER TABLE TbPAPerimetro ADD COLUMN dsPA TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 25) {
            Log.i(TAG, "Upgrade sqlite from version 25 to version 26");

            try {
                // Early form of TbChamadoAutorizacao. The version 36 step drops and recreates the
                // table, so columns such as stDestino do not survive into the final schema.
                db.execSQL("CREATE TABLE TbChamadoAutorizacao (cdChamado INTEGER, cdCorridaAutorizacao INTEGER , dsSenha TEXT, dsAutorizacao TEXT,stInicio INTEGER,stDestino INTEGER);");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 26) {
            Log.i(TAG, "Upgrade sqlite from version 26 to version 27");

            try {
                db.execSQL("CREATE TABLE TbTrackHistorico (dsJabberID TEXT , dtOperacao datetime );");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 27) {
            Log.i(TAG, "Upgrade sqlite from version 27 to version 28");

            try {
                // Later TbChamadoDespesa columns come from the steps bounded by 30 (stEditavel,
                // dsValorFixo, vlMax), 74 (stOculto) and 76 (vlMin), giving the onCreate column
                // list.
                db.execSQL("CREATE TABLE TbChamadoDespesa (cdChamado INTEGER, cdTipoPDAFinal INTEGER , dsTipoPDAFinal TEXT, tpCampo TEXT,nrOrdem INTEGER, dsConteudo TEXT);");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 28) {
            Log.i(TAG, "Upgrade sqlite from version 27 to version 28");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN nrTempoEstimado int;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 29) {
            Log.i(TAG, "Upgrade sqlite from version 28 to version 29");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN cdFormaPagamentoExtra TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 30) {
            Log.i(TAG, "Upgrade sqlite from version 29 to version 30");

            try {
                db.execSQL("ALTER TABLE TbChamadoDespesa ADD COLUMN stEditavel INT;");
                db.execSQL("ALTER TABLE TbChamadoDespesa ADD COLUMN dsValorFixo TEXT;");
                db.execSQL("ALTER TABLE TbChamadoDespesa ADD COLUMN vlMax TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 31) {
            Log.i(TAG, "Upgrade sqlite from version 30 to version 31");

            try {
                db.execSQL("ALTER TABLE TbPosicaoCliTD ADD COLUMN nrLat TEXT;");
                db.execSQL("ALTER TABLE TbPosicaoCliTD ADD COLUMN nrLng TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 32) {
            Log.i(TAG, "Upgrade sqlite from version 31 to version 32");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stTerminalDesembarqueSenha int;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN dsTPAvaliacao TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 33) {
            Log.i(TAG, "Upgrade sqlite from version 32 to version 33");

            try {
                // Every existing TbChamado row gets nrPosicaoIntervalo 0 and stPrevisaoManual 1.
                // The values are passed as strings, but the declared type int gives INTEGER
                // affinity, so SQLite stores them as the integers 0 and 1.
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN nrPosicaoIntervalo int;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stPrevisaoManual int;");
                ContentValues values = new ContentValues();
                values.put("nrPosicaoIntervalo", "0");
                values.put("stPrevisaoManual", "1");
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 34) {
            Log.i(TAG, "Upgrade sqlite from version 33 to version 34");

            try {
                db.execSQL("ALTER TABLE TbMensagemFila ADD COLUMN cdStatus int;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 35) {
            Log.i(TAG, "Upgrade sqlite from version 34 to version 35");

            try {
                // Adds the column, then sets it to 0 on all existing rows. Rows stored before this
                // step therefore read 0, not null.
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stTerminalObrigaLocal int;");

                ContentValues values = new ContentValues();
                values.put("stTerminalObrigaLocal", "0");
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 36) {
            Log.i(TAG, "Upgrade sqlite from version 35 to version 36");

            try {
                // Dropping TbChamadoAutorizacao discards its rows; the new table has the wider
                // column list, extended later by the steps at 56 and 102. The drop, create and
                // TbChamado changes share one try, so if the drop throws, none of the rest runs.
                db.execSQL("DROP TABLE TbChamadoAutorizacao;");
                String sql = "CREATE TABLE TbChamadoAutorizacao (cdChamado INTEGER, cdCorrida INTEGER,nrAutorizado INTEGER,cdCorridaAutorizacao INTEGER , dsSenha TEXT, dsAutorizacao TEXT,dtLocal date,dtInicio date,dtFinal date,stLocal integer,stInicio integer,stFinal integer,stSenhaInicio INTEGER,stSenhaFinal INTEGER, nrCelular TEXT, dsLogradouroOrigem TEXT, dsComplementoOrigem TEXT,dsLogradouroDestino TEXT , nrLatLngOrigem TEXT, nrLatLngDestino TEXT, cdStatus INTEGER, dsAvaliacao TEXT);";
                db.execSQL(sql);

                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stTerminalDestinoAposEmbarque int;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN cdsChamadoCompartilhado TEXT;");

                ContentValues values = new ContentValues();
                values.put("stTerminalDestinoAposEmbarque", "0");
                // Old rows get cdsChamadoCompartilhado as the empty string, so readers see ''
                // rather than null.
                values.put("cdsChamadoCompartilhado", "");
                db.update("TbChamado", values, null, null);
                values.clear();

            } catch (Exception e) {

            }
        }

        // No check uses the bound 37, so a database stored at 36 or 37 runs this step and
        // everything after it.
        if (currentVersion < 38) {
            Log.i(TAG, "Upgrade sqlite from version 37 to version 38");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stTerminalCancelarCorrida int;");

                ContentValues values = new ContentValues();
                values.put("stTerminalCancelarCorrida", "0");
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 39) {
            Log.i(TAG, "Upgrade sqlite from version 38 to version 39");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN cdTipoCorridaRateioModo int;");

                ContentValues values = new ContentValues();
                values.put("cdTipoCorridaRateioModo", "0");
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        // No check uses the bound 40, so a database at 39 or 40 enters here.
        if (currentVersion < 41) {
            Log.i(TAG, "Upgrade sqlite from version 40 to version 41");

            try {
                db.execSQL("ALTER TABLE TbMensagemFila ADD COLUMN stProtocolo TEXT;");

                ContentValues values = new ContentValues();
                // stProtocolo is declared TEXT, so the value '1' is stored as text on every row
                // already queued.
                values.put("stProtocolo", "1");
                db.update("TbMensagemFila", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 42) {
            Log.i(TAG, "Upgrade sqlite from version 41 to version 42");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN cdTipoOperadoraCreditoPDAValidacao int;");

                ContentValues values = new ContentValues();
                values.put("cdTipoOperadoraCreditoPDAValidacao", "0");
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 43) {
            Log.i(TAG, "Upgrade sqlite from version 42 to version 43");

            try {
                db.execSQL("ALTER TABLE TbMensagemFila ADD COLUMN stTD TEXT;");

                ContentValues values = new ContentValues();
                values.put("stTD", "0");
                db.update("TbMensagemFila", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 44) {
            Log.i(TAG, "Upgrade sqlite from version 43 to version 44");

            try {
                // Removes only the authorization rows whose cdCorridaAutorizacao equals 0; all
                // other rows stay.
                db.delete("TbChamadoAutorizacao", "cdCorridaAutorizacao=0", null);
            } catch (Exception e) {

            }
        }

        if (currentVersion < 45) {
            Log.i(TAG, "Upgrade sqlite from version 44 to version 45");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stTerminalKMObrigatorio int;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN dsSimboloMonetario TEXT;");

                ContentValues values = new ContentValues();
                values.put("stTerminalKMObrigatorio", "0");
                // Rows already stored get dsSimboloMonetario 'R$'. Rows written afterwards receive
                // whatever their inserting code supplies.
                values.put("dsSimboloMonetario", "R$");
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 46) {
            Log.i(TAG, "Upgrade sqlite from version 45 to version 46");

            try {
                db.execSQL("ALTER TABLE TbMensagemFila ADD COLUMN c1 TEXT;");
                db.execSQL("ALTER TABLE TbMensagemFila ADD COLUMN c2 TEXT;");

                ContentValues values = new ContentValues();
                // Old TbMensagemFila rows get c1 and c2 as '' instead of null.
                values.put("c1", "");
                values.put("c2", "");
                db.update("TbMensagemFila", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 47) {
            Log.i(TAG, "Upgrade sqlite from version 46 to version 47");

            try {
                db.execSQL("ALTER TABLE TbPAPerimetro ADD COLUMN dsPoligonoSaida TEXT;");
                // Each existing perimeter row gets dsPoligonoSaida equal to its own dsPoligono.
                // Both columns hold the same polygon text until other code writes the new column.
                db.execSQL("UPDATE TbPAPerimetro set dsPoligonoSaida = dsPoligono;");

            } catch (Exception e) {

            }
        }

        if (currentVersion < 48) {
            Log.i(TAG, "Upgrade sqlite from version 47 to version 48");

            try {
                // Five ALTERs across TbConsultaGeral and TbPA share one try, so a failure on any
                // of them skips the rest.
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN nrLat float;");
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN nrLng float;");
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN nrDistancia float;");
                db.execSQL("ALTER TABLE TbPA ADD COLUMN nrLat float;");
                db.execSQL("ALTER TABLE TbPA ADD COLUMN nrLng float;");

            } catch (Exception e) {

            }
        }

        if (currentVersion < 49) {
            Log.i(TAG, "Upgrade sqlite from version 48 to version 49");

            try {
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN nrQTR int;");

            } catch (Exception e) {

            }
        }

        if (currentVersion < 50) {
            Log.i(TAG, "Upgrade sqlite from version 49 to version 50");

            try {
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN cdPA int;");

            } catch (Exception e) {

            }
        }

        if (currentVersion < 51) {
            Log.i(TAG, "Upgrade sqlite from version 50 to version 51");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN dsPreferencia TEXT;");

                ContentValues values = new ContentValues();
                // Existing TbChamado rows get dsPreferencia '' so that they read as empty text,
                // not null.
                values.put("dsPreferencia", "");
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 52) {
            Log.i(TAG, "Upgrade sqlite from version 51 to version 52");

            try {
                // Every stored message gets cdChamado 0. onCreate declares the same column as
                // INTEGER, which has the same affinity as int.
                db.execSQL("ALTER TABLE TbMensagem ADD COLUMN cdChamado int;");

                ContentValues values = new ContentValues();
                values.put("cdChamado", "0");
                db.update("TbMensagem", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 53) {
            Log.i(TAG, "Upgrade sqlite from version 52 to version 53");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN dtChamadoLibera TEXT;");

                ContentValues values = new ContentValues();
                // Existing rows get dtChamadoLibera ''; the column is TEXT, so the empty string is
                // kept as is.
                values.put("dtChamadoLibera", "");
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 54) {
            Log.i(TAG, "Upgrade sqlite from version 53 to version 54");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN cdChamadoAtividade INT;");

                ContentValues values = new ContentValues();
                values.put("dtChamadoLibera", "");
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 55) {
            Log.i(TAG, "Upgrade sqlite from version 54 to version 55");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN cdTipoNavegacaoAuto INT;");

                ContentValues values = new ContentValues();
                // Existing rows get cdTipoNavegacaoAuto 0, stored as an integer through INTEGER
                // affinity.
                values.put("cdTipoNavegacaoAuto", "0");
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 56) {
            Log.i(TAG, "Upgrade sqlite from version 55 to version 56");

            try {
                db.execSQL("ALTER TABLE TbChamadoAutorizacao ADD COLUMN stSenhaInicioValidada int;");
                db.execSQL("ALTER TABLE TbChamadoAutorizacao ADD COLUMN stSenhaFinalValidada int;");

                db.execSQL("ALTER TABLE TbChamado ADD COLUMN nrLINotifDist int;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN nrLINotifTempo int;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN nrLINotifTempoCorrente int;");

                // One ContentValues object serves two tables. The clear() between the two updates
                // keeps the TbChamadoAutorizacao keys out of the TbChamado update, which would
                // otherwise name columns that TbChamado lacks and fail.
                ContentValues values = new ContentValues();
                values.put("stSenhaInicioValidada", "0");
                values.put("stSenhaFinalValidada", "0");
                db.update("TbChamadoAutorizacao", values, null, null);
                values.clear();

                values.put("nrLINotifDist", "0");
                values.put("nrLINotifTempo", "0");
                values.put("nrLINotifTempoCorrente", "0");
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 57) {
            Log.i(TAG, "Upgrade sqlite from version 56 to version 57");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stTerminalReFinalizacao INT;");

                ContentValues values = new ContentValues();
                // Existing rows get stTerminalReFinalizacao 0.
                values.put("stTerminalReFinalizacao", "0");
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        // A second step with the same bound 57 runs right after the first. Each ALTER has its own
        // try, so cdCorrida is still added when cdTipoCalculoDistanciaPrecoFechado already exists.
        if (currentVersion < 57) {
            Log.i(TAG, "Upgrade sqlite from version 56 to version 57");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN cdTipoCalculoDistanciaPrecoFechado INT;");
            } catch (Exception e) {

            }

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN cdCorrida INT;");

            } catch (Exception e) {

            } finally {
                // The finally block runs whether or not the ALTERs succeeded, and sets both
                // columns to 0 on every TbChamado row. This update sits outside any catch. If it
                // throws, for example because a column could not be added, the exception leaves
                // onUpgrade, the helper's transaction is not committed, and the next open starts
                // again from the old version.
                ContentValues values = new ContentValues();
                values.put("cdTipoCalculoDistanciaPrecoFechado", "0");
                values.put("cdCorrida", "0");

                db.update("TbChamado", values, null, null);
                values.clear();
            }
        }

        // The three comparisons are together true exactly when currentVersion is below 60, so a
        // database at 57, 58 or 59 enters. Example: from version 50 the step above has already
        // added cdCorrida and cdTipoCalculoDistanciaPrecoFechado, so both ALTERs here throw, the
        // errors are ignored, and the finally block sets both columns to 0 again.
        if (currentVersion < 58 || currentVersion < 59 || currentVersion < 60) {
            Log.i(TAG, "Upgrade sqlite from version 57 to version 58");
            Log.i(TAG, "Upgrade sqlite from version 58 to version 59");
            Log.i(TAG, "Upgrade sqlite from version 59 to version 60");

            // Every statement in this step has its own try, so a column that already exists does
            // not keep the others from being added.
            try {
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN dsQTR TEXT;");
            } catch (Exception e) {

            }

            try {
                db.execSQL("ALTER TABLE TbChamadoEmAberto ADD COLUMN dsJIDUsuario TEXT;");

            } catch (Exception e) {

            }

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN dsJIDUsuario TEXT;");

            } catch (Exception e) {

            }

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN cdCorrida INT;");
            } catch (Exception e) {

            }

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN cdTipoCalculoDistanciaPrecoFechado INT;");

            } catch (Exception e) {

            } finally {
                // As in the version 57 step, this update runs whether or not the ALTERs succeeded.
                // Any exception it throws is not caught and leaves onUpgrade.
                ContentValues values = new ContentValues();
                values.put("cdTipoCalculoDistanciaPrecoFechado", "0");
                values.put("cdCorrida", "0");

                db.update("TbChamado", values, null, null);
                values.clear();
            }
        }

        if (currentVersion < 61) {
            Log.i(TAG, "Upgrade sqlite from version 60 to version 61");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stEmissaoFactura INT;");

                ContentValues values = new ContentValues();
                // Existing rows get stEmissaoFactura 0.
                values.put("stEmissaoFactura", "0");
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 62) {
            Log.i(TAG, "Upgrade sqlite from version 61 to version 62");

            try {
                // Adds cdPessoa back to TbConsultaGeral, since the version 17 recreation left it
                // out. Old rows get ''.
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN cdPessoa TEXT;");

                ContentValues values = new ContentValues();
                values.put("cdPessoa", "");
                db.update("TbConsultaGeral", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 63) {
            Log.i(TAG, "Upgrade sqlite from version 62 to version 63");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN nrContrato TEXT;");

                ContentValues values = new ContentValues();
                values.put("nrContrato", "");
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 64) {
            Log.i(TAG, "Upgrade sqlite from version 63 to version 64");

            try {
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN stOcultaUNVisuFila TEXT;");

                ContentValues values = new ContentValues();
                // stOcultaUNVisuFila is TEXT, so existing rows store the text '0'.
                values.put("stOcultaUNVisuFila", "0");
                db.update("TbConsultaGeral", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 65) {
            Log.i(TAG, "Upgrade sqlite from version 64to version 65");

            try {
                // First form of TbHoraParada, without coordinates; the version 72 step adds the
                // four latitude and longitude columns.
                String sql = "CREATE TABLE TbHoraParada (id INTEGER PRIMARY KEY AUTOINCREMENT, cdChamado int,dtInicio TEXT,dtFim TEXT, kmPercorrido DOUBLE);";
                db.execSQL(sql);
            } catch (Exception e) {

            }
        }

        if (currentVersion < 66) {
            Log.i(TAG, "Upgrade sqlite from version 65 to version 66");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN vlVelocidadeTransicao float;");

                ContentValues values = new ContentValues();
                // vlVelocidadeTransicao is declared float, which gives REAL affinity, so the
                // integer 0 written here is stored as 0.0.
                values.put("vlVelocidadeTransicao", 0);
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 67) {
            Log.i(TAG, "Upgrade sqlite from version 66 to version 67");

            try {
                // No values are written for old rows, so nrLatInicio and nrLngInicio read as null
                // for them.
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN nrLatInicio TEXT;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN nrLngInicio TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 68) {
            Log.i(TAG, "Upgrade sqlite from version 67 to version 68");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stAgendamento INT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 69) {
            Log.i(TAG, "Upgrade sqlite from version 68 to version 69");

            try {
                // Adds three columns in one try without defaults, so existing TbChamadoEmAberto
                // rows read null in each.
                db.execSQL("ALTER TABLE TbChamadoEmAberto ADD COLUMN dsLatLng TEXT;");
                db.execSQL("ALTER TABLE TbChamadoEmAberto ADD COLUMN vlDistancia float;");
                db.execSQL("ALTER TABLE TbChamadoEmAberto ADD COLUMN nrOrdem int;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 70) {
            Log.i(TAG, "Upgrade sqlite from version 69 to version 70");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN cdTipoChamado int;");

                ContentValues values = new ContentValues();
                // Existing rows get cdTipoChamado 1, not 0, unlike most defaults in these steps.
                values.put("cdTipoChamado", 1);
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 71) {
            Log.i(TAG, "Upgrade sqlite from version 70 to version 71");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN nrTempoSegToleranciaMinHP int;");

                ContentValues values = new ContentValues();
                // Existing rows get nrTempoSegToleranciaMinHP 0.
                values.put("nrTempoSegToleranciaMinHP", 0);
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 72) {
            Log.i(TAG, "Upgrade sqlite from version 71 to version 72");

            try {
                db.execSQL("ALTER TABLE TbHoraParada ADD COLUMN nrLatInicio TEXT;");
                db.execSQL("ALTER TABLE TbHoraParada ADD COLUMN nrLngInicio TEXT;");
                db.execSQL("ALTER TABLE TbHoraParada ADD COLUMN nrLatFim TEXT;");
                db.execSQL("ALTER TABLE TbHoraParada ADD COLUMN nrLngFim TEXT;");

                // The four new TbHoraParada coordinate columns are set to '' on old rows rather
                // than left null.
                ContentValues values = new ContentValues();
                values.put("nrLatInicio", "");
                values.put("nrLngInicio", "");
                values.put("nrLatFim", "");
                values.put("nrLngFim", "");
                db.update("TbHoraParada", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 73) {
            Log.i(TAG, "Upgrade sqlite from version 72 to version 73");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN cdTipoHoraParadaCalculo int;");
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN stHoraParadaStatus int;");

                ContentValues values = new ContentValues();
                // Both new TbChamado columns start at 0 on existing rows.
                values.put("cdTipoHoraParadaCalculo", 0);
                values.put("stHoraParadaStatus", 0);
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 74) {
            Log.i(TAG, "Upgrade sqlite from version 73 to version 74");

            try {
                db.execSQL("ALTER TABLE TbChamadoDespesa ADD COLUMN stOculto int;");

                ContentValues values = new ContentValues();
                // Existing expense rows get stOculto 0.
                values.put("stOculto", 0);
                db.update("TbChamadoDespesa", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 75) {
            Log.i(TAG, "Upgrade sqlite from version 74 to version 75");

            try {
                // The two CREATE statements share one try. If TbChamadoOcorrencia already exists,
                // TbChamadoOcorrenciaDocumento is not created in this step.
                db.execSQL("CREATE TABLE TbChamadoOcorrencia (cdChamado INTEGER,cdTipoOcorrencia INTEGER, dsMotivoOcorrencia1 TEXT , dsMotivoOcorrencia2 TEXT, dsMotivoOcorrencia3 TEXT, dsMotivoOcorrencia4 TEXT, dsMotivoOcorrencia5 TEXT, dsMotivoOcorrencia6 TEXT , dsMotivoOcorrencia7 TEXT, dsMotivoOcorrencia8 TEXT, dsMotivoOcorrencia9 TEXT, dsMotivoOcorrencia10 TEXT );");
                db.execSQL("CREATE TABLE TbChamadoOcorrenciaDocumento (id INTEGER PRIMARY KEY AUTOINCREMENT, cdChamado INTEGER,dsCaminhoArquivo TEXT , dsNomeArquivo TEXT, dsExtensaoArquivo TEXT, dsContentType TEXT );");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 76) {
            Log.i(TAG, "Upgrade sqlite from version 75 to version 76");

            try {
                db.execSQL("ALTER TABLE TbChamadoDespesa ADD COLUMN vlMin TEXT;");

                ContentValues values = new ContentValues();
                // vlMin is declared TEXT, so the integer 0 is stored as the text '0' through text
                // affinity.
                values.put("vlMin", 0);
                db.update("TbChamadoDespesa", values, null, null);
                values.clear();
            } catch (Exception e) {

            }
        }

        if (currentVersion < 77) {
            Log.i(TAG, "Upgrade sqlite from version 76 to version 77");

            try {
                // onCreate never declares dsJabberIDServer. The version 79 step drops it again.
                db.execSQL("ALTER TABLE TbMensagemFila ADD COLUMN dsJabberIDServer TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 78) {
            Log.i(TAG, "Upgrade sqlite from version 77 to version 78");

            try {
                // Adds cdFilial to TbRefLog, matching the INTEGER column onCreate declares.
                db.execSQL("ALTER TABLE TbRefLog ADD COLUMN cdFilial INTEGER;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 79) {
            Log.i(TAG, "Upgrade sqlite from version 78 to version 79");

            try {
                // These run in one try: cdFilial is added, dsJabberIDServer is dropped, then every
                // queued row is deleted. If the DROP COLUMN throws, the delete is skipped and the
                // queued rows remain.
                db.execSQL("ALTER TABLE TbMensagemFila ADD COLUMN cdFilial TEXT;");
                db.execSQL("ALTER TABLE TbMensagemFila DROP COLUMN dsJabberIDServer;");

                db.delete("TbMensagemFila", null, null);
            } catch (Exception e) {

            }
        }

        if (currentVersion < 80) {
            Log.i(TAG, "Upgrade sqlite from version 79 to version 80");

            try {
                db.execSQL("ALTER TABLE TbPosicaoCliTD ADD COLUMN cdFilialMotorista TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 81) {
            Log.i(TAG, "Upgrade sqlite from version 80 to version 81");

            try {
                // Adds cdFilial to four tables in one try; onCreate declares all four with
                // cdFilial INTEGER. Existing rows read null in the new column.
                db.execSQL("ALTER TABLE TbChamadoEmAberto ADD COLUMN cdFilial INTEGER;");
                db.execSQL("ALTER TABLE TbMensagem ADD COLUMN cdFilial INTEGER;");
                db.execSQL("ALTER TABLE TbPA ADD COLUMN cdFilial INTEGER;");
                db.execSQL("ALTER TABLE TbPAPerimetro ADD COLUMN cdFilial INTEGER;");
            } catch (Exception e) {

            }
        }

        // No check uses a bound between 82 and 90, so every database below 91 runs this step. If
        // the CREATE throws because the table exists, the fill below is skipped as well.
        if (currentVersion < 91) {
            Log.i(TAG, "Upgrade sqlite from version 91 to version 92");

            try {
                db.execSQL("CREATE TABLE TbOrgaoEmissor (cdOrgaoEmissor TEXT, dsOrgaoEmissor TEXT);");

                // The list is filled only when DriverAppColumns.driverType differs from
                // TipoApp.MOTORISTA's id; otherwise the table is left empty. A fresh install
                // through onCreate fills it whatever the driver type.
                if (DriverAppColumns.driverType != TipoApp.MOTORISTA.getId()) {
                    // The inner try means a failed fill is logged, while the table created just
                    // above is kept.
                    try {
                        db.execSQL("DELETE FROM TbOrgaoEmissor");
                        preencherOrgaoEmissor(db);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }

            } catch (Exception e) {

            }
        }

        if (currentVersion < 94) {
            Log.i(TAG, "Upgrade sqlite from version 93 to version 94");

            try {
                // No check uses the bounds 92 or 93, so a database at 91, 92 or 93 starts again
                // here.
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN nrTemposEspera TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 95) {
            Log.i(TAG, "Upgrade sqlite from version 94 to version 95");

            try {
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN maxNrTempoEspera TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 96) {
            Log.i(TAG, "Upgrade sqlite from version 95 to version 96");

            try {
                // Adds cdFilial to TbConfig. The config row written by the version 3 step keeps
                // null here, whereas a fresh install writes 0.
                db.execSQL("ALTER TABLE TbConfig ADD COLUMN cdFilial INTEGER;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 97) {
            Log.i(TAG, "Upgrade sqlite from version 96 to version 97");

            try {
                // cdPAOrigem and stProgramada complete the TbChamadoEmAberto column list that
                // onCreate declares.
                db.execSQL("ALTER TABLE TbChamadoEmAberto ADD COLUMN cdPAOrigem TEXT");
                db.execSQL("ALTER TABLE TbChamadoEmAberto ADD COLUMN stProgramada TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 98) {
            Log.i(TAG, "Upgrade sqlite from version 97 to version 98");

            try {
                // qtdQRV goes into both TbConsultaGeral and TbPA in one try; if the first ALTER
                // throws, TbPA does not get the column in this step.
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN qtdQRV TEXT;");
                db.execSQL("ALTER TABLE TbPA ADD COLUMN qtdQRV TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 99) {
            Log.i(TAG, "Upgrade sqlite from version 98 to version 99");

            try {
                // Same pattern for qtdPROG: the two tables are changed in one try, first
                // TbConsultaGeral, then TbPA.
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN qtdPROG TEXT;");
                db.execSQL("ALTER TABLE TbPA ADD COLUMN qtdPROG TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 100) {
            Log.i(TAG, "Upgrade sqlite from version 99 to version 100");

            try {
                // cdStatus is TEXT in TbConsultaGeral, matching onCreate, even though other tables
                // declare cdStatus as int.
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN cdStatus TEXT;");
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN stAnotadoEmPA TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 101) {
            Log.i(TAG, "Upgrade sqlite from version 100 to version 101");

            try {
                db.execSQL("ALTER TABLE TbConsultaGeral ADD COLUMN paTemUnidadeDesanotada TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 102) {
            Log.i(TAG, "Upgrade sqlite from version 101 to version 102");

            try {
                // Three TbChamadoAutorizacao columns are added without defaults, so existing
                // authorization rows read null in each.
                db.execSQL("ALTER TABLE TbChamadoAutorizacao ADD COLUMN stPreencherPDA INTEGER;");
                db.execSQL("ALTER TABLE TbChamadoAutorizacao ADD COLUMN cdPessoaClientePortal INTEGER;");
                db.execSQL("ALTER TABLE TbChamadoAutorizacao ADD COLUMN stPreencheuPDA INTEGER;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 103) {
            Log.i(TAG, "Upgrade sqlite from version 102 to version 103");
            
            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN cdTipoChamadoOrigem INTEGER;");

                ContentValues values = new ContentValues();
                // Existing rows get cdTipoChamadoOrigem 0.
                values.put("cdTipoChamadoOrigem", 0);
                db.update("TbChamado", values, null, null);
                values.clear();
            } catch (Exception e) {

            }

        }

        if (currentVersion < 104) {
            try {
                // The table that the version 105 step fills from existing TbChamado rows.
                db.execSQL("CREATE TABLE TbChamadoEnderecoDestino (cdChamado TEXT, dsEndereco TEXT , nrLatitude FLOAT , nrLongitude FLOAT );");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 105) {
            // The whole backfill shares one try. Any exception, including a NumberFormatException
            // from a coordinate that is not a number, ends the loop at that row, and rows already
            // inserted stay.
            try {
                // Copia o endereço de destino de cada chamado que ainda não tem registro em TbChamadoEnderecoDestino
                String sql = "SELECT a.cdChamado, a.dsEnderecoDestino, a.nrLatLngDestino FROM TbChamado a LEFT JOIN TbChamadoEnderecoDestino b ON a.cdChamado = b.cdChamado WHERE b.cdChamado IS NULL";
                Cursor cur = db.rawQuery(sql, null);
                // When the query returns no rows, moveToFirst finds nothing and isAfterLast is
                // already true, so the loop body never runs.
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    // Columns are read by their position in the SELECT list: 0 is cdChamado, 1 is
                    // dsEnderecoDestino, 2 is nrLatLngDestino.
                    String cdChamado = cur.getString(0);
                    String dsEnderecoDestino = cur.getString(1);
                    String nrLatLngDestino = cur.getString(2);

                    // Starts empty, so a null or empty nrLatLngDestino yields no coordinates.
                    // Example: '-23.5,-46.6' splits into two parts and both are stored, while
                    // '-23.5' or 'a,b,c' gives one or three parts and the row is stored with
                    // nrLatitude and nrLongitude left null.
                    String[] latLngDestinoArray = {};
                    if (nrLatLngDestino != null && !nrLatLngDestino.isEmpty()) {
                        latLngDestinoArray = nrLatLngDestino.split(",");
                    }

                    // A call with a null or empty destination address gets no destination row
                    // here, even when it has coordinates.
                    if (dsEnderecoDestino != null && !dsEnderecoDestino.isEmpty()) {
                        ContentValues values = new ContentValues();
                        values.put("cdChamado", cdChamado);
                        values.put("dsEndereco", dsEnderecoDestino);

                        if (latLngDestinoArray.length == 2) {
                            // Float.parseFloat ignores leading and trailing whitespace, so '-23.5,
                            // -46.6' also parses. Text that is not a number throws and ends the
                            // step at this row.
                            values.put("nrLatitude", Float.parseFloat(latLngDestinoArray[0]));
                            values.put("nrLongitude", Float.parseFloat(latLngDestinoArray[1]));
                        }

                        // SQLiteDatabase.insert reports failure by returning -1 instead of
                        // throwing. The result is not checked, so a failed insert simply leaves
                        // that call without a destination row.
                        db.insert("TbChamadoEnderecoDestino", null, values);
                        values.clear();
                    }

                    // Advancing past the last row makes isAfterLast true and ends the loop.
                    cur.moveToNext();
                }

                cur.close();

            } catch (Exception e) {

            }
        }

        if (currentVersion < 106) {
            Log.i(TAG, "Upgrade sqlite from version 105 to version 106");

            try {
                db.execSQL("ALTER TABLE TbChamado ADD COLUMN nrDespachoPrioridade TEXT;");

                ContentValues values = new ContentValues();
                // Existing rows get nrDespachoPrioridade '' rather than null.
                values.put("nrDespachoPrioridade", "");
                db.update("TbChamado", values, null, null);
            } catch (Exception e) {

            }
        }

        if (currentVersion < 107) {
            Log.i(TAG, "Upgrade sqlite from version 106 to version 107");

            try {
                db.execSQL("ALTER TABLE TbMensagem ADD COLUMN cdTipoMensagem TEXT;");
                db.execSQL("ALTER TABLE TbMensagem ADD COLUMN dsRemetente TEXT;");

                ContentValues values = new ContentValues();
                // Both new TbMensagem columns are set to '' on stored messages.
                values.put("cdTipoMensagem", "");
                values.put("dsRemetente", "");
                db.update("TbMensagem", values, null, null);
            } catch (Exception e) {

            }
        }

        if (currentVersion < 108) {
            Log.i(TAG, "Upgrade sqlite from version 107 to version 108");

            try {
                // cdMensagem is added without a default, so older messages read it as null.
                db.execSQL("ALTER TABLE TbMensagem ADD COLUMN cdMensagem TEXT;");
            } catch (Exception e) {

            }
        }

        if (currentVersion < 109) {
            Log.i(TAG, "Upgrade sqlite from version 108 to version 109");

            try {
                // Last step, matching the version 109 passed to the constructor. A further schema
                // change needs a new step below it with the next bound, and the constructor's
                // version raised to that bound.
                db.execSQL("ALTER TABLE TbMensagem ADD COLUMN cdMensagemRespondida TEXT;");
            } catch (Exception e) {

            }
        }
    }
}
