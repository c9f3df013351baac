/*
 * Handles the ride detail screen's buttons, with the branch fixed by the mode given at
 * construction. Modes 0 and 1 post a RideFinishTask to the fragment's handler. Mode 2 reads the
 * fragment's destination list and shows a picker whose taps go to EnderecoChoiceListener kind 1,
 * navigates directly, or shows an error dialog whose positive button uses kind 2. Any other mode
 * makes two passes over the ride's visible TbChamadoDespesa rows: one validates money fields, and
 * only if none fail does the second write every value back, update TbChamado and call
 * finishCorrida.
 */
package app.ui2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.midemex.DialogButtonListener;
import br.com.midemex.R;
import br.com.midemex.model.ChamadoEndereco;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;

/**
 * Click handler for RideDetailFragment's buttons:
 *
 *   mode 0, 1  post a RideFinishTask.
 *   mode 2     lets the driver pick a destination address, goes straight to it
 *              when there is exactly one usable address, or else offers the
 *              internal map.
 *   other      validates the ride's expense fields, saves them with the ride's
 *              value, km and boleto, then finishes the ride.
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the onClick branch; every value other than 0, 1 and 2 takes the expense-saving path.
     */
    public final int mode;
    /**
     * Fragment whose handler, destinations, dialogs, database and expense views the branches read
     * and update.
     */
    public final RideDetailFragment owner;

    public ActionClickListener(RideDetailFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        RideDetailFragment o = owner;
        switch (mode) {
            case 0:
                // Modes 0 and 1 post the same task with both flags false, so the finishing work
                // runs as a later posted task rather than inside this click.
                o.handler.post(new RideFinishTask(o, false, false));
                break;
            case 1:
                o.handler.post(new RideFinishTask(o, false, false));
                break;
            case 2: {
                final ArrayList<ChamadoEndereco> destList = o.destinations;
                // With two or more destinations the driver picks one; EnderecoChoiceListener looks
                // the address up by the tapped item's index, so the strings must stay in destList
                // order.
                if (destList.size() > 1) {
                    ArrayList<String> strings = new ArrayList<>();
                    for (ChamadoEndereco enderecoTmp : destList) {
                        strings.add(enderecoTmp.getEndereco());
                    }
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(o.hostActivity);
                    builder.setTitle("Escolha um endereço");
                    builder.setItems(strings.toArray(new String[0]), new EnderecoChoiceListener(o, 1));
                    builder.show();

                } else {
                    // A single destination is used directly only when both coordinates are
                    // nonzero; a lone address with lat or lng exactly 0, or an empty list, falls
                    // to the dialog below.
                    if (destList.size() == 1 && destList.get(0).getLat() != 0 && destList.get(0).getLng() != 0) {
                        o.navigateTo(destList.get(0), "escolher");
                    } else {
                        // A message dialog that is still showing is hidden before the new dialog
                        // replaces it in the same field.
                        if (o.messageDialog != null && o.messageDialog.isShowing())
                            o.messageDialog.hide();

                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(o.hostActivity);
                        builder.setTitle(builder.getContext().getText(R.string.txtErrorDialogTitle));
                        builder.setMessage(builder.getContext().getText(R.string.txtChamadoSemEndereco));
                        // EnderecoChoiceListener kind 2 falls to its default branch, which calls
                        // navigateTo with a null address.
                        builder.setPositiveButton(builder.getContext().getText(R.string.txtAbrirMapaInterno), new EnderecoChoiceListener(o, 2));
                        builder.setNegativeButton(builder.getContext().getText(R.string.btnCancel), new DialogButtonListener(17));
                        // Stored in messageDialog so that a later click can hide it through the
                        // check above.
                        o.messageDialog = builder.create();
                        o.messageDialog.show();
                    }
                }
                break;
            }
            default: {
                String sValor = ((TextView)o.expensesLayout.findViewById(99)).getText().toString();
                sValor = sValor.replace(o.currencySymbol, "");

                String sNrKm = "";
                String sDsBoleto = "";

                // When the ride has related chamados and requireLocal is 1, the query is narrowed
                // to rows with cdTipoPDAFinal 7, so only those fields are validated and saved.
                boolean checkAddress = o.hasRelatedChamados();

                // Rows with stOculto not 0 are skipped; the column order fixes the indexes 0 to 2
                // read in both loops.
                Cursor cursor = o.database.query("TbChamadoDespesa",
                        new String[] { "cdTipoPDAFinal",
                                "dsTipoPDAFinal",
                                "tpCampo",
                                "nrOrdem",
                                "dsConteudo" },
                        "cdChamado=? and " +
                                "stOculto = 0" +
                                ((checkAddress && o.requireLocal == 1) ? " and cdTipoPDAFinal in (7)" : ""),
                        new String[] { String.valueOf(o.chamadoId) }, null, null, null);

                // On an empty result isAfterLast is already true, so both loops do nothing; with
                // no errors the ride is still saved and finished.
                cursor.moveToFirst();

                String msgErro = "";

                while (!cursor.isAfterLast()) {
                    int cdTipoPDAFinal = cursor.getInt(0);
                    String dsTipoPDAFinal = cursor.getString(1);
                    String tpCampo = cursor.getString(2);
                    // Each row's cdTipoPDAFinal is also the view id of its EditText inside
                    // expensesLayout.
                    String dsValorTmp = String.valueOf(((EditText) o.expensesLayout.findViewById(cdTipoPDAFinal)).getText());

                    // Code 1 holds the km and code 2 the boleto; both are copied into TbChamado
                    // after the second pass.
                    if (cdTipoPDAFinal == 1)
                        sNrKm = dsValorTmp;

                    if (cdTipoPDAFinal == 2)
                        sDsBoleto = dsValorTmp;

                    // Money fields need two decimal places after the comma
                    if(tpCampo.equals("M") && !dsValorTmp.equals("")) {
                        // Short whole numbers get ",00" appended: "5" becomes "5,00" and passes,
                        // while "150" stays as it is, splits into one part and is reported.
                        if (dsValorTmp.length() <= 2 && dsValorTmp.indexOf(",") == -1 && dsValorTmp.indexOf(".") == -1)
                            dsValorTmp += ",00";

                        // Only a comma is taken as the decimal separator: "12,50" passes, "12,5"
                        // fails because its cents part has one digit, and "12.50" fails because it
                        // has no comma.
                        String[] cents = dsValorTmp.split(",");
                        // Each failing field adds a ">> " line with the formatted message, and a
                        // newline goes only between entries.
                        if(cents.length < 2)
                            msgErro += ((msgErro.equals("") ? "" : "\n") + ">> " + String.format(o.hostActivity.getResources().getString(R.string.lblErroValorDespesa), dsTipoPDAFinal));
                        else
                        if(cents[1].length() < 2)
                            msgErro += ((msgErro.equals("") ? "" : "\n") + ">> " + String.format(o.hostActivity.getResources().getString(R.string.lblErroValorDespesa), dsTipoPDAFinal));
                    }

                    cursor.moveToNext();
                }

                // Any error stops the whole save, so nothing is written, and the dialog lists
                // every failing field at once.
                if(!msgErro.equals(""))
                {
                    o.showErrorDialog(msgErro);
                    cursor.close();
                }
                else
                {
                    // The second pass rewinds the same cursor, so saving covers exactly the rows
                    // that were validated.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int cdTipoPDAFinal = cursor.getInt(0);
                        cursor.getString(1);
                        cursor.getString(2);
                        String dsValorTmp = String.valueOf(((EditText) o.expensesLayout.findViewById(cdTipoPDAFinal)).getText());

                        final ContentValues v = new ContentValues();
                        v.put("dsConteudo", dsValorTmp);
                        // Each field's text is written back to its own row, matched by ride id and
                        // cdTipoPDAFinal.
                        o.database.update("TbChamadoDespesa", v,
                                "cdChamado = ? and " +
                                        "cdTipoPDAFinal = '" + cdTipoPDAFinal + "'",
                                new String[] { String.valueOf(o.chamadoId) });
                        cursor.moveToNext();
                    }

                    // The ride value comes from fareValue, formatted to two decimals in the
                    // default locale before normalizeDecimal; for example 12.5 gives "12.50", or
                    // "12,50" in a comma locale.
                    sValor = XmlUtils.normalizeDecimal(String.format("%.2f", o.fareValue));
                    final ContentValues v = new ContentValues();
                    v.put("vlChamado", sValor);
                    v.put("nrKM", sNrKm);
                    v.put("dsBoleto", sDsBoleto);

                    // km and boleto are saved as typed, or as empty strings when their rows were
                    // not among the queried ones.
                    o.database.update("TbChamado", v,
                            "cdChamado = ?", new String[] { String.valueOf(o.chamadoId) });

                    v.clear();
                    cursor.close();

                    // finishCorrida runs only after both tables are updated, and the cursor is
                    // closed first in both branches.
                    o.finishCorrida(false, false);
                }
                break;
            }
        }
    }
}
