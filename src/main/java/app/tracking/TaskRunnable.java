/*
 * A single Runnable dispatches on an integer type code to one of 30 branches: cases 0 through 28
 * plus a default. Each branch casts the untyped first and second fields to the classes it needs,
 * so the caller must pair each code with matching arguments or a ClassCastException follows. The
 * jobs cover event tracking, camera-state observer wiring, and creating preview surfaces against
 * GL state. They also cover releasing a latch or lock after an action, and UI updates for several
 * activities. Case 4 and case 22 delegate to the two private helpers below.
 */
package app.tracking;

import app.ui.tasks.BaseTileLayout;
import app.ui.tasks.CameraEntry;
import app.ui.tasks.CameraRepository;
import app.ui.tasks.CandidaturaActionCallback;
import app.ui.tasks.ConfigFactory;
import app.ui.tasks.ConfigValidator;
import app.ui.tasks.DeferredValue;
import app.ui.tasks.LiveHost;
import app.ui.tasks.ObservedValue;
import app.ui.tasks.ObserverAdapter;
import app.ui.tasks.ObserverWrapper;
import app.ui.tasks.OutputConfigs;
import app.ui.tasks.SessionConfig;
import app.ui.tasks.ValueKey;

import app.device.Logger;

import app.task.ProviderFuture;

import app.callbacks.CallbackAdapter;
import app.callbacks.CallbackAdapter2;
import app.callbacks.ConfigHolder;

import processing.PreviewProcessor;
import processing.PreviewState;
import processing.SurfaceOutputImpl;
import processing.PreviewStateListener;

import preview.SurfaceViewHolder;
import preview.SurfaceCallback;

import gl.FormatHelper;
import blending.PreviewConfig;
import blending.PreviewHolder;
import strings.StringUtils2;
import blending.TextureListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import threading.CameraConfig;
import surfaces.SurfaceRequestCallback;
import livedata.LiveDataHost;
import arch.MapNode;
import arch.SafeMap;
import login.LoginTracker;
import function.CallbackHolder;
import common.CommonData;
import locks.ScopedLock;
import capture.CaptureRequestBuilder;
import app.ui2.ChatDialog;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.A_2;
import androidx.lifecycle.y_2;
import androidx.lifecycle.z_2;

import br.com.midemex.AcharPassageiroActivity;
import br.com.midemex.CandidaturaFinalizadaActivity;
import br.com.midemex.CandidaturaFinalizadaUpdater;
import br.com.midemex.CandidaturaUploadRunnable;
import br.com.midemex.LeitorQrCodeActivity;
import br.com.midemex.MideMex;
import br.com.midemex.NetworkTask;
import br.com.midemex.R;
import br.com.midemex.UsuarioEnderecoActivity;
import br.com.midemex.model.Candidatura;
import br.com.midemex.model.Cnh;
import br.com.midemex.model.DadoAdicional;
import br.com.midemex.model.DadoAdicionalVeiculo;
import br.com.midemex.model.DimensaoVeiculo;
import br.com.midemex.model.Documento;
import br.com.midemex.model.Endereco;
import br.com.midemex.model.Rg;
import br.com.midemex.model.Veiculo;
import br.com.midemex.util.XmlHelper;
import br.com.midemex.util.XmlUtils;
import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;
import br.com.midemex.util.Job;

import com.google.android.gms.auth.api.signin.internal.NavigationItemListener;
import com.google.android.material.datepicker.u_2;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import usecase.ConfigMarker;
import usecase.CameraSelector;
import usecase.PreviewBuilder;
import usecase.ResultConsumer;
import usecase.TaskHandle;
import usecase.UseCase;
import usecase.UseCaseBuilder;
import usecase.SurfaceOutputListener;
import usecase.SurfaceRequestHolder;

public final class TaskRunnable implements Runnable {
    /**
     * What first and second hold depends entirely on type. Each case documents the classes it
     * expects.
     */
    public final Object first;
    public final Object second;
    public final int type;

    public TaskRunnable(int type, Object first, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Both fields are read into locals once, and every case works from these locals.
        Object secondValue = this.second;
        Object firstValue = this.first;
        switch (this.type) {
            case 0:
                String text = (String) firstValue;
                String buttonText = (String) secondValue;
                // An empty float array is passed, so no numeric values go with this event.
                EventTracker.processEvent(text, buttonText, new float[0]);
                return;
            case 1:
                CameraEntry liveData = (CameraEntry) firstValue;
                liveData.getCameraInfo().getCameraState().i((A_2) secondValue);
                return;
            case 2:
                ((LiveHost) firstValue).getCameraState().f((ObserverWrapper) secondValue);
                return;
            case 3:
                CameraRepository repository = (CameraRepository) firstValue;
                CameraEntry cameraEntry = (CameraEntry) secondValue;
                // Removal and the emptiness check happen under repository.lock, so no other thread
                // can change the camera set between them. When the last entry is gone, the release
                // completer gets set(null), and then both completer and future are cleared.
                synchronized (repository.lock) {
                    repository.cameras.remove(cameraEntry);
                    if (repository.cameras.isEmpty()) {
                        repository.releaseCompleter.set(null);
                        repository.releaseCompleter = null;
                        repository.releaseFuture = null;
                    }
                }
                return;
            case 4:
                // Runs on this runnable's own thread and blocks there until the surface's
                // termination future finishes.
                checkSurfaceTermination();
                return;
            case 5:
                ((ValueKey) ((Map.Entry) firstValue).getKey()).deliver(((ObservedValue) secondValue).value);
                return;
            case 6:
                ConfigHolder configHolder = (ConfigHolder) firstValue;
                ObservedValue observedValue = (ObservedValue) ((z_2) configHolder.liveData).d();
                // With no current value, the callback is not called at all.
                if (observedValue != null) {
                    DeferredValue deferredValue = observedValue.value;
                    SurfaceCallback surfaceCallback = (SurfaceCallback) secondValue;
                    surfaceCallback.update(deferredValue);
                    return;
                }
                return;
            case 7:
                LiveDataHost liveDataHost = (LiveDataHost) firstValue;
                // The host is wrapped twice, and the outer adapter is the observer stored for the
                // source.
                CallbackAdapter callbackAdapter = new CallbackAdapter(2, liveDataHost);
                ObserverAdapter adapter = new ObserverAdapter(1, callbackAdapter);
                z_2 source = (z_2) secondValue;
                // A null source is rejected before it is used as a map key.
                if (source == null) {
                    throw new NullPointerException("source cannot be null");
                }
                y_2 liveDataObserver = new y_2(source, adapter);
                SafeMap sources = liveDataHost.sources;
                // This block works like putIfAbsent on the hand-built linked map. An absent source
                // gets a new node appended at the tail, and size goes up by one. On an empty map
                // the node becomes both start and end. Existing stays null whenever a node was
                // added.
                MapNode entry = sources.getEntry(source);
                Object existing = null;
                if (entry != null) {
                    existing = entry.value;
                } else {
                    MapNode mapNode = new MapNode(source, liveDataObserver);
                    sources.size++;
                    MapNode mapNode2 = sources.end;
                    if (mapNode2 == null) {
                        sources.start = mapNode;
                        sources.end = mapNode;
                    } else {
                        mapNode2.next = mapNode;
                        mapNode.previous = mapNode2;
                        sources.end = mapNode;
                    }
                }
                y_2 liveDataObserver2 = (y_2) existing;
                // A source already present with a different observer throws. A newly added source
                // starts being observed right away only while the host has active observers
                // (activeCount above 0); otherwise it is just stored.
                if (liveDataObserver2 != null && liveDataObserver2.b != adapter) {
                    throw new IllegalArgumentException("This source was already added with the different observer");
                } else if (liveDataObserver2 == null && liveDataHost.activeCount > 0) {
                    source.f(liveDataObserver);
                    return;
                } else {
                    return;
                }
            case 8:
                DelayedMediaAction action = (DelayedMediaAction) firstValue;
                CountDownLatch countDownLatch = (CountDownLatch) secondValue;
                // The finally block counts the latch down even if the action throws. A thread
                // waiting on the latch is released either way.
                try {
                    action.run();
                    return;
                } finally {
                    countDownLatch.countDown();
                }
            case 9:
                LoginTracker loginTracker = (LoginTracker) firstValue;
                Bundle bundle = (Bundle) secondValue;
                // The crash-shield check and handler use the LoginTracker class, not the instance.
                // A crash flagged anywhere for that class suppresses this heartbeat.
                if (!CrashShieldHandler.isObjectCrashing(LoginTracker.class)) {
                    try {
                        loginTracker.logger.log("fb_mobile_login_heartbeat", bundle);
                        return;
                    } catch (Throwable th) {
                        CrashShieldHandler.handleThrowable(th, LoginTracker.class);
                        return;
                    }
                } else {
                    return;
                }
            case 10:
                PreviewProcessor processor = (PreviewProcessor) firstValue;
                CameraConfig processorExecutor = processor.executor;
                SurfaceOutputImpl output = (SurfaceOutputImpl) secondValue;
                // The output supplies its surface on the processor's executor, with a callback
                // that knows both processor and output. The surface is then added to the GL state
                // and recorded per output, so it can be found again by output.
                Surface outputSurface = output.getSurface(processorExecutor, new SurfaceRequestCallback(1, processor, output));
                processor.state.addOutputSurface(outputSurface);
                processor.outputSurfaces.put(output, outputSurface);
                return;
            case 11:
                PreviewProcessor previewProcessor = (PreviewProcessor) firstValue;
                // The count is raised before the checks below, so it goes up even if a check
                // throws.
                ++previewProcessor.inputSurfaceCount;
                PreviewState previewState = previewProcessor.state;
                // Creating the SurfaceTexture needs an initialized state and must happen on the GL
                // thread. These checks come first for that reason.
                FormatHelper.checkInitialized(previewState.initialized, true);
                FormatHelper.checkGlThread(previewState.glThread);
                SurfaceTexture surfaceTexture = new SurfaceTexture(previewState.textureId);
                SurfaceRequestHolder surfaceRequestHolder = (SurfaceRequestHolder) secondValue;
                Size size = surfaceRequestHolder.resolution;
                // The buffer size is set before the Surface is created and handed out, so the
                // producer gets the requested resolution.
                surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                Surface surface = new Surface(surfaceTexture);
                CallbackAdapter2 callbackAdapter2 = new CallbackAdapter2(2, previewProcessor, surfaceRequestHolder);
                CameraConfig cameraConfig = previewProcessor.executor;
                // The cancellation listener is registered before the surface is provided. A
                // cancellation reaches the processor through the same executor.
                surfaceRequestHolder.addCancellationListener(cameraConfig, callbackAdapter2);
                surfaceRequestHolder.provideSurface(surface, cameraConfig, new PreviewStateListener(previewProcessor, surfaceRequestHolder, surfaceTexture, surface));
                // Frame-available notifications go to the processor on its own handler, so frame
                // processing happens on that handler's thread.
                surfaceTexture.setOnFrameAvailableListener(previewProcessor, previewProcessor.handler);
                return;
            case 12:
                ((CallbackHolder) ((AtomicReference) secondValue).get()).accept(new SurfaceOutputListener((SurfaceOutputImpl) firstValue));
                return;
            case 13:
                PreviewHolder previewHolder = (PreviewHolder) firstValue;
                // The count is raised before the initialization and GL-thread checks, as in case
                // 11.
                previewHolder.inputSurfaceCount++;
                SurfaceRequestHolder surfaceRequestHolder2 = (SurfaceRequestHolder) secondValue;
                PreviewConfig previewConfig = previewHolder.state;
                FormatHelper.checkInitialized(previewConfig.initialized, true);
                FormatHelper.checkGlThread(previewConfig.glThread);
                boolean isPrimary = surfaceRequestHolder2.primary;
                // The request's primary flag picks the texture. For example, primary true uses
                // primaryTextureId, stores the new texture in primaryTexture, and sets no frame
                // listener here. Primary false uses secondaryTextureId instead.
                int textureId = isPrimary ? previewConfig.primaryTextureId : previewConfig.secondaryTextureId;
                SurfaceTexture surfaceTexture2 = new SurfaceTexture(textureId);
                Size size2 = surfaceRequestHolder2.resolution;
                surfaceTexture2.setDefaultBufferSize(size2.getWidth(), size2.getHeight());
                Surface surface2 = new Surface(surfaceTexture2);
                TextureListener textureListener = new TextureListener(previewHolder, surfaceTexture2, surface2);
                surfaceRequestHolder2.provideSurface(surface2, previewHolder.executor, textureListener);
                // Only the secondary texture gets a frame-available listener in this branch.
                if (isPrimary) {
                    previewHolder.primaryTexture = surfaceTexture2;
                } else {
                    previewHolder.secondaryTexture = surfaceTexture2;
                    surfaceTexture2.setOnFrameAvailableListener(previewHolder, previewHolder.handler);
                    return;
                }
                return;
            case 14:
                PreviewHolder previewHolder2 = (PreviewHolder) firstValue;
                CameraConfig cameraConfig2 = previewHolder2.executor;
                SurfaceOutputImpl surfaceOutputImpl = (SurfaceOutputImpl) secondValue;
                // The same as case 10, but for the holder. The surface is created through the
                // holder's executor, added to its state, and kept in its outputSurfaces map.
                Surface holderSurface = surfaceOutputImpl.getSurface(cameraConfig2, new SurfaceRequestCallback(2, previewHolder2, surfaceOutputImpl));
                previewHolder2.state.addOutputSurface(holderSurface);
                previewHolder2.outputSurfaces.put(surfaceOutputImpl, holderSurface);
                return;
            case 15:
                ((PreviewView) ((NavigationItemListener) firstValue).owner).c0.H((SurfaceRequestHolder) secondValue);
                return;
            case 16:
                SurfaceViewHolder surfaceViewHolder = (SurfaceViewHolder) firstValue;
                SurfaceRequestHolder surfaceRequestHolder3 = surfaceViewHolder.surfaceRequest;
                // The pending request is cleared only if it is the very object passed in. A newer
                // request stays in place.
                if (surfaceRequestHolder3 != null && surfaceRequestHolder3 == ((SurfaceRequestHolder) secondValue)) {
                    surfaceViewHolder.surfaceRequest = null;
                    surfaceViewHolder.surfaceSize = null;
                }
                CandidaturaActionCallback candidaturaActionCallback = surfaceViewHolder.completionCallback;
                if (candidaturaActionCallback != null) {
                    candidaturaActionCallback.complete();
                    // The callback is cleared after it completes, so it fires at most once.
                    surfaceViewHolder.completionCallback = null;
                    return;
                }
                return;
            case 17:
                FragmentActivity fragmentHost = (FragmentActivity) firstValue;
                androidx.activity.OnBackPressedDispatcher backCallbackOwner = (androidx.activity.OnBackPressedDispatcher) secondValue;
                // A callback built from the given dispatcher and the activity is registered on the
                // activity's own back-press dispatcher.
                fragmentHost.getOnBackPressedDispatcher().addCallback(new androidx.activity.g_2(backCallbackOwner, fragmentHost));
                return;
            case 18:
                Set values = new HashSet();
                CommonData commonData = (CommonData) firstValue;
                if (commonData != null) {
                    values.addAll(commonData.items);
                }
                return;
            case 19:
                AcharPassageiroActivity acharPassageiroActivity = (AcharPassageiroActivity) firstValue;
                acharPassageiroActivity.updateList((ArrayList) secondValue);
                // The list is updated first, then mapReady is reset.
                acharPassageiroActivity.mapReady = false;
                return;
            case 20:
                CandidaturaFinalizadaActivity candidaturaFinalizadaActivity = (CandidaturaFinalizadaActivity) firstValue;
                String enderecoCandidatura = candidaturaFinalizadaActivity.preferencesHelper.getEnderecoCandidatura();
                com.google.gson.Gson gson = candidaturaFinalizadaActivity.gson;
                // Each stored preference string is parsed with Gson into its model class. All the
                // results are then posted to the UI thread in one CandidaturaFinalizadaUpdater,
                // together with getTipoCondutor and the upload runnable, so views are only touched
                // on the UI thread.
                candidaturaFinalizadaActivity.runOnUiThread(new CandidaturaFinalizadaUpdater(candidaturaFinalizadaActivity, gson.fromJson(enderecoCandidatura, Endereco.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getCpfCandidatura(), Documento.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getCnhCandidatura(), Cnh.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getRgCandidatura(), Rg.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getRenavamCandidatura(), Veiculo.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getApoliceSeguroCandidatura(), Documento.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getAntecedentesPenaisCandidatura(), Documento.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getEquidadeGeneroCandidatura(), Documento.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getExameToxicologicoCandidatura(), Documento.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getAnttCandidatura(), Documento.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getDimensaoVeiculoCandidatura(), DimensaoVeiculo.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getDadoAdicionalCandidatura(), DadoAdicional.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getDadoAdicionalVeiculo(), DadoAdicionalVeiculo.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getRegistroCondutorCandidatura(), Documento.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getAutorizacaoTrafegoCandidatura(), Documento.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getCnpjCandidatura(), Documento.class), gson.fromJson(candidaturaFinalizadaActivity.preferencesHelper.getCandidaturaSelecionada(), Candidatura.class), candidaturaFinalizadaActivity.preferencesHelper.getTipoCondutor(), (CandidaturaUploadRunnable) secondValue));
                return;
            case 21:
                String response = (String) firstValue;
                CandidaturaFinalizadaActivity candidaturaFinalizadaActivity2 = (CandidaturaFinalizadaActivity) secondValue;
                try {
                    // Any showing progress dialog is dismissed before the response is judged.
                    Dialog dialog = candidaturaFinalizadaActivity2.progressDialog;
                    if (dialog != null && dialog.isShowing()) {
                        candidaturaFinalizadaActivity2.progressDialog.dismiss();
                    }
                    // An empty response resets the views without parsing.
                    if (!response.isEmpty()) {
                        // The value is the text of the first child node of the first Status
                        // element. If that element or node is absent, the resulting exception goes
                        // to the catch block below.
                        String nodeValue = XmlUtils.parseXml(response).getElementsByTagName("Status").item(0).getChildNodes().item(0).getNodeValue();
                        // Only "1" counts as success. It switches the button, image and texts to
                        // the sent state, shows the hint, and clears the saved data. Every other
                        // value resets the views.
                        if (nodeValue.equals("1")) {
                            candidaturaFinalizadaActivity2.actionButton.setText(candidaturaFinalizadaActivity2.getResources().getString(R.string.concluir));
                            candidaturaFinalizadaActivity2.statusImage.setImageDrawable(candidaturaFinalizadaActivity2.getResources().getDrawable(R.drawable.ic_candidatura_sent));
                            candidaturaFinalizadaActivity2.statusText.setText(candidaturaFinalizadaActivity2.getResources().getString(R.string.candidatura_enviada));
                            candidaturaFinalizadaActivity2.hintText.setVisibility(View.VISIBLE);
                            candidaturaFinalizadaActivity2.clearSavedCandidatura();
                            return;
                        } else if (nodeValue.equals("0")) {
                            candidaturaFinalizadaActivity2.resetViews();
                            return;
                        } else {
                            candidaturaFinalizadaActivity2.resetViews();
                            return;
                        }
                    } else {
                        candidaturaFinalizadaActivity2.resetViews();
                        return;
                    }
                } catch (Exception e) {
                    // On any exception the views are reset, and the exception message is shown in
                    // a long toast and logged.
                    candidaturaFinalizadaActivity2.resetViews();
                    String message = e.getMessage();
                    Toast.makeText(candidaturaFinalizadaActivity2.activity, message, Toast.LENGTH_LONG).show();
                    Log.e("CandidaturaFinalizada", e.getMessage());
                    return;
                }
            case 22:
                setupCamera();
                return;
            case 23:
                ((ListView) firstValue).setAdapter((ArrayAdapter) secondValue);
                return;
            case 24:
                NetworkTask callback = (NetworkTask) secondValue;
                MideMex mideMex = callback.activity;
                // The progress dialog is cancelled before the response is processed.
                mideMex.progressDialog.cancel();
                // CDATA wrappers are replaced by their inner text, and the exact XML declaration
                // shown is removed. For example, "<a><![CDATA[x]]></a>" becomes "<a>x</a>".
                // Because "." does not match line breaks, a CDATA block that spans lines is left
                // as is.
                String xml = ((String) firstValue).replaceAll("<!\\[CDATA\\[(.*?)\\]\\]>", "$1").replace("<?xml version='1.0' ?>", "");
                // The wrapped message is stored in TimedValueCache under a random UUID. The
                // broadcast carries only that id as dataId, so the receiver has to look the
                // payload up in the cache.
                String uuid = UUID.randomUUID().toString();
                TimedValueCache.INSTANCE.store(new TimedValue(uuid, StringUtils2.concat("<msg><st>69</st><c>respostaAutorizadoEmbarqueDireto</c><c><![CDATA[", xml, "]]></c></msg>")));
                Intent intent = new Intent("br.com.midemex.CALL_ACTION");
                intent.putExtra("dataId", uuid);
                intent.putExtra("action", "xml");
                LocalBroadcastManager.getInstance(mideMex.activityRef).sendBroadcast(intent);
                return;
            case 25:
                ((UsuarioEnderecoActivity) firstValue).fillFields((Endereco) secondValue);
                return;
            case 26:
                XmlHelper xmlHelper = (XmlHelper) firstValue;
                try {
                    // The loop holds the helper's monitor while pending is non-empty, waiting 1 ms
                    // per round. wait releases the monitor, so other threads can change pending in
                    // the meantime. Any exception, such as an interrupt, ends the wait early, and
                    // the job still runs.
                    synchronized (xmlHelper) {
                        while (!xmlHelper.pending.isEmpty()) {
                            xmlHelper.wait(1);
                        }
                    }
                } catch (Exception ignored) {
                }
                ((Job) secondValue).run();
                return;
            case 27:
                u_2 dateFieldHolder = (u_2) secondValue;
                TextInputLayout textInputLayout = dateFieldHolder.f;
                Context context = textInputLayout.getContext();
                String string = context.getString(R.string.data_invalida);
                // Spaces in the format text are replaced by char 160, a non-breaking space, so the
                // shown pattern stays on one line.
                String format = String.format(context.getString(R.string.use_formato), new Object[]{((String) firstValue).replace(' ', (char) 160)});
                String string2 = context.getString(R.string.formato_exemplo);
                long timeInMillis = com.google.android.material.datepicker.y_2.e().getTimeInMillis();
                // The error shows three lines: the invalid-date text, the expected format, and an
                // example built by formatting the time from that call. The example's spaces are
                // also made non-breaking.
                textInputLayout.setError(string + "\n" + format + "\n" + String.format(string2, new Object[]{dateFieldHolder.i.format(new Date(timeInMillis)).replace(' ', (char) 160)}));
                dateFieldHolder.a();
                return;
            case 28:
                Runnable runnable = (Runnable) secondValue;
                ScopedLock scopedLock = (ScopedLock) firstValue;
                try {
                    // The finally block releases the lock whether or not the runnable throws.
                    runnable.run();
                    return;
                } finally {
                    scopedLock.release();
                }
            // Any code above 28 lands here. The chat list scrolls to the last index of the given
            // list, so an empty list gives position -1.
            default:
                ((ChatDialog) firstValue).messageList.scrollToPosition(((ArrayList) secondValue).size() - 1);
                return;
        }
    }

    /**
     * Blocks until the surface's terminationFuture finishes. On normal completion the shared
     * usedCount is decremented and logged with totalCount. On any exception, including a failed
     * future, the stack-trace string held in first is logged. Then an IllegalArgumentException is
     * thrown whose message reads closed and useCount under the surface's lock, so both come from
     * the same moment.
     */
    private final void checkSurfaceTermination() {
        BaseTileLayout baseTileLayout = (BaseTileLayout) this.second;
        String stackTrace = (String) this.first;
        try {
            baseTileLayout.terminationFuture.get();
            baseTileLayout.logCounts(BaseTileLayout.usedCount.decrementAndGet(), BaseTileLayout.totalCount.get(), "Surface terminated");
        } catch (Exception e) {
            Logger.error("DeferrableSurface", "Unexpected surface termination for " + baseTileLayout + "\nStack Trace:\n" + stackTrace);
            synchronized (baseTileLayout.lock) {
                String message = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", new Object[]{baseTileLayout, Boolean.valueOf(baseTileLayout.closed), Integer.valueOf(baseTileLayout.useCount)});
                Throwable th = e;
                throw new IllegalArgumentException(message, th);
            }
        }
    }

    /**
     * Blocks on the provider future and builds a preview use case that renders into the activity's
     * previewView. It also builds a second use case and a ConfigMarker whose listener runs on the
     * main executor. All three are bound to the activity's lifecycle owner with the default
     * selector, and the returned camera is kept on the activity. Any exception along the way is
     * logged, the result 8002 is set and the activity finishes.
     */
    private final void setupCamera() {
        LeitorQrCodeActivity leitorQrCodeActivity = (LeitorQrCodeActivity) this.first;
        ProviderFuture providerFuture = (ProviderFuture) this.second;
        try {
            androidx.camera.lifecycle.e_2 cameraProvider = (androidx.camera.lifecycle.e_2) providerFuture.get();
            CaptureRequestBuilder defaultPreviewBuilder = new CaptureRequestBuilder(1);
            ConfigValidator previewConfig = new ConfigValidator(ConfigFactory.from(defaultPreviewBuilder.config));
            // The configuration is validated before it is used to build the preview.
            OutputConfigs.validate(previewConfig);
            PreviewBuilder previewBuilder = new PreviewBuilder(previewConfig);
            previewBuilder.surfaceExecutor = PreviewBuilder.DEFAULT_SURFACE_EXECUTOR;
            previewBuilder.setSurfaceProvider(leitorQrCodeActivity.previewView.getSurfaceProvider());
            CameraSelector cameraSelector = CameraSelector.DEFAULT;
            cameraProvider.a.f();
            UseCase useCase = new UseCaseBuilder(1).build();
            UseCaseBuilder defaultImageCaptureBuilder = new UseCaseBuilder(0);
            SessionConfig sessionConfig = new SessionConfig(ConfigFactory.from(defaultImageCaptureBuilder.config));
            OutputConfigs.validate(sessionConfig);
            ConfigMarker configMarker = new ConfigMarker(sessionConfig);
            Executor executor = androidx.core.content.ContextCompat.getMainExecutor(leitorQrCodeActivity.getApplicationContext());
            NavigationItemListener cameraViewHolder = new NavigationItemListener(28, leitorQrCodeActivity);
            // The handle, executor and listener are updated together under configMarker.lock.
            // prepare() is called only when no listener was set before. An existing handle is
            // attached to the main executor with the new consumer.
            synchronized (configMarker.lock) {
                TaskHandle taskHandle = configMarker.handle;
                if (taskHandle != null) {
                    taskHandle.attach(executor, new ResultConsumer(cameraViewHolder));
                }
                if (configMarker.listener == null) {
                    configMarker.prepare();
                }
                configMarker.executor = executor;
                configMarker.listener = cameraViewHolder;
            }
            // Binding uses the three configured objects. The cast assumes the provider returns a
            // LifecycleCamera.
            LifecycleCamera camera = (LifecycleCamera) cameraProvider.b(leitorQrCodeActivity.lifecycleOwner, cameraSelector, previewBuilder, useCase, configMarker);
            leitorQrCodeActivity.camera = camera;
            return;
        } catch (Exception e) {
            Log.e("CameraXApp", "Error setting up camera", e);
            leitorQrCodeActivity.setResult(8002);
            leitorQrCodeActivity.finish();
        }
    }

    /**
     * An alternate constructor with arguments in (second, first, type) order and first typed as
     * String. It fills the same three fields.
     */
    public TaskRunnable(Object second, String first, int type) {
        this.type = type;
        this.second = second;
        this.first = first;
    }
}
