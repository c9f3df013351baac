/*
 * Sends callbacks from image readers, futures, file downloads, activity results, list clicks and
 * window insets to the object held in target, with kind choosing the branch where one callback has
 * several. Each interface method casts target to the type its branch expects. It then sets fields
 * on that object, posts work to an executor or UI thread, or parses data and passes the result on.
 * The longest path, onComplete, loads a downloaded weights file into tensors, renames them through
 * SlaveState's key map and builds a SlaveState. It then reuses or downloads a rule file for each
 * controller in the target list. Instances share no state beyond the two final fields set when
 * they are built.
 */
package app.callbacks;

import app.ui.tasks.CameraRepository;
import app.ui.tasks.CompletionCallback;
import app.ui.tasks.ImageProxy;
import app.ui.tasks.UiTask;

import app.device.Logger;
import app.device.PermissionDialogListener;
import app.device.Tracing;

import app.login.RegisterClickListener;

import app.processing.SettableResult;
import app.processing.SurfaceOutputHolder;

import androidx.preference.PreferenceManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.preference.Preference;

import br.com.midemex.CancelListener;
import br.com.midemex.Enums.TipoApp;
import br.com.midemex.HabilitarPermissaoActivity;
import br.com.midemex.MainUiTask;
import br.com.midemex.PreferenciasActivity;
import br.com.midemex.R;
import br.com.midemex.WebViewCustom;
import br.com.midemex.formulariosCandidatura.FormularioAutorizacaoTrafegoActivity;
import br.com.midemex.formulariosCandidatura.FormularioDadosAdicionaisPt2Activity;
import br.com.midemex.formulariosCandidatura.FormularioEnderecoActivity;
import br.com.midemex.formulariosCandidatura.FormularioExameToxicologicoActivity;
import br.com.midemex.formulariosCandidatura.FormularioRegistroCondutorActivityInterface;
import br.com.midemex.model.Chamado;
import br.com.midemex.service.WsTerminal;
import br.com.midemex.util.BitmapCallback;
import br.com.midemex.util.DriverAppColumns;
import br.com.midemex.util.ResultCallback;

import com.facebook.internal.q_2;

import app.ui2.MultiTaskRunnable;
import app.ui2.RideFinishTask;
import app.ui2.OcorrenciaDialogFragment;

import app.calls.CorridaDetailsTask;
import app.calls.CompletedCallsFragment;

import app.task.FutureSource;

import app.adapter.OnItemClickListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

import app.functions.Point2D;

import app.camera.CaptureSetup;
import app.camera.RequestCompleteListener;
import app.camera.XmlMessageFormatter;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

import androidx.core.graphics.Insets;

import app.image.CameraImage;

import app.concurrent.CompleterHandle;
import app.concurrent.FutureCompleter;

import app.download.DownloadTask;
import app.download.FutureBinder;

import app.image.ImageCallback;

import app.futures.ListenableFuture;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.imaging.ImageForwarder;

import app.zsl.ZslControl;

import app.state.StateUpdater;

import app.values.Empty;

import app.availability.CameraAvailabilityFetcher;

import app.preview.TextureViewPreview;

import app.model.ModelStore;
import app.model.SlaveController;
import app.model.SlaveState;
import app.model.Tensor;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import app.text.Encodings;

import app.reports.ErrorReport;

/**
 * A single class serves many callback interfaces, and each instance is meant for the one callback
 * it is wired into; a target of the wrong type fails with ClassCastException only when that
 * callback fires.
 */
public final class CallbackAdapter implements
        CompletionCallback,
        FutureCompleter,
        Point2D,
        ActivityResultCallback,
        FutureSource,
        OnApplyWindowInsetsListener,
        ResultCallback,
        ImageCallback,
        WsTerminal.OnExecPagamentoCorridaFinish,
        BitmapCallback,
        OnItemClickListener,
        q_2,
        FutureBinder {

    /**
     * Receives every callback, so its runtime type must match the cast in the branch that kind
     * selects, e.g. an ImageForwarder for onImageAvailable with kind 7.
     */
    public final Object target;
    /**
     * Read only by the methods that switch on it; methods with a single path ignore it, and
     * unlisted values fall to each switch's default branch.
     */
    public final int kind;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onImageAvailable(ImageProxy imageProxy) {
        // Kind 0 drops stray images, kind 7 forwards frames to an image writer, and any other kind
        // feeds the ZslControl ring buffer.
        switch (kind) {
            case 0: {
                // Takes the newest image only to close it; an IllegalStateException from the
                // reader is ignored and nothing is logged.
                try {
                    CameraImage image = imageProxy.acquireLatestImage();
                    if (image != null) {
                        Tracing.checkThread();
                        Logger.info("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: " + image);
                        image.close();
                    }
                    return;
                } catch (IllegalStateException unused) {
                    return;
                }
            }
            case 7: {
                ImageForwarder forwarder = (ImageForwarder) target;
                // The closed check and the queueing run under the forwarder's lock, so other code
                // holding that lock sees them as one step.
                synchronized (forwarder.lock) {

                    if (!forwarder.closed) {
                        CameraImage nextImage = imageProxy.acquireNextImage();
                        if (nextImage != null) {
                            Image image = nextImage.getImage();
                            if (image != null) {
                                // The image's own timestamp is replaced only when overriding is on
                                // and the stored value is not -1, e.g. a stored 123456 becomes the
                                // stamp the writer receives.
                                if (forwarder.overrideTimestamp) {
                                    long timestamp = forwarder.timestamp;
                                    if (timestamp != -1) {
                                        image.setTimestamp(timestamp);
                                    }
                                }
                                // The inner image goes to the writer; a null wrapper or a null
                                // inner image is skipped without notice.
                                forwarder.imageWriter.queueInputImage(image);
                            }
                        }
                    }
                }
                return;
            }
            default: {
                ZslControl zsl = (ZslControl) target;
                // On IllegalStateException the error is logged and that frame never reaches the
                // ring buffer.
                try {
                    CameraImage image = imageProxy.acquireLatestImage();
                    if (image != null) {
                        ((ConfigHolder) zsl.ringBuffer).enqueue(image);
                    }
                    return;
                } catch (IllegalStateException e) {
                    Logger.error("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.getMessage());
                    return;
                }
            }
        }
    }

    @Override
    public ListenableFuture apply(Object input) {
        // Passes input straight to the target and casts what comes back; kind is not consulted.
        return (ListenableFuture) ((androidx.camera.lifecycle.b_2) target).e(input);
    }

    @Override
    public void onResult(String result) {
        MainUiTask ui = (MainUiTask) target;
        // The login response is handled only for the driver app type and only while the activity
        // is not destroyed, so a reply that arrives after teardown is dropped.
        if (DriverAppColumns.driverType == TipoApp.MOTORISTA.getId() && !ui.activity.destroyed) {
            ui.activity.handleLoginResponse(result);
        }
    }

    @Override
    public void onBitmapProcessed(Bitmap bitmap, String path) {
        Object activityAuth = target;
        // Each form activity receives the path and bitmap on its UI thread through a UiTask whose
        // own kind picks the form: 16 maps to 17, 18 to 23, 19 to 25 and any other kind to 26.
        switch (kind) {
            case 16: {
                int initialCode = FormularioAutorizacaoTrafegoActivity.DEFAULT_VALUE;
                FormularioAutorizacaoTrafegoActivity activity = (FormularioAutorizacaoTrafegoActivity) activityAuth;
                activity.runOnUiThread(new UiTask(activity, path, bitmap, 17));
                break;
            }
            case 18: {
                int initialCode = FormularioEnderecoActivity.INITIAL_CODE;
                FormularioEnderecoActivity activity = (FormularioEnderecoActivity) activityAuth;
                activity.runOnUiThread(new UiTask(activity, path, bitmap, 23));
                break;
            }
            case 19: {
                int initialCode = FormularioExameToxicologicoActivity.INITIAL_CODE;
                FormularioExameToxicologicoActivity activity = (FormularioExameToxicologicoActivity) activityAuth;
                activity.runOnUiThread(new UiTask(activity, path, bitmap, 25));
                break;
            }
            default: {
                int initialCode = FormularioRegistroCondutorActivityInterface.INITIAL_CODE;
                FormularioRegistroCondutorActivityInterface activity = (FormularioRegistroCondutorActivityInterface) activityAuth;
                activity.runOnUiThread(new UiTask(activity, path, bitmap, 26));
                break;
            }
        }
    }

    @Override
    public void callback(WsTerminal.Response response) {
        RideFinishTask req = (RideFinishTask) target;
        // The response is wrapped in a MultiTaskRunnable of kind 0 and run on the host activity's
        // UI thread instead of the calling thread.
        req.owner.hostActivity.runOnUiThread(new MultiTaskRunnable(0, req, response));
    }

    @Override
    public void onValueReady(String registro) {
        Object task = target;
        // Kind 14 stores the value as the dialog's rgText, and any other kind stores it as the
        // activity's inssNumber, so the target's type must match the kind.
        switch (kind) {
            case 14: {
                ((OcorrenciaDialogFragment) task).rgText = registro;
                break;
            }
            default: {
                ((FormularioDadosAdicionaisPt2Activity) task).inssNumber = registro;
                break;
            }
        }
    }

    @Override
    public Object invoke(Object value) {
        StateUpdater updater = (StateUpdater) target;
        // Applies the value and returns the shared Empty instance whatever the update did.
        updater.update(value);
        return Empty.INSTANCE;
    }

    @Override
    public void onComplete(File file) {
        ArrayList list = (ArrayList) target;
        HashMap mapping = SlaveState.keyMapping;

        // File layout: 4-byte little-endian JSON length, a JSON object of tensor shapes,
        // then the float data of each tensor in sorted key order.
        HashMap<String, Tensor> weights = null;
        // If CrashShieldHandler has flagged ModelStore, parsing is skipped and weights stays null,
        // so no renaming, SlaveState or rule loading follows.
        if (!CrashShieldHandler.isObjectCrashing(ModelStore.class)) {
            try {
                InputStream stream = new FileInputStream(file);
                // available() is taken as the full file length and the whole file is read into
                // memory; any Exception while reading or parsing is swallowed and leaves weights
                // null.
                int available = stream.available();
                DataInputStream dataStream = new DataInputStream(stream);
                byte[] bytes = new byte[available];
                dataStream.readFully(bytes);
                dataStream.close();
                // A file shorter than 4 bytes, or one whose JSON length runs past the end, yields
                // no weights; with jsonLength 10, offset is 14, so at least 14 bytes are needed
                // and tensor data starts at byte 14.
                if (available >= 4) {
                    ByteBuffer header = ByteBuffer.wrap(bytes, 0, 4);
                    header.order(ByteOrder.LITTLE_ENDIAN);
                    int jsonLength = header.getInt();
                    int offset = jsonLength + 4;
                    if (available >= offset) {
                        JSONObject shapes = new JSONObject(new String(bytes, 4, jsonLength, Encodings.DEFAULT));
                        // For an empty shape object org.json's names() returns null, so length()
                        // throws and the swallowed exception leaves no weights.
                        JSONArray names = shapes.names();
                        int count = names.length();
                        String[] keys = new String[count];
                        for (int index = 0; index < count; index++) {
                            keys[index] = names.getString(index);
                        }
                        // Sorting fixes the order in which tensor blocks are read, so the file
                        // must store them in the same sorted key order.
                        if (count > 1) {
                            Arrays.sort(keys);
                        }
                        HashMap<String, Tensor> parsed = new HashMap<>();
                        boolean complete = true;
                        for (String key : keys) {
                            if (key == null) {
                                continue;
                            }
                            JSONArray shapeArray = shapes.getJSONArray(key);
                            int dimensions = shapeArray.length();
                            // Element count is the product of the dimensions; shape [2, 3] gives 6
                            // floats, i.e. 24 bytes read from the current offset.
                            int[] shape = new int[dimensions];
                            int size = 1;
                            for (int index = 0; index < dimensions; index++) {
                                shape[index] = shapeArray.getInt(index);
                                size *= shape[index];
                            }
                            int byteCount = size * 4;
                            int end = offset + byteCount;
                            // If any tensor would run past the end of the file, complete becomes
                            // false and the whole map is dropped instead of being kept partly
                            // filled.
                            if (end > available) {
                                complete = false;
                                break;
                            }
                            ByteBuffer data = ByteBuffer.wrap(bytes, offset, byteCount);
                            data.order(ByteOrder.LITTLE_ENDIAN);
                            Tensor tensor = new Tensor(shape);
                            // After size little-endian floats are copied into the tensor, offset
                            // moves to end so the next key starts where this one stopped.
                            data.asFloatBuffer().get(tensor.data, 0, size);
                            parsed.put(key, tensor);
                            offset = end;
                        }
                        if (complete) {
                            weights = parsed;
                        }
                    }
                }
            } catch (Exception unused) {
            } catch (Throwable t) {
                // Throwables that are not Exceptions, such as Errors, go to CrashShieldHandler for
                // ModelStore instead of being swallowed.
                CrashShieldHandler.handleThrowable(t, ModelStore.class);
            }
        }

        HashMap<String, Tensor> renamed = null;
        if (weights != null) {
            renamed = new HashMap<>();
            Map keyMapping;
            // The key map is read under the same crash-shield check for SlaveState; if SlaveState
            // is flagged or the read throws, keyMapping is null and every name is kept.
            if (!CrashShieldHandler.isObjectCrashing(SlaveState.class)) {
                try {
                    keyMapping = SlaveState.keyMapping;
                } catch (Throwable t) {
                    CrashShieldHandler.handleThrowable(t, SlaveState.class);
                    keyMapping = null;
                }
            } else {
                keyMapping = null;
            }
            for (Map.Entry<String, Tensor> entry : weights.entrySet()) {
                String key = entry.getKey();
                // Names found in the map are renamed and names missing from it pass through; a
                // name mapped to null discards the whole renamed map.
                if (keyMapping != null && keyMapping.containsKey(entry.getKey())) {
                    key = (String) keyMapping.get(entry.getKey());
                    if (key == null) {
                        renamed = null;
                        break;
                    }
                }
                renamed.put(key, entry.getValue());
            }
        }

        SlaveState slaveState = null;
        if (renamed != null) {
            try {
                // A constructor exception is swallowed and leaves slaveState null, which skips the
                // controller loop.
                slaveState = new SlaveState(renamed);
            } catch (Exception unused) {
            }
        }
        if (slaveState != null) {
            // Each controller in the target list gets its own CallbackAdapter2 of kind 16 that
            // holds both the controller and the shared SlaveState.
            Iterator it = list.iterator();
            while (it.hasNext()) {
                SlaveController controller = (SlaveController) it.next();
                String ruleName = XmlMessageFormatter.concat(new StringBuilder().append(controller.name).append('_'), controller.version, "_rule");
                CallbackAdapter2 features = new CallbackAdapter2(16, controller, slaveState);
                File ruleFile = new File(ModelStore.getDirectory(), ruleName);
                String rleUrl = controller.ruleUrl;
                // If the rule file already exists, or the controller has no rule URL, the file
                // goes to the callback at once, even when the URL is null and the file is absent;
                // otherwise a DownloadTask starts with the URL, the file and the same callback.
                if (rleUrl == null || ruleFile.exists()) {
                    features.onFileReady(ruleFile);
                } else {
                    new DownloadTask(rleUrl, ruleFile, features).execute(new String[0]);
                }
            }
        }
    }

    @Override
    public void g(boolean enabled) {
        // Does nothing unless enabled; the report built from the target string is written only
        // when it has both a message and a timestamp, and any Exception is ignored.
        String logTag = (String) target;
        if (enabled) {
            try {
                ErrorReport merchantConfig = new ErrorReport(logTag);
                if (merchantConfig.message == null || merchantConfig.timestamp == null) {
                    return;
                }
                PermissionDialogListener.writeFile(merchantConfig.fileName, merchantConfig.toString());
            } catch (Exception unused) {
            }
        }
    }

    @Override
    public void onItemClick(int position) {

        final CompletedCallsFragment fragment = (CompletedCallsFragment) target;

        Log.d("CorridaConcluida", "posi\u00e7\u00e3o clicada:" + position);
        // Position indexes the adapter's items directly, and the Chamado found there is stored on
        // the fragment before its code and situation are read.
        fragment.selectedCall = (Chamado) fragment.adapter.items.get(position);
        int cdChamado = fragment.selectedCall.getCdChamado();
        String sitChamado = fragment.selectedCall.getStSituacao();

        // Shows an indeterminate, cancelable progress dialog with a CancelListener of kind 17 and
        // keeps it on the fragment.
        fragment.progressDialog = ProgressDialog.show(fragment.context, fragment.requireContext().getString(R.string
                .dialogTitulocarregarDetalhes), fragment.requireContext().getString(R.string.aguarde), true, true, new
                CancelListener(17));

        // filialCode must hold a decimal integer, or parseInt throws NumberFormatException before
        // the details request starts.
        new CorridaDetailsTask(fragment, Integer.parseInt(fragment.filialCode), cdChamado, sitChamado).execute
                ("https://api.example/WsService/WsTerminal.asmx/DetalheChamado");
    }

    @Override
    public Object attachCompleter(CompleterHandle handle) {

        // Each branch either stores the handle on the target or gives it to a runnable on the
        // target's executor, and returns a label string for the future.
        switch (kind) {
            case 23: {
                final CaptureSetup captureSetup = (CaptureSetup) target;
                final MultiTaskRunnable multiTaskRunnable = new MultiTaskRunnable(13, captureSetup, handle);
                // The handle is used by a MultiTaskRunnable of kind 13 on the capture setup's
                // executor, not on the calling thread.
                captureSetup.executor.execute(multiTaskRunnable);
                return "updateSessionConfigAsync";
            }
            case 25: {
                final CameraAvailabilityFetcher fetcher = (CameraAvailabilityFetcher) target;
                final Executor executor = fetcher.executor;
                MultiTaskRunnable task = new MultiTaskRunnable(18, fetcher, handle);
                executor.execute(task);
                return "FetchData for CameraAvailability";
            }
            case 1: {
                final CameraRepository cameraRepository = (CameraRepository) target;
                // The deinit completer is set while the repository's lock is held.
                synchronized (cameraRepository.lock) {
                    cameraRepository.deinitCompleter = handle;
                    return "CameraRepository-deinit";
                }
            }
            case 5: {
                SettableResult settableResult = (SettableResult) target;
                settableResult.completer = handle;
                return "SettableFuture hashCode: " + settableResult.hashCode();
            }
            case 6: {
                SurfaceOutputHolder surfaceOutput = (SurfaceOutputHolder) target;
                surfaceOutput.closeCompleter = handle;
                return "SurfaceOutputImpl close future complete";
            }
            case 8: {
                TextureViewPreview preview = (TextureViewPreview) target;
                preview.nextFrameCompleter.set(handle);
                return "textureViewImpl_waitForNextFrame";
            }
        }

        // Every kind not listed above, including unknown values, is treated as a
        // RequestCompleteListener.
        RequestCompleteListener listener = (RequestCompleteListener) target;
        listener.completer = handle;
        return "RequestCompleteListener[" + listener + "]";
    }

    @Override
    public void onActivityResult(Object activityResult) {
        WebViewCustom webView;
        // Kinds 4 and 11 have their own branches, and the default, placed between them, handles
        // every other kind as a web view file chooser.
        switch (kind) {
            case 4: {
                ((RegisterClickListener) target).handleResult((ActivityResult) activityResult);
                break;
            }
            default: {
                webView = (WebViewCustom) target;
                // The pending file callback is cleared before use, so each chooser request is
                // answered at most once and a later result finds null and does nothing.
                ValueCallback<Uri[]> cb = webView.filePathCallback;
                webView.filePathCallback = null;
                if (cb != null) {
                    ActivityResult result = (ActivityResult) activityResult;
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        // On success the intent's data URI is used first and the web view's
                        // cropUri second; if both are null the callback receives null.
                        Uri uri = (data != null && data.getData() != null) ? data.getData() : webView.cropUri;
                        cb.onReceiveValue(uri != null ? new Uri[]{uri} : null);
                    } else {
                        cb.onReceiveValue(null);
                    }
                }
                break;
            }
            case 11: {
                PreferenciasActivity.SettingsFragment fragment = (PreferenciasActivity.SettingsFragment) target;
                // -1 is Activity.RESULT_OK, so the result is applied only on success and only
                // while summaryText holds the preference key waiting for a ringtone.
                if (((ActivityResult) activityResult).getResultCode() == -1 && fragment.summaryText != null) {
                    Intent result = ((ActivityResult) activityResult).getData();
                    if (result != null) {
                        Uri pickedUri = result.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        SharedPreferences sp = fragment.getPreferenceManager().getSharedPreferences();
                        if (sp != null) {
                            SharedPreferences.Editor editor = sp.edit();
                            // A null picked URI is stored as an empty string and its summary reads
                            // Silencioso, while a picked ringtone shows its own title.
                            String value = pickedUri != null ? pickedUri.toString() : "";
                            editor.putString(fragment.summaryText, value);
                            editor.apply();

                            String key = fragment.summaryText;
                            PreferenceManager root = fragment.getPreferenceManager();
                            Preference pref = (root == null || root.getPreferenceScreen() == null) ? null : root.getPreferenceScreen().findPreference(key);
                            if (pref != null) {
                                CharSequence title = pickedUri != null ? RingtoneManager.getRingtone(fragment.getContext(), pickedUri).getTitle(fragment.getContext()) : "Silencioso";
                                pref.setSummary(title);
                            }
                            // The key is cleared only here, so it stays set when the intent data
                            // or the shared preferences are missing.
                            fragment.summaryText = null;
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat compat) {
        int defaultValue = HabilitarPermissaoActivity.DEFAULT_VALUE;
        HabilitarPermissaoActivity context = (HabilitarPermissaoActivity) target;
        // Uses the inset top and bottom as padding and keeps the view's own left and right
        // padding.
        Insets insets = compat.getInsets(7);
        context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        view.setPadding(view.getPaddingLeft(), insets.top, view.getPaddingRight(), insets.bottom);
        // Returns the same insets, so none are consumed here.
        return compat;
    }

}
