/*
 * Handles clicks from the three buttons of the occurrence dialog, chosen by an action code given
 * at construction. Code 0 starts a photo capture after checking the photo limit and the
 * permission. Code 1 deletes the photo being previewed. Code 2 validates the form; if it passes,
 * it starts an HTTP task and opens an expense dialog with one input row per row of
 * TbChamadoDespesa. Every path reads or changes state owned by the fragment: its documents list,
 * currentIndex, adapter, preview and error views.
 */
package app.ui2;

import app.device.DocumentUtils;
import app.device.PermissionHelper;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.ui.overlay.ActionClickListener;
import app.watchers.ValueTextWatcher;

import br.com.midemex.AppHelpers;
import br.com.midemex.DispatchingWrapper;
import br.com.midemex.HttpRequestTask;
import br.com.midemex.R;
import br.com.midemex.Enums.TipoPDAFinal;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;

import java.util.ArrayList;

/**
 * One instance exists per button; the fragment owns all the state that the handlers change, so
 * this class keeps only the code and the reference.
 */
public final class ChamadoActionListener implements View.OnClickListener {
    public final int action;
    public final OcorrenciaDialogFragment fragment;

    public ChamadoActionListener(OcorrenciaDialogFragment f, int action) {
        this.action = action;
        this.fragment = f;

    }

    @Override
    public final void onClick(final View v) {
        // Codes other than 0, 1 and 2 do nothing. Case 2 falls into default, which only breaks.
        switch (action) {
            case 0:
                validateBeforeTakePicture();
                break;
            case 1:
                deletePhoto();
                break;
            case 2:
                // validate() runs every check before returning, so all failing fields show their
                // errors at once. Nothing below runs unless every check passed.
                if (validate()) {

                    (new HttpRequestTask(fragment, 6)).execute();

                    FragmentActivity activity = fragment.activity;
                    DiscountDialog expenseDialog = new DiscountDialog(activity, R.style.ThemeDialogCustom);
                    // Only "M" rows add their ids to fieldIds, and code 8 is skipped. maxDiscount
                    // stays 0 unless a DESCONTO_PCT row supplies a parseable vlMax, and total
                    // starts at 0.
                    expenseDialog.fieldIds = new ArrayList<>();
                    expenseDialog.maxDiscount = 0.0F;
                    expenseDialog.total = 0.0F;
                    expenseDialog.setContentView(R.layout.dialog_chamado_action);
                    // fieldIds hold the activity itself; the row-building loop below reads it back
                    // as the Context for every view it creates.
                    expenseDialog.fragmentManager = activity;
                    Chamado chamado = fragment.chamado;
                    expenseDialog.chamado = chamado;
                    SQLiteDatabase database = expenseDialog.database = DbConnector.getHelper(activity).getReadableDatabase();
                    expenseDialog.connectionService = fragment.connectionService;
                    expenseDialog.text = fragment.extraText;
                    SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    new SharedPreferencesHelper(defaultSharedPreferences);
                    new Handler();
                    Button confirmButton = (Button) expenseDialog.findViewById(R.id.confirmButton);
                    confirmButton.setOnClickListener(new ActionClickListener(13, expenseDialog));
                    Drawable drawable = activity.getResources().getDrawable(R.drawable.ic_finish_ride);
                    String defaultLabel = activity.getResources().getString(R.string.finalizar_corrida_despesas);
                    // The match is a case-insensitive substring. A dsPreferencia of "Coleta
                    // Expressa" gets the finalizar_coleta label, while null or any text without
                    // "coleta" keeps finalizar_corrida_despesas.
                    String label = chamado.getDsPreferencia() != null
                            && chamado.getDsPreferencia().toLowerCase().indexOf("coleta") > -1
                            ? activity.getResources().getString(R.string.finalizar_coleta) : defaultLabel;
                    activity.getResources().getString(R.string.finalizar_corrida_titulo);
                    confirmButton.setText(label);
                    confirmButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

                    // one input row per expense type of this chamado
                    Cursor cursor = database.query("TbChamadoDespesa",
                            new String[]{"cdTipoPDAFinal", "dsTipoPDAFinal", "tpCampo", "nrOrdem", "dsConteudo",
                                    "stEditavel", "dsValorFixo", "vlMax"},
                            "cdChamado=? and stOculto = 0", new String[]{String.valueOf(chamado.getCdChamado())},
                            null, null, "nrOrdem asc");
                    // On an empty result, moveToFirst leaves isAfterLast true, so the loop is
                    // skipped and the dialog opens with no rows.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int cdTipoPDAFinal = cursor.getInt(0);
                        String dsTipoPDAFinal = cursor.getString(1);
                        String tpCampo = cursor.getString(2);
                        cursor.getInt(3);
                        cursor.getString(4);
                        cursor.getInt(5);
                        cursor.getString(6);
                        String vlMax = cursor.getString(7);
                        // vlMax uses a comma decimal, so "12,5" becomes 12.5. A null or
                        // unparseable value throws inside the try, and the exception is swallowed,
                        // so maxDiscount keeps its previous value.
                        if (cdTipoPDAFinal == TipoPDAFinal.DESCONTO_PCT.getId()) {
                            try {
                                expenseDialog.maxDiscount = Float.parseFloat(vlMax.replace(",", "."));
                            } catch (Exception ignored) {
                            }
                        }
                        Context context = expenseDialog.fragmentManager;
                        LinearLayout row = new LinearLayout(context);
                        // "C" rows stack the title above the input. All other types keep the
                        // default horizontal row, with the title to the left.
                        if (tpCampo.equals("C")) {
                            row.setOrientation(LinearLayout.VERTICAL);
                        }
                        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        EditText input = new EditText(context);
                        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        inputParams.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.margin_small));
                        input.setLayoutParams(inputParams);
                        input.setSingleLine(true);
                        input.setTextSize(18.0F);
                        // The input's view id is the expense type code, so each row's field can be
                        // looked up by its code. Two rows with the same code would share an id.
                        input.setId(cdTipoPDAFinal);
                        // This replaces the params set above, so "C" inputs lose the small bottom
                        // margin.
                        if (tpCampo.equals("C")) {
                            input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        } else if (tpCampo.equals("N")) {
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            ValueTextWatcher valueWatcher = new ValueTextWatcher();
                            valueWatcher.dialog = expenseDialog;
                            input.addTextChangedListener(valueWatcher);
                        } else if (tpCampo.equals("M")) {
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            // An "M" row uses ExpenseTextWatcher mode 1 and a "K" row uses mode 0.
                            // Both bind the watcher to the field and to the dialog.
                            ExpenseTextWatcher watcher = new ExpenseTextWatcher(1);
                            watcher.editText = input;
                            watcher.dialog = expenseDialog;
                            input.addTextChangedListener(watcher);
                            if (cdTipoPDAFinal != 8) {
                                expenseDialog.fieldIds.add(cdTipoPDAFinal);
                            }
                        } else if (tpCampo.equals("K")) {
                            input.setInputType(InputType.TYPE_CLASS_NUMBER);
                            ExpenseTextWatcher watcher = new ExpenseTextWatcher(0);
                            watcher.editText = input;
                            watcher.dialog = expenseDialog;
                            input.addTextChangedListener(watcher);
                        }
                        TextView title = new TextView(context);
                        title.setText(dsTipoPDAFinal);
                        title.setTextSize(18.0F);
                        // The title has a fixed width of 350 pixels, and -2 is WRAP_CONTENT for
                        // its height.
                        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(350, -2);
                        if (!tpCampo.equals("C")) {
                            title.setGravity(Gravity.END);
                            title.setTextColor(Color.YELLOW);
                        }
                        titleParams.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen.margin_small), 0);
                        title.setLayoutParams(titleParams);
                        row.addView(title);
                        row.addView(input);
                        // "C" rows go into the text fields layout; every other type goes into the
                        // expense fields layout.
                        ViewGroup group = (LinearLayout) expenseDialog.findViewById(R.id.expenseFieldsLayout);
                        if (tpCampo.equals("C")) {
                            group = (LinearLayout) expenseDialog.findViewById(R.id.expenseTextFieldsLayout);
                        }
                        group.addView(row);
                        cursor.moveToNext();
                    }
                    // The cursor is closed once all rows are built. The database handle stays on
                    // the dialog.
                    cursor.close();
                    expenseDialog.previous = expenseDialog;
                    expenseDialog.ticketHelper = new DispatchingWrapper(11, fragment);

                    expenseDialog.show();
                }
            default:
                break;

        }
    }

    /**
     * The limit check uses equality with 5, so capture is refused only at exactly five photos.
     * Without the permission, this only requests it and does not take a picture on this click.
     */
    private void validateBeforeTakePicture() {
        if (fragment.documents.size() == 5) {
            AppHelpers.showFragmentToast(fragment.activity, R.string.number_of_photos_limit, fragment.activity, Toast.LENGTH_LONG);
        } else {
            if (!PermissionHelper.hasPermission(fragment.activity)) {
                PermissionHelper.requestPermission(fragment.requireActivity());
            } else {
                fragment.dispatchTakePicture();
            }
        }
    }

    /**
     * Expects currentIndex to point at an existing document. The preview first moves to a
     * neighbour, then the list is trimmed and the index is re-aligned. With [A,B,C] and
     * currentIndex 1, the preview moves to C at 2, B is removed, and the index drops to 1, which
     * is C in [A,C]. With currentIndex 2, the preview moves to B at 1, and after C is removed the
     * index stays 1. With a single document, nothing moves, the list empties, and currentIndex
     * stays at 0.
     */
    private void deletePhoto() {
        int lastImageIndex = fragment.documents.size() - 1;
        int indexToDelete = fragment.currentIndex;

        if ((indexToDelete) < lastImageIndex) {
            fragment.currentIndex++;
            fragment.photoPreview.setImageBitmap(BitmapFactory.decodeFile(((Documento) fragment.documents.get(fragment.currentIndex)).getPathDocumento()));
        } else if ((indexToDelete) == lastImageIndex && ((indexToDelete) > 0)) {
            fragment.currentIndex--;
            fragment.photoPreview.setImageBitmap(BitmapFactory.decodeFile(((Documento) fragment.documents.get(fragment.currentIndex)).getPathDocumento()));
        }

        //removing from array and refresh
        fragment.documents.remove(indexToDelete);
        // The adapter keeps its own list, so it is rebuilt from documents before being notified.
        ArrayList items = fragment.documentAdapter.items;
        items.clear();
        items.addAll(fragment.documents);
        fragment.documentAdapter.notifyDataSetChanged();

        lastImageIndex = fragment.documents.size() - 1;
        // The index needs lowering again only if it pointed past the removed slot, or past the end
        // of a list that is still non-empty.
        if ((indexToDelete) < (fragment.currentIndex)) {
            fragment.currentIndex--;
        } else if ((fragment.currentIndex) > lastImageIndex && (lastImageIndex) > -1) {
            fragment.currentIndex--;
        }

        // Once the last photo is gone, the delete button is hidden and the preview is cleared.
        if (fragment.documents.size() == 0) {
            fragment.addPhotoButton.setVisibility(View.GONE);
            fragment.photoPreview.setImageBitmap(null);
        }
    }

    private boolean validate() {
        boolean valid = true;

        // The RG and secondary-field checks apply only when the preference contains "entrega",
        // case-insensitively. The photo check below always applies.
        if (fragment.chamado.getDsPreferencia() != null
                && fragment.chamado.getDsPreferencia().toLowerCase().indexOf("entrega") > -1) {
            TextView resetRgValidationError = fragment.getDialog().findViewById(R.id.resetRgValidationError);
            // A non-empty rgText takes precedence over whatever is typed in rgInput.
            String rgValue = fragment.rgText.isEmpty() ? fragment.rgInput.getText().toString() : fragment.rgText;
            if (!DocumentUtils.isValidDocument(TipoDocumento.RG, rgValue)) {
                resetRgValidationError.setVisibility(View.VISIBLE);
                valid = false;
            } else {
                resetRgValidationError.setVisibility(View.GONE);
            }

            //valida o segundo campo (minimo 5 caracteres)
            TextView resetValidationError = fragment.getDialog().findViewById(R.id.resetValidationError);

            // For example, "1234" fails on length, while "12345" passes.
            if (AppHelpers.isEditTextEmpty(fragment.secondaryInput) || fragment.secondaryInput.getText().toString().length() < 5) {
                resetValidationError.setVisibility(View.VISIBLE);
                valid = false;
            } else {
                resetValidationError.setVisibility(View.GONE);
            }
        }

        //verifica se existe documento
        TextView documentValidationError = fragment.getDialog().findViewById(R.id.documentValidationError);
        if (fragment.documents.size() == 0) {
            documentValidationError.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            documentValidationError.setVisibility(View.GONE);
        }

        return valid;
    }
}
