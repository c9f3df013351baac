package br.com.midemex.service;

import tasks.SoundPreparedListener;

import broadcast.LocalBroadcaster;

import reporting.ErrorReporter;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import br.com.midemex.MideMex;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.MyLTRegistraChamadoCallback;
import br.com.midemex.AppHelpers;
import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;
import br.com.midemex.util.XmlUtils;
import br.com.midemex.util.XmlTagUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.w3c.dom.Element;

public class MideMexConnectionService extends Service {

    private static final ExecutorService chamadoDbExecutor = Executors.newSingleThreadExecutor();

    private int cdStatusBluetooth;

    // Handler para funcionar facilmente com as threads
    final Handler mHandler;

    int _nrConfirmaCon;

    SharedPreferences prefs;
    SharedPreferencesHelper prefsHelperDB;

    SQLiteDatabase db;

    @SuppressLint("NewApi")
    final ConnectionServiceCall.Stub binder;

    private Runnable doSendGeoPosicaoDir;

    private Runnable doEnviaAllAPPs;

    private Runnable doChecaPAPoligono;


    public void RecebimentoAcao(String dsMsg) {
        try {
            String cdFilialAtual = prefs.getString("prefCdFilialAtual", "0");

            Element xml = XmlUtils.parseXml(XmlTagUtils.prepareXml(dsMsg));
            if (xml == null) return;

            int nrStatus = XmlTagUtils.getStatus(xml);
            if (nrStatus == -1) return;

            _nrConfirmaCon = 0;
            switch (nrStatus) {

                case 8:
                    _nrConfirmaCon = 0;
                    break;

                case 4: {

                    resetTempoParado();

                    break;
                }
                case 25: {

                    if (xml.getElementsByTagName("c").item(0).hasChildNodes()) {
                        xml.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue();
                    }
                    Intent serviceX = new Intent("br.com.midemex.MSG_VARIADA");
                    serviceX.putExtra("xml", dsMsg);
                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(serviceX);
                    break;
                }

                case 26: {

                    Intent serviceX = new Intent("br.com.midemex.CHAMADO_CANCELADO");
                    serviceX.putExtra("xml", dsMsg);
                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(serviceX);
                    break;
                }

                case 10:
                    setSincTimer(dsMsg);
                    // segue para a troca de status
                case 11:
                case 12:
                case 13:
                case 14:
                case 40:
                case 48:
                case 165:
                case 166:
                case 276:
                    if (xml.getElementsByTagName("c").getLength() > 0)
                    {
                        if (xml.getElementsByTagName("c").getLength() > 2)
                        {
                            String codigOpt= "";
                            if (xml.getElementsByTagName("c").item(2).hasChildNodes())
                            {
                                codigOpt= xml.getElementsByTagName("c").item(2).getChildNodes().item(0).getNodeValue();
                            }
                            if (codigOpt.equals("227")|| codigOpt.equals("228")) {
                                cdStatusBluetooth = Integer.parseInt(codigOpt);
                                dsMsg = dsMsg.replace("<c>" + codigOpt + "</c>", "");
                            }

                        }

                        if (!XmlUtils.isActivityRunning(MideMexConnectionService.this, MideMex.class)) {
                            stopSelf();
                        } else {
                            Intent serviceX = new Intent("br.com.midemex.TROCA_STATUS");
                            serviceX.putExtra("xml", dsMsg);
                            LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(serviceX);
                            MensagemNotificacao();
                        }

                        mHandler.post(doChecaPAPoligono);
                    }
                    break;

                case 18:
                case 52:
                case 53:
                case 56:
                case 158:
                case 220: {

                    boolean stAbriuChamado = XmlUtils.isActivityRunning(MideMexConnectionService.this, MideMex.class);

                    Intent it = new Intent(Intent.ACTION_CALL);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.setClass(this, br.com.midemex.MideMex.class);

                    startActivity(it);

                    if (!stAbriuChamado) {
                        // Reprocessa a mensagem depois que a tela principal for aberta
                        Runnable task = new Runnable() {
                            String dsMsg;

                            public Runnable init(String dsMsg) {
                                this.dsMsg = dsMsg;
                                return this;
                            }

                            @Override
                            public void run() {
                                RecebimentoAcao(dsMsg);
                            }
                        }.init(dsMsg);
                        mHandler.postDelayed(task, 500);


                    } else {

                        String dsMsg2 = dsMsg;
                        if (nrStatus == 220) {
                            dsMsg2 = dsMsg2.replace("<st>", "<stOld>");
                            dsMsg2 = dsMsg2.replace("</st>", "</stOld><st>35</st>");
                            xml = XmlUtils.parseXml(dsMsg2);
                        }

                        final String finalDsMsg = dsMsg2;
                        final int nrST = nrStatus;
                        MyLTRegistraChamado consulteSQL = new MyLTRegistraChamado(db, xml,"desp", new MyLTRegistraChamadoCallback() {

                            @Override
                            public void onSuccess(Element response) {

                                String stExecutou = XmlTagUtils.getValue(response, "c", 70, "1");

                                if (TextUtils.isEmpty(stExecutou) || stExecutou.equals("0"))
                                    return; // Falhou ao executar

                                Intent intent;
                                if (nrST == 220) {
                                    String cdChamado = "-";
                                    int nMaxChamados = AppHelpers.getChildCount(response, "c", 1);
                                    if (nMaxChamados > 0) {
                                        cdChamado = AppHelpers.getChildValue(response, "c", 1, 0);
                                    }
                                    intent = new Intent("br.com.midemex.CORRIDADET_TAB_RELOAD");
                                    intent.putExtra("cdChamado", cdChamado);
                                    intent.putExtra("stFocar", false);

                                } else {
                                    intent = new Intent("br.com.midemex.NOVO_CHAMADO");
                                    intent.putExtra("xml", finalDsMsg);
                                }

                                LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                        chamadoDbExecutor.execute(consulteSQL);
                    }
                    break;
                }

                case 31: // Chamado em Aberto- Atualizar
                {

                    System.out.println(">>>>>>>>>>>>>>>>>>>> br.com.midemex.CHAMADO_EM_ABERTO");
                    Intent intent = new Intent("br.com.midemex.CHAMADO_EM_ABERTO");
                    intent.putExtra("xml", dsMsg);

                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                }

                case 35:
                {

                    Intent intend = new Intent(Intent.ACTION_CALL);
                    intend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intend.setClass(this, br.com.midemex.MideMex.class);

                    startActivity(intend);

                    Intent intent = new Intent("br.com.midemex.ABRE_CHAMADO");
                    intent.putExtra("xml", dsMsg);

                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);

                    mHandler.post(doSendGeoPosicaoDir);
                    break;
                }

                case 42:
                {

                    String dataId = UUID.randomUUID().toString();
                    TimedValueCache.getInstance().store(new TimedValue(dataId, dsMsg));

                    Intent tempIntent = new Intent("br.com.midemex.CALL_ACTION");
                    tempIntent.putExtra("dataId", dataId);
                    tempIntent.putExtra("action", "xml");

                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(tempIntent);

                    break;
                }

                case 135:
                case 184:
                {

                    String dtSoliticacao = xml.getElementsByTagName("dt").item(0).getChildNodes().item(0).getNodeValue();

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date dataHoraLocal = GetDataHora(cdFilialAtual);
                    Date dataOriginal = format.parse(dtSoliticacao);

                    // Mensagem defasada em relação à hora local é descartada
                    if (dataHoraLocal != null && dataOriginal != null && XmlUtils.getDifference(dataHoraLocal, dataOriginal) > 20)
                        break;
                }
                case 44:
                case 69:
                case 86:
                case 237:
                case 280:
                {

                    String dataId = UUID.randomUUID().toString();
                    TimedValueCache.getInstance().store(new TimedValue(dataId, dsMsg));

                    Intent serviceCall = new Intent("br.com.midemex.CALL_ACTION");
                    serviceCall.putExtra("dataId", dataId);
                    serviceCall.putExtra("action", "xml");
                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(serviceCall);

                    break;
                }

                case 46:
                {

                    Intent tempIntent = new Intent("br.com.midemex.CALL_ACTION");
                    String action = xml.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue();
                    if (action.equals("action")) {
                        action = xml.getElementsByTagName("c").item(1).getChildNodes().item(0).getNodeValue();
                        xml = XmlUtils.parseXml(action);
                        String cdComando = XmlTagUtils.getCommandCode(xml);
                        if (cdComando.equalsIgnoreCase("336")) {

                            checaServicosEmAndamentoPDA();
                            break;
                        }
                        String dataId = UUID.randomUUID().toString();
                        TimedValueCache.getInstance().store(new TimedValue(dataId, action));

                        tempIntent.putExtra("dataId", dataId);
                        tempIntent.putExtra("action", "xml");
                    } else {
                        if (action.equalsIgnoreCase("checaServicosEmAndamentoPDA")) {

                            checaServicosEmAndamentoPDA();
                            break;
                        }
                        tempIntent.putExtra("action", action);
                    }

                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(tempIntent);

                    break;
                }

                case 126:
                {
                    String cdMotoristaCaixa = XmlTagUtils.getValue(xml, "c", 0, "");
                    String cdLiberaCaixa = XmlTagUtils.getValue(xml, "c", 1, "");

                    chamadoDbExecutor.execute(new SoundPreparedListener(this, cdMotoristaCaixa, cdLiberaCaixa, dsMsg, 4));

                    break;
                }

                case 157: // Chamado Programado
                {

                    Intent intent = new Intent("br.com.midemex.CHAMADO_PROGRAMADO");
                    intent.putExtra("xml", dsMsg);

                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                }

                case 187: // Comunicando posicao para o grupo tracker
                {

                    String jid = xml.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue();

                    jid = jid.replace("+", "@");

                    String jidUsuario = jid.split("\\@")[0].split("\\.")[1];
                    Date dNow = GetDataHora(cdFilialAtual);
                    SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String horario = ft.format(dNow);

                    Cursor registroHistorico;
                    try {

                        registroHistorico = db.query("TbTrackHistorico", new String[]{"dsJabberID"},
                                "dsJabberID=?", new String[]{jidUsuario}, null, null,
                                null);
                        registroHistorico.moveToFirst();
                        if (!registroHistorico.isAfterLast()) {
                            ContentValues cVal = new ContentValues();
                            cVal.put("dtOperacao", horario);
                            db.update("TbTrackHistorico", cVal,
                                    "dsJabberID=?", new String[]{jidUsuario});
                            cVal.clear();

                        } else {
                            ContentValues cVal = new ContentValues();
                            cVal.put("dsJabberID", jidUsuario);
                            cVal.put("dtOperacao", horario);
                            db.insert("TbTrackHistorico", null, cVal);
                            cVal.clear();

                        }

                        registroHistorico.close();
                    } catch (Exception e) {
                        // Falha ao gravar o histórico não impede o envio da posição
                    }

                    try {
                        String contentB = "<msg><ref>@ref@</ref><st>188</st>" +
                                "<dt>@dt@</dt>"
                                + "<c>@cp@</c><c>@lat@</c><c>@lng@</c><c>@fix@</c><c>@course@</c><c>@acurrance@</c><c>@speed@</c>"
                                + "</msg>";
                        binder.sendMessageComp(cdFilialAtual, jid, contentB, "1", "0");

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    break;
                }

                case 188: // Comunicando posicao para o grupo tracker
                {

                    Intent serviceX = new Intent("br.com.midemex.COMPARTILHA_POSICAO_MOTO");
                    serviceX.putExtra("xml", dsMsg);
                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(serviceX);
                    break;
                }

                case 202: {

                    String dataId = UUID.randomUUID().toString();
                    TimedValueCache.getInstance().store(new TimedValue(dataId, dsMsg));

                    Intent serviceCall = new Intent("br.com.midemex.CALL_ACTION");
                    serviceCall.putExtra("dataId", dataId);
                    serviceCall.putExtra("action", "xml");
                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(serviceCall);

                    break;
                }

                case 63: {

                    String uuid = UUID.randomUUID().toString();

                    final Intent intentX = new Intent("br.com.midemex.CONSULTA_GERAL");
                    intentX.putExtra("dataId", uuid);

                    TimedValueCache.getInstance().store(new TimedValue(uuid, dsMsg));
                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intentX);
                    break;
                }

                case 204: // Envia APPS
                {

                    mHandler.post(doEnviaAllAPPs);

                    break;

                }

                case 235:
                case 236:
                case 297: {

                    String dataId = UUID.randomUUID().toString();
                    TimedValueCache.getInstance().store(new TimedValue(dataId, dsMsg));

                    Intent serviceCall = new Intent("br.com.midemex.CALL_ACTION");
                    serviceCall.putExtra("dataId", dataId);
                    serviceCall.putExtra("action", "xml");
                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(serviceCall);

                    break;

                }

                case 278: {

                    String dataId = UUID.randomUUID().toString();
                    TimedValueCache.getInstance().store(new TimedValue(dataId, dsMsg));

                    Intent serviceCall = new Intent("br.com.midemex.CALL_ACTION");
                    serviceCall.putExtra("dataId", dataId);
                    serviceCall.putExtra("action", "xml");
                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(serviceCall);

                    break;
                }

                case 299: {

                    String cdChamado = XmlTagUtils.getValue(xml, "c", 0, "");
                    String stFocar = XmlTagUtils.getValue(xml, "c", 1, "");

                    Intent serviceCall = new Intent("br.com.midemex.ATUALIZAR_ABA_CHAMADO");
                    serviceCall.putExtra("cdChamado", cdChamado);
                    serviceCall.putExtra("stFocar", stFocar.equals("1"));
                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(serviceCall);

                    break;
                }

                case 315: {

                    checaAjustesDispositivo();

                    break;
                }

                case 316: { //Retorna a permissão de fim do chamado sem senha

                    Intent intenttab = new Intent("br.com.midemex.FINAL_SEM_SENHA_OK");
                    intenttab.putExtra("xml", dsMsg);

                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intenttab);

                    break;
                }

                case 319: { //Retorna o resultado do call de validação final do Chamado

                    Intent intenttab = new Intent("br.com.midemex.RESULTADO_FINAL_CHAMADO_VALIDACAO");
                    intenttab.putExtra("xml", dsMsg);

                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intenttab);

                    break;
                }

                case 320: { //Retorna a permissão para edição do chamado no Tab de Chamado

                    Intent intenttab = new Intent("br.com.midemex.RESULTADO_EDITA_AUTORIZACAO");
                    intenttab.putExtra("xml", dsMsg);

                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intenttab);

                    break;
                }

                case 324: {

                    Intent local = new Intent("br.com.midemex.RETORNO_PERMISSAO_POS_PASSAGEIRO_ERRO");

                    local.putExtra("xml", dsMsg);
                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(local);

                    break;
                }

                case 325: {

                    Intent local = new Intent("br.com.midemex.RETORNO_POSICAO_PASSAGEIRO");

                    local.putExtra("xml", dsMsg);
                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(local);

                    break;
                }

                case 311: {
                    mHandler.post(doSendGeoPosicaoDir);
                    break;
                }

                case 314: {

                    Intent intent1 = new Intent("br.com.midemex.RETORNO_AJUSTE_DISPOSITIVO");
                    intent1.putExtra("xml", dsMsg);

                    LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent1);
                    break;
                }

                case 310: // Executa comando SQL enviado pelo servidor
                {

                    try {
                        int nrCampos = xml.getElementsByTagName("c").getLength();

                        String cmd = XmlTagUtils.getValue(xml, "c", 0, "");
                        if (cmd.equalsIgnoreCase("dinamico")) {
                            String cdVarSQL = XmlTagUtils.getValue(xml, "c", 1, "");
                            ArrayList<String> lista = new ArrayList<>();
                            nrCampos = xml.getElementsByTagName("c").getLength();
                            for (int nr = 2; nr < nrCampos; nr++) {
                                lista.add(XmlTagUtils.getValue(xml, "c", nr, ""));
                            }

                            db.execSQL(cdVarSQL, lista.toArray(new String[0]));

                        } else {
                            // Tabela
                            String tabela = nrCampos > 1
                                    ? XmlTagUtils.getValue(xml, "c", 1, "")
                                    : "";
                            String cdWhere = nrCampos > 2
                                    ? XmlTagUtils.getValue(xml, "c", 2, "")
                                    : "";
                            String nrLign = nrCampos > 3
                                    ? XmlTagUtils.getValue(xml, "c", 3, "")
                                    : "";

                            executarCmdSql(cmd, tabela, cdWhere, nrLign);

                            if (!TextUtils.isEmpty(tabela)) {
                                if (tabela.equals("TbChamado")) {
                                    if (cdWhere.contains("stTerminalCancelarCorrida")) {

                                        String cdChamadoACT;

                                        String cdFilialJID = "0";

                                        if (xml.getElementsByTagName("cf").getLength() > 0) {
                                            cdFilialJID = xml.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();
                                        }

                                        cdChamadoACT = prefsHelperDB.getPreference(cdFilialJID, "prefCdChamadoAtual", "");

                                        Intent mostraChamadoIntent = new Intent("br.com.midemex.MOSTRA_CHAMADO");
                                        mostraChamadoIntent.putExtra("cdChamado", cdChamadoACT);


                                        LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(mostraChamadoIntent);

                                    }
                                }
                            }
                        }
                    } catch (Exception e1) {
                        try {

                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String dataAtual = format.format(new Date());
                            Intent it = new Intent("br.com.midemex.MSG_VARIADA");
                            it.putExtra("xml", "<msg><st>25</st><dt>" + dataAtual + "</dt>" +
                                    "<cf>" + cdFilialAtual + "</cf>" +
                                    "<c>Falha ao executar comando dinâmico</c>" +
                                    "</msg>");
                            LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(it);
                            ErrorReporter.getInstance().recordException(e1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
