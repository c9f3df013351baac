/*
 * Registration step for the profile photo. onCreate loads the registration record JSON from
 * preferences, using an empty record if there is none, shows any saved photo and wires
 * FotoPerfilClickListener modes 0, 1 and 2 to the next, confirm and photo buttons. Taking a photo
 * first points photoPath at the file the camera will write. A successful result compresses that
 * file through ImageCompressTask behind a progress dialog, and a cancelled one restores the
 * earlier path. saveAndNext, reached from back and up, writes photoPath into the record and opens
 * RegistrarActivity.
 */
package br.com.midemex;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import android.app.ProgressDialog;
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
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import br.com.midemex.Enums.TipoApp;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.DadoCadastroUsuario;
import br.com.midemex.service.RegistrarUsuarioService;
import br.com.midemex.util.DriverAppColumns;
import br.com.midemex.util.ImageCompressTask;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UsuarioFotoPerfilActivity extends AppCompatActivity {

    public final UsuarioFotoPerfilActivity self = this;

    public SharedPreferencesHelper preferencesHelper;

    /**
     * Shown while a captured photo is compressed. dismissProgress and goToConfirmarEmail dismiss
     * it only when it is showing.
     */
    public ProgressDialog progressDialog = null;

    public final RegistrarUsuarioService registrarService = new RegistrarUsuarioService();
    public DadoCadastroUsuario dadosUsuario = new DadoCadastroUsuario();

    public final Gson gson = new Gson();

    public ImageView profileImage;

    public Button confirmButton;

    public Bitmap photoBitmap;

    /**
     * Set before the camera launches, so it names the file the camera writes to. It is restored to
     * the previous value when the capture is cancelled.
     */
    public String photoPath;

    /**
     * Kept by dispatchTakePicture so that a cancelled capture can restore the earlier photo path.
     */
    private String previousPhotoPath;

    public final void dismissProgress(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {

        saveAndNext();

        return true;
    }

    public final void saveAndNext(){
        // The path is written even when it is null, which clears any photo stored before.
        dadosUsuario.setPathFotoPerfil(photoPath);

        String jsonDados = gson.toJson(dadosUsuario);

        // Uses the same key as the address screen, so the whole registration record carries over
        // to RegistrarActivity.
        preferencesHelper.setPreference("jsonDadosUsuario", jsonDados);

        Intent myIntent = new Intent(this, RegistrarActivity.class);
        startActivity(myIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        saveAndNext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuario_perfil);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        ActionBar actionBarHandle = getSupportActionBar();
        actionBarHandle.setDisplayHomeAsUpEnabled(true);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(self);

        preferencesHelper = new SharedPreferencesHelper(preferences);

        String jsonDados = preferencesHelper.getDadosUsuario();

        dadosUsuario = gson.fromJson(jsonDados, DadoCadastroUsuario.class);
        if (dadosUsuario == null) {
            dadosUsuario = new DadoCadastroUsuario();
        }


        profileImage = findViewById(R.id.profile_image);



        findViewById(R.id.proximo_btn).setOnClickListener(new FotoPerfilClickListener(this, 0));

        confirmButton = findViewById(R.id.salvar_btn);

        // For the MOTORISTA app type the confirm button is relabelled for email confirmation.
        if(DriverAppColumns.driverType == TipoApp.MOTORISTA.getId()){
            confirmButton.setText(R.string.btn_text_confirmar_email);
        }

        confirmButton.setOnClickListener(new FotoPerfilClickListener(this, 1));

        findViewById(R.id.take_photo_button).setOnClickListener(new FotoPerfilClickListener(this, 2));


        // Back presses routed through the dispatcher also save and move on.
        this.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                UsuarioFotoPerfilActivity.this.saveAndNext();
            }
        });

        // A saved path restores the preview, which is shown only if the file decodes to a
        // non-empty bitmap.
        if(dadosUsuario != null && dadosUsuario.getPathFotoPerfil() != null && !dadosUsuario.getPathFotoPerfil().isEmpty()){
            photoBitmap = BitmapFactory.decodeFile(dadosUsuario.getPathFotoPerfil());
            photoPath = dadosUsuario.getPathFotoPerfil();
            profileImage.setImageBitmap(photoBitmap);

            if (photoBitmap != null && photoBitmap.getByteCount() > 0) {
                profileImage.setVisibility(View.VISIBLE);
            }
        }
    }


    public final void goToConfirmarEmail(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        Intent myIntent = new Intent(self, ConfirmarEmailActivity.class);
        // The confirmation screen receives the user's email as the "email" extra.
        myIntent.putExtra("email", dadosUsuario.getDsEmail());
        startActivity(myIntent);
        finish();
    }

    public final File createImageFile() throws IOException {
        // createTempFile adds its own unique part to the timestamped prefix, so every call creates
        // a new file in the app's pictures directory. It also sets photoPath as a side effect.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        photoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    public final void dispatchTakePicture() {
        // "mounted" is the external storage state in which the camera output can be written.
        if(!"mounted".equals(Environment.getExternalStorageState())){
            String message = this.getResources().getString(R.string.sdcard_unmounted);
            Toast.makeText(self, message, Toast.LENGTH_LONG).show();
            return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile;
        Uri photoUri;
        // Saved before any branch changes photoPath, so a cancel in onActivityResult can put it
        // back.
        previousPhotoPath = photoPath;

        // From Android N on, file URIs handed to another app throw FileUriExposedException. A
        // FileProvider content URI with read and write grants is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                Log.e("FormularioPerfil", e.getMessage());
                Toast.makeText(self, "L204: " + getString(R.string.error_intent_fotoperfil), Toast.LENGTH_LONG).show();
                return;
            }

            photoUri = FileProvider.getUriForFile(getApplicationContext(), "br.com.midemex.provider", photoFile);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        } else {
            // Before N, every capture reuses one fixed file on external storage, overwriting the
            // previous photo.
            photoFile = new File(Environment.getExternalStorageDirectory(), "fotoPerfil.jpg");
            photoPath = photoFile.getAbsolutePath();
            photoUri = Uri.fromFile(photoFile);
        }

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        // A null resolve means no app can take the picture, so a toast is shown instead. Code 504
        // is the one onActivityResult handles.
        if (cameraIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivityForResult(cameraIntent, 504);
        } else {
            String message = this.getResources().getString(R.string.empty_sdcard);
            Toast.makeText(self, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 505 is handled, and only the first result is checked. A grant launches
        // the camera directly.
        switch (requestCode) {
            case 505: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePicture();
                } else {
                    String message = this.getResources().getString(R.string.camera_permission_denied);
                    Toast.makeText(self, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 504:
                // A cancelled or failed capture restores the earlier path, so the record keeps the
                // photo from before this attempt.
                if (resultCode != RESULT_OK) {
                    photoPath = previousPhotoPath;
                    break;
                }
                try {

                    String title = this.getResources().getString(R.string.carregando_foto_titulo);
                    String message = getResources().getString(R.string.carregando_foto_mensagem);
                    // The dialog is indeterminate and cannot be cancelled, so it stays until code
                    // dismisses it.
                    progressDialog = ProgressDialog.show(self, title, message, true, false);

                    // ListenerAdapter mode 0 receives the result of compressing photoPath.
                    ListenerAdapter fileLoaded = new ListenerAdapter(0, this);
                    new ImageCompressTask(photoPath, fileLoaded).execute();
                } catch (Exception e) {
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    // On failure the dialog is dismissed and a mode 5 TaskRunner is posted on this
                    // thread's looper after 3000 ms.
                    new Handler().postDelayed(new TaskRunner(5, this), 3000);
                    Log.e("FormularioPerfil", e.getMessage());
                }
                break;
        }
    }


}
