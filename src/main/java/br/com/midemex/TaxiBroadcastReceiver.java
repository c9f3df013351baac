/*
 * Dispatches local broadcasts to the MideMex screen. Each receiver instance is built with one
 * actionCode, and onReceive switches on it to run a single handler against the shared MideMex
 * object. Most handlers parse an XML payload from the "xml" extra with XmlUtils or XmlTagUtils and
 * read positional <c> fields, along with st, dt and cf. They then write per-filial values through
 * filialPreferences, change the local SQLite tables and ask MideMex to refresh or show dialogs.
 * Work that must run on the UI thread is posted through mainHandler or runOnUiThread. Most
 * failures are caught inside their own case and logged, printed or sent to Crashlytics, so one bad
 * message does not stop later broadcasts.
 */
package br.com.midemex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import br.com.midemex.Enums.TipoChat;
import br.com.midemex.util.XmlTagUtils;
import br.com.midemex.util.XmlUtils;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Receiver registered by the MideMex screen; actionCode selects which broadcast it handles.
 */
public final class TaxiBroadcastReceiver extends BroadcastReceiver {

    /**
     * Selects the case that onReceive runs. It is fixed at construction, so one instance serves
     * exactly one kind of broadcast, and several instances with different codes are needed to
     * cover the rest.
     */
    public final int actionCode;

    /**
     * The screen whose fields, preferences, database, handler and service binding every case reads
     * or changes. The receiver keeps no other state besides this reference and actionCode.
     */
    public final MideMex mideMex;

    /**
     * The screen is the first argument and the action code the second, the reverse of the field
     * order above.
     */
    public TaxiBroadcastReceiver(MideMex digital, int i) {
        this.actionCode = i;
        this.mideMex = digital;
    }

    /**
     * Every case ends in a return, so no case falls through into the next. The default label is
     * written first but is still taken only when actionCode matches none of 0 to 20.
     */
    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
        switch (this.actionCode) {
            default:
                // Lowers the unread-message count by one and redraws the badge. The count is read
                // and written back here with no lower bound.
                this.mideMex.setQtdMensagensNaoLidas(this.mideMex.getQtdMensagensNaoLidas() - 1);
                this.mideMex.atualizaBadgeMensagens();
                return;
            case 0: {
                Log.i("XMPP_UI", "Broadcast recebido: CONNECTION_CLOSED");
                // The stored sound key, or "" when unset, is passed to notificaUsuarioComMsg
                // together with the current filial and the no-connection text.
                String prefSoundKey = this.mideMex.sharedPreferences.getString("prefSoundTdServiceDescKey", "");
                try {
                    if (this.mideMex.connectionService != null) // a board not bound yet, as the session closes, has no service to notify through
                    this.mideMex.connectionService.notificaUsuarioComMsg(prefSoundKey, "idServiceDesc", this.mideMex.cdFilialAtual, "Sem conexão com o servidorz");
                } catch (RemoteException localRemoteException) {
                }
                // The closed-connection runnable is posted even when the notification failed,
                // because the RemoteException above is swallowed.
                this.mideMex.mainHandler.post(this.mideMex.connectionClosedRunnable);
                return;
            }
            // Like case 0 it posts the closed-connection runnable, but it sends no user
            // notification.
            case 1:
                Log.i("XMPP_UI", "Broadcast recebido: CONNECTION_ERROR_CLOSED");
                this.mideMex.mainHandler.post(this.mideMex.connectionClosedRunnable);
                System.out.println("CONNECTION_ERROR_CLOSED");
                return;
            // Posts only the closed-connection runnable, with neither a log line nor a
            // notification.
            case 2:
                this.mideMex.mainHandler.post(this.mideMex.connectionClosedRunnable);
                return;
            case 3:
                Log.i("XMPP_UI", "Broadcast recebido: LOGGED_IN");
                // The login handling is posted to the main-thread handler rather than run here.
                this.mideMex.mainHandler.post(this.mideMex.loggedInRunnable);
                return;
            case 4:
                try {
                    // Status change. The st, first c and dt elements are read without checks, so a
                    // missing one throws and lands in this case's catch, which shows "Falha ao
                    // trocar status" and reports to Crashlytics.
                    Element elementEXW = XmlUtils.parseXml(paramIntent.getStringExtra("xml"));
                    int statusInt = Integer.parseInt(elementEXW.getElementsByTagName("st").item(0).getChildNodes().item(0).getNodeValue());
                    String justLabel = elementEXW.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue();
                    // The filial comes from cf when present, otherwise from the filial currently
                    // selected. Every per-filial preference written in this case is keyed by it.
                    String statusCdFilial = null;
                    if (elementEXW.getElementsByTagName("cf").getLength() > 0) {
                        statusCdFilial = elementEXW.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();
                    } else {
                        statusCdFilial = this.mideMex.cdFilialAtual;
                    }
                    // This check uses the st value as received, before status 10 may replace
                    // statusInt below. So a 10 that turns into 11 does not clear
                    // ultimoDsPackBlockApps.
                    ArrayList listaPANot = new ArrayList(Arrays.asList(11, 131));
                    if (listaPANot.contains(statusInt)) {
                        this.mideMex.appPreferences.setPreference("ultimoDsPackBlockApps", "");
                    }
                    String menusDaFuncao = "";
                    // idxQru is the index of the c element that holds the menu list. It is 1 by
                    // default and 2 for status 10. For status 13 it is -1, because that status
                    // reads its lists in its own branch and skips the generic read further down.
                    int idxQru = 1;
                    if ((elementEXW.getElementsByTagName("c").getLength() > 1) && (elementEXW.getElementsByTagName("c").item(1).getChildNodes().getLength() > 0)) {
                        // Status 10 carries the real status in c[1]. For example, st=10 with
                        // c[1]="48" continues as status 48 with menus taken from c[2]. An empty
                        // c[1] keeps the status at 10, and the check further down then skips all
                        // storing.
                        if (statusInt == 10) {
                            idxQru = 2;
                            String valorQru = elementEXW.getElementsByTagName("c").item(1).getChildNodes().item(0).getNodeValue();
                            if (!valorQru.isEmpty()) {
                                statusInt = Integer.parseInt(valorQru);
                            }
                        } else if (statusInt == 13) {
                            idxQru = -1;
                            // For status 13, c[1] holds the current call code, and c[2] and c[3]
                            // may hold the menu list and the scheduled call codes.
                            String cdsChamadoSB = XmlTagUtils.getElementText(elementEXW, "c", 1, "");
                            BigInteger cdChamadoBig = null;
                            if (cdsChamadoSB != null) {
                                // The loop only looks for a first non-whitespace code point. Once
                                // one is found, it tries to parse the whole string a single time
                                // and stops. A blank or empty string therefore leaves cdChamadoBig
                                // null.
                                int m = 0;
                                int n = cdsChamadoSB.length();
                                while (m < n) {
                                    int chr = cdsChamadoSB.codePointAt(m);
                                    if (!Character.isWhitespace(chr)) {
                                        try {
                                            cdChamadoBig = new BigInteger(cdsChamadoSB);
                                        } catch (NumberFormatException nfe) {
                                        }
                                        break;
                                    }
                                    m += Character.charCount(chr);
                                }
                            }
                            // A null or zero result, such as from "abc" or "0", only shows the
                            // toast and leaves prefCdChamadoAtual unchanged. A value such as
                            // "4521" is stored as the filial's current call.
                            if ((cdChamadoBig == null) || (cdChamadoBig.equals(BigInteger.ZERO))) {
                                Toast.makeText(this.mideMex, "QRU inválida pra status Passageiro Base", Toast.LENGTH_LONG).show();
                            } else {
                                this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdChamadoAtual", "int", cdsChamadoSB);
                            }
                            String cdsChamadoPrg = "";
                            // With four or more c elements, c[2] is the menu list, where "0" means
                            // none, and c[3] holds the scheduled call codes.
                            if (elementEXW.getElementsByTagName("c").getLength() >= 4) {
                                menusDaFuncao = XmlTagUtils.getElementText(elementEXW, "c", 2, "");
                                if (menusDaFuncao.equals("0")) {
                                    menusDaFuncao = "";
                                }
                                cdsChamadoPrg = XmlTagUtils.getElementText(elementEXW, "c", 3, "").trim();
                            } else if (elementEXW.getElementsByTagName("c").getLength() == 3) {
                                cdsChamadoPrg = XmlTagUtils.getElementText(elementEXW, "c", 2, "").trim();
                                // With three fields the third one may hold the menu functions instead of scheduled calls
                                if ((cdsChamadoPrg.equals("0")) || (cdsChamadoPrg.isEmpty()) || (cdsChamadoPrg.equals("239,291,223,226,222,224"))) {
                                    // A "0" clears both values. An empty value or the status 13
                                    // default list is moved into the menu list, and the scheduled
                                    // codes are then cleared.
                                    if (!cdsChamadoPrg.equals("0")) {
                                        menusDaFuncao = cdsChamadoPrg;
                                    }
                                    cdsChamadoPrg = "";
                                }
                            }
                            // Written even when empty, so a status 13 message with fewer than
                            // three c elements wipes any scheduled codes stored before.
                            this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdsChamadosProgramados", "string", cdsChamadoPrg);
                        }

                        // Generic menu read for every status except 13. It is skipped when
                        // c[idxQru] is missing or has no text, which leaves the menus empty so the
                        // defaults below apply.
                        if ((idxQru != -1) && (elementEXW.getElementsByTagName("c").getLength() > idxQru) && (elementEXW.getElementsByTagName("c").item(idxQru).getChildNodes().getLength() > 0)) {
                            menusDaFuncao = elementEXW.getElementsByTagName("c").item(idxQru).getChildNodes().item(0).getNodeValue();
                            if (menusDaFuncao.equals("0")) {
                                menusDaFuncao = "";
                            }
                        }
                    }
                    // Everything from here on runs only when the final status is not 10: the
                    // defaults, the status preferences, the TbMensagem row and the refresh.
                    if (statusInt != 10) {
                        // Default menu functions for the status when the server sends none
                        if (menusDaFuncao.isEmpty()) {
                            // Most listed statuses also clear the current and scheduled call
                            // codes. Status 14 clears cdPessoaMotorista as well, and 166 and 11
                            // also call limpaChamadosFilial. Statuses 276 and 13 only set menus. A
                            // status not listed here keeps an empty menu list.
                            switch (statusInt) {
                                default:
                                    break;
                                case 40:
                                    this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdChamadoAtual", "int", "");
                                    this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdsChamadosProgramados", "string", "");
                                    menusDaFuncao = "239,224,223,226,222,214";
                                    break;
                                case 48:
                                    this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdChamadoAtual", "int", "");
                                    this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdsChamadosProgramados", "string", "");
                                    menusDaFuncao = "224,223,226,290";
                                    break;
                                case 14:
                                    this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdChamadoAtual", "int", "");
                                    this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdsChamadosProgramados", "string", "");
                                    this.mideMex.filialPreferences.setPreference(statusCdFilial, "cdPessoaMotorista", "int", "");
                                    menusDaFuncao = "224,223,226,290";
                                    break;
                                case 165:
                                    this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdChamadoAtual", "int", "");
                                    this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdsChamadosProgramados", "string", "");
                                    menusDaFuncao = "239,221,223,226,222,214";
                                    break;
                                case 166:
                                case 11:
                                    this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdChamadoAtual", "int", "");
                                    this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdsChamadosProgramados", "string", "");
                                    this.mideMex.limpaChamadosFilial(statusCdFilial);
                                    menusDaFuncao = "239,221,223,226,222,214";
                                    break;
                                case 276:
                                    menusDaFuncao = "239,221,223,226,222,214";
                                    break;
                                case 12:
                                    menusDaFuncao = "224,223,226,214";
                                    this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdChamadoAtual", "int", "");
                                    this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdsChamadosProgramados", "string", "");
                                    break;
                                case 13:
                                    menusDaFuncao = "239,291,223,226,222,224";
                                    break;
                            }
                        }

                        // A non-empty value from MideMex.getStatusFuncao for this status takes
                        // priority over both the received and the default menu list.
                        String sqlBoleanValue = MideMex.getStatusFuncao(this.mideMex, String.valueOf(statusInt));
                        if (sqlBoleanValue.isEmpty()) {
                            sqlBoleanValue = menusDaFuncao;
                        }

                        String dtStatus = elementEXW.getElementsByTagName("dt").item(0).getChildNodes().item(0).getNodeValue();
                        String cdFilialMensagem = elementEXW.getElementsByTagName("cf").getLength() > 0 ? elementEXW.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue() : this.mideMex.cdFilialAtual;
                        // dt must match yyyy-MM-dd HH:mm:ss and is rewritten as dd/MM/yyyy
                        // HH:mm:ss. A dt in another form makes parse throw before the status
                        // preferences below are written, although earlier writes in this case have
                        // already happened.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        DateFormat df2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        Date date = df.parse(dtStatus);
                        String dtStatusFormatada = df2.format(date);

                        // The status code, label, display date and menu list are stored for the
                        // same filial, so the screen reads a consistent set when refreshStatus
                        // runs.
                        this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefCdStatusAtual", "int", Integer.toString(statusInt));
                        this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefDsStatusAtual", "string", justLabel);
                        this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefDtStatusAtual", "string", dtStatusFormatada);
                        this.mideMex.filialPreferences.setPreference(statusCdFilial, "prefDsStatusMenuAtual", "string", sqlBoleanValue);
                        // Both perimeter check values are cleared on every status change that gets
                        // this far.
                        this.mideMex.appPreferences.setPreference("cdPACheckPerimetro", "");
                        this.mideMex.appPreferences.setPreference("cdAreaCheckPerimetro", "");

                        // The status line goes into TbMensagem with cdChamado 0 and the display
                        // date. Any failure here is ignored, so refreshStatus below still runs.
                        try {
                            String mensagemStatus = String.format(this.mideMex.getResources().getString(R.string.mensagem_status_atual_db), justLabel.toUpperCase());

                            ContentValues cv = new ContentValues();
                            cv.put("date", dtStatusFormatada);
                            cv.put("cdFilial", cdFilialMensagem);
                            cv.put("message", mensagemStatus);
                            cv.put("cdChamado", Integer.valueOf(0));
                            this.mideMex.database.insert("TbMensagem", null, cv);
                            Log.d("DebugChat", "3 inseriu: " + mensagemStatus);
                            cv.clear();
                        } catch (Exception exception5) {}

                        this.mideMex.refreshStatus();

                        // After status 14 the next step depends on the number of filiais: fewer
                        // than two (0 or 1) calls onFilialUnica, and two or more call the static
                        // onMultiplasFiliais.
                        if (statusInt == 14) {
                            int qtdFiliais = this.mideMex.filialManager.getFiliais().size();
                            if (qtdFiliais < 2) {
                                this.mideMex.onFilialUnica();
                            } else {
                                MideMex.onMultiplasFiliais(this.mideMex);
                            }
                        }
                    }
                } catch (Exception exception4) {
                    XmlUtils.showAlert(this.mideMex, this.mideMex.getString(R.string.atencao), "Falha ao trocar status", null);
                    FirebaseCrashlytics.getInstance().recordException(exception4);
                }
                return;
            case 5:
                try {
                    // Server info. c[0] and c[1] become the server code and description, each left
                    // "" when missing or without text. Any exception is dropped, and setServidor
                    // is then not called.
                    Element elementEXW = XmlUtils.parseXml(paramIntent.getStringExtra("xml"));
                    String cdServidor = "";
                    if ((elementEXW.getElementsByTagName("c").getLength() > 0) && (elementEXW.getElementsByTagName("c").item(0).getChildNodes().getLength() > 0)) {
                        cdServidor = elementEXW.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue();
                    }
                    String dsServidor = "";
                    if ((elementEXW.getElementsByTagName("c").getLength() > 1) && (elementEXW.getElementsByTagName("c").item(1).getChildNodes().getLength() > 0)) {
                        dsServidor = elementEXW.getElementsByTagName("c").item(1).getChildNodes().item(0).getNodeValue();
                    }
                    this.mideMex.setServidor(cdServidor, dsServidor);
                } catch (Exception e) {
                }
                return;
            case 6:
                Log.e("MideMex", "MSG Variada");

                try {
                    // Varied message. The fields are positional: c[0] text, c[1] action, c[2] call
                    // code, c[3] message code, c[4] type. Only c[0] is checked for a text node, so
                    // a later c without text throws and the empty catch drops the whole message.
                    Element elementEXW = XmlUtils.parseXml(paramIntent.getStringExtra("xml"));

                    String ds = "";
                    if (elementEXW.getElementsByTagName("c").item(0).hasChildNodes()) {
                        ds = elementEXW.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue();
                    }
                    String actionURL = "";
                    if (elementEXW.getElementsByTagName("c").getLength() > 1) {
                        actionURL = elementEXW.getElementsByTagName("c").item(1).getChildNodes().item(0).getNodeValue();
                    }
                    String cdChamado = "";
                    if (elementEXW.getElementsByTagName("c").getLength() > 2) {
                        cdChamado = elementEXW.getElementsByTagName("c").item(2).getChildNodes().item(0).getNodeValue();
                    }
                    String cdMsg = "";
                    if (elementEXW.getElementsByTagName("c").getLength() > 3) {
                        cdMsg = elementEXW.getElementsByTagName("c").item(3).getChildNodes().item(0).getNodeValue();
                    }
                    String tipoMsg = "";
                    if (elementEXW.getElementsByTagName("c").getLength() > 4) {
                        tipoMsg = elementEXW.getElementsByTagName("c").item(4).getChildNodes().item(0).getNodeValue();
                    }
                    String dt = elementEXW.getElementsByTagName("dt").item(0).getChildNodes().item(0).getNodeValue();
                    String cf = this.mideMex.cdFilialAtual;
                    if (elementEXW.getElementsByTagName("cf").getLength() > 0) {
                        cf = elementEXW.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();
                    }

                    // cdc stays 0 when c[3] is absent or not a number.
                    int cdc = 0;
                    if (!cdMsg.isEmpty()) {
                        try {
                            cdc = Integer.parseInt(cdMsg);
                        } catch (Exception e) { cdc = 0; }
                    }

                    // Only type "1" selects dialog mode; an absent or other value shows the
                    // message normally.
                    boolean dialogMode = tipoMsg.equals("1");

                    if (!ds.isEmpty()) {
                        // ca decides whether the message is shown timed. It takes c[1] as an
                        // integer, or else c[2]. An action such as "act:aest,40,P3" does not parse
                        // and gives 0, so a call code "812" in c[2] makes ca 812 and the message
                        // is timed.
                        int ca = 0;
                        if (!actionURL.isEmpty()) {
                            try {
                                ca = Integer.parseInt(actionURL);
                            } catch (Exception e) { ca = 0; }
                        }
                        if (ca == 0 && !cdChamado.isEmpty()) {
                            try {
                                ca = Integer.parseInt(cdChamado);
                            } catch (Exception e) { }
                        }
                        if (ca > 0) {
                            this.mideMex.showTimedChatMessage(dialogMode, ds, cdc, dt, cf);
                        } else {
                            this.mideMex.showChatMessage(ds, dt, cdc, dialogMode, cf);
                        }
                    }

                    // The action is a comma list whose first item, with "act:" removed, names the
                    // action. The three checks are separate ifs, but only one name can match.
                    if (!actionURL.isEmpty()) {

                        String action = actionURL.split("\\,")[0].replace("act:", "");

                        if (action.equals("anotadoPA")) {
                            // For "act:anotadoPA,dsPA:P3", the second item without "dsPA:" gives
                            // "P3", which is stored as the current filial's prefDsPAAtual. A
                            // missing second item throws, and the empty catch drops it.
                            actionURL = actionURL.split("\\,")[1].replace("dsPA:", "");

                            this.mideMex.filialPreferences.setPreference(this.mideMex.cdFilialAtual, "prefDsPAAtual", "string", actionURL);
                            this.mideMex.refreshStatus();
                        }

                        if (action.equals("desanotadoPA")) {
                            // Removing the point also clears the perimeter values and
                            // prefNrPosicaoAtual before the status is redrawn.
                            this.mideMex.filialPreferences.setPreference(this.mideMex.cdFilialAtual, "prefDsPAAtual", "string", "");
                            this.mideMex.appPreferences.setPreference("cdPACheckPerimetro", "");
                            this.mideMex.appPreferences.setPreference("cdAreaCheckPerimetro", "");
                            this.mideMex.filialPreferences.setPreference(this.mideMex.cdFilialAtual, "prefNrPosicaoAtual", "string", "");
                            this.mideMex.refreshStatus();
                        }

                        if (action.equals("aest")) {
                            // For "act:aest,40,P3", status 40 is applied only if it differs from
                            // the stored status, which defaults to "14" when none is stored. "P3"
                            // is stored and the status redrawn only if it differs from the stored
                            // point.
                            String[] infos = actionURL.split("\\,");

                            int codStatus = Integer.parseInt(infos[1]);
                            int statusAtual = Integer.parseInt(this.mideMex.filialPreferences.getPreference(this.mideMex.cdFilialAtual, "prefCdStatusAtual", "14"));

                            if (codStatus != statusAtual) {
                                this.mideMex.alteraStatus(codStatus);
                            }

                            String newPa = infos[2].trim();
                            String oldPa = this.mideMex.filialPreferences.getPreference(this.mideMex.cdFilialAtual, "prefDsPAAtual", "");

                            if (!newPa.equals(oldPa)) {
                                this.mideMex.filialPreferences.setPreference(this.mideMex.cdFilialAtual, "prefDsPAAtual", "string", newPa);
                                this.mideMex.refreshStatus();
                            }
                        }
                    }
                } catch (Exception e) {
                }

                return;
            case 7:
                // Repaints the screen; no extras are read.
                this.mideMex.atualizaTela();
                return;
            case 8:
                Log.e("MideMex", "BlueTooth Conectado");
                try {
                    // The flag is set before the icon, so it holds even if the icon update throws.
                    this.mideMex.bluetoothConectado = true;
                    this.mideMex.bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_status_connected);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 9:
                Log.d("MideMex", "BlueTooth Desconectado");
                try {
                    // The flag is cleared before the icon, so it holds even if the icon update
                    // throws.
                    this.mideMex.bluetoothConectado = false;
                    this.mideMex.bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_status_disconnected);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 10:
                Log.e("MideMex", "Imagem Boleto");

                // Replays an activity result carried in extras. A missing requestCode or
                // resultCode becomes 0, and the intent itself is passed on as the data.
                this.mideMex.onActivityResult(
                        paramIntent.getIntExtra("requestCode", 0),
                        paramIntent.getIntExtra("resultCode", 0), paramIntent);

                return;
            case 11:
                Log.e("MideMex", "MOSTRA CHAMADO");
                try {
                    // Asks the service to bring the screen forward first. A null connectionService
                    // throws here, and the case then only shows the failure toast.
                    this.mideMex.connectionService.callAction("focaMideMex");

                    String cdChamado = paramIntent.getStringExtra("cdChamado");
                    String cdStatus = "";
                    String origem = "";
                    if (paramIntent.hasExtra("cdStatus")) {
                        cdStatus = paramIntent.getStringExtra("cdStatus");
                    }
                    if (paramIntent.hasExtra("origem")) {
                        origem = paramIntent.getStringExtra("origem");
                    }

                    // When the ride detail dialog is added and visible, the call is reloaded
                    // inside it through a local broadcast with stFocar false, instead of being
                    // opened through callChamado.
                    if ((this.mideMex.detalheCorridaDialog != null) && (this.mideMex.detalheCorridaDialog.isAdded()) && (this.mideMex.detalheCorridaDialog.getDialog() != null) && (this.mideMex.detalheCorridaDialog.getDialog().isShowing())) {
                        Intent intent = new Intent("br.com.midemex.CORRIDADET_TAB_RELOAD");
                        intent.putExtra("cdChamado", cdChamado);
                        intent.putExtra("stFocar", false);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.mideMex.getApplicationContext()).sendBroadcast(intent);
                        return;
                    } else {
                        this.mideMex.callChamado(origem, cdChamado, cdStatus, null);
                    }

                } catch (Exception e) {
                    Toast.makeText(this.mideMex, "Falha ao mostrar chamado", Toast.LENGTH_LONG).show();
                }

                return;
            case 12:
                Log.e("MideMex", "ATUALIZAR ABA CHAMADO");
                try {
                    this.mideMex.connectionService.callAction("focaMideMex");

                    String cdChamado = paramIntent.getStringExtra("cdChamado");
                    Boolean stFocar = Boolean.valueOf(paramIntent.getBooleanExtra("stFocar", true));
                    // Same visibility test as case 11, but here the received stFocar, true when
                    // absent, is forwarded to the dialog.
                    if ((this.mideMex.detalheCorridaDialog != null) && (this.mideMex.detalheCorridaDialog.isAdded()) && (this.mideMex.detalheCorridaDialog.getDialog() != null) && (this.mideMex.detalheCorridaDialog.getDialog().isShowing())) {
                        Intent intent = new Intent("br.com.midemex.CORRIDADET_TAB_RELOAD");
                        intent.putExtra("cdChamado", cdChamado);
                        intent.putExtra("stFocar", stFocar);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this.mideMex.getApplicationContext()).sendBroadcast(intent);
                        return;
                    } else {
                        // With no visible detail dialog, the call is opened as "corridaAtual" only
                        // when stFocar is true or absent; false does nothing.
                        if (paramIntent.getBooleanExtra("stFocar", true)) {
                            this.mideMex.callChamado("corridaAtual", cdChamado, "", null);
                        }

                    }

                } catch (Exception e) {
                    Toast.makeText(this.mideMex, "Falha ao mostrar chamado", Toast.LENGTH_LONG).show();
                }

                return;
            case 13:
                Log.e("MideMex", "ABRE CHAMADO");
                try {
                    Element elementEXW = XmlUtils.parseXml(paramIntent.getStringExtra("xml"));
                    // st and c[0] are required. Missing values throw and are only printed.
                    int stAbertoAuto = Integer.parseInt(elementEXW.getElementsByTagName("st").item(0).getChildNodes().item(0).getNodeValue());
                    String cdChamadoAA = elementEXW.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue();

                    MideMex.abreChamadoAutomatico(stAbertoAuto, this.mideMex, cdChamadoAA);
                } catch (Exception e) {
                    e.printStackTrace();

                }

                return;
            case 14:
                Log.e("MideMex", "Rejeita Chamado");

                try {
                    int defaultMode = MideMex.defaultMode;
                    // Only the tablet layout reacts, by setting dialogShowingFlag and posting
                    // clickListener3. On other layouts this broadcast changes nothing.
                    if (this.mideMex.isTabletLayout()) {
                        this.mideMex.dialogShowingFlag = true;
                        this.mideMex.mainHandler.post(this.mideMex.clickListener3);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            case 15: {
                Log.e("MideMex", "CANCELA CHAMADO");
                // Kept outside the try so that the failure toast can name the call being removed.
                String cdChamadoErro = "";
                try {
                    Element elementEXW = XmlUtils.parseXml(paramIntent.getStringExtra("xml"));
                    String cdChamado = XmlTagUtils.getElementText(elementEXW, "c", 0, "");
                    cdChamadoErro = cdChamado;
                    String mensagem = XmlTagUtils.getElementText(elementEXW, "c", 1, "");
                    String blabla1 = XmlTagUtils.getElementText(elementEXW, "cf", 0, "");
                    String dtCancelamento = XmlTagUtils.getElementText(elementEXW, "dt", 0, "");

                    // Bla is read from c[2] and stays 0 when that text is not a number. Above
                    // zero, it selects the timed message at the end of this case.
                    int Bla = 0;
                    try {
                        Bla = Integer.parseInt(XmlTagUtils.getElementText(elementEXW, "c", 2, "0"));
                    } catch (Exception e) {
                        Log.e("MideMex", "Timeout inválido", e);
                    }

                    // For the current filial, prefCdChamadoAtual and the scheduled codes are
                    // cleared only when the stored call is the cancelled one.
                    if (blabla1.equals(this.mideMex.cdFilialAtual)) {
                        String strVmv = this.mideMex.filialPreferences.getPreference(this.mideMex.cdFilialAtual, "prefCdChamadoAtual", "");
                        if (strVmv.equals(cdChamado)) {
                            this.mideMex.filialPreferences.setPreference(this.mideMex.cdFilialAtual, "prefCdChamadoAtual", "int", "");
                            this.mideMex.filialPreferences.setPreference(this.mideMex.cdFilialAtual, "prefCdsChamadosProgramados", "string", "");
                            this.mideMex.refreshChamadoAtual();
                        }

                        // A pending new call that matches is cleared, and ChamadoCanceladoRunnable
                        // with 0 runs on the UI thread.
                        strVmv = this.mideMex.filialPreferences.getPreference(this.mideMex.cdFilialAtual, "prefCdNovoChamado", "");
                        if ((strVmv != null) && (!strVmv.isEmpty()) && (strVmv.equals(cdChamado))) {
                            this.mideMex.filialPreferences.setPreference(this.mideMex.cdFilialAtual, "prefCdNovoChamado", "int", "");
                            this.mideMex.refreshChamadoAtual();

                            this.mideMex.runOnUiThread(new ChamadoCanceladoRunnable(this, 0));
                        }

                    } else {

                        // For another filial, the current and scheduled codes are cleared without
                        // comparing the stored call. Only the pending new call is matched, and it
                        // uses ChamadoCanceladoRunnable with 1.
                        this.mideMex.filialPreferences.setPreference(blabla1, "prefCdChamadoAtual", "int", "");
                        this.mideMex.filialPreferences.setPreference(blabla1, "prefCdsChamadosProgramados", "string", "");

                        String strVmv = this.mideMex.filialPreferences.getPreference(blabla1, "prefCdNovoChamado", "");
                        if ((strVmv != null) && (!strVmv.isEmpty()) && (strVmv.equals(cdChamado))) {
                            this.mideMex.filialPreferences.setPreference(blabla1, "prefCdNovoChamado", "int", "");
                            this.mideMex.refreshChamadoAtual();

                            this.mideMex.runOnUiThread(new ChamadoCanceladoRunnable(this, 1));
                        }

                    }

                    // Reads the cancelled call's shared call codes for the same filial. The
                    // try-with-resources closes the cursor.
                    try (Cursor localCursor2 = this.mideMex.database.query("TbChamado", new String[]{"cdsChamadoCompartilhado"}, "cdChamado = ? AND cdFilial = ?", new String[]{cdChamado, blabla1}, null, null, null)) {
                        if (localCursor2.getCount() > 0) {
                            localCursor2.moveToFirst();
                            String cdsChamadoCompartilhados = localCursor2.getString(0);

                            if (!cdsChamadoCompartilhados.isEmpty()) {
                                // Drops the cancelled code from the list: "101,102,103" with 102
                                // cancelled gives "101,103".
                                String[] cdsCompartilhados = cdsChamadoCompartilhados.split("\\,");
                                StringBuilder stringBuilder19 = new StringBuilder();
                                for (String cdCompartilhado : cdsCompartilhados) {
                                    if (!cdCompartilhado.equals(cdChamado)) {
                                        if (stringBuilder19.length() > 0) {
                                            stringBuilder19.append(",");
                                        }
                                        stringBuilder19.append(cdCompartilhado);
                                    }
                                }

                                if (stringBuilder19.length() > 0) {
                                    String[] cdsCompartilhadosNaoCancelados = stringBuilder19.toString().split("\\,");

                                    // The shortened list is written to each remaining call that
                                    // still has a row in this filial; codes without a row are
                                    // skipped.
                                    for (String cdCompartilhado : cdsCompartilhadosNaoCancelados) {
                                        String[] whereArgs = new String[]{cdCompartilhado, blabla1};
                                        try (Cursor localCursor3 = this.mideMex.database.query("TbChamado", new String[]{"cdsChamadoCompartilhado"}, "cdChamado = ? AND cdFilial = ?", whereArgs, null, null, null)) {
                                            if (localCursor3.getCount() > 0) {
                                                ContentValues chamadoNaoCanc = new ContentValues();
                                                chamadoNaoCanc.put("cdsChamadoCompartilhado", stringBuilder19.toString());

                                                this.mideMex.database.update("TbChamado", chamadoNaoCanc, "cdChamado=? AND cdFilial=?", new String[]{cdCompartilhado, blabla1});
                                                chamadoNaoCanc.clear();
                                            }
                                        }
                                    }
                                }
                                localCursor2.close();
                            }
                        }

                        // These deletes run even when no TbChamado row was found. Only TbChamado
                        // is filtered by filial; the other four tables are cleared by call code
                        // alone.
                        this.mideMex.database.delete("TbChamadoAutorizacao", "cdChamado = ?", new String[]{cdChamado});
                        this.mideMex.database.delete("TbChamadoDespesa", "cdChamado = ?", new String[]{cdChamado});
                        this.mideMex.database.delete("TbChamado", "cdChamado = ? AND cdFilial = ?", new String[]{cdChamado, blabla1});
                        this.mideMex.database.delete("TbChamadoEnderecoDestino", "cdChamado = ?", new String[]{cdChamado});
                        this.mideMex.database.delete("TbHoraParada", "cdChamado = ?", new String[]{cdChamado});

                        // The call lists are reloaded from the database before MideMexTask 3 runs
                        // on the UI thread, so that task sees the rows already deleted.
                        this.mideMex.reloadChamados();

                        this.mideMex.runOnUiThread(new MideMexTask(this.mideMex, 3));
                        // the ride detail that shows the cancelled call closes, as the fleet's list above
                        if (this.mideMex.detalheCorridaDialog != null && this.mideMex.detalheCorridaDialog.corridaIds.contains(cdChamado)) {
                            this.mideMex.runOnUiThread(new MideMexTask(this.mideMex, 0));
                        }
                        // A passenger chat is closed when it is tied to no call or to the
                        // cancelled one.
                        if ((this.mideMex.tipoChatAtual == TipoChat.PASSAGEIRO)
                                && ((TextUtils.isEmpty(this.mideMex.cdChatChamado)) || (cdChamado.equals(this.mideMex.cdChatChamado)))) {

                            this.mideMex.closeChatDialog();

                        }
                    }

                    // With no text in c[1], the case ends after the cleanup and shows nothing.
                    if (mensagem.isEmpty()) {
                        return;
                    }

                    // Bla above 0 shows the text as a timed message. Otherwise it is shown as a
                    // normal chat message, with message code 0 in both cases.
                    if (Bla > 0) {
                        this.mideMex.showTimedChatMessage(false, mensagem, 0, dtCancelamento, blabla1);
                        return;
                    } else {
                        this.mideMex.showChatMessage(mensagem, dtCancelamento, 0, Boolean.FALSE, blabla1);
                        return;
                    }

                } catch (Exception e) {
                    // cdChamadoErro is still "" if parsing failed before c[0] was read, so the
                    // toast then names no call.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Toast.makeText(this.mideMex, "Não foi possível remover o chamado " + cdChamadoErro + " do seu PDA", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                return;
            }
            case 16:
                try {
                    // Hands the whole intent to handleIntent; exceptions are only printed.
                    this.mideMex.handleIntent(paramIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 17:
                try {
                    // The waiting and processing flags are reset and novoChamadoRunnable is posted
                    // before the intent is checked. These steps therefore happen even for a null
                    // intent or an empty xml.
                    this.mideMex.novoChamadoAguardando = false;
                    this.mideMex.chamadoEmProcessamento.set(false);
                    this.mideMex.mainHandler.post(this.mideMex.novoChamadoRunnable);

                    if (paramIntent == null) {
                        FirebaseCrashlytics.getInstance().log("NOVO_CHAMADO: intent nulo");
                        return;
                    }

                    String xmlNovoChamado = paramIntent.getStringExtra("xml");
                    if ((xmlNovoChamado != null) && (!xmlNovoChamado.trim().isEmpty())) {

                        // A null parse result is reported to Crashlytics with the raw xml as a
                        // key, and ErrorToastRunnable 0 runs on the UI thread.
                        Element elementEXW = XmlUtils.parseXml(xmlNovoChamado);
                        if (elementEXW == null) {
                            FirebaseCrashlytics.getInstance().setCustomKey("xml_corrompido", xmlNovoChamado);
                            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("XML de novo chamado corrompido"));

                            this.mideMex.runOnUiThread(new ErrorToastRunnable(this, 0));
                            return;
                        }

                        int statusChamado = XmlTagUtils.getElementInt(elementEXW, "st", 0, -1);

                        String dtChamado = XmlTagUtils.getElementText(elementEXW, "dt", 0, "");
                        // The stored prefCdFilialAtual, or "0", is passed as the fallback for cf.
                        // A different filial is switched to before anything is stored for the
                        // call.
                        String cdFilial = XmlTagUtils.getElementText(elementEXW, "cf", 0, this.mideMex.sharedPreferences.getString("prefCdFilialAtual", "0"));

                        if (!cdFilial.equals(this.mideMex.cdFilialAtual)) {
                            this.mideMex.trocaFilial(cdFilial);
                        }

                        String dataAceite = "";
                        // The server date is reformatted for display. latencia is its age in whole
                        // seconds, so a dt 35 seconds old gives 35, which is above 20 and gets
                        // recorded. A missing or malformed dt falls back to the current time.
                        try {
                            DateFormat formatoServidor = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            DateFormat formatoExibicao = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            Date localDate = formatoServidor.parse(dtChamado);
                            if (localDate != null) {
                                dataAceite = formatoExibicao.format(localDate);
                                long latencia = (System.currentTimeMillis() - localDate.getTime()) / 1000;
                                if (latencia > 20) {
                                    FirebaseCrashlytics.getInstance().setCustomKey("latencia_entrega_3g", Long.toString(latencia));
                                }
                            }
                        } catch (Exception localException2) {
                            FirebaseCrashlytics.getInstance().log("Formato de data inválido ou ausente: " + dtChamado);
                            dataAceite = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
                        }

                        this.mideMex.clientPhone = dataAceite;
                        // The call fields are positional: c[0], c[1], c[14], c[17], c[18], c[33],
                        // c[51], c[56], c[60], c[61] and c[62] are read, each with the fallback
                        // shown.
                        String clientCode = XmlTagUtils.getElementText(elementEXW, "c", 0, "-");
                        String currentJob = XmlTagUtils.getElementText(elementEXW, "c", 1, "-").trim();
                        this.mideMex.curentTitle = XmlTagUtils.getElementText(elementEXW, "c", 14, "-");
                        String clientName = XmlTagUtils.getElementText(elementEXW, "c", 17, "-");
                        int brauma = XmlTagUtils.getElementInt(elementEXW, "c", 18, 0);
                        String starurl = XmlTagUtils.getElementText(elementEXW, "c", 33, "");
                        this.mideMex.res = XmlTagUtils.getElementText(elementEXW, "c", 51, "");
                        this.mideMex.ringName = XmlTagUtils.getElementText(elementEXW, "c", 56, "");
                        String tipoMsg = XmlTagUtils.getElementText(elementEXW, "c", 60, "0");
                        String origem = XmlTagUtils.getElementText(elementEXW, "c", 61, "0");
                        String LatLon = XmlTagUtils.getElementText(elementEXW, "c", 62, "0");

                        FirebaseCrashlytics.getInstance().setCustomKey("ultimo_cdChamado_recebido", currentJob);
                        FirebaseCrashlytics.getInstance().setCustomKey("ultimo_cdFilial_recebido", clientCode);

                        // The pending call code is stored under cdFilial. This is the value that
                        // case 15 compares when the call is cancelled.
                        this.mideMex.filialPreferences.setPreference(cdFilial, "prefCdNovoChamado", "int", currentJob);

                        // Type "2" also sends a confirmation through NetworkTask. curentTitle
                        // "1.5,2.5" splits into "1.5" and "2.5". Any position with fewer than two
                        // parts, or a missing service, leaves its strings "".
                        if (tipoMsg.equals("2")) {
                            String cdPessoaCorSB = this.mideMex.filialPreferences.getPreference(clientCode, "prefCdPessoa", "");

                            String latCorSB = "";
                            String lngCorSB = "";
                            String[] latlonCorSB = this.mideMex.curentTitle.split("\\,");
                            if (latlonCorSB.length > 1) {
                                latCorSB = latlonCorSB[0];
                                lngCorSB = latlonCorSB[1];
                            }
                            String strPosicaoId = "";
                            try {
                                if (this.mideMex.connectionService != null) {
                                    strPosicaoId = this.mideMex.connectionService.GetLatLngAtual();
                                }
                            } catch (RemoteException localRemoteException) {
                                strPosicaoId = "";
                            }

                            String latMotorista = "";
                            String lngMotorista = "";
                            try {
                                String strLatLonAtual = strPosicaoId;
                                if ((strLatLonAtual != null) && (!strLatLonAtual.isEmpty())) {
                                    String[] latlonArr = strLatLonAtual.split("\\,");
                                    if (latlonArr.length > 1) {
                                        latMotorista = latlonArr[0];
                                        lngMotorista = latlonArr[1];
                                    }
                                }
                            } catch (Exception localException3) {
                                FirebaseCrashlytics.getInstance().log("Erro ao extrair lat/lng do motorista");
                            }

                            // NetworkTask mode 1 gets, in this order: "", clientCode, currentJob,
                            // cdPessoa, driver lat and lng, the c[14] lat and lng, and c[62].
                            NetworkTask ntConfCorSB = new NetworkTask(this.mideMex, 1);
                            ntConfCorSB.execute(new String[]{"", clientCode, currentJob, cdPessoaCorSB, latMotorista, lngMotorista, latCorSB, lngCorSB, LatLon});
                        }

                        // Phone layouts show the new-call dialog here. The tablet layout only acts
                        // on statuses 158 and 56.
                        boolean bsNovaCorrida = true;
                        try {
                            try {
                                bsNovaCorrida = !this.mideMex.isTabletLayout();
                            } catch (Exception localException4) {
                                FirebaseCrashlytics.getInstance().log("Erro ao verificar GetSTMsgNovaCorrida");
                                bsNovaCorrida = true;
                            }

                            // Status 158 opens automatically as 158 and status 56 as 35. Both take
                            // priority over the new-call dialog.
                            if (statusChamado == 158) {
                                MideMex.abreChamadoAutomatico(158, this.mideMex, currentJob);
                            } else if (statusChamado == 56) {
                                MideMex.abreChamadoAutomatico(35, this.mideMex, currentJob);
                            } else if (bsNovaCorrida) {
                                this.mideMex.filialPreferences.setPreference(cdFilial, "prefNrTempoNotificaCorrida", "int", Integer.toString(brauma));
                                this.mideMex.reloadChamados();
                                this.mideMex.runOnUiThread(new MideMexTask(this.mideMex, 3));
                                this.mideMex.onNovoChamado();
                                this.mideMex.clientName = clientName;

                                // Origin "1" uses the client variant, storing c[33] as
                                // origemIdCliente. Any other origin may first send the client
                                // position.
                                if (origem.equals("1")) {
                                    this.mideMex.origemIdCliente = starurl;
                                    this.mideMex.showNovoChamadoCliente(cdFilial);
                                } else {
                                    try {
                                        // The position is sent only when ringName is longer than
                                        // five characters and the service is bound. A failure is
                                        // logged, and the dialog is still shown.
                                        if ((this.mideMex.ringName.length() > 5) && (this.mideMex.connectionService != null)) {
                                            this.mideMex.connectionService.enviaPosicaoClienteTD(clientCode, this.mideMex.ringName, "279");
                                        }
                                    } catch (Exception localException6) {
                                        FirebaseCrashlytics.getInstance().log("Erro ao enviar posicao cliente TD");
                                    }

                                    this.mideMex.showNovoChamado(dataAceite, this.mideMex.clientName, cdFilial);
                                }
                            }
                        } catch (Exception localException5) {
                            FirebaseCrashlytics.getInstance().recordException(localException5);
                        } finally {
                            // The previous dialog is closed once the new call has been handled
                            if (bsNovaCorrida) {
                                try {
                                    if ((this.mideMex.currentDialog != null) && (this.mideMex.currentDialog.isShowing())) {
                                        this.mideMex.currentDialog.dismiss();
                                    }
                                } catch (Exception localException8) {}
                            }
                        }

                    } else {
                        FirebaseCrashlytics.getInstance().log("NOVO_CHAMADO: xml vazio");
                    }
                } catch (Exception localException7) {
                    FirebaseCrashlytics.getInstance().recordException(localException7);
                    this.mideMex.runOnUiThread(new ErrorToastRunnable(this, 1));
                }

                return;
            case 18: {
                // Stores camera state on the screen. The URI and voucher are each set in their own
                // try, so a failure in one does not skip the other.
                String cppPath = paramIntent.getStringExtra("mCurrentPhotoPath");
                this.mideMex.currentPhotoPath = cppPath;
                try {
                    this.mideMex.photoUri = Uri.parse(paramIntent.getStringExtra("imageUri"));
                } catch (Exception localException9) {}

                try {
                    this.mideMex.voucherId = paramIntent.getStringExtra("dsFotoRD");
                } catch (Exception localException10) {}

                return;
            }
            case 19: {
                // Angle brackets in the payload become {{ and }}, so the CDATA section never
                // contains a tag or "]]>" that would end it early. The @ref@, @cp@ and @dt@
                // markers are sent as written here.
                String msgNpet = "<msg><ref>@ref@</ref><st>124</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>NPET</c><c><![CDATA[" + paramIntent.getStringExtra("xml").replace("<", "{{").replace(">", "}}") + "]]></c></msg>";
                try {
                    // A RemoteException shows the failure toast and returns. Any other throwable
                    // shows the same toast and is rethrown. The success toast appears only after
                    // sendMessageServer returns.
                    this.mideMex.connectionService.sendMessageServer(msgNpet);
                } catch (RemoteException localRemoteException2) {
                    AppHelpers.showMideMexToast(this.mideMex, R.string.mensagem_falha_envia_msg, this.mideMex.activityRef, 0);
                    return;
                } catch (Throwable localThrowable) {
                    AppHelpers.showMideMexToast(this.mideMex, R.string.mensagem_falha_envia_msg, this.mideMex.activityRef, 0);
                    throw localThrowable;
                }
                String mensagemToast = this.mideMex.getResources().getString(R.string.textMensagemEnviada);
                Toast.makeText(this.mideMex.activityRef, mensagemToast, Toast.LENGTH_SHORT).show();

                return;
            }
            case 20: {
                // A missing or empty idMensagem counts as id 0.
                String idMensagemStr = paramIntent.getStringExtra("idMensagem");
                int i;
                if ((idMensagemStr != null) && (!idMensagemStr.isEmpty())) {
                    i = Integer.parseInt(idMensagemStr);
                } else {
                    i = 0;
                }
                // Each id is counted once: an id already in either set is ignored, so a repeated
                // broadcast does not raise the badge twice.
                if ((!this.mideMex.mensagensLidas.contains(i)) && (!this.mideMex.mensagensNaoLidas.contains(i))) {
                    this.mideMex.mensagensNaoLidas.add(Integer.valueOf(i));
                    this.mideMex.setQtdMensagensNaoLidas(this.mideMex.getQtdMensagensNaoLidas() + 1);
                    this.mideMex.atualizaBadgeMensagens();
                }
                return;
            }
        }
    }
}
