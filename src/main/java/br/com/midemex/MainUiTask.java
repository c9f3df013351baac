/*
 * Runs one of many screen-side actions against a shared activity, chosen by the integer code given
 * at construction, so one Runnable type serves call alerts, server replies, dialogs, countdowns,
 * connection events and process restarts. Every branch reads and writes fields on that activity,
 * so the branches share state: a permission queue, call flags, dialog references and counters.
 * Several branches keep themselves going by posting one of the activity's stored runnables back
 * onto its main handler: button blinking, the accept countdown, GPS status and the scheduled-call
 * proximity check. The new-call path has two phases: the first run starts sound and vibration, and
 * a later run sends a timeout rejection, which only one of the competing answers may win.
 */
package br.com.midemex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.overlay.ConfirmInvoiceListener;

import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;
import br.com.midemex.util.XmlUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * The instance is handed to dialog and span listeners such as ConfirmDialogListener(this, 0) and
 * LinkSpan(this, ...), so those listeners reach the same activity through the action's task
 * object.
 */
public final class MainUiTask implements Runnable {

    /**
     * Selects the branch taken by run. Codes 0 to 21 have their own cases, and any other value
     * falls through to the scheduled-call proximity check in the default branch.
     */
    public final int action;
    /**
     * All state this task reads or changes lives on this activity, and no copies are kept here.
     */
    public final MideMex activity;

    public MainUiTask(MideMex activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    // First run starts the new call alert (sound and vibration); a later run rejects the call by timeout.
    private void handleCallTimeout() {
        MideMex activity = this.activity;
        Context context = activity.activityRef;
        // callAlertStarted separates the two phases of action 7. This method sets it but never
        // clears it, so once the alert has started, each later run of action 7 takes the rejection
        // branch until other code resets the flag.
        if (!activity.callAlertStarted) {
            activity.callAlertStarted = Boolean.TRUE;
            // A configured custom sound always plays. With no custom sound, playback happens only
            // when the default-sounds set contains this same key. For example, an empty URI with
            // the set {"prefSoundMsgConfirmaChamadoKey"} plays activity.defaultSoundUri, while an
            // empty URI with an empty set stays silent but still vibrates.
            String soundUri = activity.preferences.getString("prefSoundMsgConfirmaChamadoKey", "");
            boolean playSound = false;
            if (soundUri.isEmpty()) {
                Set<String> defaultSounds = activity.preferences.getStringSet("prefNotifSoundDefaultKey", Collections.<String>emptySet());
                if (defaultSounds != null && defaultSounds.contains("prefSoundMsgConfirmaChamadoKey")) {
                    playSound = true;
                }
            } else {
                playSound = true;
            }
            // The fallback URI is filled in even when playSound is false. It is only used inside
            // the playSound block below.
            if (soundUri.isEmpty()) {
                soundUri = activity.defaultSoundUri;
            }
            try {
                if (playSound) {
                    try {
                        // MediaPlayer only accepts setDataSource from its idle state, so the
                        // player is reset first. The inner catch resets it again and retries with
                        // the default URI, so a custom URI that is missing or unreadable still
                        // rings.
                        activity.resetMediaPlayer();
                        try {
                            activity.mediaPlayer.setDataSource(context, Uri.parse(soundUri));
                        } catch (Exception e) {
                            activity.mediaPlayer.reset();
                            activity.mediaPlayer.setDataSource(context, Uri.parse(activity.defaultSoundUri));
                        }
                        // A stored value of "1" selects STREAM_MUSIC and any other number selects
                        // STREAM_NOTIFICATION. A non-numeric value throws NumberFormatException,
                        // which lands in the outer catch and shows the audio alert.
                        int audioType = Integer.parseInt(activity.preferences.getString("prefAudioTipoKey", "1"));
                        activity.mediaPlayer.setAudioStreamType(audioType == 1 ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_NOTIFICATION);
                        // prepare is synchronous and has to finish before start; a failure here is
                        // also reported through the alert below.
                        activity.mediaPlayer.prepare();
                        // Looping keeps the sound repeating until something else stops the player.
                        // The completion listener is attached to the same task, which lets it
                        // reach the activity.
                        activity.mediaPlayer.setOnCompletionListener(new MusicLoopListener(this));
                        activity.mediaPlayer.setLooping(true);
                        activity.mediaPlayer.start();
                    } catch (Exception e) {
                        // A playback failure is both shown to the user and recorded in
                        // Crashlytics. It does not stop the vibration, which runs from the finally
                        // block.
                        XmlUtils.showAlert(activity, activity.getString(R.string.atencao),
                                "Não foi possível tocar o áudio de nova corrida", null);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            } finally {
                try {
                    // The finally block makes vibration independent of playback, so it runs even
                    // when no sound is configured or the player failed. The preference defaults to
                    // true when missing, the vibration lasts 10000 ms, and any vibrator error is
                    // swallowed.
                    if (activity.preferences.getBoolean("prefNotifVibrationKey", true)) {
                        activity.vibrator.vibrate(10000L);
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            // The atomic compareAndSet lets only one of the timeout and the driver's own answer go
            // on. If callAnswered is already true, this run only logs and returns, sending nothing
            // and leaving the call state untouched.
            if (!activity.callAnswered.compareAndSet(false, true)) {
                FirebaseCrashlytics.getInstance().log("Timeout descartado: chamado já foi aceito ou rejeitado pelo motorista");
                return;
            }
            // The call code comes from a per-user preference and is inserted into the first <c>
            // element without escaping. The @ref@, @cp@ and @dt@ markers are sent as literal text,
            // and this code does not fill them.
            String motivo = activity.preferencesHelper2.getPreference(activity.userId, "prefCdNovoChamado", "");
            StringBuilder xml = new StringBuilder();
            xml.append("<msg>");
            xml.append("<ref>@ref@</ref>");
            xml.append("<st>19</st>");
            xml.append("<cp>@cp@</cp>");
            xml.append("<dt>@dt@</dt>");
            xml.append("<ce>1</ce>");
            xml.append("<c>" + motivo + "</c>");
            xml.append("<c></c>");
            xml.append("<c>");
            // The third and fourth <c> elements carry the chatOpen flag as "1" or "0" and the
            // current alertSound value. The second <c> is sent empty.
            xml.append(activity.chatOpen ? "1" : "0");
            xml.append("</c>");
            xml.append("<c>");
            xml.append(activity.alertSound);
            xml.append("</c>");
            xml.append("</msg>");
            String output = xml.toString();
            try {
                ConnectionServiceCall service = activity.connectionService;
                // With no bound service, the rejection is only logged and not sent. The local
                // cleanup below still runs, so the call is dropped on the device either way.
                if (service != null) {
                    service.sendMessageServer(output);
                } else {
                    FirebaseCrashlytics.getInstance().log("Service nulo ao enviar rejeição por timeout");
                }
            } catch (RemoteException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Local cleanup runs after the send attempt, whether or not it succeeded.
            MideMex.deleteChamadoIfCancelled(activity, motivo);
            activity.clearCallState();
        }
    }

    @Override
    public void run() {
        // Copies the field into a local so every case below works on the same reference.
        MideMex activity = this.activity;
        switch (action) {

            // Handles the server reply to a registration request, kept as XML text in
            // activity.address, and advances the queue of pending requestedPermissions entries
            // that action 6 displays.
            case 0: {
                Context context = activity.activityRef;
                try {
                    String response = activity.address;
                    if (!response.equals("")) {
                        Element xml = XmlUtils.parseXml(response);
                        // A missing status or msg tag makes item(0) return null and throws. The
                        // catch below treats that the same as an empty reply.
                        String str_status = xml.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                        String str_mensagem = xml.getElementsByTagName("msg").item(0).getChildNodes().item(0).getNodeValue();
                        if (str_status.equals("1")) {
                            // drop the handled entry
                            if (activity.requestedPermissions.length > 1) {
                                String[] remaining = new String[activity.requestedPermissions.length - 1];
                                for (int i = 1; i < activity.requestedPermissions.length; i++) {
                                    remaining[i - 1] = activity.requestedPermissions[i];
                                }
                                activity.requestedPermissions = remaining;
                            } else {
                                activity.requestedPermissions = null;
                            }
                        } else {
                            Toast.makeText(context, str_mensagem, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Only the empty-reply and exception paths cancel progressDialog here. The
                        // success and server-error paths leave it as it is.
                        activity.progressDialog.cancel();
                        Toast.makeText(context, activity.getResources().getString(R.string.nao_foi_possivel_registrar), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ere) {
                    activity.progressDialog.cancel();
                    Toast.makeText(context, activity.getResources().getString(R.string.nao_foi_possivel_registrar), Toast.LENGTH_LONG).show();
                }
                // Runs after every outcome. On a failure the head entry was not removed, so the
                // same request can be shown again.
                activity.showNextRequestedPermission();
                break;
            }

            // Handles the server reply to a login-style request. On success it passes an XML
            // payload to the broadcast receiver by key rather than in the Intent itself.
            case 1: {
                String msg_alert = activity.getResources().getString(R.string.enviar_solicitacao_tente_novamente);
                String response = activity.address;
                // An empty reply shows no message at all. The progress dialog is still cancelled
                // after the if block.
                if (!response.equals("")) {
                    try {
                        Element xml = XmlUtils.parseXml(response);
                        String str_status = xml.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                        msg_alert = xml.getElementsByTagName("msg").item(0).getChildNodes().item(0).getNodeValue();
                        if (str_status.equals("1")) {
                            // nrTempo is read only after status equals "1". A missing tag throws,
                            // and the catch then shows msg_alert, which by now already holds the
                            // server's msg text.
                            String str_nrTempo = xml.getElementsByTagName("nrTempo").item(0).getChildNodes().item(0).getNodeValue();
                            Date date = new Date();
                            // The timestamp uses the device's default time zone and locale. The
                            // formatter is built on each run, so no instance is shared between
                            // threads.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String currentDateTime = df.format(date);
                            // The random UUID is the key both for the cache entry and for the
                            // Intent's "dataId" extra. The receiver uses it to look up the stored
                            // XML in TimedValueCache.
                            String buffer = UUID.randomUUID().toString();
                            StringBuilder reason = new StringBuilder();
                            reason.append("<msg>");
                            reason.append("<st>42</st>");
                            reason.append("<dt>" + currentDateTime + "</dt>");
                            // The time value is placed after two empty pipe-separated fields. For
                            // example, an nrTempo of 15 gives <c>||15</c>.
                            reason.append("<c>||" + str_nrTempo + "</c>");
                            // CDATA keeps characters such as < or & in the server message from
                            // breaking the XML, as long as the message itself does not contain the
                            // text ]]>.
                            reason.append("<c><![CDATA[1|" + msg_alert + "]]></c>");
                            reason.append("</msg>");
                            TimedValueCache.INSTANCE.store(new TimedValue(buffer, reason.toString()));
                            Intent intent = new Intent("br.com.midemex.CALL_ACTION");
                            intent.putExtra("dataId", buffer);
                            intent.putExtra("action", "xml");
                            // LocalBroadcastManager delivers the Intent only inside this process,
                            // to receivers registered for the "br.com.midemex.CALL_ACTION" action.
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity.activityRef).sendBroadcast(intent);
                            if (activity.loginDialog != null && activity.loginDialog.isShowing())
                                activity.loginDialog.dismiss();
                        } else {
                            activity.showInfoDialog(msg_alert);
                        }
                    } catch (Exception ere) {
                        activity.showInfoDialog(msg_alert);
                    }
                }
                // Runs for every outcome, including an empty reply, so the progress dialog always
                // closes after action 1.
                activity.progressDialog.cancel();
                break;
            }

            case 2: {
                // The confirmation dialog is shown only when this per-user preference is "1" and
                // the keyguard is not engaged.
                String rejectAsk = activity.preferencesHelper2.getPreference(activity.userId, "prefPDAQRURejChaAsk", "");
                boolean locked = true;
                try {
                    // locked starts as true, so if the keyguard query throws, the dialog is
                    // skipped and clickListener3 runs directly.
                    locked = ((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
                } catch (Exception ignored) {
                }
                // ask only when the screen is unlocked
                boolean showRejectDialog = (!locked ? rejectAsk : "0").equals("1");
                Runnable clickListener3 = activity.clickListener3;
                Handler mainHandler = activity.mainHandler;
                if (showRejectDialog) {
                    try {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity.activity);
                        alertDialogBuilder.setMessage(activity.getResources().getString(R.string.deseja_recusar_chamado));
                        alertDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.sim_confirmar), new ConfirmDialogListener(this, 0));
                        alertDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.nao_confirmar), new ConfirmDialogListener(this, 1));
                        alertDialogBuilder.setOnCancelListener(new DialogCancelListener2(0, this));
                        alertDialogBuilder.setTitle(activity.getResources().getString(R.string.atencao));

                        final Dialog dialog = alertDialogBuilder.create();
                        // TYPE_APPLICATION_OVERLAY on Android 8.0+, TYPE_SYSTEM_ALERT before
                        int modA = 0;
                        // The window type is raised so the dialog can appear over other apps. The
                        // overlay type is used when the overlay setting is granted on Android 8.0
                        // or later, the older system alert type when that permission is held, and
                        // with neither, modA stays 0 and the default dialog type is kept.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O && Settings.canDrawOverlays(activity.activity)) {
                            modA = 2038; // TYPE_APPLICATION_OVERLAY
                        } else if(XmlUtils.hasPermission(activity.activity, "android.permission.SYSTEM_ALERT_WINDOW")) {
                            modA = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                        }
                        if(modA>0) dialog.getWindow().setType(modA);

                        // The key listener and the cancel listener are separate handlers that each
                        // get this task, so back-key and cancel events lead to their own handling.
                        dialog.setOnKeyListener(new BackKeyListener2(0, this));
                        dialog.show();
                    } catch(Exception e) {
                        // Any failure while building or showing the dialog falls back to posting
                        // clickListener3, the same path taken when no confirmation is asked.
                        mainHandler.post(clickListener3);
                    }

                } else {
                    mainHandler.post(clickListener3);
                }
                break;
            }

            case 3: {
                // Builds a message shaped like the timeout rejection in handleCallTimeout, but
                // with <st>21</st>, and with dialogShowingFlag in place of the empty field and the
                // chatOpen flag.
                String motivo = activity.preferencesHelper2.getPreference(activity.userId, "prefCdNovoChamado", "");
                StringBuilder xml = new StringBuilder();
                xml.append("<msg>");
                xml.append("<ref>@ref@</ref>");
                xml.append("<st>21</st>");
                xml.append("<cp>@cp@</cp>");
                xml.append("<dt>@dt@</dt>");
                xml.append("<ce>1</ce>");
                xml.append("<c>" + motivo + "</c>");
                xml.append("<c>");
                xml.append(activity.dialogShowingFlag ? "1" : "0");
                xml.append("</c>");
                xml.append("<c>");
                xml.append(activity.alertSound);
                xml.append("</c>");
                xml.append("</msg>");
                String output = xml.toString();
                // The flag is cleared only after its value has been written into the message, so
                // changing this order would always send "0".
                activity.dialogShowingFlag = false;
                try {
                    if (activity.connectionService != null)
                        activity.connectionService.sendMessageServer(output);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                MideMex.deleteChamadoIfCancelled(activity, motivo);
                activity.clearCallState();

                break;
            }

            case 4: // blink the button
                // alertState 1 and 2 alternate the button between its saved background
                // (lastEventId) and the blink drawable. State 0 changes nothing here and drops
                // straight to the restore branch below.
                if (activity.alertState == 1) {
                    if (activity.favoriteButton != null)
                        activity.favoriteButton.setBackgroundResource(activity.lastEventId);
                    activity.alertState = 2;
                } else if (activity.alertState == 2) {
                    if (activity.favoriteButton != null)
                        activity.favoriteButton.setBackgroundResource(R.drawable.bg_button_blink);
                    activity.alertState = 1;
                }
                // The counter is not reset in this method, so a new blink needs it set back below
                // 40 elsewhere. Starting from 0 in state 1, there are 40 runs 400 ms apart, about
                // 16 seconds, before the saved background comes back.
                activity.alertCounter += 1;

                if (activity.alertState != 0 && activity.alertCounter < 40) {
                    activity.mainHandler.postDelayed(activity.clickListener4, 400);
                } else {
                    activity.alertState = 0;
                    if (activity.favoriteButton != null)
                        activity.favoriteButton.setBackgroundResource(activity.lastEventId);
                }
                break;

            case 5: // countdown on the accept button
                try
                {
                    // On a non-tablet layout this returns without posting again, which ends the
                    // countdown loop.
                    if(!activity.isTabletLayout()) return;

                    String text = activity.acceptButton.getText().toString();
                    // The text has to be "<number> <word>". Only the second token is kept as the
                    // label, so "15 Aceitar agora" becomes "14 Aceitar". Text without a space
                    // throws here, and the outer catch then skips the re-post and stops the loop.
                    String acceptStr = text.split("\\ ")[1];
                    int countdown = 0;
                    try {
                        countdown = Integer.parseInt(text.split("\\ ")[0]);
                    } catch(Exception ere){}
                    // At 0 or with an unparsable number the text stays as it is, but the loop
                    // keeps posting every second.
                    if(countdown>0) {
                        activity.acceptButton.setText((--countdown) + " " + acceptStr);
                        // Under 20 the colour follows the new value: even values use the stop
                        // drawable, odd values above 10 use wait, and odd values of 10 or less use
                        // start. For example, 15 becomes 14 (stop), then 13 (wait), and later 9
                        // (start).
                        if(countdown<20) {
                            if(countdown%2==0)
                                activity.acceptButton.setBackgroundResource(R.drawable.bg_button_stop);
                            else if(countdown>10)
                                activity.acceptButton.setBackgroundResource(R.drawable.bg_button_wait);
                            else
                                activity.acceptButton.setBackgroundResource(R.drawable.bg_button_start);
                        }
                    }
                    // When stBluetooth is "1", chatOpen is false and GPS is not enabled, chatOpen
                    // is set to true. Nothing here sets it back.
                    if (activity.preferences.getString("stBluetooth","0").equals("1")) {
                        if (!activity.chatOpen) {
                            if (!activity.gpsEnabled)
                            {
                                activity.chatOpen = true;
                            }
                        }
                    }
                    activity.mainHandler.postDelayed(activity.clickListener5,1000);
                } catch(Exception e) {
                }
                break;

            case 6: {
                // The head queue entry has to hold at least five '#'-separated fields. Fewer
                // fields throw ArrayIndexOutOfBoundsException, and this case does not catch it.
                // The queue must also be non-null, which action 0 sets when the last entry is
                // removed.
                final String[] permissions = activity.requestedPermissions[0].split("\\#");
                final String linea = permissions[0];
                final String linei = permissions[1];
                final String linej = permissions[2];
                final String tmsg = permissions[3];
                final String thisPermission = permissions[4];
                // The LinkSpan covers the whole message text, so tapping anywhere in the message
                // triggers it with the fifth field.
                final LinkSpan hpMessage = new LinkSpan(this, thisPermission, 0);
                final Spannable msg_str = Spannable.Factory.getInstance().newSpannable(tmsg);
                msg_str.setSpan(hpMessage, 0, tmsg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                View layout = View.inflate(activity.activity, R.layout.layout_main_ui_task, null);
                CheckBox cbCancelarLeitura = (CheckBox) layout.findViewById(R.id.cb_reading);
                cbCancelarLeitura.setOnCheckedChangeListener(new NoOpCheckedListener());
                cbCancelarLeitura.setText(XmlUtils.fromHtml(linej));
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity.activity);
                builderSingle.setTitle(linei);

                // The dialog cannot be cancelled, so the user has to choose Register or Exit. The
                // first two fields go to DialogChoiceListener.
                builderSingle.setMessage(msg_str).setView(layout)
                        .setCancelable(false)
                        .setPositiveButton("Registrar", new DialogChoiceListener(this, linea, linei))
                        .setNegativeButton("Sair do Sistema", new ConfirmInvoiceListener(3, this));
                activity.messageDialog = builderSingle.create();
                activity.messageDialog.show();
                // The message TextView exists only after show(), and the span becomes clickable
                // only once LinkMovementMethod is set on it.
                TextView alertTextView = (TextView) activity.messageDialog.findViewById(android.R.id.message);
                alertTextView.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            }

            case 7: // new call alert, later timeout rejection
                handleCallTimeout();
                break;

            case 8: // countdown on the close button
                try {
                    if(activity.dialog != null) {
                        ((Button) activity.dialog.findViewById(R.id.CloseDialog)).setText(activity.countdownSeconds + " Fechar");
                    }
                } catch (Exception ignored) {
                } finally {
                        // The decrement is in finally, so it happens even when no dialog exists or
                        // the button lookup throws. This case does not post itself again, so the
                        // caller has to drive each tick.
                        activity.countdownSeconds--;
                }
                break;

            case 9:
                try {
                    // A null listener throws here and the exception is swallowed. The field is
                    // then left as it is.
                    activity.listener.dismiss();
                    activity.listener = null;
                } catch (Exception ere) {
                }
                break;

            case 10: // cancel the timer and dismiss its dialog
                // The counter is zeroed first. The timer and the dialog each sit in their own try,
                // so a failure to cancel one does not keep the other from being closed.
                activity.countdownSeconds = 0;
                try {
                    activity.timer.cancel();
                    activity.timer = null;
                } catch (Exception ere) {
                } finally {
                    try {
                        activity.dialog.dismiss();
                        activity.dialog = null;
                    } catch (Exception ere) {
                    }

                }
                break;

            case 11: // refresh
                try {
                    activity.mainHandler.post(activity.clickListener16);
                } catch (Exception ex) {
                }
                break;

            case 12: { // focus to edittext
                // Assumes alertDialog is showing and contains editPass. A null dialog or a null
                // view throws, and this case does not catch it.
                EditText editText = (EditText) activity.alertDialog.findViewById(R.id.editPass);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
                break;
            }

            case 13: { // status Gps

                Runnable gpsStatusUpdater = activity.gpsStatusUpdater;
                Handler mainHandler = activity.mainHandler;
                try {
                    if (activity.gpsStatus != null)
                        activity.gpsStatus.updateGPSStatus();
                } catch (Exception ere) {
                    android.util.Log.e("MideMex", String.valueOf(ere.getMessage()));
                } finally {
                    // The 2-second re-post is in finally, so the GPS status loop keeps running
                    // even when an update throws or gpsStatus is null.
                    mainHandler.postDelayed(gpsStatusUpdater, 2000);
                }

                break;
            }

            case 14: { // showFontSizedConfirmDialog
                Context ctx = activity.activityRef;
                try {
                    ContextThemeWrapper tctx = new ContextThemeWrapper(ctx, R.style.AlertDialog20);
                    String fontSize = activity.preferences.getString("prefFontSizeKey", "");
                    // prefFontSizeKey "1", "2" and "3" choose larger dialog styles. Any other
                    // value, including the empty default, keeps AlertDialog20.
                    if (fontSize.equals("1")) tctx = new ContextThemeWrapper(ctx, R.style.AlertDialog23);
                    if (fontSize.equals("2")) tctx = new ContextThemeWrapper(ctx, R.style.AlertDialog27);
                    if (fontSize.equals("3")) tctx = new ContextThemeWrapper(ctx, R.style.AlertDialog30);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(tctx);
                    String fullName = XmlUtils.getDeviceId(activity.self);
                    // The device id fills the format argument in the message string and is also
                    // passed to the sync button's listener.
                    alertDialogBuilder.setMessage(String.format(activity.getResources().getString(R.string.sincronizar_aparelho_com_base), fullName));
                    alertDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.sincronizar), new DialogClickListener(this, fullName, 1));
                    alertDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.nao_dispensar), new DismissDialogClickListener(4));
                    alertDialogBuilder.setTitle(activity.getResources().getString(R.string.sincronizar_aparelho));
                    alertDialogBuilder.show();
                } catch (Exception ere) {
                    // Any failure while building or showing the sync dialog ends in a long toast
                    // instead.
                    AppHelpers.showMideMexToast(activity, R.string.nao_foi_possivel_abrir_sincronizacao, activity, Toast.LENGTH_LONG);
                }
                break;
            }

            case 15: // clickVibrate
                if (activity.vibrator!=null)
                    activity.vibrator.vibrate(100);
                break;

            case 16: // EVENT_DISCONNECTED
                Log.i("XMPP_UI", "UI -> DESCONECTOU");

                // The disconnected flag is written before the menu is rebuilt. The service is told
                // only when it is bound, and a RemoteException is only printed.
                activity.preferencesHelper.setPreference("stConnectado","0");
                activity.buildMenuButtons();
                try {
                    if (activity.connectionService != null)
                        activity.connectionService.callAction("trackConExDesconectado");
                } catch(RemoteException ex){
                    ex.printStackTrace();
                }
                break;

            case 17: { // EVENT_CONNECTED
                Log.i("XMPP_UI", "UI -> CONECTOU");
                activity.preferencesHelper.setPreference("stConnectado","1");
                // The raw List is cast element by element, so getFiliais must return String
                // entries, and one login dialog is shown per entry.
                List loadedFilials = activity.filialProvider.getFiliais();
                for(int i = 0; i<loadedFilials.size(); i++) {
                    activity.showTerminalLoginDialog((String) loadedFilials.get(i));
                }
                activity.buildMenuButtons();
                try {
                    // The service can report the login before its binding reaches the screen.
                    if (activity.connectionService != null)
                        activity.connectionService.callAction("trackConExConectado");
                } catch(RemoteException ex){
                    ex.printStackTrace();
                }
                break;
            }

            case 18: // wake the screen
                try {
                    // acquire(3000) releases the wake lock on its own after three seconds. Android
                    // 8.1 and later use the helper calls, and older versions set window flags that
                    // show the activity over the lock screen and turn the screen on.
                    if (activity.wakeLock!=null)
                        activity.wakeLock.acquire(3000);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                        LockScreenHelper.showOverLockScreen(activity);
                        LockScreenHelper.turnScreenOn(activity);
                    } else {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    }
                } catch(Exception er){}
                break;

            case 19: { // showConfirmExitDialog
                // isVisible keeps a second exit dialog from stacking on top of one already shown.
                // This case sets it to true but never clears it.
                if(activity.isVisible) break;
                activity.isVisible = true;
                // The progress dialog is cancelled first so it does not cover the connection-lost
                // dialog.
                if(activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.cancel();
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity.activityRef);
                alertDialogBuilder.setMessage(activity.getResources().getString(R.string.conexao_servico_perdida));
                alertDialogBuilder.setPositiveButton(activity.getResources().getString(R.string.sim_reconectar), new ConfirmDialogListener(this, 0));
                alertDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.nao_dispensar), new ConfirmDialogListener(this, 1));
                alertDialogBuilder.setTitle(activity.getResources().getString(R.string.midemex_dialogo));
                alertDialogBuilder.show();
                break;
            }

            case 20: { // restart the app
                // Teardown runs before the restart Intent is sent. makeRestartActivityTask clears
                // the existing task, and exit(2) ends the process, so the break after it is not
                // reached in practice.
                activity.onDestroy();

                Context context = activity.activity;
                Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                Intent restartIntent = Intent.makeRestartActivityTask(mStartActivity.getComponent());
                context.startActivity(restartIntent);
                Runtime.getRuntime().exit(2);

                break;
            }

            case 21: // finish the app
                try {
                    // A null or failing service still leads to full teardown through finally.
                    // killProcess ends the process right after finish.
                    activity.connectionService.Finalizar();
                } catch(Exception ere) {
                    android.util.Log.e("MideMex",ere.getMessage());
                } finally {
                    activity.onDestroy();
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                break;

            default: { // nearby scheduled calls check

                // Checks scheduled calls against the current position every 5 seconds, counting
                // per call in nrLINotifTempoCorrente, and hands the codes of nearby calls to a
                // DelayedTask.
                final Runnable timerListener3 = activity.clickListener22;
                final Handler pHandler = activity.mainHandler;
                Date dateTime = new Date();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // The service clock is preferred. If it is unavailable or unparsable, the
                    // device's current time stays in use.
                    String dtCorrente = activity.connectionService.GetDataHoraStr();
                    if(dtCorrente != null) dateTime = dateFormat.parse(dtCorrente);
                } catch (Exception ere) {
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateTime);
                // The query window starts four hours before that time. For example, 14:30:00 gives
                // a lower bound of 10:30:00 the same day for dtAgendamento.
                cal.add(Calendar.HOUR, -4);
                String to_date = dateFormat.format(cal.getTime());
                // Only calls with status 3 or 22 and positive distance and time thresholds are
                // read.
                final Cursor cursor = activity.database.query("TbChamado", new String[]{"cdChamado,nrLatLngOrigem,nrLINotifDist,nrLINotifTempo,nrLINotifTempoCorrente"},
                        "cdStatus in (3,22) and nrLINotifDist>0 and nrLINotifTempo > 0 and dtAgendamento >= Datetime(?)"
                        , new String[]{to_date},  null, null, null);
                cursor.moveToFirst();
                // With no matching rows, the check is not posted again here, so the 5-second loop
                // ends until something else restarts it.
                if (!cursor.isAfterLast()) {
                    try {
                        double lat = 0;
                        double lng = 0;
                        String chamados = "";
                        String ret;
                        String[] aLatLng;

                        try {
                            ret = activity.connectionService.GetLatLngAtual();
                        } catch(RemoteException e) {
                            e.printStackTrace();
                            ret = "";
                        }
                        // The current position is expected as "lat,lng". A failed call gives "",
                        // which parses to nothing and leaves both values at 0.
                        aLatLng = ret.split("\\,");
                        String latStr = aLatLng.length>0 ? aLatLng[0] : "";
                        String lngStr = aLatLng.length>1 ? aLatLng[1] : "";
                        try {
                            lat = Double.parseDouble(latStr);
                            lng = Double.parseDouble(lngStr);
                        } catch (Exception ere) {
                        }

                        // A latitude or longitude of exactly 0 skips the whole scan. The rows are
                        // not updated then, but the check is still posted again.
                        if(lat!=0 && lng!=0) {
                            while (!cursor.isAfterLast()) {
                                String chamCode = cursor.getString(0);
                                String[] aChamLatLng = cursor.getString(1).split("\\,");
                                int chamDist = cursor.getInt(2);
                                int chamTempo = cursor.getInt(3);
                                // Every scan adds 5 to the stored counter, so it grows by about
                                // five per 5-second pass.
                                int chamTempoCorrente = 5 + cursor.getInt(4);
                                String chamLatStr = aChamLatLng.length > 0 ? aChamLatLng[0] : "";
                                String chamLngStr = aChamLatLng.length > 1 ? aChamLatLng[1] : "";
                                double chamLat = 0;
                                double chamLng = 0;
                                try {
                                    // Unparsable call coordinates stay at 0,0, and the distance is
                                    // then measured to that point.
                                    chamLat = Double.parseDouble(chamLatStr);
                                    chamLng = Double.parseDouble(chamLngStr);
                                } catch (Exception ere) {
                                }
                                // Kilometres are turned into metres and truncated by intValue. For
                                // example, 0.8234 km gives 823 m, which passes a 1000 m threshold.
                                double ndistKM = XmlUtils.distanceKm(lat, lng, chamLat, chamLng);
                                Double ndist = ndistKM * 1000;
                                // A call is reported only when it is within range and its counter
                                // is greater than nrLINotifTempo. For example, with a threshold of
                                // 30 the counter runs 5, 10, and so on up to 35, is then reported
                                // if in range, and restarts from 0.
                                if (ndist.intValue() <= chamDist && chamTempo < chamTempoCorrente) {
                                    // Codes are collected as a comma-separated list, such as
                                    // "12,15".
                                    chamados += (!chamados.equals("") ? "," : "") + chamCode;
                                    chamTempoCorrente = 0;
                                }
                                try {
                                    ContentValues values = new ContentValues();
                                    // The counter is written back for every row, whether or not it
                                    // was reported. A failed update is ignored.
                                    values.put("nrLINotifTempoCorrente", chamTempoCorrente);
                                    activity.database.update("TbChamado", values, "cdChamado=?", new String[]{chamCode});
                                    values.clear();
                                } catch (Exception ere) {
                                }
                                cursor.moveToNext();
                            }
                        }
                        if(!chamados.equals("")) {
                            // Action 4 of DelayedTask receives the collected codes through its
                            // value field and runs 1 ms later.
                            DelayedTask delayRunnable = new DelayedTask(4, this);
                            delayRunnable.value = chamados;
                            pHandler.postDelayed(delayRunnable, 1);
                        }

                    } catch(Exception ere) {
                    } finally {
                        pHandler.postDelayed(timerListener3, 5000);
                    }
                }
                // The cursor is closed in every path, after the check has been posted again.
                cursor.close();
            }
        }
    }
}
