/*
 * Dialog for issuing an invoice: a tax number field, a document-type spinner and a product list
 * backed by productItems. Its public fields are shared state. ActionClickListener3 instances
 * created in onCreate and in the product sub-dialog read and overwrite them, add rows and refresh
 * productAdapter, while RemoveItemClickListener takes rows out. The activity field must be
 * assigned before the dialog is created, because onCreate reads that object's preferences and
 * helper.
 */
package app.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.midemex.MideMex;
import br.com.midemex.MultiItemClickListener;
import br.com.midemex.R;
import br.com.midemex.MultiActionClickListener;
import br.com.midemex.DialogButtonListener;
import br.com.midemex.data.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;

public final class InvoiceDialog extends Dialog implements View.OnClickListener {
    public MideMex activity;
    public Dialog customerDialog;
    public TextView summaryText;
    public TextView toggleLabel;
    public ImageButton expandButton;
    public LinearLayout detailsPanel;
    public EditText customerIdInput;
    public Spinner documentTypeSpinner;
    /**
     * Each row is a string map keyed cdProduto, dsProduto, nrQtde, vlProduto and dsExtra1 to
     * dsExtra4. This is the list handed to productAdapter, so every change needs
     * notifyDataSetChanged.
     */
    public ArrayList<HashMap<String, String>> productItems;
    public SimpleAdapter productAdapter;
    /**
     * Branch code read from prefCdFilialAtual; it is the first argument of every preferencesHelper
     * lookup here.
     */
    public String userPreferenceKey;
    public SharedPreferencesHelper preferencesHelper;
    /**
     * Null until action 6 of ActionClickListener3 assigns a new dialog to it.
     */
    public Dialog addProductDialog;
    public EditText productValueInput;
    public EditText extra1Input;
    public EditText extra2Input;
    public EditText extra3Input;
    public EditText extra4Input;
    /**
     * Product spinner position to restore in the product dialog; -1 means there is none.
     */
    public int selectedSpinnerIndex;

    /**
     * All clicks are handled by the ActionClickListener3 instances wired in onCreate, so this body
     * stays empty.
     */
    @Override
    public void onClick(View v) {
    }

    public InvoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The invoice of a finished ride (st 280, opened by MideMex): the customer's tax number, the
     * document type and the products, each product row opening its removal.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_issue_invoice);
        this.userPreferenceKey = this.activity.preferences.getString("prefCdFilialAtual", "");
        this.preferencesHelper = this.activity.preferencesHelper2;
        this.selectedSpinnerIndex = -1;
        this.productItems = new ArrayList<>();
        this.productAdapter = new SimpleAdapter(this.activity, this.productItems, R.layout.taxi_lst_emitir_factura_item,
                new String[]{"cdProduto", "dsProduto", "nrQtde", "vlProduto"},
                new int[]{R.id.tvCdProduto, R.id.tvDsProduto, R.id.tvNrQtde, R.id.tvVlProduto});
        ListView list = (ListView) findViewById(R.id.lstEmitirFactura);
        list.setAdapter(this.productAdapter);
        list.setOnItemClickListener(new MultiItemClickListener(2, this));
        this.customerIdInput = (EditText) findViewById(R.id.nrIdentEdit);
        // Action codes wired here: tapping the tax field opens customer data (0), the expand
        // button submits the tax number (4), the add button opens the product dialog (6) and the
        // issue button runs validation and confirmation (5).
        this.customerIdInput.setOnClickListener(new ActionClickListener3(this, 0));
        this.expandButton = (ImageButton) findViewById(R.id.btnContribuinteDados);
        this.expandButton.setOnClickListener(new ActionClickListener3(this, 4));
        this.documentTypeSpinner = (Spinner) findViewById(R.id.spCdTipoDocumentoFatura);
        findViewById(R.id.btnProdutoAdd).setOnClickListener(new ActionClickListener3(this, 6));
        findViewById(R.id.btnEmitir).setOnClickListener(new ActionClickListener3(this, 5));
    }

    public void showCustomerDialog() {
        // Creates a new customer dialog on every call and stores it in customerDialog, so that
        // close action 7 can dismiss it.
        this.customerDialog = new Dialog(this.activity);
        this.customerDialog.setContentView(R.layout.dialog_invoice);
        this.customerDialog.setTitle("Dados do Cliente");
        this.customerDialog.show();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(this.customerDialog.getWindow().getAttributes());
        params.width = -1;
        
        // Pre-fills the field with the main dialog's tax number; the submit listener receives this
        // field.
        EditText taxNumberEdit = (EditText)this.customerDialog.findViewById(R.id.nrIdentEdit);
        taxNumberEdit.setText(customerIdInput.getText().toString());
        
        // As in the product dialog, the width of -1 is applied after show().
        this.customerDialog.getWindow().setAttributes(params);
        
        Button btnSubmit = (Button)this.customerDialog.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new MultiActionClickListener(4, this, taxNumberEdit));
        
        Button btnClose = (Button)this.customerDialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new ActionClickListener3(this, 7));
    }

    public void submitTaxNumber(String taxNumber) {
        // A number shorter than 7 characters only gets an informative alert: "123456" is refused
        // and "1234567" proceeds. Accepted numbers read three user preferences and then show an
        // indeterminate, cancelable progress dialog.
        int length = taxNumber.length();
        if (length < 7) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage("Insira um número de contribuinte válido!");
            builder.setNeutralButton("OK", new DialogButtonListener(24));
            builder.setTitle("Informativo!");
            builder.show();
        } else {
            this.preferencesHelper.getPreference(
                    this.userPreferenceKey,
                    "prefCdPessoa",
                    ""
            );
            this.preferencesHelper.getPreference(
                    this.userPreferenceKey,
                    "prefDsSiglaUsuario",
                    ""
            );
            this.preferencesHelper.getPreference(
                    this.userPreferenceKey,
                    "prefDsSiglaFilial",
                    ""
            );
            ProgressDialog.show(
                    this.activity,
                    "CabMate",
                    "Enviando requisição, por favor aguarde...",
                    true,
                    true
            );
        }
    }

    public void updateToggleLabel(Boolean isVisible) {
        String text;
        // true gives "+ Dados" and false gives "- Dados", each in its own colour. Callers pass
        // true when the details panel is hidden.
        if (!isVisible) {
            this.toggleLabel.setTextColor(-65536);
            text = "- Dados";
        } else {
            this.toggleLabel.setTextColor(-16711936);
            text = "+ Dados";
        }
        this.toggleLabel.setText(text);
    }
}
