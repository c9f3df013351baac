/*
 * Collects one photo of a driver registration document as a single step of a multi-step
 * application form, and stores the chosen image path as JSON through SharedPreferencesHelper.
 * onCreate restores any saved path and shows its image. The photo button offers the camera, which
 * first checks the camera permission and creates a target file, or the gallery. Either result
 * comes back to onActivityResult, which hands the file to ProcessarImagem; its callback updates
 * the preview and path on the UI thread. Moving forward requires a usable bitmap, while moving
 * back, including the system back button, saves the current path without checking it.
 * CandidaturaUtils picks the next or previous module from this module's code.
 */
package br.com.midemex.formulariosCandidatura;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Documento;
import br.com.midemex.util.CameraUtils;
import br.com.midemex.util.CandidaturaUtils;
import br.com.midemex.util.ImageFilePath;
import br.com.midemex.util.ProcessarImagem;
import br.com.midemex.util.Utils;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FormularioRegistroCondutorActivity extends AppCompatActivity {
    ImageView imgRegistroCondutor;
    Button btnProximo;
    Bitmap bitmapRegistroCondutor;
    /**
     * Path of the currently accepted image, or null if none. voltar and proximo persist it, and it
     * changes only after ProcessarImagem reports success.
     */
    String pathImgRegistroCondutor;
    /**
     * Target file of the pending camera capture. It is set before the camera opens and read back
     * when request 504 returns, because that result carries no data.
     */
    private String pathImgCamera;
    /**
     * Module code passed to CandidaturaUtils to decide whether this is the last module and which
     * module opens before or after it.
     */
    final String cdTipoCampoCandidatura= "13";
    private ProgressDialog progressDialog = null;
    List<String> listaCamposCandidatura;
    final Activity currentActivity = this;
    private SharedPreferencesHelper prefsHelper;
    String jsonRegistroCondutorCandidatura = "";
    private final Gson gson = new Gson();
    /**
     * Replaced in onCreate by an instance built with the stored field list and this activity, so
     * navigation uses that one.
     */
    private CandidaturaUtils candidaturaUtils = new CandidaturaUtils();
    /**
     * Overwritten in onCreate by the deserialized saved document. Gson yields null for empty JSON,
     * which preencheFormulario guards against.
     */
    Documento registroCondutorPreenchido = new Documento();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_formulario_registro_condutor);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsHelper = new SharedPreferencesHelper(prefs);
        listaCamposCandidatura = prefsHelper.getCamposCandidatura();
        // Must run after listaCamposCandidatura is loaded, since isUltimoModulo and the navigation
        // calls work from that list.
        candidaturaUtils = new CandidaturaUtils(listaCamposCandidatura,this);
        jsonRegistroCondutorCandidatura = prefsHelper.getRegistroCondutorCandidatura();
        registroCondutorPreenchido  = gson.fromJson(jsonRegistroCondutorCandidatura, Documento.class);

        imgRegistroCondutor = findViewById(R.id.imgRegistroCondutor);
        findViewById(R.id.btnVoltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voltar();
            }
        });
        btnProximo = findViewById(R.id.btnProximo);
        // Only the button label changes for the last module; proximo still calls
        // abrirProximoModulo either way.
        if(candidaturaUtils.isUltimoModulo(cdTipoCampoCandidatura)){
            btnProximo.setText(getResources().getText(R.string.btnFinalizarCadastro));
        }

        btnProximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proximo();
            }
        });
        findViewById(R.id.btnTirarFoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCameraOuGaleria(currentActivity);
            }
        });
        // Interceptar o botão de voltar físico, se houver
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Ação personalizada ao pressionar o botão de voltar
                voltar();
            }
        });
        // Runs after imgRegistroCondutor is bound, because it writes into that view.
        preencheFormulario();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (resultCode == Activity.RESULT_OK) {
                // update the preview image in the UI
                // 504: camera, 521: galeria
                if (requestCode == 504 || requestCode == 521) {
                    try {
                        // For 521 the current path is kept as a fallback when the intent is null,
                        // so a data-less gallery result reprocesses the existing image.
                        String pathSelecionado = requestCode == 504 ? pathImgCamera : pathImgRegistroCondutor;
                        if (requestCode == 521) {
                            if (intent != null)
                                pathSelecionado = ImageFilePath.getPath(currentActivity, intent.getData());
                        }
                        // Final copy so the anonymous callback below can capture it.
                        final String pathNovo = pathSelecionado;

                        // For request code 504 the intent carries no data, so the path is the one
                        // stored before the camera opened. For 521 it is the one
                        // resolved just above.
                        try {
                            // Indeterminate and not cancelable (true, false), so the user cannot
                            // interact until fecharProgress runs from the callback or the catch
                            // block.
                            progressDialog = ProgressDialog.show(currentActivity, getResources().getString(R.string.textMideMexInfo),
                                    getResources().getString(R.string.textCarregandoPorFavorAguarde), true, false);

                            ProcessarImagem.ProcessarImagemInterface processarImagemInterface = new ProcessarImagem.ProcessarImagemInterface() {
                                @Override
                                public void onFinish(final Bitmap bitmap, final String msg) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // An empty message means success. Any other message
                                                // is shown as a toast, and the previous path and
                                                // bitmap stay in place.
                                                if (msg.equals("")) {
                                                    pathImgRegistroCondutor = pathNovo;
                                                    bitmapRegistroCondutor = bitmap;
                                                    imgRegistroCondutor.setImageBitmap(bitmapRegistroCondutor);
                                                    imgRegistroCondutor.setVisibility(View.VISIBLE);
                                                } else {
                                                    Toast.makeText(currentActivity, msg, Toast.LENGTH_LONG).show();
                                                }
                                            } catch (Exception e) {
                                                Log.e("RegistroCondutor", e.getMessage());
                                            } finally {
                                                // In finally so the blocking dialog closes even if
                                                // updating the view throws.
                                                fecharProgress();
                                            }
                                        }
                                    });
                                }
                            };

                            ProcessarImagem processarImagem = new ProcessarImagem(pathNovo, processarImagemInterface);
                            processarImagem.execute();
                        } catch (Exception ex) {
                            fecharProgress();
                            // The error toast appears 3000 ms later, after the progress dialog has
                            // been dismissed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(currentActivity, "L350: " + getString(R.string.textOcorreuErro), Toast.LENGTH_LONG).show();
                                }
                            }, (1000 * 3));

                            Log.e("FormularioEndereco", ex.getMessage());
                        }

                    } catch (Exception ex) {
                        Log.e("FormExame", ex.getMessage());
                    }
                }
            } else { // Result was a failure
                Log.d("RegistroCondutor",Integer.toString(resultCode));
            }
        } catch (Exception e) {
            Log.e("FormExame", e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 505 is handled. Any other request code is ignored here.
        if (requestCode == 505) {
            // An interrupted request delivers empty arrays, which counts as refusal and shows the
            // refused-permission toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mostrarCamera();
            } else {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.textPermissaoCameraRecusada),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    public void mostrarCamera() {

        // Without mounted external storage the camera is never launched, because neither branch
        // below could provide a target file.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(currentActivity, getResources().getString(R.string.textSDCardNaoDisponivel), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intentPicFoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Aqui é a chamada para a tela que capturará a foto:
        Uri photoUri;
        // Os fornecedores de conteúdo ficam bastante restritos a partir do Android N (7.0, API 24), lançando a exceção FileUriExposedException.
        //Por isso, devemos informar a URI de um jeito diferente.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File arquivoImagem = null;
            try {
                arquivoImagem = createImageFile();
            }catch (IOException e){
                Log.e("RegistroCondutor",e.getMessage());
                Toast.makeText(currentActivity, "L190: " + getString(R.string.textOcorreuErro), Toast.LENGTH_LONG).show();
                return;
            }
            photoUri = FileProvider.getUriForFile(currentActivity,"br.com.midemex.provider",arquivoImagem);
            // Lets the camera app write the image into the content URI.
            intentPicFoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }else{
            // Before API 24 the capture always goes to the same fixed file in external storage, so
            // each new photo overwrites the previous one.
            File arquivoImagem = new File(Environment.getExternalStorageDirectory(), "registroCondutor.jpg");
            pathImgCamera = arquivoImagem.getAbsolutePath();
            photoUri = Uri.fromFile(arquivoImagem);
        }
        intentPicFoto.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // resolveActivity returns null when no installed app handles image capture, so the intent
        // is never started without a handler.
        if(intentPicFoto.resolveActivity(currentActivity.getPackageManager()) != null){
            startActivityForResult(intentPicFoto,504);
        }else{
            Toast.makeText(currentActivity, getResources().getString(R.string.textSemAcessoACamera), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * This sets pathImgCamera as a side effect, and later processing reads that path.
     * createTempFile inserts generated digits between the prefix and ".jpg", so names look like
     * JPEG_yyyyMMdd_HHmmss_<digits>.jpg and never collide.
     */
    private File createImageFile() throws IOException{
        // Cria o nome da imagem
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String nomeImagem = "JPEG_" + timeStamp + "_";
        //Recupera o diretório para armazenar a imagem
        File diretorioImagem = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        //Cria o arquivo de imagem
        File imagem = File.createTempFile(nomeImagem,".jpg",diretorioImagem);

        //pega o caminho do arquivo de imagem da câmera
        pathImgCamera = imagem.getAbsolutePath();

        return imagem;

    }

    public void voltar(){
        // No validation on the way back: a null path is stored as is, and preencheFormulario skips
        // it on re-entry.
        Documento registro = new Documento.DocumentoBuilder()
                .setPathDocumento(pathImgRegistroCondutor)
                .build();
        jsonRegistroCondutorCandidatura = gson.toJson(registro);
        prefsHelper.setPreference("jsonRegistroCondutorCandidatura",jsonRegistroCondutorCandidatura);
        candidaturaUtils.abrirModuloAnterior(cdTipoCampoCandidatura);
    }

    public void proximo(){
        // An invalid form shows the error label and stays on this screen; nothing is persisted.
        if (formularioIsValid()) {
            Documento registro = new Documento.DocumentoBuilder()
                    .setPathDocumento(pathImgRegistroCondutor)
                    .build();
            jsonRegistroCondutorCandidatura = gson.toJson(registro);
            prefsHelper.setPreference("jsonRegistroCondutorCandidatura",jsonRegistroCondutorCandidatura);
            candidaturaUtils.abrirProximoModulo(cdTipoCampoCandidatura);
        }
    }

    public void tirarFoto() {
        // With permission the camera opens at once; otherwise a permission request is made, and
        // onRequestPermissionsResult opens the camera if request 505 is granted.
        boolean podeTirarFotoCamara = CameraUtils.podeTirarFoto(getApplicationContext());

        if (podeTirarFotoCamara)
            mostrarCamera();
        else
            CameraUtils.solicitarPermissaoCamera(currentActivity);
    }

    public void preencheFormulario(){
        // Only a non-null document with a non-empty path is restored; otherwise the form stays
        // blank.
        if(registroCondutorPreenchido != null && registroCondutorPreenchido.getPathDocumento() != null && !registroCondutorPreenchido.getPathDocumento().isEmpty()){
            // decodeFile returns null if the file is gone or unreadable. The path is still
            // restored, but formularioIsValid checks the bitmap, so such an entry fails validation
            // until a new photo is taken.
            bitmapRegistroCondutor = BitmapFactory.decodeFile(registroCondutorPreenchido.getPathDocumento());
            pathImgRegistroCondutor = registroCondutorPreenchido.getPathDocumento();
            imgRegistroCondutor.setImageBitmap(bitmapRegistroCondutor);
            // Only shows the preview when decoding produced pixels, leaving the view's layout
            // visibility otherwise.
            if(bitmapRegistroCondutor != null && bitmapRegistroCondutor.getByteCount() > 0)
                imgRegistroCondutor.setVisibility(View.VISIBLE);
        }
    }
    private boolean formularioIsValid() {
        TextView textRequiredFoto = findViewById(R.id.textRegistroCondutorFotoError);
        boolean foiPreenchido = true;
        // Validity rests on the bitmap, not the path: a null or empty byte array from
        // Utils.getImgByteArray marks the photo as missing.
        if (Utils.getImgByteArray(bitmapRegistroCondutor) == null || Utils.getImgByteArray(bitmapRegistroCondutor).length == 0) {
            foiPreenchido = false;
            textRequiredFoto.setVisibility(View.VISIBLE);
        } else {
            // Hides an error shown by an earlier failed attempt once a photo exists.
            textRequiredFoto.setVisibility(View.GONE);
        }

        return foiPreenchido;
    }

    void fecharProgress(){
        // The dialog exists only after an image result has started processing, hence the null
        // check.
        if(progressDialog != null)
            progressDialog.dismiss();
    }

    public void dialogCameraOuGaleria(Activity activity) {
        final CharSequence[] items = {
                getResources().getString(R.string.textTirarFoto),
                getResources().getString(R.string.textEscolherNaGaleria),
                getResources().getString(R.string.textCancelar)};
        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle(getResources().getString(R.string.textAdicionarFoto));
        ab.setItems(items, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The indices follow the order of items above: 0 camera, 1 gallery, 2 cancel.
                // Reordering items requires changing these checks too.
                if (which == 0) {
                    tirarFoto();
                }
                else if (which == 1) {
                    // The gallery result is expected back in onActivityResult as request 521.
                    Utils.abrirGaleria(activity);
                }
                else if (which == 2){
                    dialog.dismiss();
                }
            }
        }).show();
    }
}
