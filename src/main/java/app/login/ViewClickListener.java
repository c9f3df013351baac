/*
 * View click listener that packs many unrelated actions into one class: kind selects the action
 * and target is cast to the type that action needs, so a mismatched non-null target throws
 * ClassCastException. Kinds 0 to 10 each have a case, and any other value, negatives included,
 * toggles password masking. Most cases forward to a method or field of the target; the login
 * button case adds crash guarding and event logging around its listener dispatch.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.camera.CameraInfoAdapter;
import app.checks.NullChecks;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import app.logging.EventLogger;
import app.sdk.ExecutorHub;
import app.sdk.GmsHelper;
import app.sdk.LoginButtonClickHandler;
import app.textfield.ClickDebouncer;
import app.textfield.FormFieldUpdater;
import app.textfield.PasswordToggle;
import app.ui2.AvailableRidesFragment;

import br.com.midemex.AcharPassageiroActivity;
import br.com.midemex.CandidaturaFinalizadaActivity;
import br.com.midemex.DashboardFrotaActivity;
import br.com.midemex.EnqueteDialog;
import br.com.midemex.LeitorQrCodeActivity;
import br.com.midemex.R;
import br.com.midemex.dialog.Mensagem;

import com.facebook.internal.Q_2;
import com.facebook.login.widget.LoginButton;

public final class ViewClickListener implements View.OnClickListener {

    public final Object target;
    public final int kind;

    public ViewClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                LoginFragment loginFragment = (LoginFragment) target;
                NullChecks.checkParameter(loginFragment, "this$0");
                loginFragment.onButtonClicked();
                return;
            case 1:
                ((AcharPassageiroActivity) target).cameraFollow = true;
                return;
            case 2:
                CandidaturaFinalizadaActivity activity = (CandidaturaFinalizadaActivity) target;
                // The button text decides the action: when it equals the retry string the sending
                // dialog is shown again, otherwise the dashboard opens and this screen finishes.
                if (activity.getResources().getString(R.string.tentar_novamente)
                        .contentEquals(activity.actionButton.getText()))
                    activity.showSendingDialog();
                else {
                    activity.startActivity(new Intent(activity, DashboardFrotaActivity.class));
                    activity.finish();
                }
                return;
            case 3:
                LeitorQrCodeActivity leitor = (LeitorQrCodeActivity) target;

                // With no camera, hasFlash is false and the click changes nothing, neither the
                // icon nor the flag.
                final boolean hasFlash = leitor.camera == null ? false
                        : ((CameraInfoAdapter) leitor.camera.a()).flashUnit.isAvailable();

                if (hasFlash) {
                    // Altera o estado do flash quando o botão é pressionado
                    leitor.permissionsGranted = !leitor.permissionsGranted;
                    // The icon is picked from the flag's new value: true shows the flash-on image,
                    // false the flash-off one.
                    if (leitor.permissionsGranted)
                        leitor.closeButton.setImageDrawable(leitor.getDrawable(R.drawable.ic_flash_on));
                    else
                        leitor.closeButton.setImageDrawable(leitor.getDrawable(R.drawable.ic_flash_off));
                    // Altera o estado do flash da câmera
                    leitor.camera.Q.f.Q.v(leitor.permissionsGranted);
                }
                return;
            case 4:
                Q_2 dialog = (Q_2) target;
                NullChecks.checkParameter(dialog, "this$0");
                dialog.cancel();
                return;
            case 5:
                // When an answer is required the click is ignored; otherwise the dismiss task is
                // posted to the handler rather than run here.
                if (!((EnqueteDialog) target).requiredAnswer) {
                    ((EnqueteDialog) target).handler.post(((EnqueteDialog) target).dismissTask);
                }
                return;
            case 6:
                int code = Mensagem.FONT_SIZE_SMALL;
                ((Mensagem) target).finish();
                return;
            case 7:
                ((AvailableRidesFragment) target).dismiss();
                return;
            case 8:
                LoginButton loginButton = (LoginButton) target;
                // If LoginButtonClickHandler is flagged as crashing, the whole click is dropped,
                // including the listener dispatch.
                if (!CrashShieldHandler.isObjectCrashing(LoginButtonClickHandler.class)) {
                    try {
                        Context context = loginButton.getContext();
                        if (!CrashShieldHandler.isObjectCrashing(loginButton)) {
                            try {
                                // Logging is guarded separately against the button, so a throwable
                                // here is reported and the listener dispatch below still runs; the
                                // event is logged only when GmsHelper.isEnabled returns true.
                                EventLogger logger = new EventLogger(context, (String) null);
                                String eventName = loginButton.i;
                                ExecutorHub executorHub = ExecutorHub.INSTANCE;
                                if (GmsHelper.isEnabled()) {
                                    logger.logEvent(eventName, null);
                                }
                            } catch (Throwable th) {
                                CrashShieldHandler.handleThrowable(th, loginButton);
                            }
                        }
                        // At most one listener runs: R when set, else Q, and nothing when both are
                        // null.
                        View.OnClickListener listener = loginButton.R;
                        if (listener != null) {
                            listener.onClick(v);
                        } else {
                            View.OnClickListener listener2 = loginButton.Q;
                            if (listener2 != null) {
                                listener2.onClick(v);
                            }
                        }
                    } catch (Throwable th2) {
                        CrashShieldHandler.handleThrowable(th2, LoginButtonClickHandler.class);
                    }
                }

                return;


            case 9:
                FormFieldUpdater formFieldUpdater = (FormFieldUpdater) target;
                EditText editText = formFieldUpdater.editText;
                // With no EditText, neither the clear nor the refresh happens; a null Editable
                // skips only the clear.
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    formFieldUpdater.refresh();
                }
                return;
            case 10:
                ((ClickDebouncer) target).handleClick();
                return;
            default:
                PasswordToggle passwordToggle = (PasswordToggle) target;
                TextView textView = passwordToggle.textView;
                if (textView != null) {
                    // The selection end is saved before the transformation swap and restored after
                    // it, so the cursor stays where it was; getSelectionEnd gives -1 when there is
                    // no selection, which the check skips.
                    int selection = textView.getSelectionEnd();
                    TextView textView1 = passwordToggle.textView;
                    // A password transformation is removed to show the text; anything else,
                    // including none, is replaced by the password mask.
                    if (textView1 != null && (textView1.getTransformationMethod() instanceof PasswordTransformationMethod))
                        passwordToggle.textView.setTransformationMethod(null);
                    else
                        passwordToggle.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    if (selection >= 0)
                        passwordToggle.textView.setSelection(selection);

                    passwordToggle.refresh();
                }
        }
    }
}
