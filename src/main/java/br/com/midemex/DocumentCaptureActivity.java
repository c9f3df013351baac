/*
 * Base activity that collects an attachment, either as a camera photo or as a PDF picked through
 * the system document picker, and keeps the current file path or content URI in capturedUri. The
 * camera path runs checkCameraPermission, then launchCamera (directly, or from
 * onRequestPermissionsResult with code 505). A 504 result then hands the photo path to an
 * ImageCompressTask that reports to fileSaver. A 540 result stores the content URI, sets mimeType
 * and calls pdfCallback, after which loadBitmapFromUri can render the first page. Subclasses must
 * set fileSaver and pdfCallback before these results arrive.
 */
package br.com.midemex;

import androidx.appcompat.app.AppCompatActivity;
import app.device.DocumentUtils;
import br.com.midemex.util.CameraUtils;
import strings.StringUtils2;
import androidx.activity.result.ActivityResultLauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import br.com.midemex.util.BitmapCallback;
import br.com.midemex.util.ImageCompressTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Classe base abstrata para Activities que exigem captura de imagem/documento
 * Esta é uma abstração sobre a AppCompatActivity existente.
 */
public abstract class DocumentCaptureActivity extends AppCompatActivity {

    public ProgressDialog progressDialog;
    /**
     * Holds either an absolute file path (camera capture) or a content URI string (picked PDF), so
     * each reader must know which source filled it.
     */
    public String capturedUri;
    /**
     * Value capturedUri had before the latest camera launch, restored by onActivityResult when
     * that capture is cancelled.
     */
    public String capturedUriAnterior;
    public String mimeType;
    public ActionCallback pdfCallback;
    public BitmapCallback fileSaver;

    public final ActivityResultLauncher imageLauncher;
    public final ActivityResultLauncher pdfLauncher;

    public DocumentCaptureActivity() {
        // Both launchers are registered while the activity is being constructed, which meets the
        // rule that registerForActivityResult must run before the activity reaches STARTED. The
        // visual-media picker gets an ActivityResultHandler with mode 0 and the document picker
        // one with mode 1.
        imageLauncher = (ActivityResultLauncher) this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia(), new ActivityResultHandler(this, 0));
        pdfLauncher = (ActivityResultLauncher) this.registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.OpenDocument(), new ActivityResultHandler(this, 1));
    }



    /**
     * Carrega bitmap a partir de uri de pdf
     */
    public final Bitmap loadBitmapFromUri() {
        try {
            // Expects capturedUri to be a URI string as stored by the 540 result; any failure ends
            // in a toast and a null bitmap that callers must handle.
            Uri uri = Uri.parse(capturedUri);
            return DocumentUtils.renderPdfFirstPage(getContentResolver(), uri);
        } catch (Exception e) {
            Toast.makeText(this, R.string.erro_ler_pdf, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Executa tarefa de compressão de imagem.
     *
     * @param task A tarefa de compressão a ser executada.
     */
    public final void executeTask(@NonNull ImageCompressTask task) {
        try {
            // The progress runnable is posted to the UI thread so this can be called from any
            // thread; task.execute() runs right after the post, without waiting for it.
            runOnUiThread(new ShowProgressRunnable(this, 2));
            task.execute();
        } catch (Exception e) {
            hideProgressDialog();
            // On failure the progress dialog is hidden and, three seconds later,
            // ShowProgressRunnable runs with mode 0; new Handler() binds to the calling thread's
            // Looper, so that thread must have one.
            new Handler().postDelayed(new ShowProgressRunnable(this, 0), 3000);
        }
    }

    /**
     * Salva bitmap no cache da aplicação em formato JPEG.
     *
     * @param bitmap O bitmap a ser salvo.
     * @return Caminho absoluto do arquivo salvo, ou null em caso de falha.
     * @throws IOException Se houver erro de leitura/escrita no sistema de arquivos.
     */
    public final String saveBitmapToCache(@NonNull Bitmap bitmap) throws IOException {
        // The millisecond timestamp gives each call its own file name unless two calls land in the
        // same millisecond.
        String fileName = "temp_image_" + System.currentTimeMillis() + ".jpg";
        File tempFile = new File(getCacheDir(), fileName);

        try (FileOutputStream fos = new FileOutputStream(tempFile)) {
            // JPEG at quality 100; when compress returns false the file stays in the cache but
            // null is returned, and try-with-resources closes the stream either way.
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            return compressed ? tempFile.getAbsolutePath() : null;
        }
    }

    /**
     * Verifica se a permissão da câmera foi concedida antes de abrir a câmera.
     */
    public void checkCameraPermission() {
        if (CameraUtils.podeTirarFoto(getApplicationContext())) {
            launchCamera();
        } else {
            CameraUtils.solicitarPermissaoCamera(this);
        }
    }

    /**
     * Lança a câmera para capturar uma foto.
     */
    public final void launchCamera() {
        // Both branches below write the photo to external storage, so without it mounted the
        // launch stops with a toast.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getResources().getString(R.string.ha_erro_abrir_camera), Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri;
        // Saved before capturedUri is overwritten so that a cancelled 504 result can put the
        // previous photo back.
        capturedUriAnterior = capturedUri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File photoFile;
            try {
                File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                String fileName = StringUtils2.concat("JPEG_", timeStamp, "_");
                // createTempFile inserts generated characters between the prefix and the .jpg
                // suffix, so each capture gets a new file in the app's external Pictures
                // directory.
                photoFile = File.createTempFile(fileName, ".jpg", storageDir);
                capturedUri = photoFile.getAbsolutePath();
            } catch (IOException e) {
                Toast.makeText(this, getString(R.string.impossivel_criar_arquivo), Toast.LENGTH_LONG).show();
                return;
            }
            // The authority must equal the one declared for the FileProvider and the directory
            // must be covered by its paths, otherwise getUriForFile throws
            // IllegalArgumentException.
            photoUri = FileProvider.getUriForFile(this, "br.com.midemex.provider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Older devices write to one fixed file at the root of external storage, so each
            // capture replaces the previous one.
            photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "registroCondutor.jpg"));
            capturedUri = new File(Environment.getExternalStorageDirectory(), "registroCondutor.jpg").getAbsolutePath();
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE;
        // checking it avoids ActivityNotFoundException from startActivityForResult.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 504);
        } else {
            Toast.makeText(this, getResources().getString(R.string.camera_indisponivel), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera gives back the photo path held before it opened; other cancelled
        // results are ignored. Any exception in either branch shows a toast, and the
        // compress task or pdfCallback is then skipped.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case 504:
                        // capturedUri here is the path set by launchCamera just before the camera
                        // opened.
                        executeTask(new ImageCompressTask(capturedUri, fileSaver));
                        break;

                    case 540:
                        if (data != null) {
                            Uri uri = data.getData();
                            capturedUri = uri.toString();
                            mimeType = "application/pdf";
                            // takePersistableUriPermission throws SecurityException when the
                            // provider offered no persistable grant. The temporary grant still
                            // lets pdfCallback run.
                            try {
                                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (SecurityException e) {
                            }
                            pdfCallback.onComplete();
                        }
                        break;
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.erro_ao_ler_arquivo, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 504 && capturedUriAnterior != null) {
            capturedUri = capturedUriAnterior;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 505) {
            // An interrupted request delivers an empty grantResults array, which the length check
            // treats as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.acesso_camera), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 519) {
            // Every requested permission must be granted; an empty array skips the loop and goes
            // straight to the picker.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.insuficiente_permissao_galeria), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (this.pdfLauncher != null) {
                // The picker is limited to PDF documents, and its result goes to the
                // ActivityResultHandler registered with mode 1.
                this.pdfLauncher.launch(new String[]{"application/pdf"});
            }
        }
    }

    public final void showSourceDialog(Activity activity, @NonNull ArrayList<OpcaoAnexo> options) {
        // The caller's list is modified: CANCELAR is appended on each call, so reusing one list
        // adds another cancel entry every time.
        options.add(OpcaoAnexo.CANCELAR);
        List<String> optionNamesList = new ArrayList<>();

        // Labels are added in the same order as options, so the item index the dialog reports
        // lines up with the options list the listener receives. Any value other than CAMERA,
        // GALERIA or PDF shows the cancel label.
        for (OpcaoAnexo o : options) {
            if (o == OpcaoAnexo.CAMERA) {
                optionNamesList.add(getResources().getString(R.string.camera));
            } else if (o == OpcaoAnexo.GALERIA) {
                optionNamesList.add(getResources().getString(R.string.galeria));
            } else if (o == OpcaoAnexo.PDF) {
                optionNamesList.add(getResources().getString(R.string.pdf));
            } else {
                optionNamesList.add(getResources().getString(R.string.cancelar));
            }
        }

        final CharSequence[] optionNames = optionNamesList.toArray(new CharSequence[0]);

        // The dialog is built on the activity argument, while titles and labels come from this
        // activity's resources.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.selecione_foto));
        DialogInterface.OnClickListener listener = new DialogClickListener2(this, options, 0);
        builder.setItems(optionNames, listener);
        builder.show();
    }

    public final void hideProgressDialog() {
        // Posted through runOnUiThread so it can be called from background threads, as the failure
        // path of executeTask does.
        runOnUiThread(new ShowProgressRunnable(this, 1));
    }

}
