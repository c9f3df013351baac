/*
 * Drives a screen, shown as a full-screen dialog, where the user issues an invoice: they pick a
 * document type, optionally a taxpayer number, and a list of products, confirm the totals, and can
 * then print the result. Each receiver runnable parses an XML reply held in one of the aux fields,
 * and several of them chain into the next loader. Start-up therefore runs initial values, then
 * products, document types, countries and, when cdChamado is non-empty, the prefill of an existing
 * invoice. Lists and preselection indexes built by earlier receivers are kept in fields, where
 * later receivers and the sub-dialogs read them. Printing goes either to an external app through
 * an explicit intent or to a bonded Bluetooth printer, chosen by a stored device type.
 */
package br.com.midemex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import br.com.midemex.R;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.BluetoothPrinter;
import br.com.midemex.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Element;

/**
 * Holds one invoice draft in mylist. Sub-dialogs for adding products and for taxpayer lookup and
 * registration are created on demand and kept in public fields, so receivers can dismiss them
 * later.
 */
public class EmitirFatura extends Dialog implements View.OnClickListener {

    public static final String PRINT_BROADCAST = "com.mypos.action.PRINT";

    /**
     * Each row is a map with the keys cdProduto, dsProduto, nrQtde, vlProduto and dsExtra1 to
     * dsExtra4. The list adapter shows the first four, and AbreConfirmaFactura serialises all
     * eight.
     */
    ArrayList<HashMap<String, String>> mylist;
    ListView list;
    SimpleAdapter mSchedule;

    /**
     * Spinner labels in "code - description" form. Index 0 holds the placeholder in every rebuild,
     * so the label at position p matches arrProdutoCompleto[p - 1].
     */
    String[] arrProduto = {"Selecione o Produto"};
    /**
     * One entry per product, "code;description;stValorFixo;vlProduto", with no placeholder, which
     * is why every lookup subtracts one from the spinner position.
     */
    String[] arrProdutoCompleto;
    /**
     * Document-type spinner labels: the placeholder "Selecione o Tipo" at index 0, followed by
     * "code - description" entries.
     */
    String[] arrTipoDocumentoFactura;
    /**
     * Country labels "code - description" with no placeholder, filled either from the cached
     * "arrPaisesEF" preference or from the country reply.
     */
    String[] arrListaPais;
    /**
     * Spinner position of the initial product, already offset by the placeholder; -1 leaves the
     * product spinner on its default.
     */
    int nrIndiceProduto = -1;
    /**
     * Position of the initial country inside arrListaPais, used to preselect the country spinner
     * of the taxpayer form; -1 means nothing matched.
     */
    int nrIndicePais = -1;
    /**
     * Written by the country spinner listener in the taxpayer form: the text before the first "-"
     * of the selected label, or "0" when the label has no dash.
     */
    String cdPais = "";
    /**
     * Last quantity label picked in the product dialog; AddProduto reads the spinner itself rather
     * than this field.
     */
    String nrQtde = "";
    /**
     * Updated by the document-type spinner listener; it holds "0" while the placeholder is
     * selected.
     */
    String cdTipoDocumentoFatura = "";
    /**
     * Taken from the intent. When non-empty, the country step ends by requesting that invoice's
     * data through GetFacturaDado.
     */
    String cdChamado = "";
    /**
     * Initial country, product and document-type codes set by doReceiverIniFactura. They are
     * matched against each list as it arrives, to compute the preselection indexes.
     */
    String cdPaisI = "";
    String cdProdutoI = "";
    /**
     * Description of the initial product, captured while products load, so a prefilled item that
     * arrives without a description can reuse it.
     */
    String dsProdutoI = "";
    String cdTipoDocumentoFaturaI = "";
    /**
     * Read from "prefCdFilialAtual" in the constructor; every prefsHelperDB lookup is scoped by
     * this value.
     */
    String cdFilial = "";

    // Respostas do serviço lidas pelos receivers
    String aux0 = "";
    /**
     * aux0 carries the existing-invoice reply; aux1 the last-invoice, print-data, taxpayer-lookup,
     * issue and document-type replies; aux2 products; aux3 countries; aux4 the taxpayer-save and
     * initial-value replies. Receivers that share a field read whatever it holds when they run.
     */
    String aux1 = "";
    String aux2 = "";
    String aux3 = "";
    String aux4 = "";

    /**
     * Main-screen views. etNrContribuinte, btnContribuinteDados and tvSemContribuinte swap
     * visibility when tgContribuinte changes.
     */
    Spinner spCdTipoDocumentoFatura;
    EditText etNrContribuinte;
    ImageButton btnContribuinteDados;
    TextView tvSemContribuinte;
    ToggleButton tgContribuinte;
    Button btnProdutoAdd, btnEmitir;

    /**
     * Reassigned to the views of the newest product dialog on each AbreAddProduto call, so
     * AddProduto and the value formatter act on the dialog currently open.
     */
    TextView tvMaisInfo;
    LinearLayout llMaisInfo;

    /**
     * Like the views above, these point into the latest product dialog; AddProduto reads them, so
     * it needs AbreAddProduto to have run first.
     */
    EditText etVlProduto, etExtra1, etExtra2, etExtra3, etExtra4;

    /**
     * dialogContribNo is the number prompt, dialogContribDado the data form and dialogProdAdd the
     * product form. Receivers and button handlers dismiss them through these fields, so each must
     * be assigned before the code path that uses it runs.
     */
    public Dialog dialogProdAdd;
    public Dialog dialogContribNo;
    public Dialog dialogContribDado;

    /**
     * Default app preferences, used for the current cdFilial and for the country cache.
     */
    private SharedPreferences prefs;
    /**
     * Database-backed preferences read by cdFilial and a key, with a default given for absent
     * values.
     */
    private SharedPreferencesHelper prefsHelperDB;

    private Activity context;

    public void onBorEvent(int type, String params) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Opens a small prompt prefilled with the current taxpayer number. Its Concluir button sends
     * the typed number through GetContribuinteDados with action "consultaContribDado", and
     * doReceiverContribuinteDado handles the outcome.
     */
    public void AbrePreencheContribuinte() {

        dialogContribNo = new Dialog(context);
        dialogContribNo.setContentView(R.layout.taxi_emitir_factura_contrib_no);
        dialogContribNo.setTitle("Dados do Cliente");
        dialogContribNo.show();
        // Copies the shown window's attributes and widens them to the full width; the copy takes
        // effect only when set back on the window below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogContribNo.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        // The prompt's field has the same id as the main screen's field, so it must be looked up
        // on dialogContribNo and not on the outer dialog.
        final EditText etNrContribuint = (EditText) dialogContribNo.findViewById(R.id.etNrContribuinte);
        etNrContribuint.setText(etNrContribuinte.getText().toString());

        dialogContribNo.getWindow().setAttributes(lp);

        Button btnConcluir = (Button) dialogContribNo.findViewById(R.id.btnConcluir);
        btnConcluir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String nrContribuintE = etNrContribuint.getText().toString();
                GetContribuinteDados(nrContribuintE, "consultaContribDado");
            }
        });

        Button btnFechar = (Button) dialogContribNo.findViewById(R.id.btnFechar);
        btnFechar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogContribNo.dismiss();
            }
        });

    }

    public void ResgataProduto() {
    }

    public void GetUltimaFactura() {
        String cdPessoa = prefsHelperDB.getPreference(cdFilial, "prefCdPessoa", "");
        String dsSiglaUsuario = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaUsuario", "");
        String dsSiglaFilial = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaFilial", "");
    }

    public void ResgataTipoDocumentoFatura() {
        String cdPessoa = prefsHelperDB.getPreference(cdFilial, "prefCdPessoa", "");
        String dsSiglaUsuario = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaUsuario", "");
        String dsSiglaFilial = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaFilial", "");
    }

    public void GetFacturaDado(String cdDocumento) {
        String cdPessoa = prefsHelperDB.getPreference(cdFilial, "prefCdPessoa", "");
        String dsSiglaUsuario = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaUsuario", "");
        String dsSiglaFilial = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaFilial", "");
    }

    public void ResgataIniFactura() {
        String cdPessoa = prefsHelperDB.getPreference(cdFilial, "prefCdPessoa", "");
        String dsSiglaUsuario = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaUsuario", "");
        String dsSiglaFilial = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaFilial", "");
    }

    /**
     * Uses the comma-joined country cache when it is present. For example, the cache "1 - A,2 - B"
     * with cdPaisI "2" gives two labels and nrIndicePais 1. A cache hit then moves on to
     * GetFacturaDado when cdChamado is set and returns early, which is the same next step
     * doReceiverListaPais takes after a fresh load.
     */
    public void ResgataListaPais() {
        String arrPaises = prefs.getString("arrPaisesEF", "");
        if (!arrPaises.equals("")) {
            int i;
            arrListaPais = arrPaises.split("\\,");
            for (i = 0; i < arrListaPais.length; i++) {
                // Labels without a dash are skipped, so only "code - description" entries can
                // match cdPaisI.
                if (arrListaPais[i].indexOf("-") > -1) {
                    String cdPais = arrListaPais[i].split("\\-")[0].trim();
                    if (cdPais.equals(cdPaisI)) {
                        nrIndicePais = i;
                    }
                }
            }
            if (!cdChamado.equals("")) {
                GetFacturaDado(cdChamado);
            }
            return;
        }
        String cdPessoa = prefsHelperDB.getPreference(cdFilial, "prefCdPessoa", "");
        String dsSiglaUsuario = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaUsuario", "");
        String dsSiglaFilial = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaFilial", "");
    }

    /**
     * Decodes standard Base64 text into a UTF-8 string. Malformed input makes Base64.decode throw
     * IllegalArgumentException, which this method does not catch, so it reaches the caller's catch
     * block.
     */
    private String decodeBase64(String coded) throws UnsupportedEncodingException {
        byte[] valueDecoded = new byte[0];
        try {
            valueDecoded = Base64.decode(coded.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
        }
        return new String(valueDecoded, "UTF-8");
    }

    /**
     * Shared progress indicator. GetContribuinteDados shows it, and the receivers cancel it
     * whenever it is still showing, whichever request it was opened for.
     */
    private ProgressDialog pd = null;

    /**
     * Handles the last-invoice reply in aux1. The reply counts only when a cdDocumento element is
     * present. Status "1" moves on to fetching that document's print data; otherwise the message,
     * or the default connection text, is shown, and OK closes the whole invoice screen.
     */
    private Runnable doReceiverUltimaFactura = new Runnable() {
        public void run() {

            if (pd != null) {
                if (pd.isShowing()) {
                    pd.cancel();
                }
            }

            String status = "0";

            String textToXml = "Não foi possível resgatar dados, cheque sua conexão e tente novamente!";

            if (!aux1.equals("")) {
                try {
                    Element xml = Utils.textToXML(aux1);
                    if ((xml != null) && (xml.getElementsByTagName("cdDocumento").getLength() > 0)) {
                        // The status and msg reads assume both elements hold text; any exception
                        // here appends its message to the text the alert shows.
                        status = xml.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                        textToXml = xml.getElementsByTagName("msg").item(0).getChildNodes().item(0).getNodeValue();

                        if (status.equals("1")) {
                            String cdDocumento = xml.getElementsByTagName("cdDocumento").item(0).getChildNodes().item(0).getNodeValue();
                            GetFacturaDadoImpressao(cdDocumento);
                        }
                    }
                } catch (Exception ex) {
                    textToXml += "\n" + ex.getMessage();
                }
            }

            // Only status "0" raises the alert; a status of "1" has already handed control to the
            // print-data request.
            if (status.equals("0")) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setMessage(textToXml);
                dlg.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                });
                dlg.setTitle("Informativo!");
                dlg.show();
            }


        }
    };

    /**
     * Handles the print-data reply in aux1. ValidarResultado trims dsConteudo to the text between
     * its first two '#' marks, and the stored cdTipoDispositivo (default "1") then picks the
     * route. "3" and "2" send the still-encoded text to the external app with action "printCombo"
     * or "print" and close the screen. Any other value decodes the text from Base64 and prints it
     * over Bluetooth.
     */
    private Runnable doReceiverFacturaDadoImpressao = new Runnable() {
        public void run() {

            String status = "0";

            String textToXml = "Não foi possível resgatar dados de impressão, cheque sua conexão e tente novamente!";

            // An empty aux1 keeps status "0", so the default connection message is shown.
            if (!aux1.equals("")) {
                try {
                    Element xml = Utils.textToXML(aux1);
                    if ((xml != null) && (xml.getElementsByTagName("dsConteudo").getLength() > 0)) {
                        status = xml.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                        String msg = xml.getElementsByTagName("msg").item(0).getChildNodes().item(0).getNodeValue();
                        textToXml = msg;
                        if (status.equals("1")) {
                            String dsConteudo = xml.getElementsByTagName("dsConteudo").item(0).getChildNodes().item(0).getNodeValue();
                            dsConteudo = ValidarResultado(dsConteudo);
                            final String dsConteudoFinal = decodeBase64(dsConteudo);
                            final String dsMsg = msg;
                            String cdTipoDispositivo = prefsHelperDB.getPreference(cdFilial, "cdTipoDispositivo", "1");
                            if (cdTipoDispositivo.equals("3")) {
                                ImprimirMyPos("printCombo", dsConteudo);
                                if (isShowing()) {
                                    dismiss();
                                }
                            } else if (cdTipoDispositivo.equals("2")) {
                                ImprimirMyPos("print", dsConteudo);
                                if (isShowing()) {
                                    dismiss();
                                }
                            } else {
                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                // it2 is consumed here to count and name the devices. it3 is kept
                                // for the chooser callback, which walks it again to reach the
                                // tapped device.
                                final Iterator<BluetoothDevice> it3 = mBluetoothAdapter.getBondedDevices().iterator();
                                Iterator<BluetoothDevice> it2 = mBluetoothAdapter.getBondedDevices().iterator();
                                int pairedDeviceNum = 0;
                                ArrayList<String> array_list2 = new ArrayList<String>();

                                while (it2.hasNext()) {
                                    BluetoothDevice device = it2.next();
                                    array_list2.add(device.getName());
                                    pairedDeviceNum++;
                                }
                                // One bonded device prints straight away, two or more open a
                                // chooser, and none becomes the error alert shown below.
                                if (pairedDeviceNum > 0) {
                                    if (pairedDeviceNum > 1) {
                                        final CharSequence[] devices = array_list2.toArray(new CharSequence[array_list2.size()]);
                                        AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
                                        alt_bld.setTitle("Selecione a Impressora BT");
                                        alt_bld.setItems(devices, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int item) {
                                                int pairedDeviceNum = 0;
                                                // For item 2 the walk passes devices 0 and 1 and
                                                // prints on the third. The tapped index matches the
                                                // name list only because both iterations see the
                                                // bonded set in the same order.
                                                while (it3.hasNext()) {
                                                    BluetoothDevice device = it3.next();
                                                    if (pairedDeviceNum == item)
                                                        ImprimeBT(device, dsConteudoFinal, dsMsg);
                                                    pairedDeviceNum++;
                                                }
                                            }
                                        });
                                        AlertDialog alert = alt_bld.create();
                                        alert.show();
                                    } else {
                                        // With exactly one device, the reply's message is the text
                                        // toasted after printing.
                                        BluetoothDevice device = mBluetoothAdapter.getBondedDevices().iterator().next();
                                        ImprimeBT(device, dsConteudoFinal, textToXml);
                                    }
                                } else {
                                    textToXml = "Não existem dispositivos Bluetooth ancorados!";
                                    status = "0";
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    textToXml += "\n" + ex.getMessage();
                }
            }

            // The progress dialog is cancelled only after printing starts. Status "0" at this
            // point covers both a failed reply and the case with no bonded device.
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.cancel();
                }
            }

            if (status.equals("0")) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setMessage(textToXml);
                dlg.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                });
                dlg.setTitle("Informativo!");
                dlg.show();
            }


        }
    };

    /**
     * Handles the taxpayer lookup reply. The status is read first, and the rest is parsed only
     * when a status element existed. dsAction picks the flow. "abreContribDado", from the data
     * button, opens the data form on success. "consultaContribDado", from the number prompt, opens
     * the form only when no idEntidade came back; otherwise it closes the prompt and copies the
     * number into the main field.
     */
    private Runnable doReceiverContribuinteDado = new Runnable() {
        public void run() {

            String status = "0";
            String textToXml = "Não foi possível resgatar dados do contribuinte, cheque sua conexão e tente novamente!";

            // Só segue para a leitura dos dados se o status foi lido
            Element xml = null;
            // xml stays null unless the reply parsed and held a status, which keeps the second
            // block from reading a broken reply.
            if (!aux1.equals("")) {
                try {
                    Element xmlLido = Utils.textToXML(aux1);
                    if ((xmlLido != null) && (xmlLido.getElementsByTagName("status").getLength() > 0)) {
                        status = xmlLido.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                        xml = xmlLido;
                    }
                } catch (Exception ex) {
                    status = "0";
                }
            }

            if (xml != null) {
                try {
                    textToXml = xml.getElementsByTagName("msg").item(0).getChildNodes().item(0).getNodeValue();
                    String dsAction = xml.getElementsByTagName("dsAction").item(0).getChildNodes().item(0).getNodeValue();
                    // nrContribuinte and idEntidade fall back to "" when the element is missing or
                    // empty; an empty idEntidade sends the consult flow to the registration form.
                    String nrContribuinte = xml.getElementsByTagName("nrContribuinte").getLength() > 0 && xml.getElementsByTagName("nrContribuinte").item(0).getChildNodes().getLength() > 0 ? xml.getElementsByTagName("nrContribuinte").item(0).getChildNodes().item(0).getNodeValue() : "";
                    String idEntidade = xml.getElementsByTagName("idEntidade").getLength() > 0 && xml.getElementsByTagName("idEntidade").item(0).getChildNodes().getLength() > 0 ? xml.getElementsByTagName("idEntidade").item(0).getChildNodes().item(0).getNodeValue() : "";
                    if (dsAction.equals("abreContribDado")) {
                        if (status.equals("1")) {
                            LoadContribDado(xml, nrContribuinte);
                        } else {
                            Toast toast = Toast.makeText(context, textToXml, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    } else if (dsAction.equals("consultaContribDado")) {
                        if (status.equals("1")) {
                            if (idEntidade.equals("")) {
                                LoadContribDado(xml, nrContribuinte);
                            } else {
                                dialogContribNo.dismiss();
                                etNrContribuinte.setText(nrContribuinte);
                            }
                        } else {
                            Toast toast = Toast.makeText(context, textToXml, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                } catch (Exception ex) {
                }
            }

            // A status of "0" always ends with a toast of the message or of the default connection
            // text.
            if (status.equals("0")) {
                Toast toast = Toast.makeText(context, textToXml, Toast.LENGTH_LONG);
                toast.show();
            }

            if (pd != null) {
                if (pd.isShowing()) {
                    pd.cancel();
                }
            }

        }
    };

    /**
     * Handles the issue reply. On status "1" it offers IMPRIMIR, which fetches the print data for
     * the returned cdDocumento, or FECHAR, which closes the screen. On "0" the OK button closes
     * only the alert, so the draft remains for another attempt.
     */
    private Runnable doReceiverEmiteFactura = new Runnable() {
        public void run() {

            String status = "0";

            String textToXml = "Não foi possível emitir a factura, cheque sua conexão e tente novamente!";

            // Só segue para a leitura dos dados se o status foi lido
            Element xml = null;
            // Same two-stage read as the taxpayer receiver: the remaining elements are used only
            // when a status element was found.
            if (!aux1.equals("")) {
                try {
                    Element xmlLido = Utils.textToXML(aux1);
                    if ((xmlLido != null) && (xmlLido.getElementsByTagName("status").getLength() > 0)) {
                        status = xmlLido.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                        xml = xmlLido;
                    }
                } catch (Exception ex) {
                    status = "0";
                }
            }

            if (xml != null) {
                try {
                    String msg = xml.getElementsByTagName("msg").item(0).getChildNodes().item(0).getNodeValue();
                    textToXml = msg;
                    final String cdDocumento = xml.getElementsByTagName("cdDocumento").item(0).getChildNodes().item(0).getNodeValue();
                    if (status.equals("1")) {
                        final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                        dlg.setMessage(msg);
                        dlg.setPositiveButton(Utils.fromHTML("<font color=blue><strong>IMPRIMIR</strong></font>"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                GetFacturaDadoImpressao(cdDocumento);
                            }
                        });
                        dlg.setNegativeButton("FECHAR", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        });
                        dlg.setTitle("Informativo!");
                        dlg.show();
                    }
                } catch (Exception ex) {
                }
            }

            // The error alert's OK dismisses just the alert, unlike the other receivers, which
            // close the whole screen.
            if (status.equals("0")) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setMessage(textToXml);
                dlg.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlg.setTitle("Informativo!");
                dlg.show();
            }

            if (pd != null) {
                if (pd.isShowing()) {
                    pd.cancel();
                }
            }

        }
    };

    /**
     * Rebuilds the product arrays from aux2, one entry per dsCodigo element, reading dsProduto,
     * stValorFixo and vlProduto at the same index. For example, two products give arrProduto a
     * length of 3 and arrProdutoCompleto a length of 2, and if the second product's code equals
     * cdProdutoI, nrIndiceProduto becomes 2. The chain moves on to ResgataTipoDocumentoFatura even
     * after an empty reply or a failure.
     */
    private Runnable doReceiverProdutoFatura = new Runnable() {
        public void run() {

            // An empty aux2 leaves the previous arrays in place, so the spinner keeps only the
            // placeholder if nothing loaded earlier.
            if (!aux2.equals("")) {
                try {
                    Element xml = Utils.textToXML(aux2);
                    int total = xml.getElementsByTagName("dsCodigo").getLength();
                    int i;
                    if (total > 0) {
                        arrProduto = new String[total + 1];
                        arrProdutoCompleto = new String[total];
                        String cdProduto = "";
                        String dsProduto = "";
                        String stValorFixo = "";
                        String vlProduto = "";
                        for (i = 0; i < xml.getElementsByTagName("dsCodigo").getLength(); i++) {
                            cdProduto = xml.getElementsByTagName("dsCodigo").item(i).getChildNodes().item(0).getNodeValue();
                            dsProduto = xml.getElementsByTagName("dsProduto").item(i).getChildNodes().item(0).getNodeValue();
                            stValorFixo = xml.getElementsByTagName("stValorFixo").item(i).getChildNodes().item(0).getNodeValue();
                            vlProduto = xml.getElementsByTagName("vlProduto").item(i).getChildNodes().item(0).getNodeValue();
                            arrProduto[i + 1] = cdProduto + " - " + dsProduto;
                            arrProdutoCompleto[i] = cdProduto + ";" + dsProduto + ";" + stValorFixo + ";" + vlProduto;
                            if (cdProduto.equals(cdProdutoI)) {
                                nrIndiceProduto = i + 1;
                                dsProdutoI = dsProduto;
                            }
                        }
                    } else {
                        arrProduto = new String[1];
                        arrProdutoCompleto = new String[0];
                    }
                    // The placeholder is written last because both branches allocate a fresh
                    // array.
                    arrProduto[0] = "Selecione o Produto";
                } catch (Exception ex) {
                    Toast toast = Toast.makeText(context, "Não foi possível resgatar valores de produto!", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            ResgataTipoDocumentoFatura();
        }
    };

    /**
     * Fills the document-type spinner from aux1 and preselects the entry whose code equals
     * cdTipoDocumentoFaturaI, at position i + 1 because of the placeholder. It continues to
     * ResgataListaPais even after a failure.
     */
    private Runnable doReceiverTipoDocumentoFatura = new Runnable() {
        public void run() {

            if (!aux1.equals("")) {
                try {
                    Element xml = Utils.textToXML(aux1);
                    int i, total, indice = -1;
                    total = xml.getElementsByTagName("dsCodigo").getLength();
                    if (total > 0) {
                        arrTipoDocumentoFactura = new String[total + 1];
                        String cdTipoDocumentoFatura = "";
                        String dsTipoDocumentoFatura = "";
                        for (i = 0; i < total; i++) {
                            cdTipoDocumentoFatura = xml.getElementsByTagName("dsCodigo").item(i).getChildNodes().item(0).getNodeValue();
                            dsTipoDocumentoFatura = xml.getElementsByTagName("dsTipoDocumentoFatura").item(i).getChildNodes().item(0).getNodeValue();
                            if (cdTipoDocumentoFatura.equals(cdTipoDocumentoFaturaI)) {
                                indice = i + 1;
                            }
                            arrTipoDocumentoFactura[i + 1] = cdTipoDocumentoFatura + " - " + dsTipoDocumentoFatura;
                        }
                    } else {
                        arrTipoDocumentoFactura = new String[1];
                    }
                    arrTipoDocumentoFactura[0] = "Selecione o Tipo";
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arrTipoDocumentoFactura);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spCdTipoDocumentoFatura.setAdapter(adapter);
                    spCdTipoDocumentoFatura.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                            String t = parent.getSelectedItem().toString();
                            String[] arrT = t.split("\\-");
                            // For example, "3 - Factura" gives "3", while the placeholder has no
                            // dash and gives "0".
                            cdTipoDocumentoFatura = arrT.length > 1 ? arrT[0].trim() : "0";
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // indice stays -1 when no code matched, and the spinner then stays on the
                    // placeholder.
                    if (indice > -1) {
                        spCdTipoDocumentoFatura.setSelection(indice, true);
                    }
                } catch (Exception ex) {
                    Toast toast = Toast.makeText(context, "Não foi possível resgatar valores de tipo documento de factura!", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            ResgataListaPais();
        }
    };

    /**
     * Builds arrListaPais from aux3 together with a comma-joined copy such as "1 - A,2 - B",
     * stored under "arrPaisesEF" so ResgataListaPais can skip the request next time.
     */
    private Runnable doReceiverListaPais = new Runnable() {
        public void run() {

            String arrPaises = "";
            if (!aux3.equals("")) {
                try {
                    Element xml = Utils.textToXML(aux3);
                    int i, total;
                    total = xml.getElementsByTagName("cdPais").getLength();
                    if (total > 0) {
                        arrListaPais = new String[total];
                        for (i = 0; i < total; i++) {
                            String cdPais = xml.getElementsByTagName("cdPais").item(i).getChildNodes().item(0).getNodeValue();
                            String dsPais = xml.getElementsByTagName("dsPais").item(i).getChildNodes().item(0).getNodeValue();
                            dsPais = cdPais + " - " + dsPais;
                            arrListaPais[i] = dsPais;
                            arrPaises += (arrPaises.equals("") ? "" : ",") + dsPais;
                            if (cdPais.equals(cdPaisI)) {
                                nrIndicePais = i;
                            }
                        }
                    } else {
                        arrListaPais = new String[0];
                    }
                } catch (Exception ex) {
                    Toast toast = Toast.makeText(context, "Não foi possível resgatar valores de lista de paises!", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            // The store also runs after an empty or failed reply. It then writes "", which
            // ResgataListaPais treats as no cache.
            setPreference("arrPaisesEF", arrPaises);
            if (!cdChamado.equals("")) {
                GetFacturaDado(cdChamado);
            }
        }
    };

    /**
     * Prefills the form from the existing-invoice reply in aux0. A reply without cdProduto
     * elements counts as a failure. With status "1" and an empty nrCodigoFactura, the document
     * type, the taxpayer and every item are loaded into the draft. A non-empty nrCodigoFactura
     * means the invoice was already generated, so the user can only print it or close.
     */
    private Runnable doReceiverFacturaDado = new Runnable() {
        public void run() {

            String status = "0";
            String msgErro = "Não foi possível resgatar dados pelo serviço!";

            if (!aux0.equals("")) {
                try {
                    Element xml2 = Utils.textToXML(aux0);
                    int total = xml2.getElementsByTagName("cdProduto").getLength();
                    if (total > 0) {
                        status = xml2.getElementsByTagName("status").item(0).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue() : "";
                        msgErro = xml2.getElementsByTagName("msg").item(0).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("msg").item(0).getChildNodes().item(0).getNodeValue() : "";
                        if (status.equals("1")) {
                            String nrCodigoFactura = xml2.getElementsByTagName("nrCodigoFactura").item(0).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("nrCodigoFactura").item(0).getChildNodes().item(0).getNodeValue() : "";
                            String cdTipoDocumentoFatura = xml2.getElementsByTagName("cdTipoDocumentoFatura").item(0).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("cdTipoDocumentoFatura").item(0).getChildNodes().item(0).getNodeValue() : "";
                            String nrContribuinte = xml2.getElementsByTagName("nrContribuinte").item(0).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("nrContribuinte").item(0).getChildNodes().item(0).getNodeValue() : "";
                            String cdProduto, dsProduto, nrQtde, vlProduto, dsExtra1, dsExtra2, dsExtra3, dsExtra4;
                            int i;
                            if (nrCodigoFactura.equals("")) {
                                // Positions the type spinner by comparing each label's code before
                                // the first dash with the reply's cdTipoDocumentoFatura.
                                for (i = 0; i < arrTipoDocumentoFactura.length; i++) {
                                    if (arrTipoDocumentoFactura[i].indexOf("-") > -1) {
                                        String cdTpDoc = arrTipoDocumentoFactura[i].split("\\-")[0].trim();
                                        if (cdTpDoc.equals(cdTipoDocumentoFatura)) {
                                            spCdTipoDocumentoFatura.setSelection(i, true);
                                        }
                                    }
                                }
                                // The number is set before the toggle is checked, so the toggle
                                // listener sees it is non-empty and does not open the number
                                // prompt. On the empty path, unchecking hides the taxpayer fields.
                                if (nrContribuinte.equals("")) {
                                    tgContribuinte.setChecked(false);
                                    etNrContribuinte.setText("");
                                } else {
                                    etNrContribuinte.setText(nrContribuinte);
                                    tgContribuinte.setChecked(true);
                                }
                                for (i = 0; i < total; i++) {
                                    cdProduto = xml2.getElementsByTagName("cdProduto").item(i).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("cdProduto").item(i).getChildNodes().item(0).getNodeValue() : "";
                                    dsProduto = xml2.getElementsByTagName("dsProduto").item(i).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("dsProduto").item(i).getChildNodes().item(0).getNodeValue() : "";
                                    nrQtde = xml2.getElementsByTagName("nrQtde").item(i).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("nrQtde").item(i).getChildNodes().item(0).getNodeValue() : "0";
                                    vlProduto = xml2.getElementsByTagName("vlProduto").item(i).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("vlProduto").item(i).getChildNodes().item(0).getNodeValue() : "0";
                                    dsExtra1 = xml2.getElementsByTagName("dsExtra1").item(i).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("dsExtra1").item(i).getChildNodes().item(0).getNodeValue() : "";
                                    dsExtra2 = xml2.getElementsByTagName("dsExtra2").item(i).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("dsExtra2").item(i).getChildNodes().item(0).getNodeValue() : "";
                                    dsExtra3 = xml2.getElementsByTagName("dsExtra3").item(i).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("dsExtra3").item(i).getChildNodes().item(0).getNodeValue() : "";
                                    dsExtra4 = xml2.getElementsByTagName("dsExtra4").item(i).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("dsExtra4").item(i).getChildNodes().item(0).getNodeValue() : "";
                                    // An item without a description takes dsProdutoI when it is
                                    // the initial product. Otherwise it takes the description
                                    // listed in arrProdutoCompleto for its code, and setting k to
                                    // the array length stops the search at the first match.
                                    if (dsProduto.equals("")) {
                                        if (cdProduto.equals(cdProdutoI)) {
                                            dsProduto = dsProdutoI;
                                        }
                                        if (dsProduto.equals("")) {
                                            String dsCodigo2 = "";
                                            for (int k = 0; k < arrProdutoCompleto.length; k++) {
                                                dsCodigo2 = arrProdutoCompleto[k];
                                                String[] arrProd = dsCodigo2.split("\\;");
                                                if (arrProd[0].trim().equals(cdProduto)) {
                                                    dsProduto = arrProd[1].trim();
                                                    k = arrProdutoCompleto.length;
                                                }
                                            }
                                        }
                                    }
                                    // An empty quantity defaults to "0". Non-numeric text throws
                                    // NumberFormatException and turns the whole prefill into the
                                    // error alert.
                                    InsereProduto(cdProduto, dsProduto, Integer.parseInt(nrQtde), vlProduto, dsExtra1, dsExtra2, dsExtra3, dsExtra4);
                                }
                            } else {
                                final String nrCodigoFactura2 = nrCodigoFactura;
                                final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                                dlg.setMessage(msgErro);
                                dlg.setPositiveButton(Utils.fromHTML("<font color=blue><strong>IMPRIMIR</strong></font>"), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Imprimir factura já pré-gerada e terminar a tarefa!
                                        GetFacturaDadoImpressao(nrCodigoFactura2);
                                    }
                                });
                                dlg.setNegativeButton("FECHAR", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Fechar e terminar a tarefa
                                        dismiss();
                                    }
                                });
                                dlg.setTitle("Informativo!");
                                dlg.show();
                            }
                        }
                    } else {
                        status = "0";
                    }
                } catch (Exception e) {
                    msgErro += "\n " + e.getMessage();
                    status = "0";
                }
            }

            // On failure, OK closes the entire screen, since the invoice could not be loaded.
            if (status.equals("0")) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setMessage(msgErro);
                dlg.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
                dlg.setTitle("Informativo!");
                dlg.show();

            }

        }
    };

    /**
     * Handles the taxpayer-save reply in aux4. On status "1" the saved number goes into the main
     * field, the message is toasted and the data form closes. Otherwise an alert appears and the
     * form stays open for correction.
     */
    private Runnable doReceiverContribuinte = new Runnable() {
        public void run() {

            String status = "0";
            String textToXml = "Não foi possível salvar o cadastro!";

            if (!aux4.equals("")) {
                try {
                    Element xml = Utils.textToXML(aux4);
                    if (xml.getElementsByTagName("status").getLength() > 0) {
                        status = xml.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                        String msg = xml.getElementsByTagName("msg").item(0).getChildNodes().item(0).getNodeValue();
                        textToXml = msg;
                        if (status.equals("1")) {
                            String nrContribuinte = xml.getElementsByTagName("nrContribuinte").item(0).getChildNodes().item(0).getNodeValue();
                            etNrContribuinte.setText(nrContribuinte);
                            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                            toast.show();
                            dialogContribDado.dismiss();
                        }
                    }
                } catch (Exception ex) {
                    textToXml += "\n" + ex.getMessage();
                }
            }

            if (status.equals("0")) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setMessage(textToXml);
                dlg.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlg.setTitle("Informativo!");
                dlg.show();
            }

            if (pd != null) {
                if (pd.isShowing()) {
                    pd.cancel();
                }
            }

        }
    };

    /**
     * Reads the initial country, product and document-type codes from aux4 when a
     * cdTipoDocumentoFatura element exists. It then starts the load chain with ResgataProduto,
     * whether or not parsing succeeded.
     */
    private Runnable doReceiverIniFactura = new Runnable() {
        public void run() {

            if (!aux4.equals("")) {
                try {
                    Element xml = Utils.textToXML(aux4);
                    if (xml.getElementsByTagName("cdTipoDocumentoFatura").getLength() > 0) {
                        cdPaisI = xml.getElementsByTagName("cdPais").item(0).getChildNodes().item(0).getNodeValue();
                        cdProdutoI = xml.getElementsByTagName("cdProduto").item(0).getChildNodes().item(0).getNodeValue();
                        cdTipoDocumentoFaturaI = xml.getElementsByTagName("cdTipoDocumentoFatura").item(0).getChildNodes().item(0).getNodeValue();
                    }
                } catch (Exception ex) {
                    Toast toast = Toast.makeText(context, "Não foi possível resgatar valores iniciais!", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            ResgataProduto();
        }
    };

    /**
     * Hands the document text to another app through an explicit component. The action ("print" or
     * "printCombo" from the print receiver) goes in the "Action" extra and the text in "coded".
     */
    public void ImprimirMyPos(String action, String dsDocumento) {
        try {
            Intent it = new Intent("net.midemex.myposbluetooth");
            // Targets the activity by explicit component. When that app is not installed, a
            // message is shown, nothing prints and the caller still closes the dialog.
            ComponentName cn = new ComponentName("net.midemex.myposbluetooth", "net.midemex.myposbluetooth.SupportActivity");
            it.setComponent(cn);
            it.putExtra("Action", action);
            it.putExtra("coded", dsDocumento);
            context.startActivity(it);
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.nao_encontramos_a_app_mypos), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Connects to the chosen printer through a listener. On connection it prints the decoded text,
     * toasts the message and closes the screen. On failure it shows an alert whose OK also closes
     * the screen.
     */
    public void ImprimeBT(BluetoothDevice device, String dsDocumento, String msg) {
        BluetoothPrinter mPrinter = new BluetoothPrinter(device);
        final BluetoothPrinter mPrinterFinal = mPrinter;
        final String dsDocumentoFinal = dsDocumento;
        final String msgFinal = msg;
        mPrinter.connectPrinter(new BluetoothPrinter.PrinterConnectListener() {
            @Override
            public void onConnected() {
                mPrinterFinal.setAlign(102);
                mPrinterFinal.printText(dsDocumentoFinal);
                mPrinterFinal.addNewLine();
                mPrinterFinal.finish();
                Toast toast = Toast.makeText(context, msgFinal, Toast.LENGTH_LONG);
                toast.show();
                if (isShowing()) {
                    dismiss();
                }
            }
            @Override
            public void onFailed() {
                final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
                dlg.setMessage("Conexão com a Impressora Bluetooth Falhou!");
                dlg.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (isShowing()) {
                            dismiss();
                        }
                    }
                });
                dlg.setTitle("Informativo!");
                dlg.show();
            }
        });
    }

    public void PrintNormal(String msg) throws IOException {
        try {
            BluetoothSocket mmSocket = null;
            mmSocket.getOutputStream();
        } catch (Exception e) {
        }
    }

    /**
     * Valida o resultado devolvido pelo Webservice
     *
     * @param result Resultado a validar
     * @return resultado obtido
     * @throws Exception Caso o resultado tenha problemas
     */
    public static String ValidarResultado(String result) throws Exception {
        // Returns the text between the first and second '#'. For example, "x#ABCD#y" gives "ABCD"
        // and "##" gives "". A reply with fewer than two '#' throws, with the full reply appended
        // to the message.
        if (result == null) {
            throw new Exception("O resultado retornado pelo servidor é nulo");
        }

        int resultStart = result.indexOf("#");
        //Se não encontrou o primeiro #, gera um exceção
        if (resultStart == -1) {
            throw new Exception("'#' inicial em falta\n" + result);
        }

        String resto = result.substring(resultStart + 1);
        int resultEnd = resto.indexOf("#");
        //Se não encontrou o segundo #, gera um exceção
        if (resultEnd == -1) {
            throw new Exception("'#' final em falta\n" + result);
        }

        return resto.substring(0, resultEnd);
    }

    /**
     * Stores a String or an Integer under key and commits synchronously. A value of any other type
     * writes nothing, though commit still runs.
     */
    public void setPreference(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof String) { // Método para strings
            editor.putString(key, String.valueOf(value));
        } else if (value instanceof Integer) { // Método para inteiros
            editor.putInt(key, Integer.parseInt(String.valueOf(value)));
        }
        editor.commit();
    }

    /**
     * true shows the collapsed label, green "+ Dados"; false shows the expanded label, red "-
     * Dados".
     */
    public void TextMaisDados(Boolean stMostrarDados) {
        int cor;
        String t;
        if (!stMostrarDados) {
            cor = Color.RED;
            t = "- Dados";
        } else {
            cor = Color.GREEN;
            t = "+ Dados";
        }
        tvMaisInfo.setTextColor(cor);
        tvMaisInfo.setText(t);
    }

    /**
     * Toggles the extra-fields panel according to whether it is currently shown. It animates with
     * the Utils slide helpers, then sets the final visibility and updates the label to match.
     */
    public void MaisInfo(View varView) {
        if (llMaisInfo.isShown()) {
            Utils.slide_up(getContext(), llMaisInfo);
            llMaisInfo.setVisibility(View.GONE);
            TextMaisDados(true);
        } else {
            Utils.slide_down(getContext(), llMaisInfo);
            llMaisInfo.setVisibility(View.VISIBLE);
            TextMaisDados(false);
        }
    }

    /**
     * The index is the ListView row, which equals the position in mylist because the adapter is
     * backed by that list.
     */
    public void DelProduto(int indice) {
        mylist.remove(indice);
        mSchedule.notifyDataSetChanged();
    }

    /**
     * Shows code, description, quantity and value and removes the row only on SIM. Indexes at or
     * past the end of mylist are ignored.
     */
    public void AbreDelProduto(final int indice) {
        if (mylist.size() > indice) {
            HashMap<String, String> detail = mylist.get(indice);
            String cdProduto = detail.get("cdProduto").toString();
            String dsProduto = detail.get("dsProduto").toString();
            String nrQtde = detail.get("nrQtde").toString();
            String vlProduto = detail.get("vlProduto").toString();
            String dsExtra1 = detail.get("dsExtra1").toString();
            String dsExtra2 = detail.get("dsExtra2").toString();
            String dsExtra3 = detail.get("dsExtra3").toString();
            String dsExtra4 = detail.get("dsExtra4").toString();
            final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            String msg = "<big>CONFIRMA A EXCLUSÃO DO PRODUTO DESCRITO ABAIXO?";
            msg += "<br><b>Cód.:</b> " + cdProduto;
            msg += "<br><b>Produto:</b> " + dsProduto;
            msg += "<br><b>Qtde:</b> " + nrQtde;
            msg += "<br><b>Valor:</b> " + vlProduto;
            dlg.setMessage(Utils.fromHTML(msg + "</big>"));
            dlg.setPositiveButton(Utils.fromHTML("<big><B>SIM</B></big>"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    DelProduto(indice);
                }
            });
            dlg.setNegativeButton(Utils.fromHTML("<big><B>NÃO</B></big>"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dlg.setTitle("Atenção!");
            dlg.create().show();
        }

    }

    /**
     * Receives the type code, the taxpayer flag (turned into "1" or "0"), the taxpayer number and
     * the "|"-joined items string built by AbreConfirmaFactura.
     */
    public void EmiteFactura(String cdTipoDocumentoFatura, Boolean stContribuinte, final String nrContribuinte, final String dsItens) {
        String cdPessoa = prefsHelperDB.getPreference(cdFilial, "prefCdPessoa", "");
        String dsSiglaUsuario = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaUsuario", "");
        String dsSiglaFilial = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaFilial", "");
        String stContrib = stContribuinte ? "1" : "0";
    }

    /**
     * Checks that the name has at least two characters and that the country spinner is not at
     * position 0. Only then does it ask to save the data under the given number; SIM calls
     * SalvarContribuinte.
     */
    public void AbreConfirmaSalvarContribDado(final String nrContribuinte) {
        Spinner sPais = (Spinner) dialogContribDado.findViewById(R.id.spCdPais);
        EditText etDsNome = (EditText) dialogContribDado.findViewById(R.id.etDsNome);
        String msgErr = "";
        if (etDsNome.getText().toString().length() < 2) {
            msgErr += "\n>> Informe o Nome do Contribuinte";
        }
        if (sPais.getSelectedItemPosition() == 0) {
            msgErr += "\n>> Selecione o Pais Corretamente";
        }
        if (!msgErr.equals("")) {
            Toast toast = Toast.makeText(context, "Atenção!\n" + msgErr, Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        String msg = "<big>CONFIRMA O REGISTRO DE DADOS P/ NIF Nº " + nrContribuinte;
        dlg.setMessage(Utils.fromHTML(msg + "</big>"));
        dlg.setPositiveButton(Utils.fromHTML("<big><B>SIM</B></big>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SalvarContribuinte(nrContribuinte);
            }
        });
        dlg.setNegativeButton(Utils.fromHTML("<big><B>NÃO</B></big>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.setTitle("Atenção!");
        dlg.create().show();
    }

    /**
     * Validates and summarises the draft before issuing. The type code is the text before the
     * first dash of the spinner label, and the placeholder yields "". A visible taxpayer field
     * means the taxpayer option is on, and the number then needs at least two characters. At least
     * one item is required.
     */
    public void AbreConfirmaFactura() {
        //Recolher dados
        String cdTipoDocumentoFatura = spCdTipoDocumentoFatura.getSelectedItem().toString();
        int posInicio = cdTipoDocumentoFatura.indexOf("-");
        if (posInicio > -1) {
            String[] arrT = cdTipoDocumentoFatura.split("\\-");
            cdTipoDocumentoFatura = arrT[0].trim();
        } else {
            cdTipoDocumentoFatura = "";
        }
        Boolean stContribuinte = false;
        EditText etNrContribuinte = (EditText) findViewById(R.id.etNrContribuinte);
        int nrVisibilidade = etNrContribuinte.getVisibility();
        String nrContribuinte = etNrContribuinte.getText().toString();
        String msgErr = "";
        // The toggle hides the field when switched off, so its visibility stands for the taxpayer
        // choice.
        if (nrVisibilidade == View.VISIBLE) {
            stContribuinte = true;
            if (nrContribuinte.length() < 2) {
                msgErr += "\n>> Informe o número do contribinte";
            }
        }
        if (cdTipoDocumentoFatura.length() == 0) {
            msgErr += "\n>> Selecione o Tipo de DocumentoUtils";
        }
        if (mylist.size() == 0) {
            msgErr += "\n>> Adicione pelo menos 1 produto";
        }
        if (!msgErr.equals("")) {
            Toast toast = Toast.makeText(context, "Atenção!\n" + msgErr, Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        int i = 0;
        String cdProduto, dsProduto, dsExtra1, dsExtra2, dsExtra3, dsExtra4;
        int qtdProduto = 0;
        float valorProduto;
        float valorTotalProduto = 0;
        String dsItens = "";
        // Each item becomes "cd;ds;qty;value;e1;e2;e3;e4", and items are joined by "|". A value of
        // "1.234,56" loses its dots and turns its comma into a point, giving 1234.56 and the text
        // "1234.56". With quantity 2, that item adds 2 to i and 2469.12 to the total.
        for (HashMap<String, String> detail : mylist) {
            cdProduto = detail.get("cdProduto");
            dsProduto = detail.get("dsProduto");
            qtdProduto = Integer.parseInt(detail.get("nrQtde"));
            valorProduto = Float.parseFloat(detail.get("vlProduto").replace(".", "").replace(",", "."));
            dsExtra1 = detail.get("dsExtra1");
            dsExtra2 = detail.get("dsExtra2");
            dsExtra3 = detail.get("dsExtra3");
            dsExtra4 = detail.get("dsExtra4");
            dsItens += (dsItens.equals("") ? "" : "|") + (cdProduto + ";" + dsProduto + ";" + String.valueOf(qtdProduto) + ";" + String.valueOf(valorProduto) + ";" + dsExtra1 + ";" + dsExtra2 + ";" + dsExtra3 + ";" + dsExtra4);
            i = i + qtdProduto;
            valorTotalProduto = valorTotalProduto + (valorProduto * qtdProduto);
        }
        // Formats the total with the default locale but BRL as the currency, then strips "R$". In
        // a pt-BR locale, for example, 25.0 is left as 25,00 after whatever spacing the format
        // placed before it.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        Currency currency = Currency.getInstance("BRL");
        numberFormat.setCurrency(currency);
        String vlTotalProduto = numberFormat.format(valorTotalProduto);
        vlTotalProduto = vlTotalProduto.replace("R$", "");

        // Final copies let the SIM handler send exactly the values shown in the summary.
        final Boolean stContribuinteF = stContribuinte;
        final String nrContribuinteF = nrContribuinte;
        final String dsItensF = dsItens;
        final String cdTipoDocumentoFaturaF = cdTipoDocumentoFatura;
        final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        String msg = "<big>CONFIRMA A EMISSÃO DA FACTURA DESCRITA ABAIXO?";
        msg += "<br><b>Tipo Doc.:</b> " + cdTipoDocumentoFatura;
        msg += "<br><b>Qtde Total:</b> " + String.valueOf(i);
        msg += "<br><b>Valor Total:</b> " + vlTotalProduto;
        dlg.setMessage(Utils.fromHTML(msg + "</big>"));
        dlg.setPositiveButton(Utils.fromHTML("<big><B>SIM</B></big>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Enviar dados e terminar a tarefa
                EmiteFactura(cdTipoDocumentoFaturaF, stContribuinteF, nrContribuinteF, dsItensF);
            }
        });
        dlg.setNegativeButton(Utils.fromHTML("<big><B>NÃO</B></big>"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.setTitle("Atenção!");
        dlg.create().show();
    }

    /**
     * Reads the product dialog opened last by AbreAddProduto. The typed value is parsed only for
     * validation, and unparsable text counts as 0. The formatted text itself is stored in the
     * item, so the list shows what the user typed.
     */
    public void AddProduto() {
        Spinner spNrQtde = (Spinner) dialogProdAdd.findViewById(R.id.spNrQtde);
        Spinner sp = (Spinner) dialogProdAdd.findViewById(R.id.spCdProduto);
        String t = sp.getSelectedItem().toString();
        String cdProduto = "";
        String dsProduto = "";
        // Everything after the first '-' becomes the description, so "7 - Taxa - Noite" yields
        // "Taxa - Noite".
        if (t.indexOf("-") > -1) {
            cdProduto = t.split("\\-", 2)[0].trim();
            dsProduto = t.split("\\-", 2)[1].trim();
        }
        String strVlProduto = etVlProduto.getText().toString();
        String dsExtra1 = etExtra1.getText().toString();
        String dsExtra2 = etExtra2.getText().toString();
        String dsExtra3 = etExtra3.getText().toString();
        String dsExtra4 = etExtra4.getText().toString();
        float vlProduto = 0;
        try {
            vlProduto = Float.parseFloat(strVlProduto.replace(".", "").replace(",", "."));
        } catch (Exception e) {
        }
        // The quantity labels must be integers; any other label makes Integer.parseInt throw.
        int nrQtde = Integer.parseInt(String.valueOf(spNrQtde.getSelectedItem().toString()));
        String msgErr = "";
        if (cdProduto.equals("")) {
            msgErr += "\n>> Selecione o produto corretamente";
        }
        if (nrQtde <= 0) {
            msgErr += "\n>> Selecione a quantidade corretamente";
        }
        if (vlProduto <= 0) {
            msgErr += "\n>> Informe o valor corretamente";
        }
        if (!msgErr.equals("")) {
            Toast toast = Toast.makeText(context, "Atenção!\n" + msgErr, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        InsereProduto(cdProduto, dsProduto, nrQtde, strVlProduto, dsExtra1, dsExtra2, dsExtra3, dsExtra4);

        // Closes the product dialog only after a valid item was added; a rejected entry keeps it
        // open with the toast.
        if (dialogProdAdd != null) {
            if (dialogProdAdd.isShowing()) {
                dialogProdAdd.dismiss();
            }
        }

    }

    /**
     * Appends one item map and refreshes the list. It serves both items the user adds and items
     * prefilled from an existing invoice.
     */
    public void InsereProduto(String cdProduto, String dsProduto, int nrQtde, String vlProduto, String dsExtra1, String dsExtra2, String dsExtra3, String dsExtra4) {
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("cdProduto", cdProduto);
        hm.put("dsProduto", dsProduto);
        hm.put("nrQtde", String.valueOf(nrQtde));
        hm.put("vlProduto", vlProduto);
        hm.put("dsExtra1", dsExtra1);
        hm.put("dsExtra2", dsExtra2);
        hm.put("dsExtra3", dsExtra3);
        hm.put("dsExtra4", dsExtra4);
        mylist.add(hm);
        mSchedule.notifyDataSetChanged();
    }

    public void GetFacturaDadoImpressao(String cdDocumento) {
        String cdPessoa = prefsHelperDB.getPreference(cdFilial, "prefCdPessoa", "");
        String dsSiglaUsuario = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaUsuario", "");
        String dsSiglaFilial = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaFilial", "");
        String cdTipoDispositivo = prefsHelperDB.getPreference(cdFilial, "cdTipoDispositivo", "");
    }

    /**
     * Rejects numbers shorter than seven characters with an alert. Otherwise it reads the session
     * preferences and shows the shared cancelable progress dialog, which the receivers cancel.
     * baseAction is the value doReceiverContribuinteDado compares with dsAction.
     */
    public void GetContribuinteDados(String nrContribuinte, String baseAction) {
        if (nrContribuinte.length() < 7) {
            final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setMessage("Insira um número de contribuinte válido!");
            dlg.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dlg.setTitle("Informativo!");
            dlg.show();
            return;
        }
        String cdPessoa = prefsHelperDB.getPreference(cdFilial, "prefCdPessoa", "");
        String dsSiglaUsuario = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaUsuario", "");
        String dsSiglaFilial = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaFilial", "");
        pd = ProgressDialog.show(context, "MideMex", "Enviando requisição, por favor aguarde...", true, true);
    }

    /**
     * Collects the data-form fields for the given number, using the same session preferences as
     * the other requests.
     */
    public void SalvarContribuinte(String nrContribuinte) {
        String cdPessoa = prefsHelperDB.getPreference(cdFilial, "prefCdPessoa", "");
        String dsSiglaUsuario = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaUsuario", "");
        String dsSiglaFilial = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaFilial", "");

        EditText etCdEntidade = (EditText) dialogContribDado.findViewById(R.id.etCdEntidade);
        EditText etIdEntidade = (EditText) dialogContribDado.findViewById(R.id.etIdEntidade);
        EditText etDsNome = (EditText) dialogContribDado.findViewById(R.id.etDsNome);
        EditText etDsEmail = (EditText) dialogContribDado.findViewById(R.id.etDsEmail);
        EditText etNrCep = (EditText) dialogContribDado.findViewById(R.id.etNrCep);
        EditText etDsLogradouro = (EditText) dialogContribDado.findViewById(R.id.etDsLogradouro);
        EditText etDsBairro = (EditText) dialogContribDado.findViewById(R.id.etDsBairro);
        Spinner spCdPais = (Spinner) dialogContribDado.findViewById(R.id.spCdPais);

        // The spinner position indexes arrListaPais directly, since that array has no placeholder.
        // The length check keeps an out-of-range position from throwing, in which case cdPais
        // stays "".
        int indice = spCdPais.getSelectedItemPosition();
        String cdPais = "";
        if (arrListaPais.length > indice) {
            String dsCodigo = arrListaPais[indice];
            String[] arrProd = dsCodigo.split("\\-");
            cdPais = arrProd[0].trim();
        }
    }

    /**
     * Builds the taxpayer data form for a number. Its Concluir button saves directly, without the
     * confirmation in AbreConfirmaSalvarContribDado. The country spinner starts at nrIndicePais.
     * When the given reply has status "1", its fields fill the form, and the country whose code
     * equals the reply's cdPais is selected instead.
     */
    public void LoadContribDado(Element xml, String nrContribuinte) {
        final Element xml2 = xml;
        final String nrContribuinte2 = nrContribuinte;

        String title = "Dados de NIF:" + nrContribuinte;
        dialogContribDado = new Dialog(context);
        dialogContribDado.setContentView(R.layout.taxi_emitir_factura_contrib_dado);
        dialogContribDado.setTitle(title);
        dialogContribDado.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogContribDado.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialogContribDado.getWindow().setAttributes(lp);

        Button btnConcluir = (Button) dialogContribDado.findViewById(R.id.btnConcluir);
        btnConcluir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String nrContribuintE = nrContribuinte2;
                SalvarContribuinte(nrContribuintE);
            }
        });

        Button btnFechar = (Button) dialogContribDado.findViewById(R.id.btnFechar);
        btnFechar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogContribDado.dismiss();
            }
        });

        // Country labels come from arrListaPais, so the countries must have loaded before this
        // form opens.
        Spinner spCdPais2 = (Spinner) dialogContribDado.findViewById(R.id.spCdPais);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arrListaPais);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCdPais2.setAdapter(adapter2);
        spCdPais2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String t = parent.getSelectedItem().toString();
                String[] arrT = t.split("\\-");
                cdPais = arrT.length > 1 ? arrT[0].trim() : "0";
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (nrIndicePais > -1) {
            spCdPais2.setSelection(nrIndicePais, true);
        }

        if ((xml2 != null) && (xml2.getElementsByTagName("status").getLength() > 0) && xml2.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue().equals("1")) {
            String cdEntidade = xml2.getElementsByTagName("cdEntidade").item(0).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("cdEntidade").item(0).getChildNodes().item(0).getNodeValue() : "";
            String idEntidade = xml2.getElementsByTagName("idEntidade").item(0).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("idEntidade").item(0).getChildNodes().item(0).getNodeValue() : "";
            String dsNome = xml2.getElementsByTagName("dsNome").item(0).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("dsNome").item(0).getChildNodes().item(0).getNodeValue() : "";
            String dsEmail = xml2.getElementsByTagName("dsEmail").item(0).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("dsEmail").item(0).getChildNodes().item(0).getNodeValue() : "";
            String cdPais2 = xml2.getElementsByTagName("cdPais").item(0).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("cdPais").item(0).getChildNodes().item(0).getNodeValue() : "";
            String nrCep2 = xml2.getElementsByTagName("nrCep").item(0).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("nrCep").item(0).getChildNodes().item(0).getNodeValue() : "";
            String dsLogradouro = xml2.getElementsByTagName("dsLogradouro").item(0).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("dsLogradouro").item(0).getChildNodes().item(0).getNodeValue() : "";
            String dsBairro = xml2.getElementsByTagName("dsBairro").item(0).getChildNodes().getLength() > 0 ? xml2.getElementsByTagName("dsBairro").item(0).getChildNodes().item(0).getNodeValue() : "";
            EditText etCdEntidade = (EditText) dialogContribDado.findViewById(R.id.etCdEntidade);
            EditText etIdEntidade = (EditText) dialogContribDado.findViewById(R.id.etIdEntidade);
            EditText etDsNome = (EditText) dialogContribDado.findViewById(R.id.etDsNome);
            EditText etDsEmail = (EditText) dialogContribDado.findViewById(R.id.etDsEmail);
            EditText etNrCep = (EditText) dialogContribDado.findViewById(R.id.etNrCep);
            EditText etDsLogradouro = (EditText) dialogContribDado.findViewById(R.id.etDsLogradouro);
            EditText etDsBairro = (EditText) dialogContribDado.findViewById(R.id.etDsBairro);
            etCdEntidade.setText(cdEntidade);
            etIdEntidade.setText(idEntidade);
            etDsNome.setText(dsNome);
            etDsEmail.setText(dsEmail);
            etNrCep.setText(nrCep2);
            etDsLogradouro.setText(dsLogradouro);
            etDsBairro.setText(dsBairro);
            if (cdPais2 != "") {
                int i;
                // Selects every label whose code before the first dash equals cdPais2; with unique
                // codes, that is a single label.
                for (i = 0; i < arrListaPais.length; i++) {
                    String dsCodigo = arrListaPais[i];
                    if (dsCodigo.indexOf("-") > -1) {
                        String[] arrProd = dsCodigo.split("\\-");
                        if (arrProd[0].trim().equals(cdPais2)) {
                            spCdPais2.setSelection(i, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the postcode, street and district labels and fields together.
     */
    public void MostraContribDadoEnd(Boolean visivel) {
        TextView tvNrCep = (TextView) dialogContribDado.findViewById(R.id.tvNrCep);
        EditText etNrCep = (EditText) dialogContribDado.findViewById(R.id.etNrCep);
        TextView tvDsLogradouro = (TextView) dialogContribDado.findViewById(R.id.tvDsLogradouro);
        EditText etDsLogradouro = (EditText) dialogContribDado.findViewById(R.id.etDsLogradouro);
        TextView tvDsBairro = (TextView) dialogContribDado.findViewById(R.id.tvDsBairro);
        EditText etDsBairro = (EditText) dialogContribDado.findViewById(R.id.etDsBairro);
        if (visivel) {
            tvNrCep.setVisibility(View.VISIBLE);
            etNrCep.setVisibility(View.VISIBLE);
            tvDsLogradouro.setVisibility(View.VISIBLE);
            etDsLogradouro.setVisibility(View.VISIBLE);
            tvDsBairro.setVisibility(View.VISIBLE);
            etDsBairro.setVisibility(View.VISIBLE);
        } else {
            tvNrCep.setVisibility(View.GONE);
            etNrCep.setVisibility(View.GONE);
            tvDsLogradouro.setVisibility(View.GONE);
            etDsLogradouro.setVisibility(View.GONE);
            tvDsBairro.setVisibility(View.GONE);
            etDsBairro.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new product dialog on each call and rebinds the shared view fields to it. The
     * product spinner uses arrProduto, so choices beyond the placeholder exist only after the
     * products have loaded.
     */
    public void AbreAddProduto() {
        dialogProdAdd = new Dialog(getContext());
        dialogProdAdd.setContentView(R.layout.taxi_emitir_factura_prod_add);
        dialogProdAdd.setTitle("Adicionar Produtos");
        dialogProdAdd.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogProdAdd.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        dialogProdAdd.getWindow().setAttributes(lp);

        Button btnAdicionarProduto = (Button) dialogProdAdd.findViewById(R.id.btnAdicionarProduto);
        btnAdicionarProduto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddProduto();
            }
        });

        Button btnFechar = (Button) dialogProdAdd.findViewById(R.id.btnFechar);
        btnFechar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogProdAdd.dismiss();
            }
        });

        // The panel starts collapsed, matching the "+ Dados" label set here.
        tvMaisInfo = (TextView) dialogProdAdd.findViewById(R.id.tvMaisInfo);
        TextMaisDados(true);

        tvMaisInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MaisInfo(v);
            }
        });

        llMaisInfo = (LinearLayout) dialogProdAdd.findViewById(R.id.llMaisInfo);
        llMaisInfo.setVisibility(View.GONE);

        etVlProduto = (EditText) dialogProdAdd.findViewById(R.id.etVlProduto);
        etExtra1 = (EditText) dialogProdAdd.findViewById(R.id.etExtra1);
        etExtra2 = (EditText) dialogProdAdd.findViewById(R.id.etExtra2);
        etExtra3 = (EditText) dialogProdAdd.findViewById(R.id.etExtra3);
        etExtra4 = (EditText) dialogProdAdd.findViewById(R.id.etExtra4);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence texto, int start, int before, int count) {

                // Formata o valor digitado com separadores de milhar e decimal
                int size = texto.toString().length();
                // Formats as the user types. "123" becomes "1,23". Typing 4 gives "1,234", which
                // becomes "12,34". The next digits give "123,45", and then "123,456" becomes
                // "1.234,56". setText re-enters this watcher, but the reformatted text matches no
                // rule, so the re-entry changes nothing.
                String valor = texto.toString().replace(".", "").replace(",", "");
                String proxValor = "";

                if (size > 2) {

                    if (size == 3 && texto.toString().indexOf(",") != 1) {
                        proxValor = valor.substring(0, 1) + "," + valor.substring(1, valor.length());
                    }
                    if (size == 5 && texto.toString().indexOf(",") != 2) {
                        proxValor = valor.substring(0, 2) + "," + valor.substring(2, valor.length());
                    }
                    if (size == 6 && texto.toString().indexOf(",") != 3) {
                        proxValor = valor.substring(0, 3) + "," + valor.substring(3, valor.length());
                    }
                    if (size == 7 && texto.toString().indexOf(".") != 1) {
                        proxValor = valor.substring(0, 1) + "." + valor.substring(1, 4) + "," + valor.substring(4, valor.length());
                    }
                    // Past eight characters the text is cut rather than reformatted, so
                    // "1.234,567" goes back to "1.234,56".
                    if (size > 8) {
                        proxValor = texto.toString().substring(0, 8);
                    }

                    if (!proxValor.equals("")) {
                        etVlProduto.setText(proxValor);
                    }
                    // Moves the cursor back to the end, since setText resets its position.
                    etVlProduto.setSelection(etVlProduto.getText().length());
                }
            }
        };

        etVlProduto.addTextChangedListener(textWatcher);

        final Spinner spNrQtde = (Spinner) dialogProdAdd.findViewById(R.id.spNrQtde);
        final Spinner sp = (Spinner) dialogProdAdd.findViewById(R.id.spCdProduto);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arrProduto);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is the placeholder. For other positions, the entry at pos - 1
                // decides: stValorFixo "1" fills in the fixed price and locks the field, while any
                // other value clears and unlocks it.
                if (pos > 0) {
                    String dsCodigo = arrProdutoCompleto[pos - 1];
                    String[] arrProd = dsCodigo.split("\\;");
                    String stValorFixo = arrProd[2];
                    String vlProduto = arrProd[3];
                    if (stValorFixo.equals("1")) {
                        etVlProduto.setText(vlProduto);
                        etVlProduto.setEnabled(false);
                    } else {
                        etVlProduto.setText("");
                        etVlProduto.setEnabled(true);
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Preselects the initial product; the listener above then applies that product's price
        // rule.
        if (nrIndiceProduto > -1) {
            sp.setSelection(nrIndiceProduto, true);
        }

        // Records the chosen quantity label as text in the nrQtde field.
        spNrQtde.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                nrQtde = parent.getSelectedItem().toString();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Reads "stImprimeU" and "cdChamado" from the intent and sets up the preferences, the item
     * list and its adapter. It then starts either the last-invoice print flow (when stImprimeU is
     * "1") or the initial-values chain, and finally wires the main-screen views.
     */
    public EmitirFatura(Activity activity, Intent i) {
        super(activity, R.style.full_screen_dialog);
        setContentView(R.layout.taxi_emitir_factura);

        Boolean stImprimeUltima = i.getStringExtra("stImprimeU").equals("1");

        cdChamado = i.getStringExtra("cdChamado");

        context = activity;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsHelperDB = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());

        cdFilial = prefs.getString("prefCdFilialAtual", "");

        mylist = new ArrayList<HashMap<String, String>>();
        list = (ListView) findViewById(R.id.lstEmitirFactura);
        // The adapter is backed by mylist and maps four of its keys to the four text views of each
        // row.
        mSchedule = new SimpleAdapter(context, mylist, R.layout.taxi_lst_emitir_factura_item, new String[]{"cdProduto", "dsProduto", "nrQtde", "vlProduto"}, new int[]{R.id.tvCdProduto, R.id.tvDsProduto, R.id.tvNrQtde, R.id.tvVlProduto});
        // Bound to the main looper, so anything posted to it runs on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        list.setAdapter(mSchedule);

        // Tapping a row asks whether to delete that item.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                AbreDelProduto(i);
            }
        });

        if (stImprimeUltima) {
            GetUltimaFactura();
        } else {
            ResgataIniFactura();
        }

        spCdTipoDocumentoFatura = (Spinner) findViewById(R.id.spCdTipoDocumentoFatura);
        etNrContribuinte = (EditText) findViewById(R.id.etNrContribuinte);
        // With no key listener the field cannot be typed into; tapping it opens the number prompt
        // instead.
        etNrContribuinte.setKeyListener(null);
        btnContribuinteDados = (ImageButton) findViewById(R.id.btnContribuinteDados);
        tvSemContribuinte = (TextView) findViewById(R.id.tvSemContribuinte);
        tgContribuinte = (ToggleButton) findViewById(R.id.tgContribuinte);
        btnProdutoAdd = (Button) findViewById(R.id.btnProdutoAdd);
        btnEmitir = (Button) findViewById(R.id.btnEmitir);

        etNrContribuinte.requestFocus();

        etNrContribuinte.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AbrePreencheContribuinte();
            }
        });

        // Switching on shows the number field and the data button, and opens the prompt if no
        // number is set yet. Switching off hides them, and AbreConfirmaFactura reads that hidden
        // state as an invoice without a taxpayer.
        tgContribuinte.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etNrContribuinte.setVisibility(View.VISIBLE);
                    btnContribuinteDados.setVisibility(View.VISIBLE);
                    tvSemContribuinte.setVisibility(View.GONE);
                    etNrContribuinte.requestFocus();
                    if (etNrContribuinte.getText().toString().equals("")) {
                        AbrePreencheContribuinte();
                    }
                } else {
                    etNrContribuinte.setVisibility(View.GONE);
                    btnContribuinteDados.setVisibility(View.GONE);
                    tvSemContribuinte.setVisibility(View.VISIBLE);
                }
            }
        });

        // Looks up the current number with action "abreContribDado", which on success opens the
        // data form for viewing or editing.
        btnContribuinteDados.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String nrContribuintE = etNrContribuinte.getText().toString();
                GetContribuinteDados(nrContribuintE, "abreContribDado");
            }
        });

        // Issuing always passes through the validation and confirmation in AbreConfirmaFactura.
        btnEmitir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AbreConfirmaFactura();
            }
        });

        btnProdutoAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AbreAddProduto();
            }
        });

    }

    private Handler mHandler;

}
