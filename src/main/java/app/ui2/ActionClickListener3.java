/*
 * Handles the clicks of the invoice dialog and of its product sub-dialog, with the action code
 * given at construction choosing the branch. Action 6 builds the product dialog, stores its views
 * in InvoiceDialog fields and wires actions 1, 2 and 3 to its buttons and toggle label, so those
 * three read state that only action 6 creates. Action 1 validates the form and appends a row to
 * productItems. Action 5 validates the whole invoice, serialises every row and asks for
 * confirmation before ConfirmInvoiceListener takes over. Actions 0 and 4 and the default branch
 * open, submit and close the customer data sub-dialog through InvoiceDialog.
 */
package app.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.midemex.AppHelpers;
import br.com.midemex.DialogButtonListener;
import br.com.midemex.R;
import br.com.midemex.util.XmlUtils;

import app.ui.overlay.ConfirmInvoiceListener;
import app.ui.MaskingTextWatcher;

import strings.StringUtils2;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public final class ActionClickListener3 implements View.OnClickListener {
    /**
     * Branch selector: 0 opens customer data, 1 adds a product, 2 closes the product dialog, 3
     * toggles the extra fields, 4 submits the tax number, 5 issues the invoice, 6 opens the
     * product dialog, and any other value dismisses customerDialog, which must already exist.
     */
    public final int action;
    public final InvoiceDialog dialog;

    public ActionClickListener3(InvoiceDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        InvoiceDialog invoice = this.dialog;
        switch (this.action) {
            case 0: {
                invoice.showCustomerDialog();
                break;
            }
            case 1: {
                // Reads views from addProductDialog, so this branch works only after action 6 has
                // created that dialog.
                Spinner qtdeSpinner = (Spinner)invoice.addProductDialog.findViewById(R.id.qtdeSpinner);
                String selectedProduct = ((Spinner)invoice.addProductDialog.findViewById(R.id.selectedProduct)).getSelectedItem().toString();
                String cdProduto = "";
                String dsProduto = cdProduto;
                // Spinner entries are expected as "code - description". The split limit of 2 keeps
                // later hyphens in the description, so "12 - Pao - grande" gives code "12" and
                // description "Pao - grande". An entry with no hyphen, such as the placeholder
                // "Selecione o Produto", leaves the code empty and fails the check below.
                if (selectedProduct.indexOf("-") > -1) {
                    cdProduto = selectedProduct.split("\\-", 2)[0].trim();
                    dsProduto = selectedProduct.split("\\-", 2)[1].trim();
                }

                String vlProduto = invoice.productValueInput.getText().toString();
                String dsExtra1 = invoice.extra1Input.getText().toString();
                String dsExtra2 = invoice.extra2Input.getText().toString();
                String dsExtra3 = invoice.extra3Input.getText().toString();
                String dsExtra4 = invoice.extra4Input.getText().toString();
                float vlProdutoFloat = 0.0F;

                try {
                    // Converts dot-grouped, comma-decimal text by dropping the dots and turning
                    // the comma into a dot, so "1.234,56" becomes 1234.56. Unparseable or empty
                    // text leaves 0, which the value check rejects.
                    vlProdutoFloat = Float.parseFloat(vlProduto.replace(".", "").replace(",", "."));
                } catch (Exception e) {
                }

                // This parse has no guard, so every entry of the quantity spinner must be an
                // integer string.
                int nrQtde = Integer.parseInt(qtdeSpinner.getSelectedItem().toString());
                // Errors accumulate, so one toast lists every failed check, each on its own line,
                // and nothing is added while any check fails.
                String erro = "";
                if (cdProduto.equals("")) {
                    erro = erro + "\n>> Selecione o produto corretamente";
                }

                if (nrQtde <= 0) {
                    erro = erro + "\n>> Selecione a quantidade corretamente";
                }

                if (vlProdutoFloat <= 0.0F) {
                    erro = StringUtils2.concat(erro, "\n>> Informe o valor corretamente");
                }

                if (!erro.equals("")) {
                    erro = "Atenção!\n" + erro;
                    Toast.makeText(invoice.activity, erro, Toast.LENGTH_LONG).show();
                    return;
                }

                // Each row is a string map. Four of its keys also feed the list adapter in
                // InvoiceDialog, and action 5 reads all eight back. vlProduto is stored as typed,
                // not as the parsed float.
                HashMap<String, String> map = new HashMap<>();
                map.put("cdProduto", cdProduto);
                map.put("dsProduto", dsProduto);
                map.put("nrQtde", String.valueOf(nrQtde));
                map.put("vlProduto", vlProduto);
                map.put("dsExtra1", dsExtra1);
                map.put("dsExtra2", dsExtra2);
                map.put("dsExtra3", dsExtra3);
                map.put("dsExtra4", dsExtra4);
                invoice.productItems.add(map);
                // productItems is the adapter's backing list, so the list view shows the new row
                // only after this notify.
                invoice.productAdapter.notifyDataSetChanged();
                if (invoice.addProductDialog != null && invoice.addProductDialog.isShowing()) {
                    invoice.addProductDialog.dismiss();
                }
                break;
            }
            case 2: {
                invoice.addProductDialog.dismiss();
                break;
            }
            case 3: {
                // Toggles the extra-field panel. Both directions restart an animation on the
                // panel, then set its visibility and update the label to match; only the animation
                // resource differs.
                if (invoice.detailsPanel.isShown()) {
                    Context context = invoice.getContext();
                    View panel = invoice.detailsPanel;
                    HashSet registry = XmlUtils.entries;
                    Animation anim = AnimationUtils.loadAnimation(context, 2130772011);
                    if (anim != null) {
                        // Resetting the animation and clearing the panel's current one lets a
                        // toggle made mid-animation start again from the beginning.
                        anim.reset();
                        if (panel != null) {
                            panel.clearAnimation();
                            panel.startAnimation(anim);
                        }
                    }

                    invoice.detailsPanel.setVisibility(View.GONE);
                    // true produces the "+ Dados" label, which is shown while the panel is hidden.
                    invoice.updateToggleLabel(true);
                } else {
                    Context context = invoice.getContext();
                    View panel = invoice.detailsPanel;
                    HashSet registry = XmlUtils.entries;
                    Animation anim = AnimationUtils.loadAnimation(context, 2130772010);
                    if (anim != null) {
                        anim.reset();
                        if (panel != null) {
                            panel.clearAnimation();
                            panel.startAnimation(anim);
                        }
                    }

                    invoice.detailsPanel.setVisibility(View.VISIBLE);
                    invoice.updateToggleLabel(false);
                }
                break;
            }
            case 4: {
                // Passes the tax number from the main dialog; submitTaxNumber does the length
                // check.
                invoice.submitTaxNumber(invoice.customerIdInput.getText().toString());
                break;
            }
            case 5: {
                // The split has no limit and only the part before the first hyphen is kept, so "FT
                // - Factura" yields "FT". An entry with no hyphen yields an empty code and fails
                // validation.
                String cdTpDocumento = invoice.documentTypeSpinner.getSelectedItem().toString();
                String cdTpDocDesc = "";
                if (cdTpDocumento.indexOf("-") > -1) {
                    cdTpDocDesc = cdTpDocumento.split("\\-")[0].trim();
                }

                // Records whether the tax-number field is visible. Only then is a number of at
                // least two characters required, and the flag is passed on to
                // ConfirmInvoiceListener.
                Boolean nrIdentValido = false;
                // Looked up on InvoiceDialog itself, so this is the same view that onCreate stored
                // in customerIdInput.
                EditText nrIdentEdit = (EditText)invoice.findViewById(R.id.nrIdentEdit);
                String nrIdent = nrIdentEdit.getText().toString();
                String erro = "";
                if (nrIdentEdit.getVisibility() == View.VISIBLE) {
                    nrIdentValido = true;
                    if (nrIdent.length() < 2) {
                        erro = erro + "\n>> Informe o número do contribinte";
                    }
                }

                if (cdTpDocDesc.length() == 0) {
                    erro = erro + "\n>> Selecione o Tipo de DocumentoUtils";
                }

                if (invoice.productItems.size() == 0) {
                    erro = StringUtils2.concat(erro, "\n>> Adicione pelo menos 1 produto");
                }

                if (!erro.equals("")) {
                    erro = "Atenção!\n" + erro;
                    Toast.makeText(invoice.activity, erro, Toast.LENGTH_LONG).show();
                    return;
                }

                // Totals are accumulated while the rows are serialised.
                float vlTotal = 0.0F;
                String dsItens = "";
                int totalQtde = 0;

                // Each row becomes "code;description;quantity;value;extra1;extra2;extra3;extra4",
                // and rows are joined by "|". The value is written as Java float text, so a stored
                // "1.234,50" appears as "1234.5". A row with quantity 2 and value 10.5 adds 2 to
                // totalQtde and 21.0 to vlTotal.
                for (HashMap<String, String> map : invoice.productItems) {
                    String cdProduto = map.get("cdProduto");
                    String dsProduto = map.get("dsProduto");
                    int nrQtde = Integer.parseInt(map.get("nrQtde"));
                    // Repeats the conversion from action 1; each row added there passed the same
                    // parse with a positive result.
                    float vlProduto = Float.parseFloat(map.get("vlProduto").replace(".", "").replace(",", "."));
                    String dsExtra1 = map.get("dsExtra1");
                    String dsExtra2 = map.get("dsExtra2");
                    String dsExtra3 = map.get("dsExtra3");
                    String dsExtra4 = map.get("dsExtra4");
                    StringBuilder sb = AppHelpers.newStringBuilder(dsItens);
                    // The first row gets no separator.
                    String separador = dsItens.equals("") ? "" : "|";
                    AppHelpers.appendFour(sb, separador, cdProduto, ";", dsProduto);
                    sb.append(";");
                    sb.append(String.valueOf(nrQtde));
                    sb.append(";");
                    sb.append(String.valueOf(vlProduto));
                    AppHelpers.appendFour(sb, ";", dsExtra1, ";", dsExtra2);
                    sb.append(";");
                    sb.append(dsExtra3);
                    sb.append(";");
                    sb.append(dsExtra4);
                    dsItens = sb.toString();
                    totalQtde += nrQtde;
                    vlTotal += vlProduto * nrQtde;
                }

                // Uses the default locale's currency layout with the BRL currency, then strips
                // "R$" so only the number goes into the message.
                NumberFormat bf = NumberFormat.getCurrencyInstance(Locale.getDefault());
                bf.setCurrency(Currency.getInstance("BRL"));
                String strVlTotal = bf.format(vlTotal).replace("R$", "");
                // The confirmation text is HTML built from the document code, the total quantity
                // and the formatted total value.
                String msg = "<big>CONFIRMA A EMISSÃO DA FACTURA DESCRITA ABAIXO?<br><b>Tipo Doc.:</b> ".concat(cdTpDocDesc);
                String qtdeLine = StringUtils2.builderOf(msg, "<br><b>Qtde Total:</b> ").append(String.valueOf(totalQtde)).toString();
                msg = StringUtils2.concat(qtdeLine, "<br><b>Valor Total:</b> ", strVlTotal) + "</big>";
                boolean nrIdentValidoFinal = nrIdentValido;
                AlertDialog.Builder builder = new AlertDialog.Builder(invoice.activity);
                builder.setMessage(XmlUtils.fromHtml(msg));
                // Only the positive button issues the invoice. It receives the document code, the
                // visibility flag, the tax number and the serialised items; the negative button
                // only closes the dialog.
                builder.setPositiveButton(
                        Html.fromHtml("<big><B>SIM</B></big>"),
                        new ConfirmInvoiceListener(invoice, cdTpDocDesc, nrIdentValidoFinal, nrIdent, dsItens)
                );
                builder.setNegativeButton(Html.fromHtml("<big><B>NÃO</B></big>"), new DialogButtonListener(23));
                builder.setTitle("Atenção!");
                AlertDialog alert = builder.create();
                alert.show();
                break;
            }
            case 6: {
                // Creates a new product dialog on every call and stores it in addProductDialog,
                // replacing any earlier one, so actions 1, 2 and 3 act on the newest dialog.
                invoice.addProductDialog = new Dialog(invoice.getContext());
                invoice.addProductDialog.setContentView(R.layout.layout_action_click_listener3);
                invoice.addProductDialog.setTitle("Adicionar Produtos");
                invoice.addProductDialog.show();
                // The window attributes are changed after show(), copying the current ones and
                // overriding only the width, which is set to -1.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(invoice.addProductDialog.getWindow().getAttributes());
                layoutParams.width = -1;
                invoice.addProductDialog.getWindow().setAttributes(layoutParams);
                ((Button)invoice.addProductDialog.findViewById(R.id.btnAddProduct))
                        .setOnClickListener(new ActionClickListener3(invoice, 1));
                ((Button)invoice.addProductDialog.findViewById(R.id.btnClose))
                        .setOnClickListener(new ActionClickListener3(invoice, 2));
                // These assignments overwrite InvoiceDialog fields that actions 1 and 3 read. The
                // panel starts hidden, and updateToggleLabel(true) makes the label match.
                invoice.toggleLabel = (TextView)invoice.addProductDialog.findViewById(R.id.toggleLabel);
                invoice.updateToggleLabel(true);
                invoice.toggleLabel.setOnClickListener(new ActionClickListener3(invoice, 3));
                invoice.detailsPanel = (LinearLayout)invoice.addProductDialog.findViewById(R.id.detailsPanel);
                invoice.detailsPanel.setVisibility(View.GONE);
                invoice.productValueInput = (EditText)invoice.addProductDialog.findViewById(R.id.productValueInput);
                invoice.extra1Input = (EditText)invoice.addProductDialog.findViewById(R.id.extra1Input);
                invoice.extra2Input = (EditText)invoice.addProductDialog.findViewById(R.id.extra2Input);
                invoice.extra3Input = (EditText)invoice.addProductDialog.findViewById(R.id.extra3Input);
                invoice.extra4Input = (EditText)invoice.addProductDialog.findViewById(R.id.extra4Input);
                invoice.productValueInput.addTextChangedListener(new MaskingTextWatcher(5, invoice));
                Spinner itemsSpinner = (Spinner)invoice.addProductDialog.findViewById(R.id.qtdeSpinner);
                Spinner productsSpinner = (Spinner)invoice.addProductDialog.findViewById(R.id.selectedProduct);
                // The product spinner starts with only the placeholder entry. It gets a mutable
                // ArrayList because ArrayAdapter cannot add items to the fixed list that
                // singletonList returns.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                        invoice.activity, android.R.layout.simple_spinner_item, new ArrayList<>(Collections.singletonList("Selecione o Produto"))
                );
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                productsSpinner.setAdapter(adapter);
                productsSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(invoice, 0));
                // Restores an earlier product selection only when selectedSpinnerIndex, set to -1
                // in InvoiceDialog.onCreate, has since been changed.
                if (invoice.selectedSpinnerIndex > -1) {
                    productsSpinner.setSelection(invoice.selectedSpinnerIndex, true);
                }

                itemsSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(invoice, 1));
                break;
            }
            default: {
                // Reached with code 7 from the close button that showCustomerDialog wires.
                invoice.customerDialog.dismiss();
            }
        }
    }
}
