/*
 * Dispatches on a fixed integer code to one operation on the RideDetailFragment given at
 * construction, reading and writing that fragment's fields directly instead of keeping state of
 * its own. Codes 0 and 2 set and clear the screen's loaded flag. Code 3 queries the local database
 * and then opens the finalize dialog, finalizes an authorization, or builds and fills the payment
 * dialog. Code 6 parses the XML held in authToken and posts finish and message tasks to the
 * screen's handler. Codes 7 to 10 send a fixed status message to the branch server, code 12
 * recomputes the money fields and the total, and codes 13, 14 and every other value queue an XML
 * payload in TimedValueCache and broadcast its id.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.MaskingTextWatcher;

import br.com.midemex.AppHelpers;
import br.com.midemex.R;
import br.com.midemex.model.ChamadoEndereco;
import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;
import br.com.midemex.util.XmlUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Runs one of the call screen's actions, chosen by {@code type}.
 */
public final class ChamadoTask implements Runnable {
    /**
     * Picks the branch of run(); 0 to 14 each have a case, and any other value takes the default
     * broadcast branch.
     */
    public final int type;
    /**
     * The fragment every branch reads or mutates, including its dialogs, views, database, handler
     * and service.
     */
    public final RideDetailFragment screen;

    public ChamadoTask(RideDetailFragment chamadoScreen, int type) {
        this.type = type;
        this.screen = chamadoScreen;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // Code 2 sets this same flag back to false.
                screen.loadedFlag = Boolean.valueOf(true);
                screen.pulseAnimator.start();
                return;
            case 1:
                // isAdded keeps the data load from running on a fragment that is no longer
                // attached to its activity.
                if (screen.isAdded()) {
                    screen.loadChamadoData();
                }
                return;
            case 2:
                screen.loadedFlag = Boolean.valueOf(false);
                return;
            case 3: {
                // Expense rows for this call decide the path: any row leads to showFinalizeDialog,
                // and none leads to the authorization check and then the payment dialog.
                Cursor cursor = screen.database.query("TbChamadoDespesa", new String[]{"cdTipoPDAFinal", "dsTipoPDAFinal", "tpCampo", "nrOrdem", "dsConteudo"}, "cdChamado=?", new String[]{String.valueOf(screen.chamadoId)}, null, null, null);
                cursor.moveToFirst();
                // Right after moveToFirst, isAfterLast is true only when the cursor has no rows.
                if (cursor.isAfterLast()) {
                    // Another open authorization for this call skips the payment dialog
                    boolean occupied = false;
                    // With authorizationId 0 the check is skipped, so occupied stays false and the
                    // payment dialog opens.
                    if (screen.authorizationId != 0) {
                        // Looks for open (stFinal=0) authorizations of the same call other than
                        // the current one; both ids are concatenated into the selection as
                        // numbers.
                        Cursor queryAuth = screen.database.query("TbChamadoAutorizacao", new String[]{"cdCorridaAutorizacao"}, "stFinal=0 and cdChamado=" + screen.chamadoId + " and cdCorridaAutorizacao<>" + screen.authorizationId, null, null, null, null);
                        queryAuth.moveToFirst();
                        occupied = !queryAuth.isAfterLast();
                        queryAuth.close();
                    }
                    if (occupied) {
                        screen.finalizeAuthorization();
                    } else {
                        // The seven columns are given as one comma-joined string; the query
                        // builder joins projection entries with commas anyway, so indexes 0 to 6
                        // below follow this order.
                        Cursor chamadoCursor = screen.database.query("TbChamado", new String[]{"vlChamado,nrKM,dsBoleto,cdStatus,dsLoginTerminal,dsSenhaTerminal,stGravaValida"}, "cdChamado=?", new String[]{String.valueOf(screen.chamadoId)}, null, null, null);
                        chamadoCursor.moveToFirst();
                        int count = chamadoCursor.getCount();
                        String vl = "";
                        String km = "";
                        String boleto = "";
                        String cdStatus = "";
                        String login = "";
                        String password = "";
                        String gravaValida = "";
                        // With no row, all seven values stay empty strings, so the credential
                        // prefill is skipped and empty text goes into the fields.
                        if (count > 0) {
                            vl = chamadoCursor.getString(0);
                            km = chamadoCursor.getString(1);
                            boleto = chamadoCursor.getString(2);
                            cdStatus = chamadoCursor.getString(3);
                            String rawLogin = chamadoCursor.getString(4);
                            String rawPass = chamadoCursor.getString(5);
                            // Login and password may be stored as "prefix|value"
                            login = rawLogin.split("\\|").length > 1 ? rawLogin.split("\\|")[1] : rawLogin;
                            // Same rule as the login: "x|y" gives "y", text with no bar is kept
                            // whole, and anything after a second bar is dropped.
                            password = rawPass.split("\\|").length > 1 ? rawPass.split("\\|")[1] : rawPass;
                            gravaValida = chamadoCursor.getString(6);
                        }
                        chamadoCursor.close();
                        Dialog dialog = new Dialog(screen.hostActivity);
                        // Stored on the screen before the lookups below, which all go through
                        // screen.currentDialog.
                        screen.currentDialog = dialog;
                        dialog.setContentView(R.layout.dialog_payment_approval);
                        screen.currentDialog.setTitle(screen.hostActivity.getResources().getString(R.string.final_authorization_text));
                        screen.currentDialog.show();
                        // Each view is kept in a screen field so code holding the screen,
                        // including the listeners built below with it, can reach the dialog's
                        // inputs.
                        screen.amountInput = screen.currentDialog.findViewById(R.id.dialogPaymentValue);
                        screen.amountInput.setFocusable(true);
                        screen.loginInput = screen.currentDialog.findViewById(R.id.dialogPaymentReference);
                        screen.passwordInput = screen.currentDialog.findViewById(R.id.dialogPaymentPassword);
                        screen.kmInput = screen.currentDialog.findViewById(R.id.dialogPaymentExtras);
                        screen.tipInput = screen.currentDialog.findViewById(R.id.dialogPaymentAdvancePayment);
                        screen.passwordLabel = screen.currentDialog.findViewById(R.id.dialogPaymentPasswordLabel);
                        screen.loginLabel = screen.currentDialog.findViewById(R.id.dialogPaymentReferenceLabel);
                        screen.kmInputLabel = screen.currentDialog.findViewById(R.id.dialogPaymentExtrasLabel);
                        screen.amountLabel = screen.currentDialog.findViewById(R.id.dialogPaymentToBankingLabel);
                        screen.feeLabel = screen.currentDialog.findViewById(R.id.dialogPaymentServiceFeeLabel);
                        Button button = screen.currentDialog.findViewById(R.id.dialogPaymentConfirm);
                        // Confirm finishes through ActionClickListener 0; cancel only closes the
                        // dialog (ActionClickListener2 19).
                        screen.dialogNextButton = button;
                        button.setOnClickListener(new ActionClickListener(screen, 0));
                        // Stored credentials are prefilled only when the status is "5" and
                        // stGravaValida is "1"; otherwise those fields keep the layout's text.
                        if (cdStatus.equals("5") && gravaValida.equals("1")) {
                            screen.loginInput.setText(login);
                            screen.passwordInput.setText(password);
                        }
                        // The tip field and fee label keep the layout's default visibility unless
                        // boletoNumberEnabled is exactly 1.
                        if (screen.boletoNumberEnabled == 1) {
                            screen.tipInput.setVisibility(View.VISIBLE);
                            screen.feeLabel.setVisibility(View.VISIBLE);
                        }
                        // A stored "0,00" leaves the amount empty; any other value has its dots
                        // turned into commas, so "12.50" shows as "12,50".
                        if (!vl.equals("0,00")) {
                            screen.amountInput.setText(vl.replace(".", ","));
                        }
                        // A failure setting the km or boleto text is swallowed so the watcher and
                        // cancel listener below still get attached.
                        try {
                            screen.kmInput.setText(km);
                        } catch (Exception ignored) {
                        }
                        try {
                            screen.tipInput.setText(boleto);
                        } catch (Exception ignored2) {
                        }
                        // Added after the prefill, so the stored amount set above is not passed
                        // through the mask.
                        screen.amountInput.addTextChangedListener(new MaskingTextWatcher(3, screen));
                        ((Button) screen.currentDialog.findViewById(R.id.dialogPaymentCancel)).setOnClickListener(new ActionClickListener2(screen, 19));
                    }
                } else {
                    // With at least one expense row the payment dialog is not built here.
                    screen.showFinalizeDialog();
                }
                // The outer cursor is closed on both paths, after any nested cursors.
                cursor.close();
                return;
            }
            case 4:
                screen.startCorrida();
                return;
            case 5:
                screen.finalizeAuthorization();
                return;
            case 6: {
                // Default text, kept when the response is empty or parsing fails before the msg
                // element is read.
                String text = screen.hostActivity.getResources().getString(R.string.termo_0);
                String response = screen.authToken;
                // An empty authToken skips parsing: finishTask runs and the default text appears
                // as a toast rather than an error dialog.
                if (!response.equals("")) {
                    try {
                        Element xMLDocumentElement = XmlUtils.parseXml(response);
                        // Reads the first text child of the first status and msg elements; a
                        // missing element throws and ends in the outer catch, which shows the
                        // default text through MessageTask 2.
                        String nodeValue = xMLDocumentElement.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                        text = xMLDocumentElement.getElementsByTagName("msg").item(0).getChildNodes().item(0).getNodeValue();
                        // Status "1" registers the response with the service and posts finishTask
                        // after 500 ms; if registering throws, finishTask is not posted and the
                        // exception message is shown instead.
                        if (nodeValue.equals("1")) {
                            try {
                                screen.serviceCall.registraTxVirtualCorridaDespesa(response);
                                screen.handler.postDelayed(screen.finishTask, 500L);
                            } catch (Exception e) {
                                MessageTask errorTask = new MessageTask(this, 0);
                                errorTask.message = e.getMessage();
                                screen.handler.postDelayed(errorTask, 500L);
                            }
                        } else {
                            // Any other status runs finishTask right away and shows the server's
                            // msg text 500 ms later.
                            screen.handler.post(screen.finishTask);
                            MessageTask messageTask = new MessageTask(this, 1);
                            messageTask.message = text;
                            screen.handler.postDelayed(messageTask, 500L);
                        }
                    } catch (Exception e) {
                        screen.handler.post(screen.finishTask);
                        MessageTask messageTask = new MessageTask(this, 2);
                        messageTask.message = text;
                        screen.handler.postDelayed(messageTask, 500L);
                    }
                } else {
                    screen.handler.post(screen.finishTask);
                    Toast.makeText(screen.hostActivity, text, Toast.LENGTH_LONG).show();
                }
                // The wait dialog is cancelled on every path, after the tasks above are posted.
                screen.waitDialog.cancel();
                return;
            }
            case 7: {
                // Codes 7 to 10 send the same message shape, differing only in the st value; the
                // @ref@, @cp@ and @dt@ markers are passed as written to sendMessageServerFilial.
                String message = "<msg><ref>@ref@</ref><st>160</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + screen.chamadoId + "</c></msg>";
                try {
                    screen.serviceCall.sendMessageServerFilial(screen.filialCode, message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return;
                }
                // The success toast shows only when the send did not throw RemoteException.
                AppHelpers.showFragmentToast(screen.hostActivity, R.string.toast_enviado_com_sucesso, screen.hostActivity, 1);
                return;
            }
            case 8: {
                // Same as code 7 with st 161.
                String message = "<msg><ref>@ref@</ref><st>161</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + screen.chamadoId + "</c></msg>";
                try {
                    screen.serviceCall.sendMessageServerFilial(screen.filialCode, message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return;
                }
                AppHelpers.showFragmentToast(screen.hostActivity, R.string.toast_enviado_com_sucesso, screen.hostActivity, 1);
                return;
            }
            case 9: {
                // Same as code 7 with st 159.
                String message = "<msg><ref>@ref@</ref><st>159</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + screen.chamadoId + "</c></msg>";
                try {
                    screen.serviceCall.sendMessageServerFilial(screen.filialCode, message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return;
                }
                AppHelpers.showFragmentToast(screen.hostActivity, R.string.toast_enviado_com_sucesso, screen.hostActivity, 1);
                return;
            }
            case 10: {
                // Same as code 7 with st 148.
                String message = "<msg><ref>@ref@</ref><st>148</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + screen.chamadoId + "</c></msg>";
                try {
                    screen.serviceCall.sendMessageServerFilial(screen.filialCode, message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return;
                }
                AppHelpers.showFragmentToast(screen.hostActivity, R.string.toast_enviado_com_sucesso, screen.hostActivity, 1);
                return;
            }
            case 11:
                // Code 11 only dismisses the info dialog.
                screen.infoDialog.dismiss();
                return;
            case 12: {
                // Recalculates the tip, the fee and the total from the value fields
                screen.fareValue = 0.0f;
                float humanSize = 0.0f;
                try {
                    // Each value field is parsed the same way: with a comma, dots are dropped as
                    // grouping and the comma becomes the point, so "1.234,5" gives 1234.5; without
                    // one the text is parsed as is, so "12.5" gives 12.5; empty or invalid text
                    // leaves 0.
                    String input = ((EditText) screen.layoutView.findViewById(8)).getText().toString();
                    humanSize = Float.parseFloat(input.contains(",") ? input.replace(".", "").replace(",", ".") : input);
                } catch (Exception ignored) {
                }
                float corridaAt = 0.0f;
                try {
                    String input = ((EditText) screen.layoutView.findViewById(15)).getText().toString();
                    corridaAt = Float.parseFloat(input.contains(",") ? input.replace(".", "").replace(",", ".") : input);
                } catch (Exception ignored) {
                }
                float radioOfferFee = 0.0f;
                try {
                    String input = ((EditText) screen.layoutView.findViewById(4)).getText().toString();
                    radioOfferFee = Float.parseFloat(input.contains(",") ? input.replace(".", "").replace(",", ".") : input);
                } catch (Exception ignored) {
                }
                float baseValue = 0.0f;
                try {
                    // The view with id 3 always treats dots as grouping and a comma as the decimal
                    // point, so "1.250,00" gives 1250.0.
                    baseValue = Float.parseFloat(((EditText) screen.layoutView.findViewById(3)).getText().toString().replace(".", "").replace(",", "."));
                } catch (Exception ignored) {
                }
                // The tip is recomputed when both the percentage in view 8 and the base are
                // positive, or once when refreshing is set, which this branch then clears; the &&
                // binds before the ||.
                if (humanSize > 0.0f && baseValue > 0.0f || screen.refreshing) {
                    try {
                        screen.refreshing = false;
                        // Example: view 8 = 10, base 50, view 4 = 10 gives 10 / 100 × 60 = 6.0; a
                        // discountMax of 5 caps it at 5, and a discountMin of 60 zeroes it because
                        // the base 50 is below it.
                        float autoValue = humanSize / 100.0f * (baseValue + radioOfferFee);
                        if (autoValue < 0.0f) {
                            autoValue = 0.0f;
                        }
                        float maxTipAuto = screen.discountMax;
                        if (maxTipAuto > 0.0f && autoValue > maxTipAuto) {
                            autoValue = maxTipAuto;
                        }
                        float minTipBase = screen.discountMin;
                        if (minTipBase > 0.0f && baseValue < minTipBase) {
                            autoValue = 0.0f;
                        }
                        EditText tipField = (EditText) screen.layoutView.findViewById(9);
                        // String.format follows the default locale; the dot replacement makes 6.0
                        // read "6,00" whether that locale writes a point or a comma.
                        String formatted = String.format("%.2f", Float.valueOf(autoValue)).replace(".", ",");
                        // The tip text is written only when it differs, and firstLoad is false
                        // only while that setText runs.
                        if (!formatted.equalsIgnoreCase(tipField.getText().toString())) {
                            screen.firstLoad = false;
                            tipField.setText(formatted);
                            screen.firstLoad = true;
                        }
                    } catch (Exception ignored) {
                    }
                }
                if (corridaAt > 0.0f && baseValue > 0.0f) {
                    // The fee is a percentage of base plus view 4: base 50, view 4 = 10, view 15 =
                    // 5 gives 60 / 100 × 5 = 3.0, capped by ratingDiscountMax when that is
                    // positive; unlike the tip it is written even when unchanged and has no
                    // minimum rule.
                    float autoValue = (baseValue + radioOfferFee) / 100.0f * corridaAt;
                    try {
                        float fixedFee = screen.ratingDiscountMax;
                        if (fixedFee > 0.0f && autoValue > fixedFee) {
                            autoValue = fixedFee;
                        }
                        EditText feeField = (EditText) screen.layoutView.findViewById(16);
                        String formatted2 = String.format("%.2f", Float.valueOf(autoValue)).replace(".", ",");
                        screen.firstLoad = false;
                        feeField.setText(formatted2);
                        screen.firstLoad = true;
                    } catch (Exception ignored) {
                    }
                }
                // Field 9 is a discount, all other fields add to the total
                for (Integer id : (ArrayList<Integer>) screen.moneyFieldIds) {
                    String text2 = ((EditText) screen.layoutView.findViewById(id)).getText().toString();
                    if (!text2.isEmpty()) {
                        float humanInput = Float.parseFloat(text2.replace(".", "").replace(",", "."));
                        if (id.intValue() == 9) {
                            screen.fareValue -= humanInput;
                        } else {
                            screen.fareValue += humanInput;
                        }
                    }
                }
                TextView totalField = (TextView) screen.layoutView.findViewById(99);
                String moneyFormat = screen.currencySymbol + "0,00";
                // A total of zero or less shows currencySymbol plus "0,00"; only a positive total
                // is formatted as BRL in the default locale, and the "R$" or "BRL" it produces is
                // swapped for currencySymbol.
                if (screen.fareValue > 0.0f) {
                    NumberFormat co = NumberFormat.getCurrencyInstance(Locale.getDefault());
                    co.setCurrency(Currency.getInstance("BRL"));
                    moneyFormat = co.format(screen.fareValue);
                }
                totalField.setText(XmlUtils.fromHtml("<b>" + moneyFormat.replace("R$", screen.currencySymbol).replace("BRL", screen.currencySymbol) + "</b>"));
                return;
            }
            case 13: {
                // Codes 13, 14 and the default keep the XML in TimedValueCache, and only the
                // random dataId travels in the local broadcast, together with action "xml".
                String dataId = UUID.randomUUID().toString();
                TimedValue timedValue = new TimedValue(dataId, "<msg><st>69</st><cf>" + screen.filialCode + "</cf><c>listaComuChamado</c><c>" + screen.chamadoId + "</c></msg>");
                TimedValueCache.INSTANCE.store(timedValue);
                Intent intent = new Intent("br.com.midemex.CALL_ACTION");
                intent.putExtra("dataId", dataId);
                intent.putExtra("action", "xml");
                LocalBroadcastManager.getInstance(screen.hostActivity).sendBroadcast(intent);
                return;
            }
            case 14: {
                // Nothing is queued when the call row is missing.
                Cursor chamadoCursor = screen.database.query("TbChamado", new String[]{"nrChamado", "vlChamado"}, "cdChamado=?", new String[]{String.valueOf(screen.chamadoId)}, null, null, null);
                chamadoCursor.moveToFirst();
                if (chamadoCursor.getCount() > 0) {
                    String obs = screen.observation;
                    String endereco = "";
                    ArrayList arrayList = screen.destinations;
                    if (arrayList != null && !arrayList.isEmpty()) {
                        // Only the first destination's address is sent; with no destinations it
                        // stays empty.
                        endereco = ((ChamadoEndereco) screen.destinations.get(0)).getEndereco();
                    }
                    String nrChamado = chamadoCursor.getString(0);
                    float value = chamadoCursor.getFloat(1);
                    // Text from the first "-" of the number, and from the first "/" of the
                    // observation and address, is dropped and the rest trimmed, so "123 - A"
                    // becomes "123".
                    String tmpNr = nrChamado.contains("-") ? nrChamado.split("\\-")[0].trim() : nrChamado;
                    String tmpObs = obs.contains("/") ? obs.split("\\/")[0].trim() : obs;
                    String tmpDest = endereco.contains("/") ? endereco.split("\\/")[0].trim() : endereco;
                    String dataId = UUID.randomUUID().toString();
                    // The observation and the address are free text placed inside elements, so
                    // they go through escapeXml first.
                    TimedValue queued = new TimedValue(dataId, "<msg><st>280</st><c>" + screen.chamadoId + "</c><c>" + tmpNr + "</c><c>" + value + "</c><c>" + escapeXml(tmpObs) + "</c><c>" + escapeXml(tmpDest) + "</c><c>" + screen.contractNumber + "</c></msg>");
                    TimedValueCache.INSTANCE.store(queued);
                    Intent intent = new Intent("br.com.midemex.CALL_ACTION");
                    intent.putExtra("dataId", dataId);
                    intent.putExtra("action", "xml");
                    LocalBroadcastManager.getInstance(screen.hostActivity).sendBroadcast(intent);
                }
                chamadoCursor.close();
                return;
            }
            default: {
                // Any type outside 0 to 14 lands here; it sends the same st 69 message as code 13,
                // with "abreComu" in place of "listaComuChamado".
                String dataId = UUID.randomUUID().toString();
                TimedValue timedValue2 = new TimedValue(dataId, "<msg><st>69</st><cf>" + screen.filialCode + "</cf><c>abreComu</c><c>" + screen.chamadoId + "</c></msg>");
                TimedValueCache.INSTANCE.store(timedValue2);
                Intent intent = new Intent("br.com.midemex.CALL_ACTION");
                intent.putExtra("dataId", dataId);
                intent.putExtra("action", "xml");
                LocalBroadcastManager.getInstance(screen.hostActivity).sendBroadcast(intent);
                return;
            }
        }
    }

    /**
     * Replaces & first so the entities added for < and > are not escaped again: "a<b&c" becomes
     * "a&lt;b&amp;c"; quotes are kept, as element text does not need them escaped.
     */
    private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
