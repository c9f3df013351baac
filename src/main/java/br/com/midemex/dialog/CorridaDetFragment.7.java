package br.com.midemex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ChamadoEndereco;
import br.com.midemex.service.ConnectionServiceCall;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CorridaDetFragment extends Fragment {

    private Activity context;
    int SELECT_FILE = 1;

    SQLiteDatabase db;
    private Handler mHandler;
    String mCurrentPhotoPath;
    Button btnCancelar;
    Dialog dialog;
    View dialogView;
    HistoricoChamado historicoChamado = null;
    public String cdChamado;
    public String cdFilialChamado;
    private SharedPreferencesHelper prefsHelperDB;
    private ConnectionServiceCall service;
    String cdTipoChamadoMotivoCancelamento = "";
    int cdCorridaAutorizacaoSel = 0;
    private String dsFotoRD = "";

    public Dialog dialogDestino;
    private String dsOrigem;
    String nrLatLngOrigem;

    List<ChamadoEndereco> chamadoEnderecos = new ArrayList<>();

    String dtChamadoLibera;

    // runtime callbacks
    private Runnable doIniciarProg = new Runnable() {
        @Override
        public void run() {
            enviaIniciaProg();
        }
    };

    private Runnable doConfirmaProg = new Runnable() {
        @Override
        public void run() {
            enviaConfirmaProg();
        }
    };

    private Runnable doRecusaCorrida = new Runnable() {
        @Override
        public void run() {
            enviaRecusa();
        }
    };

	public void onBoletoImagem(View v)
    {
        // The current chamado is stored before any option is chosen, because the photo result
        // arrives later in the activity, outside this dialog. It is stored even if the user then
        // cancels.
        setPreference("prefBICdChamadoAtual",cdChamado);
        final CharSequence[] items = {context.getResources().getString(R.string.textTirarFoto),context.getResources().getString(R.string.textEscolherNaGaleria),context.getResources().getString(R.string.textCancelar)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.textAdicionarFoto));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int item) {
                int randomico = new Random().nextInt(999999);
                // The number is zero-padded to six digits, for example 42 becomes "000042". It
                // names the pre-24 MediaStore entry "voucher_000042.jpg" and travels in the path
                // broadcast.
                dsFotoRD = String.format("%06d", randomico);

                if (item == 0) {
                    // Se tiver o SDCARD, então prosseguimos
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                        File f = null;
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri photoURI = null;

                        int currentapiVersion = Build.VERSION.SDK_INT;

                        if (currentapiVersion >= 24) {
                            try {
                                f = createImageFile();
                                photoURI = FileProvider.getUriForFile(requireContext().getApplicationContext(),
                                        "br.com.midemex.provider", f);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            } catch (Exception ex) {
                            }
                        } else {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, "voucher_" + dsFotoRD + ".jpg");
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                            photoURI = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            mCurrentPhotoPath = photoURI.getPath();

                            // Only the MediaStore branch broadcasts the path, Uri and random
                            // suffix, so whoever handles the camera result can find the image. The
                            // FileProvider branch sends nothing.
                            Intent intentPath = new Intent("br.com.midemex.Define_Path_Imagem");
                            intentPath.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
                            intentPath.putExtra("imageUri", photoURI.toString());
                            intentPath.putExtra("dsFotoRD", dsFotoRD);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intentPath);
                        }

                        // For API 24 and above this is the only place the output Uri is set. If
                        // creating the file threw above, photoURI is still null here and the
                        // camera starts without a usable output location.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI); // atualizamos a Uri pelo codigo gerado acima
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            // The camera result goes to the hosting activity with request code
                            // 504. The gallery uses SELECT_FILE, which is 1, so both results
                            // arrive at the same activity and are told apart by that code.
                            requireActivity().startActivityForResult(intent, 504);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.textSemAcessoACamera), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.textSDCardNaoDisponivel), Toast.LENGTH_LONG).show();
                    }

                } else if (item == 1) {
                    // Intent para seleção da imagem no sistema
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    context.startActivityForResult(Intent.createChooser(intent, context.getResources().getString(R.string.textSelecioneAImagem)), SELECT_FILE);

                } else if (item == 2) {
                    // Choosing Cancel only closes the chooser. The random suffix was still
                    // regenerated and the chamado preference already stored.
                    dialog.dismiss();
                }
            }
        });

        builder.show();
	}

    public void onConfirmaProg(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.textTemCertezaConfirmServicoProg));

        builder.setPositiveButton(context.getResources().getString(R.string.btnSim), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Posting defers the send until the click callback has returned, and runs it on
                // the handler's thread.
                mHandler.post(doConfirmaProg);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.btnNao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setTitle(context.getResources().getString(R.string.textAtencao));
        builder.show();
    }

    public void onIniciarProg(View v) {

        String valVerif = "";
        try {
            valVerif = service.GetDataHoraStr();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // The check uses server time, not the device clock. If the service call fails, valVerif
        // stays empty and the start is allowed without checking the release time.
        if (!valVerif.equals("") && !dtChamadoLibera.equals("")) {

            Date dtDateAtual = new Date();
            Date dtDateLOC = new Date();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                dtDateAtual = dateFormat.parse(valVerif);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                dtDateLOC = dateFormat.parse(dtChamadoLibera);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // dtChamadoLibera is expected as "yyyy-MM-dd HH:mm:ss". Splitting on the space gives
            // the date part and the time part.
            String[] strDataHora = dtChamadoLibera.split("\\ "); // data passa a ser data[0] e hora[1]

            // Início proibido antes da data/hora de liberação
            if (dtDateLOC.after(dtDateAtual)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // The date is shown as dd/MM/yyyy. The time is cut to HH:mm, so "14:30:00" becomes
                // "14:30".
                String[] data = strDataHora[0].split("\\-"); // Invertemos a data
                String strData = data[2] + "/" + data[1] + "/" + data[0]; // Invertemos a data

                String hora = strDataHora[1].substring(0, 5); // eliminar os segundos dados.

                // The resource string takes the time first and the date second.
                builder.setMessage(String.format(context.getResources().getString(R.string.textMsgInicioProgProibido), hora , strData));
                builder.setNeutralButton(context.getResources().getString(R.string.btnOK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.setTitle(context.getResources().getString(R.string.textAtencao));
                builder.show();
                return;

            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.textIniciaServicoProgramadoAlteraStatus));

        builder.setPositiveButton(context.getResources().getString(R.string.btnSim), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mHandler.post(doIniciarProg);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.btnNao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setTitle(context.getResources().getString(R.string.textAtencao));
        builder.show();
    }

    public void historico() {
        // Any history dialog still showing is dismissed first, so repeated taps never stack
        // dialogs.
        if (historicoChamado != null && historicoChamado.isShowing()) {
            historicoChamado.dismiss();
        }

        historicoChamado = new HistoricoChamado(context, cdChamado);

        // Tela cheia
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window's current attributes are copied so that only width and height change. They
        // are applied after show(), once the dialog's window is in place.
        layoutParams.copyFrom(historicoChamado.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        historicoChamado.show();
        historicoChamado.getWindow().setAttributes(layoutParams);
    }

    public void onRecusar(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.textConfirmaRecusaServico));

        builder.setPositiveButton(context.getResources().getString(R.string.btnSim), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mHandler.post(doRecusaCorrida);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.btnNao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setTitle(context.getResources().getString(R.string.textAtencao));
        builder.show();
    }

    public void onCancelar(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.textCancelamentoServico));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.cancelarcorrida, null);

        builder.setView(dialogView);
        builder.setPositiveButton(context.getResources().getString(R.string.btnConfirmar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The reason text is read when Confirm is pressed, and a second confirmation
                // dialog wraps the cancel call.
                EditText dsMotivoCancelamento = (EditText) dialogView.findViewById(R.id.dsMotivoCancelamento);
                String MCdsMotivoCancelamento = dsMotivoCancelamento.getText().toString();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(R.string.textTemCertezaQDesejaCancelarServico));

                builder.setPositiveButton(context.getResources().getString(R.string.btnSim), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This passes the spinner label, for example "3 - text", together with the
                        // free text typed by the user.
                        CancelarCorrida(cdTipoChamadoMotivoCancelamento, MCdsMotivoCancelamento);
                    }
                });

                builder.setNegativeButton(context.getResources().getString(R.string.btnNao), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.setTitle("Atenção!");
                builder.show();
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.btnCancelar), null);
        builder.show();
        final AlertDialog mAlertDialog = builder.create();

        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText dsMotivoCancelamento = (EditText) dialogView.findViewById(R.id.dsMotivoCancelamento);
                        String MCdsMotivoCancelamento = dsMotivoCancelamento.getText().toString();
                        CancelarCorrida(cdTipoChamadoMotivoCancelamento, MCdsMotivoCancelamento);
                    }
                });
            }
        });

        Spinner spinner = (Spinner) dialogView.findViewById(R.id.viewSpin);
        spinner.setPrompt(context.getResources().getString(R.string.textDefinaMotivoCancelamento));

        String strChaTempo = prefsHelperDB.getPreference(cdFilialChamado, "prefMotivoCancelamento", "");
        ArrayList<String> arrayList = new ArrayList<>();
        // The placeholder sits at position 0 with code 0, so it is what gets picked when the user
        // never touches the spinner.
        arrayList.add("0 - " + context.getResources().getString(R.string.textSelecioneMotivoCancelmento));

        if (!strChaTempo.equals("")) {
            // The preference is expected as "code|text" entries joined by "#", for example
            // "1|A#2|B", which yields "1 - A" and "2 - B". Each entry must contain a "|", or
            // reading index 1 throws.
            String[] pre = strChaTempo.split("#");

            for (int i = 0; i < pre.length; i++) {
                String idxCodigo = pre[i].split("\\|")[0];
                String idxDsItem = pre[i].split("\\|")[1];
                arrayList.add(idxCodigo + " - " + idxDsItem);
            }
        }

        ArrayAdapter<String> data = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arrayList);
        data.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(data);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected (AdapterView<?> parent, View view, int position, long id){
                // The field receives the whole label, code included, for example "3 - text", not
                // just the code. The spinner reports its initial selection too, so without a user
                // choice the value becomes the "0 - ..." placeholder rather than staying empty.
                cdTipoChamadoMotivoCancelamento = parent.getSelectedItem().toString();
            }

            public void onNothingSelected(AdapterView<?> parent){
            }

        });

    }

    public void onPrevisao(View v) {
        String strChaTempo = prefsHelperDB.getPreference(cdFilialChamado, "prefChaTempo", "");
        CharSequence[] items = new String[0];
        if (!strChaTempo.equals("")) {
            // The preference is a comma-separated list of "number label" entries. The defaults are
            // used only when it yields no entries.
            items = strChaTempo.split("\\,");
        }

        CharSequence[] itemsPadrao  = {
                        "0 " + context.getResources().getString(R.string.textEstouNoLocal) /* Estou no local */ , "5 " + context.getResources().getString(R.string.textMinutos) /* Min*/ , "10 " +
                        context.getResources().getString(R.string.textMinutos) /* Min */ , "15 " + context.getResources().getString(R.string.textMinutos) /* Min */ , "20 " + context.getResources().getString(R.string.textMinutos) /* Min */ , "30 " +
                        context.getResources().getString(R.string.textMinutos) /* Min */ , "40 " + context.getResources().getString(R.string.textMinutos) /* Min */ , "50 " + context.getResources().getString(R.string.textMinutos) /* Min */ , "60 " +
                        context.getResources().getString(R.string.textMinutos) /* Min */};

        if( items.length <= 0 ) {
            items = itemsPadrao;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.textDefinaPrevisao));
        // A lambda needs an effectively final copy, because items may be reassigned above.
        final CharSequence[] finalItems = items;
        builder.setItems(items, (dialog, item) -> {
			// Only the text before the first space is sent, so "10 Minutos" sends "10" and the
			// default "0 ..." entry sends "0".
			enviaPrevisao(finalItems[item].toString().split(" ")[0]);
		});

        builder.create().show();
    }

    public void onInicio(View v) {
        inicioCorrida();
    }

    public void onFinal(View v) {
        boolean validaAutorizador = false;

        // Zero means no authorization is selected, so the shared-ride lookup is skipped and the
        // ride finishes normally.
        if (cdCorridaAutorizacaoSel != 0)
        {
            // Any other authorization on this chamado with stFinal=0 makes this a shared ride,
            // which needs its own closing flow.
            Cursor qAutorizador = db.query("TbChamadoAutorizacao", new String[]{"cdCorridaAutorizacao"},
                    "stFinal=0 and cdChamado=" + cdChamado +  " and cdCorridaAutorizacao<>" + cdCorridaAutorizacaoSel, // verificando se existe registros dentro da tabela TbChamadoAutorizacao
                    null, null, null, null);
            qAutorizador.moveToFirst();

            if (!qAutorizador.isAfterLast()) {

                validaAutorizador = true;
            }
            qAutorizador.close();
        }

        if (validaAutorizador == false) {
            fimCorrida();
        } else  { // Corrida Compartilhada
            finalCorridaCompartilhada();
        }
    }

    public void onLocal(View v) {
        localCorrida();
    }

    public void onDestino() {

        // temos mais de um endereço de destino
        if(chamadoEnderecos.size() > 1) {
            List<String> enderecos = new ArrayList<>();
            for (ChamadoEndereco endereco : chamadoEnderecos) {
                enderecos.add(endereco.getEndereco());
            }

            AlertDialog.Builder alertEscolhaDestino = new AlertDialog.Builder(context);
            alertEscolhaDestino.setTitle("Escolha um endereço");
            alertEscolhaDestino.setItems(enderecos.toArray(new String[0]), (dialog, item) -> {
                navegarGPS(chamadoEnderecos.get(item), "escolher");
            });
            alertEscolhaDestino.show();
            return;
        }

        // temos apenas um endereço de destino e ele já tem lat/lng
        if(chamadoEnderecos.size() == 1 && (chamadoEnderecos.get(0).getLat() != 0 && chamadoEnderecos.get(0).getLng() != 0)) {
            navegarGPS(chamadoEnderecos.get(0), "escolher");
            return;
        }

        abrirDialogPerguntaDestinoSemLatLng();
    }

    /**
     * Abre um dialog de confirmação caso o chamado não tenha endereço adicional e o principal não possua lat/lng
     * */
    void abrirDialogPerguntaDestinoSemLatLng(){
        // Any dialog still showing is hidden before the reference is replaced, so two destination
        // prompts never stack.
        if(dialogDestino != null && dialogDestino.isShowing()){
            dialogDestino.hide();
        }

        dialogDestino = new AlertDialog.Builder(context)
                .setTitle(R.string.textAtencao)
                .setMessage(R.string.textDestinoNaoInformadoAbrirMapa)
                .setPositiveButton(R.string.btnSim, ((dialog, which) -> navegarGPS(null, "escolher")))
                .setNegativeButton(R.string.btnNao, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialogDestino.show();
    }

    public void onOrigem(View view) {
        String Latitude = "";
        String Longitude = "";

        // Recupera a variável nrLatLngOrigem já trabalhada
        try {
            // nrLatLngOrigem is expected as "lat,lng". If it has no comma, the caught exception
            // leaves the missing part empty.
            Latitude  = nrLatLngOrigem.split(",")[0];
            Longitude = nrLatLngOrigem.split(",")[1];
        } catch (Exception e) {}

        String endOrigem = dsOrigem;
        // Only the text before the first "/" is used as the origin address.
        if (dsOrigem.split("\\/").length > 1){
            endOrigem = dsOrigem.split("\\/")[0];
        }

        // The toast appears only when both are short: the coordinate text is at most 5 characters
        // and the address at most 2. If either one is present, the code carries on.
        if(nrLatLngOrigem.length() <= 5 && endOrigem.length() <= 2) {
            Toast.makeText(context, context.getResources().getString(R.string.textGPSCoordenadaNaoDisponivel), Toast.LENGTH_LONG).show();
            return;
        }

        ChamadoEndereco endereco = new ChamadoEndereco(endOrigem, Float.parseFloat(Latitude), Float.parseFloat(Longitude));

        navegarGPS(endereco, "escolher");
    }

}
