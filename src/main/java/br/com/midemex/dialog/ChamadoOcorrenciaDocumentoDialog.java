/*
 * Collects proof photos for a ride (at most five) and, when the ride's preference contains
 * "entrega", the receiver's name and RG, then saves the photo paths and hands off to
 * CorridaFimDialog. The camera writes each photo to a file whose path is first kept in pathImg;
 * onActivityResult wraps it in a Documento, and adicionarFoto adds it to listaDocumentos, the
 * gallery and the main preview. posDocumentoSelecionado follows the preview through adds,
 * thumbnail taps and deletes. On "next" the form is checked, the paths are cached in SQLite in the
 * background and CorridaFimDialog opens; when that closes, the occurrence is sent, the listener is
 * told and this dialog closes. Callers must use the argument constructor and call defineContexto
 * and setOnDialogClose before showing it.
 */
package br.com.midemex.dialog;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.adapter.GaleriaFotoAdapter;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.ChamadoAutorizacao;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.modulo.ChamadoOcorrenciaModulo;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.CameraUtils;
import br.com.midemex.util.DocumentoUtils;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChamadoOcorrenciaDocumentoDialog extends DialogFragment{
    /**
     * Gets the string that CorridaFimDialog hands back when it closes.
     */
    public interface ChamadoOcorenciaDocumentoInterface{
        public void onDialogClose(String cdTermoOcorrencia);
    }
    Button btnProximo, btnExcluirFoto;
    LinearLayout ltEntrega;
    /**
     * The chosen closing options, passed on unchanged to ChamadoOcorrenciaModulo when the
     * occurrence is sent.
     */
    ArrayList<String> opcoesFinalizacaoSelecionadas = new ArrayList<>();
    Context context;
    Button btnAddFoto;
    EditText edtNome, edtRg;
    LinearLayout ltThumbnail;
    /**
     * rgSemFormatacao holds the RG with the mask removed; pathImg holds the path of the file the
     * camera was last told to write; cdsChamadoCompartilhado is only passed on to
     * CorridaFimDialog.
     */
    String rgSemFormatacao = "", pathImg = "", cdsChamadoCompartilhado = "";
    ImageView imgPrincipal = null;
    GaleriaFotoAdapter galeriaFotoAdapter;
    SQLiteDatabase db;
    SharedPreferences prefs;
    SharedPreferencesHelper preferencesHelper;
    /**
     * Drives the gallery, the preview, validation and the SQLite cache. The add button caps it at
     * five.
     */
    List<Documento> listaDocumentos = new ArrayList<>();
    /**
     * Index into listaDocumentos of the photo in the preview; -1 until the first photo is added.
     */
    int posDocumentoSelecionado = -1;
    ChamadoOcorenciaDocumentoInterface callback;
    ConnectionServiceCall connectionServiceCall;
    Chamado chamado;
    /**
     * Lets the anonymous CorridaFimDialog listener dismiss this dialog.
     */
    ChamadoOcorrenciaDocumentoDialog self;
    ChamadoAutorizacao chamadoAutorizacao;
    /**
     * Used when the framework rebuilds the fragment. It leaves chamado null, which makes onCreate
     * close the dialog.
     */
    public ChamadoOcorrenciaDocumentoDialog(){}
    public ChamadoOcorrenciaDocumentoDialog(ArrayList<String> opcoesFinalizacaoSelecionadas, Chamado chamado, ConnectionServiceCall connectionServiceCall, ChamadoAutorizacao chamadoAutorizacao, String cdsChamadoCompartilhado){
        this.opcoesFinalizacaoSelecionadas = opcoesFinalizacaoSelecionadas;
        this.connectionServiceCall = connectionServiceCall;
        this.chamado = chamado;
        this.chamadoAutorizacao = chamadoAutorizacao;
        this.cdsChamadoCompartilhado = cdsChamadoCompartilhado;
        this.self = this;
    }
    /**
     * Must be set before CorridaFimDialog closes, because its close handler calls callback with no
     * null check.
     */
    public void setOnDialogClose(ChamadoOcorenciaDocumentoInterface callback) {
        this.callback = callback;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One the framework recreates (rotation, process restore) has no ride, so it closes.
        if (chamado == null) {
            setShowsDialog(false);
            dismiss();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        // Matches the dismissal in onCreate: a rebuilt instance with no ride gets no view.
        if (chamado == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.fragment_chamado_ocorrencia_documento, container, false);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.full_screen_dialog);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // context comes from defineContexto, so that call must come first. This database is the
        // one the cache task writes to.
        db = DbConnector.getHelper(context).getReadableDatabase();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesHelper = new SharedPreferencesHelper(prefs);

        // The adapter starts empty. atualizarDados refills it from listaDocumentos after each add
        // or delete.
        galeriaFotoAdapter = new GaleriaFotoAdapter(new ArrayList<>(), new GaleriaFotoAdapter.OnItemListener() {
            @Override
            public void onItemClick(int pos) {
                onClickThumbnail(pos);
            }
        });
        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView galeria = (RecyclerView) view.findViewById(R.id.rvGaleria);
        galeria.setLayoutManager(horizontalLayoutManager);
        galeria.setAdapter(galeriaFotoAdapter);

        btnAddFoto = view.findViewById(R.id.btnAddFoto);
        btnAddFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Five photos is the limit. At five the camera is not opened and a toast is shown.
                if(listaDocumentos.size() == 5){
                    Toast.makeText(context, context.getResources().getString(R.string.textLimiteImgsAtingido),Toast.LENGTH_LONG).show();
                }else{
                    tirarFoto();
                }
            }
        });

        btnExcluirFoto = view.findViewById(R.id.btnExcluirFoto);
        btnExcluirFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the selection to a neighbour before removing, then fixes the index for the
                // shift. With three photos and index 1 selected, the selection goes to 2, index 1
                // is removed, and 1 < 2 brings the index back to 1, the same photo. With index 2
                // selected, the selection goes to 1 and stays there after removal. With one photo,
                // neither branch runs and the list becomes empty.
                int tamListaAntiga = listaDocumentos.size()-1,
                    posAntiga = posDocumentoSelecionado;
                    if(posDocumentoSelecionado < tamListaAntiga){
                        posDocumentoSelecionado++;
                        onClickThumbnail(posDocumentoSelecionado);
                    }else if(posDocumentoSelecionado == tamListaAntiga && posDocumentoSelecionado > 0){
                        posDocumentoSelecionado--;
                        onClickThumbnail(posDocumentoSelecionado);
                    }
                listaDocumentos.remove(posAntiga);
                galeriaFotoAdapter.atualizarDados(listaDocumentos);
                // Recomputed after the removal so it is compared against the new last index.
                tamListaAntiga = listaDocumentos.size()-1;
                if(posAntiga < posDocumentoSelecionado){
                    posDocumentoSelecionado--;
                }else if(posDocumentoSelecionado > tamListaAntiga && tamListaAntiga > -1){
                    posDocumentoSelecionado--;
                }

                // With no photos left, the delete button is hidden and the preview is cleared.
                if(listaDocumentos.size() == 0) {
                    btnExcluirFoto.setVisibility(View.GONE);
                    imgPrincipal.setImageBitmap(null);
                }
            }
        });

        btnProximo = view.findViewById(R.id.btnProximo);
        btnProximo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation shows its own error labels. When it passes, caching starts in the
                // background and CorridaFimDialog opens at once, without waiting for the task.
                boolean isValid = isFormularioValido();
                if(isValid){
                    new cachearChamadoOcorrenciaDocumento().execute();
                    abrirCorridaFimDialog();
                }
            }
        });

        edtNome = view.findViewById(R.id.edtNome);
        edtRg = view.findViewById(R.id.edtRg);

        // On every change the listener stores the unmasked value in rgSemFormatacao. The mask's
        // placeholder becomes the hint.
        MaskedTextChangedListener listterRg = MaskedTextChangedListener.Companion.installOn(
                edtRg,
                DocumentoUtils.getConfiguracaoInput(TipoDocumento.RG).getMask(),
                (maskFilled, extractedValue, formattedValue, tailString) ->  rgSemFormatacao = extractedValue
        );
        edtRg.setHint(listterRg.placeholder());

        ltThumbnail = view.findViewById(R.id.ltThumbnail);
        imgPrincipal = view.findViewById(R.id.imgPrincipal);

        ltEntrega = view.findViewById(R.id.ltEntrega);
        // A preference containing "coleta" (any case) hides the delivery section. A null or other
        // preference shows it. Validation separately tests for "entrega".
        if(chamado.getDsPreferencia() != null && chamado.getDsPreferencia().toLowerCase().indexOf("coleta") > -1) {
            ltEntrega.setVisibility(View.GONE);
        }else {
            ltEntrega.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Handles request code 505. Only the first grant result is checked, and a grant opens
            // the camera straight away.
            case 505:
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mostrarCamera();
                } else {
                    Toast.makeText(context, getResources().getString(R.string.textPermissaoCameraRecusada), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful captures are handled. On cancel, pathImg keeps its value but no photo is
        // added.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 509:
                    try {
                        // pathImg was filled by mostrarCamera or createImageFile just before the
                        // capture intent started.
                        if(!(pathImg.isEmpty()) && pathImg != null) {
                            Documento documento = (new Documento.DocumentoBuilder())
                                    .setPathDocumento(pathImg)
                                    .build();
                            adicionarFoto(documento);
                        }
                    }
                    catch(Exception ex) {
                        Log.e("OcorrenciaDialog", ex.getMessage());
                    }
                break;
            }
        }
    }

    public void defineContexto(Context context){this.context = context;}

    public void tirarFoto() {

        // If the camera can't be used yet, a permission request is made through the activity, not
        // this fragment.
        if(CameraUtils.podeTirarFoto(context)) {
            mostrarCamera();
        } else {
            CameraUtils.solicitarPermissaoCamera(this.requireActivity());
        }
    }

    public void mostrarCamera() {
        // Photos are written to external storage, so the capture stops with a toast if it is not
        // mounted.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(context, getResources().getString(R.string.textSDCardNaoDisponivel), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imguri;
        // API 24 and up: a content URI from the "br.com.midemex.provider" FileProvider, with
        // read/write grants for the camera app. Older versions use a plain file URI in the storage
        // root.
        if (Build.VERSION.SDK_INT >= 24) {
            File imgFile = null;
            try {
                imgFile = this.createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, getResources().getString(R.string.add_photo_error), Toast.LENGTH_LONG).show();
                return;
            }
            imguri = FileProvider.getUriForFile(context, "br.com.midemex.provider", imgFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // The file name is a random integer from 0 to 99999 plus ".jpg".
            File imgFile = new File(Environment.getExternalStorageDirectory(), (int) (Math.random() * 100000) + ".jpg");
            imguri = Uri.fromFile(imgFile);
            pathImg = imgFile.getAbsolutePath();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imguri);

        // The capture starts only if some app handles ACTION_IMAGE_CAPTURE; otherwise a toast is
        // shown.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(intent, 509);
        } else {
            Toast.makeText(context, getResources().getString(R.string.textSemAcessoACamera), Toast.LENGTH_LONG).show();
        }
    }

    private File createImageFile() throws IOException {
        // createTempFile adds its own unique characters after this "JPEG_<timestamp>_" prefix, so
        // two photos in the same second still get separate files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File storageDir = this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Kept because the capture result carries no path when EXTRA_OUTPUT is set;
        // onActivityResult reads it from here.
        this.pathImg = image.getAbsolutePath();

        return image;
    }

    /**
     * The new photo becomes the selected one, and its file is decoded at full size into the
     * preview.
     */
    void adicionarFoto(Documento documento){
        listaDocumentos.add(documento);
        galeriaFotoAdapter.atualizarDados(listaDocumentos);
        posDocumentoSelecionado = listaDocumentos.size()-1;
        if(listaDocumentos.size() > 0){
            btnExcluirFoto.setVisibility(View.VISIBLE);
        }else {
            btnExcluirFoto.setVisibility(View.GONE);
        }
        Bitmap bitmap = BitmapFactory.decodeFile(listaDocumentos.get(posDocumentoSelecionado).getPathDocumento());
        imgPrincipal.setImageBitmap(bitmap);
    }

    /**
     * Every check runs, even after one fails, so all error labels update together.
     */
    boolean isFormularioValido(){
        boolean isValid = true;

        if(chamado.getDsPreferencia() != null && chamado.getDsPreferencia().toLowerCase().indexOf("entrega") > -1) {
            TextView textRgError = getDialog().findViewById(R.id.textRgError);
            // Falls back to the raw field text when the mask listener has extracted nothing.
            String rg = rgSemFormatacao.isEmpty() ? edtRg.getText().toString() : rgSemFormatacao;
            boolean rgValido = DocumentoUtils.isValid(TipoDocumento.RG, rg);
            if(!rgValido){
                textRgError.setVisibility(View.VISIBLE);
                isValid = false;
            }else {
                textRgError.setVisibility(View.GONE);
            }


            TextView textNomeError = getDialog().findViewById(R.id.textNomeError);
            // The name needs at least five characters; an empty name fails the same length test.
            if(edtNome.getText().toString().isEmpty() || edtNome.getText().toString().length() < 5) {
                textNomeError.setVisibility(View.VISIBLE);
                isValid = false;
            }else{
                textNomeError.setVisibility(View.GONE);
            }
        }

        // At least one photo is always required, whatever the preference.
        TextView textFotoComprovatoriaError = getDialog().findViewById(R.id.textFotoComprovatoriaError);
        if(listaDocumentos.size() == 0) {
            isValid = false;
            textFotoComprovatoriaError.setVisibility(View.VISIBLE);
        }else {
            textFotoComprovatoriaError.setVisibility(View.GONE);
        }
        return isValid;
    }

    @Override
    public int getTheme() {
        return R.style.DialogThemeFullScreen;
    }

    /**
     * The name is read back from the dialog's view. The RG sent is the unmasked value, not the
     * edit text's contents.
     */
    void enviarChamadoOcorrencia() {
        String textNome = ((TextView) getDialog().findViewById(R.id.edtNome)).getText().toString();
        ChamadoOcorrenciaModulo modulo = new ChamadoOcorrenciaModulo(context, connectionServiceCall, chamado);
        modulo.enviaChamadoOcorrencia(opcoesFinalizacaoSelecionadas, rgSemFormatacao, textNome);
    }

    /**
     * The CorridaFimDialog close handler sends the occurrence, asks the service to run
     * "doChecaChamadoOcorrenciaDocumentoUpload", forwards the string to callback, then dismisses
     * this dialog.
     */
    void abrirCorridaFimDialog() {
        CorridaFimDialog corridaFimDialog = new CorridaFimDialog(context, chamado, cdsChamadoCompartilhado, connectionServiceCall);
        corridaFimDialog.setOnDialogClose(new CorridaFimDialog.CorridaFimInterface() {
            @Override
            public void onDialogClose(String s) {
                enviarChamadoOcorrencia();
                try {
                    // A RemoteException is only printed, and the callback and dismiss still run.
                    connectionServiceCall.callAction("doChecaChamadoOcorrenciaDocumentoUpload");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                callback.onDialogClose(s);
                self.dismiss();
            }
        });
        corridaFimDialog.show();
    }

    /**
     * Replaces this ride's rows in TbChamadoOcorrenciaDocumento: it deletes them, then inserts one
     * row of cdChamado and file path per photo, then sets prefUltimoChamadoSelecionado to -1.
     * Exceptions are only printed, and the "1" it returns is not used.
     */
    private class cachearChamadoOcorrenciaDocumento extends AsyncTask <String, Integer, String> {
        @Override
        protected String doInBackground(String... f_url) {
            try{
                db.delete("TbChamadoOcorrenciaDocumento","cdChamado = '"+ chamado.getCdChamado() +"'", null);
                ContentValues dados = new ContentValues();
                for(int i = 0; i < listaDocumentos.size(); i++) {
                    dados.put("cdChamado", chamado.getCdChamado());
                    dados.put("dsCaminhoArquivo", listaDocumentos.get(i).getPathDocumento());

                    db.insert("TbChamadoOcorrenciaDocumento", null, dados);
                    // The one ContentValues object is emptied so it can be reused for the next
                    // row.
                    dados.clear();
                }
                preferencesHelper.setPreference("prefUltimoChamadoSelecionado", -1);

            } catch(Exception ex) {
                System.out.println(ex.getMessage());
            }
            return "1";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String s) {

        }
    }

    /**
     * Used for gallery taps and by the delete handler. It decodes the chosen file, shows it and
     * records its index as the selection.
     */
    void onClickThumbnail(int pos){
        Bitmap bitmap = BitmapFactory.decodeFile(listaDocumentos.get(pos).getPathDocumento());
        imgPrincipal.setImageBitmap(bitmap);
        posDocumentoSelecionado = pos;
    }
}
