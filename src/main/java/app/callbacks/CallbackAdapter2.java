/*
 * Gathers many unrelated callbacks into one object. The constructor stores an int kind and two
 * untyped slots, first and second, and every method casts those slots to the types its branch
 * needs. onComplete, apply, onValues and describeSurface pick a branch by kind, and the other
 * methods ignore kind. A caller must pair the kind and slot objects with the method that will be
 * invoked, or the casts fail with ClassCastException. The three fields are final, so one instance
 * keeps the same meaning for its whole life.
 */
package app.callbacks;

import app.init.ComponentInitializer;

import binding.FutureBinder;

import camera2.CaptureSession;
import camera2.SurfaceProvider;

import app.ui.tasks.BaseTileLayout;
import app.ui.tasks.CompletionCallback;
import app.ui.tasks.ImageProxy;
import app.ui.tasks.ReleaseCallback;
import app.ui.tasks.SurfaceClosedError;
import app.ui.tasks.Worker;

import camerax.CameraInitializer;
import camerax.CaptureFrame;
import camerax.CaptureTarget;
import camerax.FrameInfo;
import camerax.FrameListener;
import camerax.InitTask;
import camerax.SurfaceRequestHolder;

import candidaturas.CandidaturaListCallback;
import candidaturas.CandidaturaSyncCallback;

import app.ui2.ChatDialog;
import app.ui2.ViewActionRunnable;

import completers.CompleterHandle;
import completers.FutureCompleter;

import executors.TaskExecutor;

import app.task.FutureSource;
import app.task.Futures;
import futures.ImmediateFuture;

import androidx.core.graphics.Insets;

import app.device.Logger;
import app.device.ThreadPools;

import imageformats.FormatHelper;
import imageformats.OutputFormat;

import listenable.ListenableFuture;


import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import br.com.midemex.DashboardFrotaActivity;
import br.com.midemex.LeitorQrCodeActivity;
import br.com.midemex.PreferenciasActivity;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Candidatura;
import br.com.midemex.util.ResultCallback;
import br.com.midemex.util.ChatScreen;
import br.com.midemex.util.TripleStringCallback;
import br.com.midemex.util.XmlTagUtils;

import com.facebook.internal.x_2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import previewprocessing.PreviewProcessor;
import previewprocessing.PreviewState;

import previewview.SurfaceViewHolder;

import remote.SlaveController;
import remote.SlaveState;

import sdkanalytics.AnalyticsHelper;
import sdkcore.ExecutorHub;
import sdkcore.GmsHelper;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import sdktasks.ThreadTask;

import tasks.TracePendingSession;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Shared callback whose behaviour is selected by {@code kind}.
 */
public final class CallbackAdapter2 implements CompletionCallback, FrameListener, FutureCompleter, ResultCallback, TripleStringCallback, TracePendingSession, Preference.OnPreferenceClickListener, OnApplyWindowInsetsListener, FutureSource, FutureBinder {

    /**
     * Chooses the branch in the methods that switch on it. A value a switch does not list falls to
     * that switch's default branch, so kind 12 in onComplete behaves like any other non-zero kind.
     */
    public final int kind;
    /**
     * Primary payload, read as a different type per method and kind: a CaptureSession for apply
     * with kind 12, but a SurfaceProvider for apply with any other kind.
     */
    public final Object first;
    /**
     * Secondary payload, usually the callback or data paired with first: the ReleaseCallback for
     * apply with kind 12, or the item list that lines up with the surfaces for apply otherwise.
     */
    public final Object second;

    public CallbackAdapter2(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // app.ui.tasks.CompletionCallback
    public void onComplete(ImageProxy imageProxy) {
        // The received imageProxy is not read. Kind 0 forwards first as a NavigationItemListener
        // and any other kind forwards first as a Worker, each after a null check, to the
        // CompletionCallback held in second.
        switch (this.kind) {
            case 0:
                Object listenerObj = this.first;
                com.google.android.gms.auth.api.signin.internal.NavigationItemListener target = (com.google.android.gms.auth.api.signin.internal.NavigationItemListener) listenerObj;
                Objects.requireNonNull(target);
                ((CompletionCallback) this.second).onComplete(target);
                return;

            default:
                Object workerObj = this.first;
                Worker target3 = (Worker) workerObj;
                Objects.requireNonNull(target3);
                ((CompletionCallback) this.second).onComplete(target3);
                return;
        }
    }

    @Override // app.task.FutureSource
    public final ListenableFuture apply(Object result) {
        switch (this.kind) {
            case 12:
                Void unused = (Void) result;
                Object sessionObj = this.first;
                CaptureSession target = (CaptureSession) sessionObj;
                Object callback = this.second;
                // The session is closed and the release callback notified before release() is
                // called, so the future handed back is the one from release(), obtained after both
                // of those steps have run.
                target.closeSession();
                ((ReleaseCallback) callback).onReleased();
                return target.release();

            default:
                // result is the list produced by the getSurface step, and second is an ArrayList
                // whose entries line up with it index by index.
                List surfaces = (List) result;
                Object providerObj = this.first;
                SurfaceProvider target2 = (SurfaceProvider) providerObj;
                Object itemsObj = this.second;
                Objects.requireNonNull(target2);
                Logger.debug("SyncCaptureSessionBase", "[" + target2 + "] getSurface done with results: " + surfaces);
                // An empty list fails the returned future at once with an IllegalArgumentException
                // instead of opening a session.
                if (surfaces.isEmpty()) {
                    IllegalArgumentException exception = new IllegalArgumentException("Unable to open capture session without surfaces");
                    return new ImmediateFuture(1, exception);
                }
                // The first null selects its matching item. For surfaces [s0, null, s2], indexOf
                // returns 1, and second.get(1) becomes the BaseTileLayout carried by the
                // SurfaceClosedError.
                if (surfaces.contains(null)) {
                    int index = surfaces.indexOf(null);
                    Object itemObj = ((ArrayList) itemsObj).get(index);
                    BaseTileLayout tileLayout = (BaseTileLayout) itemObj;
                    SurfaceClosedError surfaceClosedError = new SurfaceClosedError("Surface closed", tileLayout);
                    return new ImmediateFuture(1, surfaceClosedError);
                }
                // When every entry is non-null, the same list is passed on as an already-completed
                // future.
                return Futures.immediateFuture(surfaces);
        }
    }

    @Override // br.com.midemex.util.TripleStringCallback
    public void onValues(String status, String msg, String value) {
        // The three string arguments are not read; every branch acts only on the slot objects.
        switch (this.kind) {
            case 5:
                Object activityObj = this.first;
                DashboardFrotaActivity owner = (DashboardFrotaActivity) activityObj;
                ArrayList<Candidatura> queue = owner.candidaturaQueue;
                // Kind 5 replaces the queue with the list in second and then drops its head, so
                // second must hold at least two entries. From [A, B, C] the queue becomes [B, C],
                // and B is requested before openMideMex runs.
                queue.clear();
                Object newQueue = this.second;
                queue.addAll((ArrayList<Candidatura>) newQueue);
                queue.remove(0);
                owner.requestCandidatura(queue.get(0));
                owner.openMideMex();
                return;
            case 6:
                // Kind 6 and the default branch differ only in which wrapper type first is cast to
                // before reaching the activity. Both pass second unchanged to processCandidaturas.
                DashboardFrotaActivity dispatch = ((CandidaturaSyncCallback) this.first).activity;
                Object candidaturasObj = this.second;
                ArrayList<Candidatura> candidaturas = (ArrayList<Candidatura>) candidaturasObj;
                dispatch.processCandidaturas(candidaturas);
                return;
            default:
                CandidaturaListCallback listCallback = (CandidaturaListCallback) this.first;
                DashboardFrotaActivity activity = listCallback.activity;
                Object listObj = this.second;
                ArrayList<Candidatura> candidaturas2 = (ArrayList<Candidatura>) listObj;
                activity.processCandidaturas(candidaturas2);
                return;
        }
    }

    @Override // camerax.FrameListener
    public final void onFrameInfo(FrameInfo frameInfo) {
        Object processorObj = this.first;
        PreviewProcessor previewProcessor = (PreviewProcessor) processorObj;
        Object requestObj = this.second;
        Objects.requireNonNull(previewProcessor);
        // The output stays DEFAULT unless the request's config is YUV and the frame info also
        // reports YUV output. If either is false, DEFAULT is kept.
        OutputFormat outputFormat = OutputFormat.DEFAULT;
        boolean srcYuv = ((SurfaceRequestHolder) requestObj).config.isYuv();
        if (srcYuv) {
            boolean destYuv = frameInfo.hasYuvOutput;
            if (destYuv) {
                outputFormat = OutputFormat.YUV;
            }
        }
        PreviewState state = previewProcessor.state;
        // Both surface checks run before the comparison, so they are invoked on every frame, not
        // only when the format changes.
        FormatHelper.checkState(state.inputSurface, true);
        FormatHelper.checkNotReleased(state.outputSurface);
        // applyFormat runs only on a real change, so repeated frames with an unchanged format skip
        // it entirely.
        if (state.outputFormat != outputFormat) {
            state.outputFormat = outputFormat;
            state.applyFormat(state.transform);
        }
    }

    @Override // br.com.midemex.util.ResultCallback
    public void onResult(String statusValue) {
        Candidatura candidatura;
        // first is the activity and second the candidatura whose reply is being handled.
        // statusValue is parsed as the XML body of that reply.
        DashboardFrotaActivity owner = (DashboardFrotaActivity) this.first;
        List<String> radioList = owner.filiaisRadios;
        // The StringBuilder turns the filial code into a String so it can be matched against the
        // activity's list of known radio codes.
        StringBuilder radioFilial = new StringBuilder();
        candidatura = (Candidatura) this.second;
        radioFilial.append(candidatura.getRadioTaxi().getCdFilial());
        // Only a candidatura whose filial is not yet listed has its reply parsed and its terminal
        // data saved. A listed one goes straight to the queue step below.
        if (!radioList.contains(radioFilial.toString())) {
            ChatScreen syncHelper = owner.radioFilialSync;
            Objects.requireNonNull(syncHelper);
            // cfValue stays empty unless a cf element is present, and an empty value skips every
            // preference write below.
            String cfValue = "";
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Reject DOCTYPE declarations so external entities are never resolved.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // Feature not supported by this parser.
            }
            try {
                String response = statusValue;
                DocumentBuilder builder = dbf.newDocumentBuilder();
                InputStream stream = new ByteArrayInputStream(response.getBytes());
                Document doc = builder.parse(stream);
                Element root = doc.getDocumentElement();

                XmlTagUtils.getElementText(root, "status", 0, "1");
                XmlTagUtils.getElementText(root, "msg", 0, "Sucesso");
                if (root.getElementsByTagName("cf").getLength() > 0) {
                    // Reads the text node under the first cf element. An element with no children
                    // makes item(0) null, and the resulting exception ends parsing through the
                    // catch below.
                    String statusText = root.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();
                    cfValue = statusText;
                }
                if (!cfValue.isEmpty()) {
                    int stReiniciaLength = root.getElementsByTagName("stReinicia").getLength();
                    // Each setPreference call is keyed by cfValue and tagged with a type name: int
                    // for stReinicia and cdSinc, string for the menu XML.
                    SharedPreferencesHelper dbPrefHelper = syncHelper.dbPreferencesHelper;
                    if (stReiniciaLength > 0) {
                        String valueText = root.getElementsByTagName("stReinicia").item(0).getChildNodes().item(0).getNodeValue();
                        dbPrefHelper.setPreference(cfValue, "stReinicia", "int", valueText);
                    }
                    if (root.getElementsByTagName("cdSinc").getLength() > 0) {
                        String cdSincVal = root.getElementsByTagName("cdSinc").item(0).getChildNodes().item(0).getNodeValue();
                        dbPrefHelper.setPreference(cfValue, "cdSinc", "int", cdSincVal);
                    }

                    syncHelper.saveConfigValues(root, false);
                    String dsXml = response;
                    int delim = dsXml.contains("prefDsXMLMenu") ? 1 : 0;
                    if (delim != 0) {
                        // The menu is cut out of the raw text rather than the DOM, so its inner
                        // markup survives as a string. From
                        // "<r><prefDsXMLMenu><m/></prefDsXMLMenu></r>" the two splits leave
                        // "<m/>".
                        String[] parts = response.split("\\<prefDsXMLMenu>");
                        String menuXml = parts[1].split("\\</prefDsXMLMenu>")[0];
                        dbPrefHelper.setPreference(cfValue, "prefDsXMLMenu", "string", menuXml);
                    }
                }
            } catch (Exception e) {
                // A malformed response is ignored; the candidatura is still saved below.
            }
            owner.saveTerminalData(candidatura);
        }

        // The queue head is dropped whether or not the reply was parsed. An empty queue is left as
        // it is instead of failing.
        ArrayList<Candidatura> queue = owner.candidaturaQueue;
        int queueSize = queue.size();
        if (queueSize > 0) queue.remove(0);

        queueSize = queue.size();
        // With [A, B], the head A goes and B is requested next. With [A], the queue empties and
        // openMideMex runs instead.
        if (queueSize > 0) {
            Candidatura nextCandidatura = queue.get(0);
            owner.requestCandidatura(nextCandidatura);
        } else {
            owner.openMideMex();
        }
    }

    @Override // tasks.TracePendingSession
    public void onQrResult(Object result) {
        // result is the scanner's list of detections. first supplies the QR reader activity
        // through its owner field, and second is the frame to close.
        List<ComponentInitializer> scanList = (List<ComponentInitializer>) result;
        Object holder = this.first;
        com.google.android.gms.auth.api.signin.internal.NavigationItemListener controller = (com.google.android.gms.auth.api.signin.internal.NavigationItemListener) holder;
        Object callbackObj = this.second;
        Objects.requireNonNull(controller);
        CaptureTarget callbackTarget = (CaptureFrame) callbackObj;
        int listSize = scanList.size();
        // Only the first detection is examined. It is accepted when its value type is 7 and its
        // raw value is longer than 9 characters.
        if (listSize > 0) {
            ComponentInitializer firstScan = scanList.get(0);
            int qrType = firstScan.delegate.getValueType();
            if (qrType == 7) {
                String rawRaw = firstScan.delegate.getRawValue();
                // A null raw value counts as length 0 and is rejected. "12345*678" (9 chars) is
                // rejected, while "123456*789" (10 chars) is returned as "123456#789".
                int scanTextLength = rawRaw != null ? rawRaw.length() : 0;
                if (scanTextLength > 9) {
                    String scanText = firstScan.delegate.getRawValue();
                    scanText = scanText.replace("*", "#");
                    Log.d("textoDoQr", scanText);
                    Intent resultIntent = new Intent();
                    String extraValueKey = "rawValue";
                    int extraValueCode = LeitorQrCodeActivity.defaultState;
                    resultIntent.putExtra(extraValueKey, scanText);
                    Activity activity = (LeitorQrCodeActivity) controller.owner;
                    // The activity gets result code 8001 with the text under the rawValue extra,
                    // and the frame is closed before finish() ends the activity.
                    activity.setResult(8001, resultIntent);
                    callbackTarget.close();
                    activity.finish();
                    return;
                }
            }
        }
        // Every other outcome just closes the frame, so each path through the method closes it
        // exactly once.
        callbackTarget.close();
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference pref) {
        PreferenciasActivity.SettingsFragment ringtoneFragment = (PreferenciasActivity.SettingsFragment) this.first;
        Object keyObj = this.second;
        String keyValue = (String) keyObj;
        // summaryText is set before the null check, so it changes even when no preferences are
        // available and no picker opens.
        ringtoneFragment.summaryText = keyValue;
        SharedPreferences prefs = ringtoneFragment.getPreferenceManager().getSharedPreferences();
        // Both paths return true, which reports the click as handled.
        if (prefs == null) return true;

        Intent pickerIntent = new Intent("android.intent.action.RINGTONE_PICKER");
        String typeKey = "android.intent.extra.ringtone.TYPE";
        // 7 is RingtoneManager.TYPE_ALL, the union of ringtone, notification and alarm sounds, so
        // the picker lists all three kinds.
        pickerIntent.putExtra(typeKey, 7);
        typeKey = "android.intent.extra.ringtone.SHOW_SILENT";
        pickerIntent.putExtra(typeKey, true);
        typeKey = "android.intent.extra.ringtone.SHOW_DEFAULT";
        pickerIntent.putExtra(typeKey, true);

        // A stored URI string under this key preselects the current sound. A missing or empty
        // value adds no EXISTING_URI extra.
        String existingUriStr = prefs.getString(keyValue, "");
        if (!existingUriStr.isEmpty()) {
            typeKey = "android.intent.extra.ringtone.EXISTING_URI";
            Uri existingUri = Uri.parse(existingUriStr);
            pickerIntent.putExtra(typeKey, existingUri);
        }

        ringtoneFragment.pickerLauncher.launch(pickerIntent);
        return true;
    }

    @Override // binding.FutureBinder
    public void onFileReady(File file) {
        Object holder = this.first;
        SlaveController controller = (SlaveController) holder;

        // Both fields are written before onReady runs, so the callback sees the new state and
        // file. With no callback registered, the values are only stored.
        controller.state = (SlaveState) this.second;
        controller.file = file;

        Runnable callback = controller.onReady;
        if (callback == null) return;
        callback.run();
    }

    @Override // completers.FutureCompleter
    public final Object describeSurface(CompleterHandle completer) {
        int type = this.kind;
        // Each branch hands the completer to work that finishes later and returns a descriptive
        // string right away.
        switch (type) {
            case 3:
                SurfaceViewHolder surfaceHolder = (SurfaceViewHolder) this.first;
                Objects.requireNonNull(surfaceHolder);
                Logger.debug("TextureViewImpl", "Surface set on Preview.");
                SurfaceRequestHolder requestHolder = surfaceHolder.surfaceRequest;
                TaskExecutor executor = ThreadPools.mainThread();
                // The completer is wrapped in a ConstantsHolder and passed with the main-thread
                // executor to provideSurface. It is not completed in this method.
                ConstantsHolder constantsHolder = new ConstantsHolder(3, completer);
                Surface surface = (Surface) this.second;
                requestHolder.provideSurface(surface, executor, constantsHolder);
                return "provideSurface[request=" + surfaceHolder.surfaceRequest + " surface=" + surface + "]";

            case 17:
                CameraInitializer cameraInit = (CameraInitializer) this.first;
                Objects.requireNonNull(cameraInit);
                // The start time is read before the task is queued, so InitTask receives the
                // moment scheduling began.
                long elapsedTime = SystemClock.elapsedRealtime();
                LeitorQrCodeActivity context = (LeitorQrCodeActivity) this.second;
                Executor executor2 = cameraInit.executor;
                int taskMode = 1;
                InitTask runnable = new InitTask(cameraInit, context, executor2, taskMode, completer, elapsedTime);
                executor2.execute(runnable);
                return "CameraX initInternal";

            default:
                Object holder2 = this.first;
                SurfaceRequestHolder requestHolder2 = (SurfaceRequestHolder) holder2;
                Objects.requireNonNull(requestHolder2);
                Object callbackRef = this.second;
                AtomicReference ref = (AtomicReference) callbackRef;
                // The completer is parked in the shared AtomicReference for the holder of that
                // reference to complete later. set replaces any completer stored there before, and
                // this branch schedules nothing itself.
                ref.set(completer);
                return "SurfaceRequest-surface-recreation(" + requestHolder2.hashCode() + ")";
        }
    }

    /**
     * Every step is fenced by CrashShieldHandler: a disabled class skips its step, and any Throwable is
     * reported against that class instead of escaping.
     */
    public void initTracking() {
        String config = (String) this.second;
        // When AnalyticsHelper is already flagged as crashing, the method returns before any cast
        // or lookup.
        if (CrashShieldHandler.isObjectCrashing(AnalyticsHelper.class)) return;
        x_2 sdkSettings = (x_2) this.first;
        try {
            // A null settings object counts as switched off.
            boolean switchOn = sdkSettings != null && sdkSettings.i;
            ExecutorHub executorHub = ExecutorHub.INSTANCE;
            GmsHelper gmsHelper = GmsHelper.INSTANCE;
            boolean eventsEnabled = false;
            Class<?> type = GmsHelper.class;
            // eventsEnabled stays false when GmsHelper is flagged or load throws, which keeps
            // analytics from starting.
            if (!CrashShieldHandler.isObjectCrashing(type)) {
                try {
                    gmsHelper.load();
                    eventsEnabled = GmsHelper.eventsSetting.isEnabled();
                } catch (Throwable t) {
                    CrashShieldHandler.handleThrowable(t, type);
                }
            }
            if (switchOn && eventsEnabled) {
                AnalyticsHelper helper = AnalyticsHelper.INSTANCE;
                if (!CrashShieldHandler.isObjectCrashing(helper)) {
                    try {
                        boolean initDone = AnalyticsHelper.initialized;
                        // The flag is set before the task is queued, so a later call that passes
                        // both checks again does not queue a second task.
                        if (!initDone) {
                            AnalyticsHelper.initialized = true;
                            int taskType = 1;
                            Executor executor = ExecutorHub.getExecutor();
                            ThreadTask task = new ThreadTask(config, taskType);
                            executor.execute(task);
                        }
                    } catch (Throwable t) {
                        CrashShieldHandler.handleThrowable(t, helper);
                    }
                }
            }
        } catch (Throwable t) {
            CrashShieldHandler.handleThrowable(t, AnalyticsHelper.class);
        }
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        ChatDialog dialog = (ChatDialog) this.first;
        Objects.requireNonNull(dialog);
        // The bottom of the keyboard (IME) insets becomes the list's bottom margin, and the insets
        // are returned unconsumed.
        Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
        View listView = (View) this.second;
        // The list view's layout params must be MarginLayoutParams, which means its parent must
        // supply margins; otherwise the cast fails.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
        params.bottomMargin = imeInsets.bottom;
        listView.setLayoutParams(params);
        // The dialog action is posted rather than run inline, so it runs on the UI thread after
        // this listener has returned and the new margin is set.
        dialog.messageList.post(new ViewActionRunnable(dialog, 5));
        return insets;
    }
}
