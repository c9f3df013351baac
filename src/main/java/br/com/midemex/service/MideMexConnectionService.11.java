package br.com.midemex.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.MyLTRegistraChamadoCallback;
import br.com.midemex.util.XmlUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.Semaphore;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MideMexConnectionService extends Service {
    static Semaphore semaphore = new Semaphore(1);

    private String aux;
    SQLiteDatabase db;
    SharedPreferencesHelper prefsHelperDB;
    SharedPreferences prefs;
    Timer timerVerificaRecebimentoMsg;
    Date ultimaExecucaoMsgSemRetorno;
    private int nrTempoAtualPosicao;
    private int cdLastNetworkStatus;
    private double vlDistanciaEntrePosicao;
    private boolean stCtrEnviaStatusRede;

    final Handler mHandler;

    private XMPPConnection con;

    @SuppressLint("NewApi")
    final ConnectionServiceCall.Stub binder;

    private Runnable doRegistraPDAPoligono;

    public void setPresenceState(final String state, final String type, final String mode) {
        new Thread() {
            @Override
            public void run() {
                if (con.getUser() != null) {
                    final Presence presence = new Presence(Presence.Type.valueOf(type));
                    if (state != null) presence.setStatus(state);
                    presence.setMode(Presence.Mode.valueOf(mode));
                    presence.setPriority(Integer.parseInt(prefs.getString("prefResourcePriorityKey", "5")));
                    con.sendPacket(presence);
                }
            }
        }.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return START_STICKY;
    }

    public void setSincTimer(String XML) {
        boolean isSucesso = false;
        String cdFilial = "0";
        Document doc = null;
        Date dtServer = new Date();
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
        long nrSegundos = 0;

        try {
            dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(new ByteArrayInputStream(XML.getBytes()));

            Element root = doc.getDocumentElement();
            if (root.getElementsByTagName("cf").getLength() > 0)
                cdFilial = root.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();

            if (root.getElementsByTagName("dt").getLength() > 0) {
                String nodeValueServer = root.getElementsByTagName("dt").item(0).getChildNodes().item(0).getNodeValue();
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    dtServer = (Date) formatter.parse(nodeValueServer);
                    isSucesso = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (isSucesso) {
                Calendar calendarServer = Calendar.getInstance();
                Calendar calendarLocal = Calendar.getInstance();

                calendarServer.setTime(dtServer);
                calendarLocal.setTime(new Date());

                nrSegundos = ((calendarServer.getTimeInMillis() - calendarLocal.getTimeInMillis()) / 1000);

                ContentValues values = null;

                try {
                    values = new ContentValues();

                    values.put("nrSincSegundos", nrSegundos);
                    values.put("cdFilial", cdFilial);

                    if (db.rawQuery("SELECT nrSincSegundos FROM TbConfig WHERE cdFilial=?", new String[]{cdFilial}).getCount() > 0) {
                        db.update("TbConfig", values, "cdFilial=?", new String[]{cdFilial});
                    } else {
                        db.insert("TbConfig", null, values);
                    }
                } catch (Exception ex) {

                } finally {
                    if (values != null)
                        values.clear();
                }

                System.out.println("sincSegundos:" + nrSegundos);
            }
        } catch (Exception ex2) {

        }
    }

    public void updateBoletoUpload(String c) {
        ContentValues values = null;

        try {
            values = new ContentValues();

            values.put("stBoletoImagemUpload", "1");
            db.update("TbChamado", values, "cdChamado=?", new String[]{c});
        } catch (Exception ex) {

        } finally {
            if (values != null)
                values.clear();
        }
    }

    public void verificaRecebimentoMsg() {
        if (ultimaExecucaoMsgSemRetorno == null) {
            if (timerVerificaRecebimentoMsg != null)
                timerVerificaRecebimentoMsg.cancel();
            timerVerificaRecebimentoMsg = null;

            return;
        }

        if (prefsHelperDB != null) {
            String cdFilial = prefs.getString("prefCdFilialAtual", "0");
            Date dtHora = GetDataHora(cdFilial);

            // desconecta quando a mensagem sem retorno passou do tempo configurado
            if (ultimaExecucaoMsgSemRetorno != null
                    && XmlUtils.diffMinutes(dtHora, ultimaExecucaoMsgSemRetorno) > Integer.parseInt(prefsHelperDB.getPreference(cdFilial, "prefTmRetMsgConf", "40"))) {
                pararTimerRecebimentoMsg();
                if (con != null)
                    con.disconnect();
            }
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    public void onPortaMesagem(String msg) {

    }

    public void onPortaConnSucesso(String token) {

    }

    public void onPortaConnFalha(String token) {

    }

    public class GetAppPDA extends AsyncTask<String, Integer, String> {
        private GetAppPDA() {
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        @SuppressLint("NewApi")
        public String doInBackground(String... fields) {
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder response = new StringBuilder();

            try {
                stringBuilder.append("dsXML=");
                stringBuilder.append("<data>");

                //cdPessoa
                stringBuilder.append("<cdPessoa>");
                stringBuilder.append(fields[1]);
                stringBuilder.append("</cdPessoa>");

                //dsUsuario
                stringBuilder.append("<dsUsuario>");
                stringBuilder.append(fields[2]);
                stringBuilder.append("</dsUsuario>");

                //cdFilial
                stringBuilder.append("<cdFilial>");
                stringBuilder.append(fields[3]);
                stringBuilder.append("</cdFilial>");

                //dsPacote
                stringBuilder.append("<dsPacote>");
                stringBuilder.append(fields[4]);
                stringBuilder.append("</dsPacote>");

                //nrIMEI
                stringBuilder.append("<nrIMEI>");
                stringBuilder.append(fields[5]);
                stringBuilder.append("</nrIMEI>");

                stringBuilder.append("</data>");

                byte[] outputBytes = stringBuilder.toString().getBytes(Charset.forName("UTF-8"));
                int len = outputBytes.length;

                HttpURLConnection connection = (HttpURLConnection) new URL("http://pda-api.example/ws/WsPDA.asmx/AppPDA").openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString(len));
                connection.setDoOutput(false);
                connection.setConnectTimeout(35000);
                connection.setReadTimeout(35000);

                try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                    stream.write(outputBytes);
                }
                connection.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    response.append("\n");
                }

            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }

            return response.toString();
        }

        @Override
        public void onPostExecute(String result) {
            new Thread(new Runnable() {
                public void run() {
                }
            }).start();
        }
    }

    public class GetPDAPoligono extends AsyncTask<String, Integer, String> {
        private GetPDAPoligono() {
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        @SuppressLint("NewApi")
        public String doInBackground(String... fields) {
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder response = new StringBuilder();

            try {
                stringBuilder.append("dsXML=");
                stringBuilder.append("<data>");

                //cdPessoa
                stringBuilder.append("<cdPessoa>");
                stringBuilder.append(fields[1]);
                stringBuilder.append("</cdPessoa>");

                //dsUsuario
                stringBuilder.append("<dsUsuario>");
                stringBuilder.append(fields[2]);
                stringBuilder.append("</dsUsuario>");

                //cdFilial
                stringBuilder.append("<cdFilial>");
                stringBuilder.append(fields[3]);
                stringBuilder.append("</cdFilial>");

                //nrIMEI
                stringBuilder.append("<nrIMEI>");
                stringBuilder.append(fields[4]);
                stringBuilder.append("</nrIMEI>");

                stringBuilder.append("</data>");

                byte[] outputBytes = stringBuilder.toString().getBytes(Charset.forName("UTF-8"));
                int len = outputBytes.length;

                HttpURLConnection connection = (HttpURLConnection) new URL("http://pda-api.example/ws/WsPDA.asmx/GetPDAPoligono").openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString(len));
                connection.setDoOutput(false);
                connection.setConnectTimeout(35000);
                connection.setReadTimeout(35000);

                try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                    stream.write(outputBytes);
                }
                connection.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    response.append("\n");
                }

            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }

            return response.toString();
        }

        @Override
        public void onPostExecute(final String result) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        aux = result;
                        mHandler.post(doRegistraPDAPoligono);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public class GetValorTaximetroVirtual extends AsyncTask<String, Integer, String> {
        private GetValorTaximetroVirtual() {
        }

        @Override
        public void onProgressUpdate(Integer... progress) {
        }

        @Override
        @SuppressLint("NewApi")
        public String doInBackground(String... fields) {
            String cdChamado = fields[3];
            String cdTipoCalculoDistanciaPrecoFechado = fields[10];
            StringBuilder stringBuilder = new StringBuilder();
            StringBuilder response = new StringBuilder();
            String[] ret;

            try {
                stringBuilder.append("action=getEstimativaTaximetroVirtual");
                stringBuilder.append("&cdTipoOrigem=5");
                stringBuilder.append("&tp=valor");

                //cdFilial
                stringBuilder.append("&cdFilial=");
                stringBuilder.append(fields[1]);

                //dsUsuario
                stringBuilder.append("&dsUsuario=");
                stringBuilder.append(fields[2]);

                //cdChamado
                stringBuilder.append("&cdChamado=");
                stringBuilder.append(cdChamado);

                //cdCorrida
                stringBuilder.append("&cdCorrida=");
                stringBuilder.append(fields[4]);

                //nrLatitudeInicio
                stringBuilder.append("&nrLatitudeInicio=");
                stringBuilder.append(fields[5]);

                //nrLongitudeInicio
                stringBuilder.append("&nrLongitudeInicio=");
                stringBuilder.append(fields[6]);

                //nrLatitudeDestino
                stringBuilder.append("&nrLatitudeDestino=");
                stringBuilder.append(fields[7]);

                //nrLongitudeDestino
                stringBuilder.append("&nrLongitudeDestino=");
                stringBuilder.append(fields[8]);

                //nrVersao
                stringBuilder.append("&nrVersao=");
                stringBuilder.append(fields[9]);

                //cdTipoCalculoDistanciaPrecoFechado
                stringBuilder.append("&cdTipoCalculoDistanciaPrecoFechado=");
                stringBuilder.append(cdTipoCalculoDistanciaPrecoFechado);

                if (cdTipoCalculoDistanciaPrecoFechado.equals("6") || cdTipoCalculoDistanciaPrecoFechado.equals("7")) {
                    try {
                        ret = binder.getTempoParado(cdChamado, "").split("\\|");

                        //tempo parado
                        stringBuilder.append("&nrTempoHoraParada=");
                        stringBuilder.append(ret[0]);

                        //distância percorrida
                        stringBuilder.append("&vlDistanciaHoraParada=");
                        stringBuilder.append(ret[1]);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                byte[] outputBytes = stringBuilder.toString().getBytes(Charset.forName("UTF-8"));
                int len = outputBytes.length;

                HttpURLConnection connection = (HttpURLConnection) new URL(fields[0]).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString(len));
                connection.setDoOutput(false);
                connection.setConnectTimeout(35000);
                connection.setReadTimeout(35000);

                try (OutputStream stream = new DataOutputStream(connection.getOutputStream())) {
                    stream.write(outputBytes);
                }
                connection.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                    response.append("\n");
                }

            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }

            return response.toString();
        }

        @Override
        public void onPostExecute(String result) {
            try {
                mHandler.post(new Runnable() {
                    String result;

                    public Runnable init(String result) {
                        this.result = result;
                        return this;
                    }

                    public void run() {
                        doReceiverValorTaximetroVirtual(result);
                    }
                }.init(result));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void zeraPosicaoContador() {
        nrTempoAtualPosicao = 0;
        vlDistanciaEntrePosicao = 0.001;
    }

    public class EnviaStatusRede implements Runnable {
        Intent intent;
        Context context;

        public EnviaStatusRede(Context context, final Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {
            int cdStatusRede = 0, statusRede = 0;

            try {
                ConnectivityManager con = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = con.getActiveNetworkInfo();

                if (activeNetwork != null) {
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                        cdStatusRede = 1;
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        cdStatusRede = 2;
                    }
                }

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                        && cdLastNetworkStatus != cdStatusRede) {

                    if (cdStatusRede == 0) {
                        // sem rede: distingue modo avião de rede indisponível
                        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0)
                            statusRede = 294;
                        else statusRede = 295;
                    } else if (cdStatusRede == 2)
                        statusRede = 293;
                    else if (cdStatusRede == 1)
                        statusRede = 292;

                    String msgOnLine = "<msg>" +
                            "<ref>@ref@</ref>" +
                            "<st>291</st>" +
                            "<cp>@cp@</cp>" +
                            "<dt>@dt@</dt>" +
                            "<ce>1</ce>" +
                            "<c>" + String.valueOf(statusRede) + "</c>" +
                            "<c>@fix@</c>" +
                            "<c>@lat@</c>" +
                            "<c>@lng@</c>" +
                            "<c>@speed@</c>" +
                            "<c>@course@</c>" +
                            "<c>@acurrance@</c>" +
                            "<c>@bn@</c>" +
                            "</msg>";

                    try {
                        binder.sendMessageServer(msgOnLine);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }

                    cdLastNetworkStatus = cdStatusRede;
                }
            } catch (Exception ex) {

            } finally {
                stCtrEnviaStatusRede = true;
            }
        }
    }

    static public class MyLTRegistraChamado extends Thread {
        SQLiteDatabase db;
        Element root;
        MyLTRegistraChamadoCallback callback;
        String opt;

        public MyLTRegistraChamado(SQLiteDatabase db, Element root, String opt, MyLTRegistraChamadoCallback callback) {
            this.db = db;
            this.root = root;
            this.opt = opt;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                semaphore.acquire();

                try {
                    registraChamado(db, root, opt);

                    if (callback != null)
                        callback.onSuccess(root);

                } catch (Exception ex) {
                    String teste = ex.getMessage();
                    System.out.println("erro:" + teste );
                    if (callback != null)
                        callback.onError(ex);
                } finally {
                    semaphore.release();
                }
            } catch (InterruptedException ex3) {
                if (callback != null)
                    callback.onError(ex3);

                Thread.currentThread().interrupt();
            }
        }
    }
}
