/*
 * Takes call 4711 to the finished state through the base's st 126, then opens the invoice from the
 * ride tab and walks its product and customer steps. In the product step, the placeholder
 * selection is refused with a toast and adds no item. In the customer step, a three-digit tax
 * number is rejected with a message dialog, and a nine-digit one moves on to a progress dialog.
 */
package br.com.midemex.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui2.InvoiceDialog;
import app.ui2.RideDetailFragment;
import br.com.midemex.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** A finished ride that the base lets invoice opens the invoice, whose product step asks for a product and customer step checks the tax number. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    private final Corrida corrida = new Corrida();

    @After
    public void tearDown() {
        corrida.fecha();
    }

    @Test
    public void finishedRideOpensItsInvoiceAndChecksTheTaxNumber() throws Exception {
        String[] extra = new String[39];
        Arrays.fill(extra, "");
        // Indexes 37 and 38 are c57 and c58; the 39 entries reach c58.
        extra[57 - 20] = "1"; // stEmissaoFactura
        extra[58 - 20] = "77"; // the contract
        corrida.aceita(extra);
        StandIns.envia(null, "126", "4711", "5"); // the ride is finished
        android.database.sqlite.SQLiteDatabase db = br.com.midemex.data.DbConnector.getHelper(corrida.context).getReadableDatabase();
        // Waits until status 5 is stored for the call before mostra opens the tab.
        assertTrue(Corrida.espera(() -> android.database.DatabaseUtils.longForQuery(db,
                "select count(*) from TbChamado where cdChamado = 4711 and cdStatus = 5", null) == 1));
        RideDetailFragment aba = corrida.mostra();
        // For this finished ride, the photo button is visible and is the control that opens the
        // invoice.
        assertEquals(android.view.View.VISIBLE, aba.photoButton.getVisibility());
        aba.photoButton.performClick();
        assertTrue("no invoice", Corrida.espera(() -> ShadowDialog.getLatestDialog() instanceof InvoiceDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        InvoiceDialog fatura = (InvoiceDialog) ShadowDialog.getLatestDialog();
        // the product step opens on its placeholder, and confirming it asks for a product
        fatura.findViewById(R.id.btnProdutoAdd).performClick();
        assertTrue(fatura.addProductDialog.isShowing());
        // The spinner starts on its placeholder entry, which is not a product.
        assertEquals("Selecione o Produto", ((Spinner) fatura.addProductDialog.findViewById(R.id.selectedProduct)).getSelectedItem());
        fatura.addProductDialog.findViewById(R.id.btnAddProduct).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Selecione o produto corretamente"));
        assertEquals(0, fatura.productItems.size());
        fatura.addProductDialog.findViewById(R.id.btnClose).performClick();
        // the customer step: a short tax number is refused, a full one is sent on
        fatura.findViewById(R.id.nrIdentEdit).performClick();
        Dialog cliente = fatura.customerDialog;
        assertTrue(cliente.isShowing());
        ((EditText) cliente.findViewById(R.id.nrIdentEdit)).setText("123");
        cliente.findViewById(R.id.btnSubmit).performClick();
        // The refusal is the latest dialog, and its message mentions the taxpayer number
        // (contribuinte).
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains("contribuinte"));
        ((EditText) cliente.findViewById(R.id.nrIdentEdit)).setText("123456789");
        cliente.findViewById(R.id.btnSubmit).performClick();
        // A nine-digit number is accepted, and a progress dialog follows instead of the refusal.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
    }
}
