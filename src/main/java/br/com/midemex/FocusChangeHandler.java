/*
 * Single focus listener whose mode picks both the behaviour and the type target is cast to, so a
 * mismatched pair fails with ClassCastException on the first focus change. Modes 0 and 2 start a
 * places lookup on a background executor when an address street field loses focus empty and a last
 * location is known. Mode 1 hides the soft keyboard once no field of a group holds focus. Mode 3
 * recomputes and reapplies a FormFieldUpdater's state, and any other mode feeds the focus state to
 * a ClickDebouncer.
 */
package br.com.midemex;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import br.com.midemex.formulariosCandidatura.FormularioEnderecoActivity;

import fieldsupport.ClickDebouncer;
import fieldsupport.FormFieldUpdater;
import viewsupport.ViewSupport;

import java.util.WeakHashMap;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int mode;
    public final Object target;

    // Construtor genérico para encapsular o alvo do listener
    public FocusChangeHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            // Case 0: UsuarioEnderecoActivity
            case 0:
                UsuarioEnderecoActivity uea = (UsuarioEnderecoActivity) target;
                String cep = uea.cepEditText.getText().toString();
                // The lookup runs only when the street field loses focus while empty and a last
                // location exists; every other case returns without work.
                if (!hasFocus && AppHelpers.isEditTextEmpty(uea.logradouroEditText)) {
                    if (uea.lastLocation != null) {
                        String value = uea.savedText;
                        double latitude = uea.lastLocation.getLatitude();
                        double longitude = uea.lastLocation.getLongitude();
                        // Submitting to a shut-down executor throws RejectedExecutionException, so
                        // both the UI task and the request are skipped once it is shut down.
                        if (!uea.executor.isShutdown()) {
                            // The UI-thread task is posted before the background request is
                            // queued; the request gets the CEP text, savedText and both
                            // coordinates with mode 0.
                            uea.runOnUiThread(new UsuarioEnderecoLoadTask(uea, 2));
                            uea.executor.execute(new PlacesRequestTask(uea, cep, value, latitude, longitude, 0));
                        }
                    }
                    return;
                }
                return;
            // Case 1: (EditText[] views) -> focusChangeListener
            case 1:
                EditText[] editTexts = (EditText[]) target;

                // While any field of the group still has focus the keyboard is left alone.
                for (EditText editText : editTexts) {
                    if (editText.hasFocus()) {
                        return; // Early return if any EditText has focus
                    }
                }

                // Reading the static field initializes ViewSupport
                WeakHashMap viewMap = ViewSupport.viewMap;
                WindowInsetsControllerCompat insetsController;
                // Before API 30 the compat controller is built from the hosting Activity's window;
                // from API 30 ViewCompat supplies it directly.
                if (Build.VERSION.SDK_INT < 30) {
                    // Walks the context wrappers up to the hosting Activity
                    Context context = v.getContext();
                    // Each ContextWrapper that is not an Activity is unwrapped through
                    // getBaseContext; reaching a non-wrapper context, or an Activity without a
                    // window, leaves the controller null.
                    while (true) {
                        if (context instanceof ContextWrapper) {
                            if (!(context instanceof Activity)) {
                                context = ((ContextWrapper) context).getBaseContext();
                                continue;
                            }
                            Window window = ((Activity) context).getWindow();
                            if (window != null) {
                                insetsController = new WindowInsetsControllerCompat(window, v);
                                break;
                            }
                        }
                        insetsController = null;
                        break;
                    }
                } else {
                    insetsController = ViewCompat.getWindowInsetsController(v);
                }
                if (insetsController != null) {
                    // Hides the IME through the insets controller.
                    insetsController.hide(WindowInsetsCompat.Type.ime());
                } else {
                    // Fallback when no controller was found: the keyboard is hidden for the view's
                    // window token through InputMethodManager, if that service is available.
                    InputMethodManager imm = ContextCompat.getSystemService(v.getContext(), InputMethodManager.class);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return; // Return after handling insets

            // Case 2: FormularioEnderecoActivity
            case 2:
                FormularioEnderecoActivity fea;
                fea = (FormularioEnderecoActivity) target;
                // Entered when focus is gained or a location exists; gaining focus does nothing
                // here, so requestLocation runs only when focus is lost before any location is
                // known.
                if (hasFocus || fea.lastLocation != null) {
                    String num = fea.cepField.getText().toString();
                    String rua = fea.logradouroField.getText().toString();
                    // trim makes a street field holding only spaces count as empty, so "  " also
                    // triggers the lookup.
                    if (!hasFocus && rua.trim().isEmpty()) {
                        String tipo = fea.pendingValue;
                        double latitude = fea.lastLocation.getLatitude();
                        double longitude = fea.lastLocation.getLongitude();
                        // Progress is shown on the UI thread before the request is queued, and the
                        // request gets the CEP text, pendingValue and both coordinates with mode
                        // 1.
                        fea.runOnUiThread(new ShowProgressRunnable(fea, 2));
                        PlacesRequestTask task = new PlacesRequestTask(fea, num, tipo, latitude, longitude, 1);
                        fea.executor.execute(task);
                    }
                    return;
                } else {
                    fea.requestLocation(); // Call requestLocation on FormularioEnderecoActivity
                    return;
                }

            // Case 3: FormFieldUpdater
            case 3:
                FormFieldUpdater u3UpdateListener = (FormFieldUpdater) target;
                // The state is computed first and then applied to the same updater.
                u3UpdateListener.applyState(u3UpdateListener.computeState());
                return;

            // Default: ClickDebouncer
            default:
                ClickDebouncer cd = (ClickDebouncer) target;
                // Focus is recorded before refreshState so the refresh sees the new value; losing
                // focus also deactivates the debouncer and clears dirty.
                cd.focused = hasFocus;
                cd.refreshState();
                if (!hasFocus) {
                    cd.setActive(false);
                    cd.dirty = false;
                }
                return;
        }
    }
}
