/*
 * Runs one of many small jobs picked by the integer kind, using the three Object slots (target,
 * first and second) as that job's inputs, cast to whatever types the chosen branch expects. Most
 * branches hand a captured photo to a document form: a non-empty message string is shown as a
 * toast, while an empty one means the bitmap is stored, displayed and cached. Kinds 12 and 22 POST
 * an XML request for address details, parse the XML reply into an Endereco and pass it back to the
 * screen through runOnUiThread. The other branches deliver capture results, remove LiveData
 * observers, finish login results, bind camera surface requests, start emoji font loading,
 * assemble map route points, or register result listeners with their executors. The caller must
 * pair each kind with objects of the matching types, or the casts in run throw ClassCastException.
 */
package app.ui.tasks;

import app.callbacks.ConfigHolder;
import camera.CaptureFailure;
import camera.SurfaceTask;
import capture.CaptureSetup;
import device.FontConfigFactory;
import app.device.Logger;
import emoji.EmojiFontConfig;
import errors.LoginException;
import errors.RequestError;
import errors.ServiceException;
import app.form.listeners.AddressLoader;
import app.form.listeners.ToastRunnable;
import app.login.LoginRequest;
import login.NativeLoginHandler;
import login.WebLoginHandler;
import preview.ConfigTarget;
import preview.PreviewProcessor;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import route.RouteMapRunnable;
import state.ToggleState;
import surface.ListenerRegistry;
import surface.SurfaceRequestHandler;
import surface.SurfaceViewHost;
import app.tracking.TaskRunnable;
import app.ui2.MultiTaskRunnable;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.Toast;

import androidx.emoji2.text.EmojiCompat;

import br.com.midemex.ErrorToastRunnable;
import br.com.midemex.R;
import br.com.midemex.MideMex;
import br.com.midemex.UsuarioCnhActivity;
import br.com.midemex.UsuarioCpfActivity;
import br.com.midemex.UsuarioEnderecoActivity;
import br.com.midemex.formulariosCandidatura.FormularioAntecedentesPenaisActivity;
import br.com.midemex.formulariosCandidatura.FormularioAnttActivity;
import br.com.midemex.formulariosCandidatura.FormularioApoliceSeguroActivity;
import br.com.midemex.formulariosCandidatura.FormularioAutorizacaoTrafegoActivity;
import br.com.midemex.formulariosCandidatura.FormularioCnhActivity;
import br.com.midemex.formulariosCandidatura.FormularioCnpjActivity;
import br.com.midemex.formulariosCandidatura.FormularioCpfActivity;
import br.com.midemex.formulariosCandidatura.FormularioDadosAdicionaisActivity;
import br.com.midemex.formulariosCandidatura.FormularioEnderecoActivity;
import br.com.midemex.formulariosCandidatura.FormularioEquidadeGeneroActivity;
import br.com.midemex.formulariosCandidatura.FormularioExameToxicologicoActivity;
import br.com.midemex.formulariosCandidatura.FormularioRegistroCondutorActivityInterface;
import br.com.midemex.formulariosCandidatura.FormularioRenavamActivity;
import br.com.midemex.formulariosCandidatura.FormularioRgActivity;
import br.com.midemex.model.Cidade;
import br.com.midemex.model.Endereco;
import br.com.midemex.model.Estado;
import br.com.midemex.util.XmlTagUtils;
import br.com.midemex.util.XmlUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import kotlin.jvm.internal.Intrinsics;

import org.w3c.dom.Element;

/**
 * Each instance does exactly one job, because the four fields are final and run reads them again
 * on every call instead of caching anything.
 */
public final class UiTask implements Runnable {
    /**
     * Selects the branch in run: 0 to 28 each have their own case, and any other value, negative
     * ones included, falls through to the default listener registration.
     */
    public final int kind;
    /**
     * Main object the job acts on, such as a form activity, a login handler, a surface host or a
     * capture setup, depending on kind.
     */
    public final Object target;
    /**
     * First argument for the job, for example a message string, a callback, an executor or a
     * Runnable.
     */
    public final Object first;
    /**
     * Second argument for the job, for example a bitmap, a country code, a Bundle or a fallback
     * Runnable.
     */
    public final Object second;
    /**
     * kind is the last parameter even though it is the first field, so callers pass (target,
     * first, second, kind).
     */
    public UiTask(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }


    /**
     * Kind 22: first is the reference code, second is the country code, and target is the address
     * form. It does blocking network I/O and reaches the UI only through runOnUiThread, so it is
     * meant to run on a background thread.
     */
    private final void loadAddressDetails() {
        String cdReferencia = (String) this.first;
        String cdPais = (String) this.second;
        final FormularioEnderecoActivity formularioEnderecoActivity = (FormularioEnderecoActivity) target;
        StringBuilder stringBuilder = new StringBuilder();
        // Holds the message to show the user; it stays empty unless one of the two catch blocks
        // sets it, and the finally block shows a toast only when it is non-empty.
        String response = "";
        try {
            // The body is a single form field, dsXML, whose value is the XML document. The two
            // codes are concatenated without escaping, so any markup or form characters they
            // contain reach the server exactly as given.
            String data = "dsXML=<data>" + "<cdReferencia>" + cdReferencia + "</cdReferencia>";
            data += "<cdPais>" + cdPais + "</cdPais>";
            data += "<opt>getDetails</opt>";
            data += "<cdTipoOrigem>13</cdTipoOrigem>";
            data += "<cdTipoPlataforma>2</cdTipoPlataforma>";
            data += "<uiAPP>APP_ID_PLACEHOLDER</uiAPP>";
            data += "</data>";
            // The length is taken from the UTF-8 bytes rather than the characters, so
            // Content-Length matches what is written; a value containing "ç", for instance, counts
            // as one character but two bytes.
            byte[] postData = data.getBytes(Charset.forName("UTF-8"));
            int postDataLength = postData.length;

            URL url = new URL("https://api.example/WsService/WsRepositorio.asmx/GetGPD");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("charset", "utf-8");
            conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            conn.setDoOutput(false);
            // Both limits are 15 seconds. A server that stalls past either one raises an
            // exception, which the outer catch turns into the address error message.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                // try-with-resources closes the stream, which flushes the whole body before the
                // response is read.
                try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                    wr.write(postData);
                }
                conn.connect();
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    // readLine drops line terminators, so "\n" is appended again after each line;
                    // a two-line reply "a", "b" becomes "a\nb\n".
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                        stringBuilder.append("\n");
                    }
                }
            } finally {
                // Disconnecting in finally releases the connection even when writing or reading
                // throws partway through.
                conn.disconnect();
            }
        } catch (Exception e) {
            // Any failure here only records the message. Text already read before the failure
            // stays in the builder and is still parsed below.
            response = formularioEnderecoActivity.getResources().getString(R.string.error_endereco);
            Log.e("FormEndereco", e.getMessage());
        }
        // An empty builder means nothing was read, so parsing is skipped and only the loader task
        // and, when set, the error toast are posted.
        String addressDetails = stringBuilder.toString();
        try {
            if (!addressDetails.isEmpty()) {
                // Turns &lt; and &gt; back into angle brackets so that XML returned as escaped
                // text can be parsed as elements. Other entities such as &amp; are left unchanged.
                addressDetails = addressDetails.replace("&lt;", "<").replace("&gt;", ">");
                Element dataDetails = XmlUtils.parseXml(addressDetails);
                // Each lookup passes index 0 and a fallback of "", so a missing tag gives an empty
                // field instead of stopping the build.
                String dsLogradouro = XmlTagUtils.getElementText(dataDetails, "dsEndereco", 0, "");
                String nrNumero = XmlTagUtils.getElementText(dataDetails, "nrNumero", 0, "");
                String dsBairro = XmlTagUtils.getElementText(dataDetails, "dsBairro", 0, "");
                String dsCidade = XmlTagUtils.getElementText(dataDetails, "dsCidade", 0, "");
                String dsEstado = XmlTagUtils.getElementText(dataDetails, "dsEstado", 0, "");
                // The CEP comes from the form's own field, not from the server reply, so the built
                // address carries whatever the user typed there.
                Endereco finalEndereco = new Endereco.EnderecoBuilder().setDsLogradouro(dsLogradouro)
                        .setDsBairro(dsBairro).setNrCep(formularioEnderecoActivity.cepField.getText().toString()).setCidade(new Cidade.CidadeBuilder()
                                .setDsCidade(dsCidade).build()).setEstado(new Estado.EstadoBuilder().setDsEstado(dsEstado).build()).setNrResidencia(nrNumero).build();

                // Envie uma mensagem de volta para a UI com os dados do endereço.
                formularioEnderecoActivity.runOnUiThread(new MultiTaskRunnable(2, formularioEnderecoActivity, finalEndereco));
            }
        } catch (Exception error) {
            // Parse or build failures are logged, recorded in Crashlytics, and given the same user
            // message as a network failure.
            Log.e("FormEndereco", "Falha ao buscar detalhes do endereço", error);
            response = formularioEnderecoActivity.getResources().getString(R.string.error_endereco);
            FirebaseCrashlytics.getInstance().recordException(error);
        } finally {
            // Posted on every path, after the address result, so the UI thread runs the result
            // task first, then this loader task, then any toast.
            formularioEnderecoActivity.runOnUiThread(new AddressLoader(formularioEnderecoActivity, 4));
            if (!response.isEmpty()) {
                formularioEnderecoActivity.runOnUiThread(new ToastRunnable(formularioEnderecoActivity, response, 4));
            }
        }
    }


    /**
     * Kind 23: first is an error message and second is the captured bitmap. Because it changes
     * views directly, it must run on the UI thread.
     */
    private final void applyEnderecoPhoto() {
        String image = (String) this.first;
        final Bitmap bitmap = (Bitmap) this.second;

        final FormularioEnderecoActivity form = (FormularioEnderecoActivity) target;
        try {
            // If first is null, isEmpty throws a NullPointerException inside the try, so the user
            // sees the generic add_photo_error toast instead of a crash.
            if (!image.isEmpty()) {
                Toast.makeText(form.activity, image, Toast.LENGTH_LONG).show();
            } else {
                // The bitmap is stored and shown before it is cached. If saveBitmapToCache throws,
                // the image stays visible, capturedUri keeps its previous value, and the error
                // toast appears.
                form.documentBitmap = bitmap;
                form.documentImage.setImageBitmap(bitmap);
                form.documentImage.setVisibility(View.VISIBLE);
                form.capturedUri = form.saveBitmapToCache(bitmap);
            }
        } catch (Exception e) {
            Log.e("FormEndereco", "Falha ao salvar a imagem", e);
            Toast.makeText(form.activity, R.string.add_photo_error, Toast.LENGTH_LONG).show();
        } finally {
            // Runs on success, on a message and on a failure alike, so the progress dialog never
            // stays open after this task.
            form.hideProgressDialog();
        }
    }

    /**
     * Kind 26: same flow as the address photo, but for the driver registration form, typed by
     * FormularioRegistroCondutorActivityInterface.
     */
    private final void applyRegistroPhoto() {
        String image = (String) this.first;
        final Bitmap bitmap = (Bitmap) this.second;

        final FormularioRegistroCondutorActivityInterface formularioRegistroCondutorActivityInterface = (FormularioRegistroCondutorActivityInterface) target;
        try {
            if (!image.isEmpty()) {
                Toast.makeText(formularioRegistroCondutorActivityInterface.activity, image, Toast.LENGTH_LONG).show();
            } else {
                formularioRegistroCondutorActivityInterface.documentBitmap = bitmap;
                formularioRegistroCondutorActivityInterface.documentImage.setImageBitmap(bitmap);
                formularioRegistroCondutorActivityInterface.documentImage.setVisibility(View.VISIBLE);
                // capturedUri is assigned only if caching returns without throwing; a failure
                // leaves the earlier URI in place.
                formularioRegistroCondutorActivityInterface.capturedUri = formularioRegistroCondutorActivityInterface.saveBitmapToCache(bitmap);
            }
        } catch (Exception e) {
            Log.e("FormRegistro", "Falha ao salvar a imagem", e);
            Toast.makeText(formularioRegistroCondutorActivityInterface.activity, R.string.add_photo_error, Toast.LENGTH_LONG).show();
        } finally {
            formularioRegistroCondutorActivityInterface.hideProgressDialog();
        }
    }

    /**
     * Kind 21: photo result for the additional data form, following the same message-or-bitmap
     * rule.
     */
    private final void applyDadosAdicionaisPhoto() {
        String image = (String) this.first;
        final Bitmap bitmap = (Bitmap) this.second;

        final FormularioDadosAdicionaisActivity form = (FormularioDadosAdicionaisActivity) target;
        try {
            if (!image.isEmpty()) {
                Toast.makeText(form.activity, image, Toast.LENGTH_LONG).show();
            } else {
                form.documentBitmap = bitmap;
                form.documentImage.setImageBitmap(bitmap);
                form.documentImage.setVisibility(View.VISIBLE);
                form.capturedUri = form.saveBitmapToCache(bitmap);
            }
        } catch (Exception e) {
            Log.e("FormDadosAdicionais", "Falha ao salvar a imagem", e);
            // The failure toast uses the form itself as the Context, while the message toast above
            // uses form.activity.
            Toast.makeText(form, R.string.add_photo_error, Toast.LENGTH_LONG).show();
        } finally {
            form.hideProgressDialog();
        }
    }

    /**
     * Kind 17: photo result for the traffic authorization form.
     */
    private final void applyAutorizacaoPhoto() {
        String image = (String) this.first;
        final Bitmap bitmap = (Bitmap) this.second;

        final FormularioAutorizacaoTrafegoActivity form = (FormularioAutorizacaoTrafegoActivity) target;
        try {
            if (!image.isEmpty()) {
                Toast.makeText(form.activity, image, Toast.LENGTH_LONG).show();
            } else {
                form.documentBitmap = bitmap;
                form.documentImage.setImageBitmap(bitmap);
                form.documentImage.setVisibility(View.VISIBLE);
                form.capturedUri = form.saveBitmapToCache(bitmap);
            }
        } catch (Exception e) {
            Log.e("FormAutorizacaoTrafego", "Falha ao salvar a imagem", e);
            Toast.makeText(form, R.string.add_photo_error, Toast.LENGTH_LONG).show();
        } finally {
            // Closing the dialog in finally keeps the screen usable even when caching throws.
            form.hideProgressDialog();
        }
    }

    /**
     * Kind 16: photo result for the insurance policy form.
     */
    private final void applyApolicePhoto() {
        String image = (String) this.first;
        final Bitmap bitmap = (Bitmap) this.second;

        final FormularioApoliceSeguroActivity form = (FormularioApoliceSeguroActivity) target;
        try {
            if (!image.isEmpty()) {
                Toast.makeText(form.activity, image, Toast.LENGTH_LONG).show();
            } else {
                form.documentBitmap = bitmap;
                form.documentImage.setImageBitmap(bitmap);
                form.documentImage.setVisibility(View.VISIBLE);
                form.capturedUri = form.saveBitmapToCache(bitmap);
            }
        } catch (Exception e) {
            Log.e("FormApoliceSeguro", "Falha ao salvar a imagem", e);
            Toast.makeText(form, R.string.add_photo_error, Toast.LENGTH_LONG).show();
        } finally {
            form.hideProgressDialog();
        }
    }

    /**
     * Kind 15: photo result for the ANTT form.
     */
    private final void applyAnttPhoto() {
        String image = (String) this.first;
        final Bitmap bitmap = (Bitmap) this.second;

        final FormularioAnttActivity form = (FormularioAnttActivity) target;
        try {
            if (!image.isEmpty()) {
                Toast.makeText(form.activity, image, Toast.LENGTH_LONG).show();
            } else {
                form.documentBitmap = bitmap;
                form.documentImage.setImageBitmap(bitmap);
                form.documentImage.setVisibility(View.VISIBLE);
                // A non-empty message means no bitmap is applied at all, so the previous
                // documentBitmap and capturedUri are kept.
                form.capturedUri = form.saveBitmapToCache(bitmap);
            }
        } catch (Exception e) {
            Log.e("FormAntt", "Falha ao salvar a imagem", e);
            Toast.makeText(form, R.string.add_photo_error, Toast.LENGTH_LONG).show();
        } finally {
            form.hideProgressDialog();
        }
    }

    /**
     * Kind 24: photo result for the gender equity form.
     */
    private final void applyEquidadePhoto() {
        String image = (String) this.first;
        final Bitmap bitmap = (Bitmap) this.second;

        final FormularioEquidadeGeneroActivity form = (FormularioEquidadeGeneroActivity) target;
        try {
            if (!image.isEmpty()) {
                Toast.makeText(form.activity, image, Toast.LENGTH_LONG).show();
            } else {
                form.documentBitmap = bitmap;
                form.documentImage.setImageBitmap(bitmap);
                form.documentImage.setVisibility(View.VISIBLE);
                form.capturedUri = form.saveBitmapToCache(bitmap);
            }
        } catch (Exception e) {
            Log.e("FormEquidadeGenero", "Falha ao salvar a imagem", e);
            Toast.makeText(form, R.string.add_photo_error, Toast.LENGTH_LONG).show();
        } finally {
            form.hideProgressDialog();
        }
    }

    /**
     * Kind 28: photo result for the RG form. This form exposes self and imageView instead of
     * activity and documentImage.
     */
    private final void applyRgPhoto() {
        String image = (String) this.first;
        final Bitmap bitmap = (Bitmap) this.second;

        final FormularioRgActivity form = (FormularioRgActivity) target;
        try {
            if (!image.isEmpty()) {
                Toast.makeText(form.self, image, Toast.LENGTH_LONG).show();
            } else {
                form.documentBitmap = bitmap;
                form.imageView.setImageBitmap(bitmap);
                form.imageView.setVisibility(View.VISIBLE);
                form.capturedUri = form.saveBitmapToCache(bitmap);
            }
        } catch (Exception e) {
            Log.e("FormRg", "Falha ao salvar a imagem", e);
            Toast.makeText(form, R.string.add_photo_error, Toast.LENGTH_LONG).show();
        } finally {
            form.hideProgressDialog();
        }
    }

    /**
     * Kind 19: photo result for the CNPJ form.
     */
    private final void applyCnpjPhoto() {
        String image = (String) this.first;
        final Bitmap bitmap = (Bitmap) this.second;

        final FormularioCnpjActivity form = (FormularioCnpjActivity) target;
        try {
            if (!image.isEmpty()) {
                Toast.makeText(form.activity, image, Toast.LENGTH_LONG).show();
            } else {
                form.documentBitmap = bitmap;
                form.documentImage.setImageBitmap(bitmap);
                form.documentImage.setVisibility(View.VISIBLE);
                form.capturedUri = form.saveBitmapToCache(bitmap);
            }
        } catch (Exception e) {
            Log.e("FormCnpj", "Falha ao salvar a imagem", e);
            Toast.makeText(form, R.string.add_photo_error, Toast.LENGTH_LONG).show();
        } finally {
            form.hideProgressDialog();
        }
    }

    /**
     * Kind 25: photo result for the toxicology exam form.
     */
    private final void applyExamePhoto() {
        String image = (String) this.first;
        final Bitmap bitmap = (Bitmap) this.second;

        final FormularioExameToxicologicoActivity form = (FormularioExameToxicologicoActivity) target;
        try {
            if (!image.isEmpty()) {
                Toast.makeText(form.activity, image, Toast.LENGTH_LONG).show();
            } else {
                form.documentBitmap = bitmap;
                form.documentImage.setImageBitmap(bitmap);
                form.documentImage.setVisibility(View.VISIBLE);
                form.capturedUri = form.saveBitmapToCache(bitmap);
            }
        } catch (Exception e) {
            Log.e("FormExameToxicologico", "Falha ao salvar a imagem", e);
            Toast.makeText(form, R.string.add_photo_error, Toast.LENGTH_LONG).show();
        } finally {
            form.hideProgressDialog();
        }
    }

    /**
     * Kind 18: photo result for the CNH form in the application flow; kind 10 handles the user
     * profile CNH screen.
     */
    private final void applyCnhPhoto() {
        String image = (String) this.first;
        final Bitmap bitmap = (Bitmap) this.second;

        final FormularioCnhActivity form = (FormularioCnhActivity) target;
        try {
            if (!image.isEmpty()) {
                Toast.makeText(form.activity, image, Toast.LENGTH_LONG).show();
            } else {
                form.documentBitmap = bitmap;
                form.documentImage.setImageBitmap(bitmap);
                form.documentImage.setVisibility(View.VISIBLE);
                form.capturedUri = form.saveBitmapToCache(bitmap);
            }
        } catch (Exception e) {
            Log.e("FormCnh", "Falha ao salvar a imagem", e);
            Toast.makeText(form, R.string.add_photo_error, Toast.LENGTH_LONG).show();
        } finally {
            form.hideProgressDialog();
        }
    }

    /**
     * Kind 20: photo result for the CPF form in the application flow; kind 11 handles the user
     * profile CPF screen.
     */
    private final void applyCpfPhoto() {
        String image = (String) this.first;
        final Bitmap bitmap = (Bitmap) this.second;

        final FormularioCpfActivity form = (FormularioCpfActivity) target;
        try {
            if (!image.isEmpty()) {
                Toast.makeText(form.activity, image, Toast.LENGTH_LONG).show();
            } else {
                form.documentBitmap = bitmap;
                form.documentImage.setImageBitmap(bitmap);
                form.documentImage.setVisibility(View.VISIBLE);
                form.capturedUri = form.saveBitmapToCache(bitmap);
            }
        } catch (Exception e) {
            Log.e("FormCpf", "Falha ao salvar a imagem", e);
            Toast.makeText(form, R.string.add_photo_error, Toast.LENGTH_LONG).show();
        } finally {
            form.hideProgressDialog();
        }
    }

    /**
     * Kind 27: photo result for the RENAVAM form, which shows the picture in vehicleImage and uses
     * self for the message toast.
     */
    private final void applyRenavamPhoto() {
        String image = (String) this.first;
        final Bitmap bitmap = (Bitmap) this.second;

        final FormularioRenavamActivity form = (FormularioRenavamActivity) target;
        try {
            if (!image.isEmpty()) {
                Toast.makeText(form.self, image, Toast.LENGTH_LONG).show();
            } else {
                form.documentBitmap = bitmap;
                form.vehicleImage.setImageBitmap(bitmap);
                form.vehicleImage.setVisibility(View.VISIBLE);
                form.capturedUri = form.saveBitmapToCache(bitmap);
            }
        } catch (Exception e) {
            Log.e("FormRenavam", "Falha ao salvar a imagem", e);
            Toast.makeText(form, R.string.add_photo_error, Toast.LENGTH_LONG).show();
        } finally {
            form.hideProgressDialog();
        }
    }

    /**
     * Every case ends with return, so no branch ever falls into the next. A type mismatch between
     * kind and the slots throws ClassCastException out of run.
     */
    @Override
    public final void run() {
        switch (kind) {
            // A non-null failure in target always takes priority: the error goes to the callback,
            // and the result list in second is used only when target is null.
            case 0:
            {
                final CaptureFailure failure = (CaptureFailure) target;
                AppState state = (AppState) first;
                if (failure != null) {
                    state.callback.onError(failure);
                }
                else {
                    state.callback.onResult((List) second);
                }
                return;
            }
            case 1:
            {
                // Scans the list for the first entry whose name equals the class name in second.
                // Intrinsics.areEqual is null-safe, so a null name matches a null class name.
                final ArrayList arrayList = (ArrayList) target;
                final androidx.lifecycle.Observer observer = (androidx.lifecycle.Observer) first;
                final String cls = (String) second;
                try {
                    Iterator it = arrayList.iterator();
                    Object next = null;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        Object candidate = it.next();
                        String e = ((ObservedEntry) candidate).getName();
                        if (Intrinsics.areEqual(e, cls)) {
                            next = candidate;
                            break;
                        }
                    }
                    // No matching entry, or an entry without an observable, ends the job quietly.
                    // Only the first match has the observer removed.
                    ObservedEntry urlToLoad = (ObservedEntry) next;
                    if (urlToLoad != null) {
                        androidx.lifecycle.LiveData observable = urlToLoad.getObservable();
                        if (observable != null) {
                            // LiveData.removeObserver must be called on the main thread, so this
                            // kind needs to be posted there.
                            observable.removeObserver(observer);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (IllegalArgumentException unused) {
                    return;
                }
            }
            case 2:
            {
                // Parses the web login result first and reports success with the original Bundle.
                // A LoginException from parsing reaches the same onComplete with a null Bundle and
                // the exception.
                WebLoginHandler handler = (WebLoginHandler) target;
                LoginRequest request = (LoginRequest) first;
                Bundle values = (Bundle) second;
                try {
                    handler.parseResult(request, values);
                    handler.onComplete(request, values, null);
                } catch (LoginException e) {

                    handler.onComplete(request, null, e);
                }
                return;
            }
            case 3:
            {
                // A successful processResult is followed by onSuccess. A ServiceException reports
                // the error type, the message and the numeric code as text, for example code 190
                // becomes "190".
                NativeLoginHandler handler = (NativeLoginHandler) target;
                LoginRequest request = (LoginRequest) first;
                Bundle values = (Bundle) second;
                String responseCode;
                try {
                    handler.processResult(request, values);
                    handler.onSuccess(request, values);
                } catch (ServiceException serviceException) {
                    RequestError error = serviceException.requestError;
                    responseCode = String.valueOf(error.errorCode);
                    handler.onFailure(request, error.errorType, error.getErrorMessage(), responseCode);
                } catch (LoginException loginException) {
                    // A plain LoginException carries no error type or code, so both are passed as
                    // null and only the message is kept.
                    handler.onFailure(request, null, loginException.getMessage(), null);
                }

                return;
            }
            case 4:
            {
                // The running flag is read when the task runs, not when it is built, so the choice
                // between the two Runnables reflects the processor's state at that moment.
                if (((PreviewProcessor) target).running)
                    ((Runnable) first).run();
                else
                    ((Runnable) second).run();
                return;
            }
            case 5:
            {
                ((ConfigHolder) target).applyEntry((ConfigTarget) first, (Map.Entry) second);
                return;
            }
            case 6:
            {
                // Same either/or pattern as kind 4, driven by the toggle's enabled flag at run
                // time.
                if (((ToggleState) target).enabled)
                    ((Runnable) first).run();
                else
                    ((Runnable) second).run();
                return;
            }
            case 7:
            {
                final SurfaceRequestHandler handler = ((SurfaceViewHost) target).surfaceCallback;
                // Any previous request is cleared before the new one is looked at, so a skipped
                // request never leaves an older one bound.
                handler.clearRequest();
                final boolean skip = handler.skipNextRequest;
                final SurfaceTask request = (SurfaceTask) first;
                // skipNextRequest is one-shot: it is reset here, and the incoming request is
                // declined and its completer finished with null, so whoever waits on it is
                // released.
                if (skip) {
                    handler.skipNextRequest = false;
                    request.decline();
                    request.resultCompleter.complete(null);
                    return;
                }
                handler.request = request;
                handler.listener = (CandidaturaActionCallback) second;
                final Size size = request.size;
                handler.targetSize = size;
                // completed is reset before tryComplete, so state left by an earlier request
                // cannot count as done for this one.
                handler.completed = false;
                // When a surface of the right size already exists, tryComplete finishes the
                // request immediately. Otherwise the holder is resized and completion is left for
                // later.
                if (handler.tryComplete())
                    return;
                Logger.debug("SurfaceViewImpl", "Wait for new Surface creation.");
                // Requests a surface of exactly the requested size; a 1280x720 request becomes
                // setFixedSize(1280, 720).
                handler.owner.surfaceView.getHolder().setFixedSize(size.getWidth(), size.getHeight());
                return;
            }
            case 8:
            {
                final androidx.emoji2.text.l_2 loader = (androidx.emoji2.text.l_2) target;
                EmojiCompat.MetadataRepoLoaderCallback callback = (EmojiCompat.MetadataRepoLoaderCallback) first;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) second;
                try {
                    EmojiFontConfig config = FontConfigFactory.create(loader.a);
                    // A device without a font config throws here on purpose, so the failure goes
                    // through the same catch path as any other error.
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    androidx.emoji2.text.p_2 metadataLoader = (androidx.emoji2.text.p_2) config.metadataLoader;
                    synchronized (metadataLoader.d) {
                        metadataLoader.f = executor;
                    }
                    ((androidx.emoji2.text.i_2) config.metadataLoader).a(new androidx.emoji2.text.k_2(callback, executor));
                } catch (Throwable error) {
                    callback.onFailed(error);
                    executor.shutdown();
                }

                return;
            }
            case 9:
            {
                // Each of the three location sources is parsed in its own try block, so a
                // malformed string in one still lets the others fill in.
                final com.google.android.gms.maps.GoogleMap googleMap = (com.google.android.gms.maps.GoogleMap) first;
                final ExecutorService executor = (ExecutorService) second;
                final MideMex mideMex = (MideMex) target;
                LatLng destination = null;
                LatLng origem = null;
                final ArrayList<LatLng> waypoints = new ArrayList<>();
                try {
                    try {

                        if (mideMex.currentTitle != null && !mideMex.currentTitle.isEmpty()) {
                            // currentTitle is read as "lat,lng". For example "-23.5,-46.6" gives
                            // that destination, while "0,-46.6" is rejected because either
                            // coordinate being zero discards the point.
                            final String[] destinationData = mideMex.currentTitle.split("\\,");
                            if (destinationData.length > 1) {
                                final double lat = Double.parseDouble(destinationData[0]);
                                final double lng = Double.parseDouble(destinationData[1]);
                                if (lat != 0 && lng != 0)
                                    destination = new LatLng(lat, lng);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The current position uses the same "lat,lng" format and the same zero
                        // check, and becomes the route origin.
                        final String geolocation = mideMex.connectionService.GetLatLngAtual();
                        if (geolocation != null && !geolocation.isEmpty()) {
                            final String[] geolocationData = geolocation.split("\\,");
                            if (geolocationData.length > 1) {
                                final double lat = Double.parseDouble(geolocationData[0]);
                                final double lng = Double.parseDouble(geolocationData[1]);
                                if (lat != 0 && lng != 0)
                                    origem = new LatLng(lat, lng);
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    try {
                        if (mideMex.originAddress != null && !mideMex.originAddress.isEmpty()) {
                            // Waypoints are ";"-separated "lat,lng" pairs with no zero check. A
                            // parse error stops the loop and keeps the points already added:
                            // "1,2;x,3;4,5" yields only (1,2).
                            final String[] originWaypoints = mideMex.originAddress.split("\\;");
                            for (String waypointStr : originWaypoints) {
                                final String[] originData = waypointStr.split("\\,");
                                if (originData.length > 1) {
                                    final double lat = Double.parseDouble(originData[0]);
                                    final double lng = Double.parseDouble(originData[1]);
                                    waypoints.add(new LatLng(lat, lng));
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A missing destination falls back to the last waypoint and a missing origin
                    // to the first, so a single waypoint becomes both. With no valid source, both
                    // stay null.
                    if (null == destination) {
                        if (!waypoints.isEmpty()) {
                            destination = waypoints.get(waypoints.size() - 1);
                        }
                    }
                    if (origem == null) {
                        if (!waypoints.isEmpty()) {
                            origem = waypoints.get(0);
                        }
                    }
                    final LatLng finalDestination = destination;
                    final LatLng finalOrigem = origem;
                    // Drawing is posted to the main handler because the map must be changed on the
                    // UI thread. The executor is then shut down, which still lets
                    // already-submitted work finish.
                    mideMex.mainHandler.post(new RouteMapRunnable(mideMex, googleMap, finalDestination, finalOrigem, waypoints, 1));
                    executor.shutdown();
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                    executor.shutdown();
                }
                return;
            }
            case 10:
            {
                // Kind 10: photo result for the user profile CNH screen; both toasts use
                // form.activity.
                final String image = (String) this.first;
                final Bitmap bitmap = (Bitmap) this.second;

                final UsuarioCnhActivity form = (UsuarioCnhActivity) target;
                try {
                    if (!image.isEmpty()) {
                        Toast.makeText(form.activity, image, Toast.LENGTH_LONG).show();
                    } else {
                        form.documentBitmap = bitmap;
                        form.documentImage.setImageBitmap(bitmap);
                        form.documentImage.setVisibility(View.VISIBLE);
                        form.capturedUri = form.saveBitmapToCache(bitmap);
                    }
                } catch (Exception e) {
                    Log.e("UsuarioCnh", "Falha ao salvar a imagem", e);
                    Toast.makeText(form.activity, R.string.add_photo_error, Toast.LENGTH_LONG).show();
                } finally {
                    form.hideProgressDialog();
                }
                return;
            }
            case 11:
            {
                // Kind 11: photo result for the user profile CPF screen, with the same
                // message-or-bitmap rule.
                final String image = (String) this.first;
                final Bitmap bitmap = (Bitmap) this.second;

                final UsuarioCpfActivity form = (UsuarioCpfActivity) target;
                try {
                    if (!image.isEmpty()) {
                        Toast.makeText(form.activity, image, Toast.LENGTH_LONG).show();
                    } else {
                        form.documentBitmap = bitmap;
                        form.documentImage.setImageBitmap(bitmap);
                        form.documentImage.setVisibility(View.VISIBLE);
                        form.capturedUri = form.saveBitmapToCache(bitmap);
                    }
                } catch (Exception e) {
                    Log.e("UsuarioCpf", "Falha ao salvar a imagem", e);
                    Toast.makeText(form.activity, R.string.add_photo_error, Toast.LENGTH_LONG).show();
                } finally {
                    form.hideProgressDialog();
                }

                return;
            }
            case 12: {
                // Kind 12: same request and reply format as kind 22, but for the user address
                // screen. The validator's "requestDetails" span covers only the network part.
                String cdReferencia = (String) this.first;
                String cdPais = (String) this.second;
                UsuarioEnderecoActivity form = (UsuarioEnderecoActivity) target;
                form.validator.start("requestDetails");
                StringBuilder stringBuilder = new StringBuilder();
                String response = "";
                try {
                    String data = "dsXML=<data>" + "<cdReferencia>" + cdReferencia + "</cdReferencia>";
                    data += "<cdPais>" + cdPais + "</cdPais>";
                    data += "<opt>getDetails</opt>";
                    data += "<cdTipoOrigem>13</cdTipoOrigem>";
                    data += "<cdTipoPlataforma>2</cdTipoPlataforma>";
                    data += "<uiAPP>APP_ID_PLACEHOLDER</uiAPP>";
                    data += "</data>";
                    byte[] postData = data.getBytes(Charset.forName("UTF-8"));
                    int postDataLength = postData.length;

                    URL url = new URL("https://api.example/WsService/WsRepositorio.asmx/GetGPD");
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                    conn.setDoOutput(false);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    try {
                        try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                            wr.write(postData);
                        }
                        conn.connect();

                        try (BufferedReader reader = new BufferedReader(
                                new InputStreamReader(conn.getInputStream()))) {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line);
                                stringBuilder.append("\n");
                            }
                        }
                    } finally {
                        conn.disconnect();
                    }

                } catch (Exception e) {
                    // A network failure only records the message; any partial text already read is
                    // still parsed below.
                    response = form.getResources().getString(R.string.error_endereco);
                    Log.e("UsuarioEndereco", e.getMessage());
                }
                // Reached after both a successful request and a caught failure, so the start and
                // stop calls always pair up for exceptions.
                form.validator.stop("requestDetails");

                String data = stringBuilder.toString();
                try {
                    if (!data.isEmpty()) {
                        // Same unescaping of &lt; and &gt; as in kind 22, done before parsing.
                        data = data.replace("&lt;", "<").replace("&gt;", ">");
                        Element dataDetails = XmlUtils.parseXml(data);

                        // Each field checks that its first matching element exists, else it uses
                        // "". The value is read from that element's first child, so an empty
                        // element makes the chain throw, and the catch below turns that into the
                        // error message.
                        String dsLogradouro = dataDetails.getElementsByTagName("dsEndereco").item(0) != null ? dataDetails.getElementsByTagName("dsEndereco").item(0).getChildNodes().item(0).getNodeValue() : "";

                        String nrNumero = dataDetails.getElementsByTagName("nrNumero").item(0) != null ? dataDetails.getElementsByTagName("nrNumero").item(0).getChildNodes().item(0).getNodeValue() : "";

                        String dsBairro = dataDetails.getElementsByTagName("dsBairro").item(0) != null ? dataDetails.getElementsByTagName("dsBairro").item(0).getChildNodes().item(0).getNodeValue() : "";

                        String dsCidade = dataDetails.getElementsByTagName("dsCidade").item(0) != null ? dataDetails.getElementsByTagName("dsCidade").item(0).getChildNodes().item(0).getNodeValue() : "";

                        String dsEstado = dataDetails.getElementsByTagName("dsEstado").item(0) != null ? dataDetails.getElementsByTagName("dsEstado").item(0).getChildNodes().item(0).getNodeValue() : "";
                        Endereco endereco = new Endereco.EnderecoBuilder().setDsLogradouro(dsLogradouro).setDsBairro(dsBairro)
                                .setNrCep(form.cepEditText.getText().toString()).setCidade(new Cidade.CidadeBuilder().setDsCidade(dsCidade).build()).setEstado(new Estado.EstadoBuilder().setDsEstado(dsEstado).build()).setNrResidencia(nrNumero).build();

                        // The address is stored in dadosCadastro before the UI task is posted, so
                        // that task and any later reader see the same object.
                        form.dadosCadastro.setEndereco(endereco);
                        form.runOnUiThread(new TaskRunnable(25, form, endereco));
                    }
                } catch (Exception error) {
                    Log.e("UsuarioEndereco", error.getMessage());
                    response = form.getResources().getString(R.string.error_endereco);
                } finally {
                    // The progress dialog is closed in every outcome, before the error toast is
                    // posted.
                    form.hideProgressDialog();
                }
                if (!response.isEmpty()) {
                    form.runOnUiThread(new br.com.midemex.ToastRunnable(form, response, 4));
                }
                return;
            }
            case 13:
            {
                final String image = (String) this.first;
                final Bitmap bitmap = (Bitmap) this.second;

                // Kind 13: photo result for the user address screen, which shows the picture in
                // fotoImageView.
                final UsuarioEnderecoActivity form = (UsuarioEnderecoActivity) target;
                try {
                    if (!image.isEmpty()) {
                        Toast.makeText(form.self, image, Toast.LENGTH_LONG).show();
                    } else {
                        form.documentBitmap = bitmap;
                        form.fotoImageView.setImageBitmap(bitmap);
                        form.fotoImageView.setVisibility(View.VISIBLE);
                        form.capturedUri = form.saveBitmapToCache(bitmap);
                    }
                } catch (Exception e) {
                    Log.e("UsuarioEndereco", "Falha ao salvar a imagem", e);
                    Toast.makeText(form, R.string.add_photo_error, Toast.LENGTH_LONG).show();
                } finally {
                    form.hideProgressDialog();
                }
                return;
            }
            case 14:
            {
                final String image = (String) this.first;
                final Bitmap bitmap = (Bitmap) this.second;

                // Kind 14: photo result for the criminal record form.
                final FormularioAntecedentesPenaisActivity form = (FormularioAntecedentesPenaisActivity) target;
                try {
                    if (!image.isEmpty()) {
                        Toast.makeText(form.activity, image, Toast.LENGTH_LONG).show();
                    } else {
                        form.documentBitmap = bitmap;
                        form.documentImage.setImageBitmap(bitmap);
                        form.documentImage.setVisibility(View.VISIBLE);
                        form.capturedUri = form.saveBitmapToCache(bitmap);
                    }
                } catch (Exception e) {
                    Log.e("FormAntecedentesPenais", "Falha ao salvar a imagem", e);
                    Toast.makeText(form, R.string.add_photo_error, Toast.LENGTH_LONG).show();
                } finally {
                    form.hideProgressDialog();
                }

                return;
            }
            // Kinds 15 to 28 delegate to the private helpers above. Only kind 22 does network I/O;
            // the others change views and need the UI thread.
            case 15: {
                applyAnttPhoto();
                return;
            }
            case 16: {
                applyApolicePhoto();
                return;
            }
            case 17: {
                applyAutorizacaoPhoto();
                return;
            }
            case 18: {
                applyCnhPhoto();
                return;
            }
            case 19: {
                applyCnpjPhoto();
                return;
            }
            case 20: {
                applyCpfPhoto();
                return;
            }
            case 21: {
                applyDadosAdicionaisPhoto();
                return;
            }
            // Unlike its neighbours, this kind blocks on the network, so it must not run on the
            // main thread.
            case 22: {
                loadAddressDetails();
                return;
            }
            case 23: {
                applyEnderecoPhoto();
                return;
            }
            case 24: {
                applyEquidadePhoto();
                return;
            }
            case 25: {
                applyExamePhoto();
                return;
            }
            case 26: {
                applyRegistroPhoto();
                return;
            }
            case 27: {
                applyRenavamPhoto();
                return;
            }
            case 28: {
                applyRgPhoto();
                return;
            }
            // Any kind without its own case lands here. The listener is added to the registry's
            // set and mapped to its executor.
            default:
            {
                final ListenerRegistry registry = ((CaptureSetup) target).registry;
                final Executor executor = (Executor) first;
                final ArrayMap arrayMap = (ArrayMap) registry.executors;
                final ResultListener listener = (ResultListener) second;
                ((HashSet) registry.listeners).add(listener);
                arrayMap.put(listener, executor);
                return;
            }
        }
    }
}
