/*
 * Lets a subclass collect a document as a camera photo, a gallery image or a PDF. Each path stores
 * where the document is and its MIME type in pathImgDocumento and mimeTypeDocumento. Images then
 * run through a ProcessarImagem task behind a progress dialog that reports to
 * callbackProcessaImagem, while PDFs go straight to callbackProcessaPdf. Subclasses must set both
 * callbacks before offering the choices, since the PDF results call callbackProcessaPdf without a
 * null check. Camera and permission results arrive as request codes 504, 505, 519 and 540 in
 * onActivityResult and onRequestPermissionsResult.
 */
package br.com.midemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import br.com.midemex.util.CameraUtils;
import br.com.midemex.util.DocumentoUtils;
import br.com.midemex.util.ProcessarImagem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FormularioCandidaturaBase extends AppCompatActivity {

    public enum OpcaoImagem {CAMERA, GALERIA, PDF, CANCELAR}

    public interface ProcessarPdfInterface {
        void onFinish();
    }

    private String mimeTypeDocumento;

    private String pathImgDocumento;

    protected ProgressDialog progressDialog;

    protected ProcessarImagem.ProcessarImagemInterface callbackProcessaImagem;

    protected ProcessarPdfInterface callbackProcessaPdf;

    /**
     * Registered as a field initializer so it exists before the activity starts, which
     * registerForActivityResult requires. The stored path is only the URI's path part, but
     * processing uses the URI itself; a null URI means the user picked nothing.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
        if (uri != null) {
            setPathImgDocumento(uri.getPath());
            setMimeTypeDocumento("image/jpeg");
            // Keeps read access to the picked image beyond the short grant the picker gives.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            processarImagem(uri);
        }
    });

    /**
     * Opens the system document picker limited to PDFs; the whole URI string is stored here so
     * pdfDocToBitmap can parse it back.
     */
    private final ActivityResultLauncher<String[]> openDocumentLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                if (uri != null) {
                    setPathImgDocumento(uri.toString());
                    setMimeTypeDocumento("application/pdf");
                    try {
                        // Some providers offer no persistable grant and throw SecurityException;
                        // the empty catch lets the PDF still reach the callback with the temporary
                        // grant.
                        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (SecurityException e) {
                    }
                    callbackProcessaPdf.onFinish();
                }
            });

    protected String getPathImgDocumento() {
        return pathImgDocumento;
    }

    protected String getPathMimeTypeDocumento() {
        return mimeTypeDocumento;
    }

    protected void setPathImgDocumento(String pathImgDocumento) {
        this.pathImgDocumento = pathImgDocumento;
    }

    protected void setMimeTypeDocumento(String mimeTypeDocumento){
        this.mimeTypeDocumento = mimeTypeDocumento;
    }

    protected void setCallbackProcessaImagem(ProcessarImagem.ProcessarImagemInterface callbackProcessaImagem) {
        this.callbackProcessaImagem = callbackProcessaImagem;
    }

    protected void setCallbackProcessaPdf(ProcessarPdfInterface callbackProcessaPdf) {
        this.callbackProcessaPdf = callbackProcessaPdf;
    }

    /**
     * Reads the image through the content resolver, as gallery picks need, where the URI may not
     * map to a file path.
     */
    protected void processarImagem(Uri imagem) {
        ProcessarImagem task = new ProcessarImagem(imagem, getContentResolver(), callbackProcessaImagem);
        processarImagem(task);
    }

    /**
     * Reads the image from a file path, which is how camera captures are stored.
     */
    protected void processarImagem(String pathImagem) {
        ProcessarImagem task = new ProcessarImagem(pathImagem, callbackProcessaImagem);
        processarImagem(task);
    }

    /**
     * Shows the progress dialog before starting the task. If execute throws, for example because
     * this AsyncTask instance already ran, the dialog is closed and an error toast appears after
     * three seconds.
     */
    void processarImagem(ProcessarImagem task) {
        try {
            abrirProgress();
            task.execute();
        } catch (Exception ex) {
            fecharProgress();
            new Handler().postDelayed(() -> Toast.makeText(this, getString(R.string.textOcorreuErro), Toast.LENGTH_LONG).show(), 3000);
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread. A new dialog is made only when
     * none is showing, so repeated calls do not stack dialogs; the dialog is indeterminate and the
     * user cannot cancel it.
     */
    protected void abrirProgress() {
        runOnUiThread(() -> {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(
                        FormularioCandidaturaBase.this,
                        getResources().getString(R.string.textMideMexInfo),
                        getResources().getString(R.string.textCarregandoPorFavorAguarde), true, false);
            }
        });
    }

    /**
     * Dismisses but keeps the reference; the next abrirProgress sees it is not showing and creates
     * a fresh dialog.
     */
    protected void fecharProgress() {
        runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Launches a camera app to write a full-size photo to a file whose path is saved first, so the
     * 504 result in onActivityResult can process it. When external storage is not mounted or no
     * app handles the intent, only a toast is shown.
     */
    protected void mostrarCamera() {
        String SDCardState = Environment.getExternalStorageState();
        if (SDCardState.equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    pathImgDocumento = photoFile.getAbsolutePath();
                } catch (IOException ex) {
                    Toast.makeText(FormularioCandidaturaBase.this, getString(R.string.textOcorreuErro),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                uri = FileProvider.getUriForFile(this, "br.com.midemex.provider", photoFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                File photoFile = new File(android.os.Environment.getExternalStorageDirectory(), "registroCondutor.jpg");
                pathImgDocumento = photoFile.getAbsolutePath();
                uri = Uri.fromFile(photoFile);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, 504);
            } else {
                Toast.makeText(FormularioCandidaturaBase.this, getResources().getString(R.string.textSemAcessoACamera),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(FormularioCandidaturaBase.this, getResources().getString(R.string.textSDCardNaoDisponivel),
                    Toast.LENGTH_LONG).show();
        }
    }

    /*
     * Create the file where the photo should go
     */
    private File createImageFile() throws IOException {
        // The name is "JPEG_", the current time in yyyyMMdd_HHmmss form, and "_". createTempFile
        // then adds random digits and ".jpg", so two captures in the same second still get
        // distinct files.
        String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * With camera permission the camera opens at once; otherwise permission is requested, and the
     * 505 branch of onRequestPermissionsResult opens the camera if it is granted.
     */
    protected void tirarFoto() {
        if (CameraUtils.podeTirarFoto(getApplicationContext())) {
            mostrarCamera();
        } else {
            CameraUtils.solicitarPermissaoCamera((Activity) FormularioCandidaturaBase.this);
        }
    }

    /**
     * CANCELAR is added to the caller's own list, so the list passed in changes, and reusing it
     * adds a second cancel entry. Labels are built in the same order as opcoes, so the tapped
     * index maps straight back: [CAMERA, PDF] gives photo, PDF, cancel, and tapping index 1 calls
     * selecionarPdf.
     */
    protected void dialogCameraOuGaleria(Activity activity, ArrayList<OpcaoImagem> opcoesImagem) {
        opcoesImagem.add(OpcaoImagem.CANCELAR);
        final ArrayList<OpcaoImagem> opcoes = opcoesImagem;
        List<String> opcoesPermitidas = new ArrayList<>();
        for (OpcaoImagem opcao : opcoes) {
            if (opcao == OpcaoImagem.CAMERA) {
                opcoesPermitidas.add(getResources().getString(R.string.textTirarFoto));
            } else if (opcao == OpcaoImagem.GALERIA) {
                opcoesPermitidas.add(getResources().getString(R.string.textEscolherNaGaleria));
            } else if (opcao == OpcaoImagem.PDF) {
                opcoesPermitidas.add(getResources().getString(R.string.documento_pdf));
            } else {
                opcoesPermitidas.add(getResources().getString(R.string.textCancelar));
            }
        }

        CharSequence[] opcoesFinal = opcoesPermitidas.toArray(new CharSequence[0]);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.textAdicionarFoto));
        builder.setItems(opcoesFinal, (dialog, item) -> {
            if (opcoes.get(item) == OpcaoImagem.CAMERA) {
                tirarFoto();
            } else if (opcoes.get(item) == OpcaoImagem.GALERIA) {
                if (pickMedia != null) {
                    pickMedia.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                }
            } else if (opcoes.get(item) == OpcaoImagem.PDF) {
                selecionarPdf();
            } else {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The chosen document comes back in the openDocumentLauncher callback, not in
     * onActivityResult.
     */
    private void selecionarPdf() {
        if (openDocumentLauncher != null) {
            openDocumentLauncher.launch(new String[]{"application/pdf"});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 505: camera permission, 519: document read permission
        if (requestCode == 505) {
            // Camera permission is judged by the first result only; an empty array, as when the
            // request is interrupted, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mostrarCamera();
            } else {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.textPermissaoCameraRecusada), Toast.LENGTH_LONG).show();
            }
        }
        else if(requestCode == 519){
            // Every requested permission must be granted. With an empty results array the loop
            // does not run and the picker opens anyway.
            for (int permissao : grantResults) {
                if(permissao != PackageManager.PERMISSION_GRANTED){
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.textPermissaoLeituraRecusada), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            selecionarPdf();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored altogether.
        if (resultCode == Activity.RESULT_OK) {

            // Any exception in either branch, such as a refused persistable grant or a missing
            // callback, is caught and dropped without a message.
            try {

                // 504: camera capture, 540: PDF selection
                if (requestCode == 504) {
                    // Uses the path stored by mostrarCamera before launch; the returned data
                    // intent is not read for captures.
                    processarImagem(getPathImgDocumento());
                }
                else if (requestCode == 540){
                    // A PDF returned for code 540 is stored as a URI string with its read access
                    // persisted, the same way as in openDocumentLauncher.
                    if(data != null){
                        Uri pathUri = data.getData();
                        setPathImgDocumento(pathUri.toString());
                        setMimeTypeDocumento("application/pdf");
                        getContentResolver().takePersistableUriPermission(pathUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        callbackProcessaPdf.onFinish();
                    }
                }

            } catch (Exception e) {}
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app cache under a millisecond-timestamp
     * name and returns the file's absolute path. Returns null when compress reports failure. An
     * IOException from opening or writing propagates, and try-with-resources closes the stream in
     * both cases.
     */
    protected String saveBitmapLocally(Bitmap bitmap) throws IOException {
        String fileName = "temp_image_" + System.currentTimeMillis() + ".jpg";
        File outputFile = new File(getCacheDir(), fileName);
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                return null;
            }
        }
        return outputFile.getAbsolutePath();
    }

    /**
     * Parses the stored path back into a URI, so it expects the URI strings that the PDF flows
     * store; any exception while reading shows a toast and returns null.
     */
    protected Bitmap pdfDocToBitmap(){
        try{
            Uri pathUri = Uri.parse(pathImgDocumento);
            return DocumentoUtils.uriDocumentoToBitmap(getContentResolver(), pathUri);
        }
        catch (Exception ex){
            Toast.makeText(this, R.string.erro_ao_ler_arquivo, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

}
