/*
 * Dialog fragment for recording an occurrence on a chamado. Its parts are a horizontal list of
 * photos with a preview, an RG field with an input mask, a secondary text field, and an expense
 * area hidden for "coleta" preferences. Its buttons use ChamadoActionListener with codes 0, 1 and
 * 2, which work on this fragment's public fields. A photo goes through these steps:
 * dispatchTakePicture creates the target file and stores photoPath; the camera is launched with
 * request code 509; onActivityResult wraps photoPath in a Documento; and addDocument updates the
 * list, the adapter, currentIndex and the preview. The activity and chamado fields must be set
 * before the view is created, because onCreateView uses both.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.AdapterCallback;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.service.ConnectionServiceCall;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.adapter.MultiTypeAdapter;
import app.device.DocumentUtils;
import app.ui.MaskedTextWatcher;
import app.ui.MaskingTextWatcher;

public class OcorrenciaDialogFragment extends DialogFragment {
    public OcorrenciaDialogFragment owner;

    public Chamado chamado;

    public String extraText;
    public SQLiteDatabase database;
    public ConnectionServiceCall connectionService;

    public FragmentActivity activity;
    public MultiTypeAdapter documentAdapter;
    public AdapterCallback callback;
    public Button addPhotoButton;

    public EditText secondaryInput;

    public EditText rgInput;
    public SharedPreferencesHelper preferencesHelper;
    public LinearLayout expenseContainer;
    public ArrayList pendingDocuments;
    /**
     * validate() uses this text instead of the RG field's text whenever it is non-empty.
     */
    public String rgText;

    /**
     * Set by createImageFile or by the pre-N path before the camera starts. onActivityResult reads
     * it, because the camera returns nothing in its result intent.
     */
    public String photoPath;

    public ImageView photoPreview;

    /**
     * The source of truth for the photo list. The adapter's items are a copy that gets rebuilt
     * after each change.
     */
    public ArrayList documents;
    /**
     * The index in documents of the photo shown in the preview; -1 until the first photo is added.
     */
    public int currentIndex;

    public OcorrenciaDialogFragment() {
        pendingDocuments = new ArrayList();
        rgText = "";
        photoPath = "";
        extraText = "";
        photoPreview = null;
        documents = new ArrayList();
        currentIndex = -1;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ocorrencia, container, false);
        // Throws if the fragment is not shown as a dialog. The title feature must be requested
        // before the window gets content, which is why it happens here.
        this.requireDialog();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.database = DbConnector.getHelper((Context) this.activity).getReadableDatabase();
        this.preferencesHelper = new SharedPreferencesHelper(PreferenceManager.getDefaultSharedPreferences((Context) this.activity));
        this.documentAdapter = new MultiTypeAdapter(new ArrayList(), new AdapterCallback(12, this), 2);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, so photos scroll sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, 0, false);
        RecyclerView documentsList = view.findViewById(R.id.documentsList);
        documentsList.setLayoutManager(layoutManager);
        documentsList.setAdapter(this.documentAdapter);
        Button addPhotoBtn = view.findViewById(R.id.addPhotoBtn);
        addPhotoBtn.setOnClickListener(new ChamadoActionListener(this, 0));
        // This field holds the deletePhoto view, wired to action 1. The photo logic shows and
        // hides it.
        this.addPhotoButton = view.findViewById(R.id.deletePhoto);
        this.addPhotoButton.setOnClickListener(new ChamadoActionListener(this, 1));
        Button confirmarBtn = view.findViewById(R.id.confirmarBtn);
        confirmarBtn.setOnClickListener(new ChamadoActionListener(this, 2));

        this.secondaryInput = (EditText) view.findViewById(R.id.nrBoleto);

        this.rgInput = (EditText) view.findViewById(R.id.rgEdit);
        String mask = DocumentUtils.getInputConfig(TipoDocumento.RG).getMask();
        // The same watcher formats typing, reacts to focus changes and supplies the hint. Its
        // callback is a MaskingTextWatcher with code 14 bound to this fragment.
        MaskedTextWatcher maskedTextWatcher = new MaskedTextWatcher(mask,
                this.rgInput,
                new MaskingTextWatcher(14, this));
        this.rgInput.addTextChangedListener(maskedTextWatcher);

        this.rgInput.setOnFocusChangeListener(maskedTextWatcher);
        this.rgInput.setHint(maskedTextWatcher.getHint());

        LinearLayout rgBlock = view.findViewById(R.id.rgGroup);
        this.photoPreview = view.findViewById(R.id.photo_img);
        this.expenseContainer = view.findViewById(R.id.expenseContainer);

        // This uses the same case-insensitive "coleta" test as the confirm label. Any other
        // preference, including null, shows the expenses.
        if (this.chamado.getDsPreferencia() != null && this.chamado.getDsPreferencia().toLowerCase().indexOf("coleta") > -1) {
            this.expenseContainer.setVisibility(View.GONE);
        } else {
            this.expenseContainer.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public final int getTheme() {
        return R.style.customDialog;
    }

    /**
     * The new photo always becomes the current one, so currentIndex is size - 1. The list is never
     * empty at that point, so the delete button is always shown.
     */
    public final void addDocument(Documento documento) {
        ArrayList docs = this.documents;
        docs.add(documento);
        ArrayList items = documentAdapter.items;
        items.clear();
        items.addAll(docs);
        documentAdapter.notifyDataSetChanged();
        currentIndex = docs.size() - 1;
        if (docs.size() > 0) {
            this.addPhotoButton.setVisibility(View.VISIBLE);
        } else {
            this.addPhotoButton.setVisibility(View.GONE);
        }

        this.photoPreview.setImageBitmap(BitmapFactory.decodeFile(((Documento) docs.get(currentIndex)).getPathDocumento()));
    }

    /**
     * createTempFile adds a unique number between the prefix and ".jpg", so captures taken in the
     * same second do not collide. The file goes in the app's own external pictures folder. Setting
     * photoPath here is a side effect that onActivityResult depends on.
     */
    public final File createImageFile() throws IOException {
        String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        Context context = (Context) this.activity;
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        this.photoPath = image.getAbsolutePath();
        return image;
    }

    public final void dispatchTakePicture() {
        // "mounted" is Environment.MEDIA_MOUNTED. Without it there is nowhere to write the photo.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText((Context) this.activity, (CharSequence) this.getResources().getString(R.string.storage_unavailable), Toast.LENGTH_LONG).show();
        } else {
            //Creating an intent for camera
            Intent m = new Intent("android.media.action.IMAGE_CAPTURE");
            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = null;
                //create a temp file of captured image
                try {
                    file = createImageFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Toast.makeText((Context) this.activity, (CharSequence) this.getResources().getString(R.string.add_photo_error), Toast.LENGTH_LONG).show();
                    return;
                }
                Uri photoURI = FileProvider.getUriForFile(this.activity, "br.com.midemex.provider", file);
                m.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                m.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                fileUri = photoURI;
            } else {
                // Before N, a plain file in the external storage root is used, named by a random
                // number from 0 to 99999.
                File photoFile = new File(Environment.getExternalStorageDirectory(), (int) (Math.random() * 100000) + ".jpg");
                fileUri = Uri.fromFile(photoFile);
                this.photoPath = photoFile.getAbsolutePath();
            }
            // With EXTRA_OUTPUT, the camera writes the full image to that URI instead of returning
            // it in the result.
            m.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            //checking if there are something which will take care of intent to take photo and bring back to our app
            if (m.resolveActivity(this.activity.getPackageManager()) != null) {
                //Start the camera with request code 509, handled in onActivityResult
                this.startActivityForResult(m, 509);
            } else {
                Toast.makeText((Context) this.activity, (CharSequence) this.getResources().getString(R.string.add_photo_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        //509 is the camera request code
        if (resultCode == -1 && requestCode == 509) {
            try {
                //checking if result is not empty
                if (!photoPath.isEmpty() && photoPath != null) {
                    Documento newDocument = (new Documento.DocumentoBuilder())
                            .setPathDocumento(this.photoPath)
                            .build();

                    addDocument(newDocument);
                }
            } catch (Exception e) {
                // Any failure while building or adding the document is only logged.
                Log.e("OcorrenciaDialog", e.getMessage());
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 505 is handled. A grantResults value of 0 is PERMISSION_GRANTED, and
        // an empty result from an interrupted request counts as a denial.
        if (requestCode != 505) {
        } else {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                this.dispatchTakePicture();
            } else {
                Toast.makeText((Context) this.activity, (CharSequence) this.getResources().getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Unlike the no-argument constructor, this sets no defaults and ignores its argument. The
     * lists and strings stay null and currentIndex stays 0.
     */
    public OcorrenciaDialogFragment(int i) {
    }

}
