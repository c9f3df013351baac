/*
 * Collects the user's address and a document image for registration. onCreate reads the stored
 * registration record from preferences as JSON, fills the fields from it and wires the buttons,
 * the CEP focus handler and the city and state autocompletes to their listeners. It then starts a
 * location lookup, or asks for location permission if it is missing. City and state lists are
 * loaded on a single worker thread whose lifecycle follows onPause, onResume and onDestroy, and
 * each load first posts a mode 2 UsuarioEnderecoLoadTask to the UI thread. Back, up and the
 * proximo button reach saveAddress, which stores whatever is typed without validation and opens
 * the profile photo screen.
 */
package br.com.midemex;

import androidx.appcompat.app.ActionBar;
import app.adapter.LocationAdapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Cidade;
import br.com.midemex.model.DadoCadastroUsuario;
import br.com.midemex.model.Documento;
import br.com.midemex.model.Endereco;
import br.com.midemex.model.Estado;
import br.com.midemex.util.FieldValidator;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UsuarioEnderecoActivity extends DocumentCaptureActivity {

    public static final int DEFAULT_INDEX = 0;

    public final UsuarioEnderecoActivity self = this;

    public EditText cepEditText;

    public EditText numeroEditText;

    public EditText logradouroEditText;

    public EditText bairroEditText;

    public AutoCompleteTextView estadoCompleteView;

    public AutoCompleteTextView cidadeCompleteView;

    public EditText complementoEditText;

    public SharedPreferencesHelper preferencesHelper;

    public FieldValidator validator;

    public LocationManager locationManager;

    /**
     * Null means no city is resolved. fillFields restores it from the saved address and
     * AddressActionListener resolves typed text into it. saveAddress replaces a null with a
     * placeholder whose code is -1.
     */
    public Cidade selectedCidade;

    public Estado selectedEstado;

    /**
     * Both adapters wrap the cidades and estados lists declared below. AddressActionListener
     * checks typed names against them, so an empty list makes every typed city or state fail
     * validation.
     */
    public LocationAdapter cidadeAdapter;
    public LocationAdapter estadoAdapter;

    public GpsLocationListener locationListener;

    /**
     * Decoded from the saved document path in onCreate. AddressActionListener requires it to
     * convert to non-empty bytes before it accepts the form.
     */
    public Bitmap documentBitmap;

    public ImageView fotoImageView;

    public final Gson gson = new Gson();

    /**
     * The last JSON of the registration record that was read from or written to preferences.
     */
    public String jsonDados = "";

    public DadoCadastroUsuario dadosCadastro;

    /**
     * Holds the most accurate last-known fix chosen in requestLocation, which is then handed to
     * geocoding.
     */
    public Location lastLocation;

    public final ArrayList<Cidade> cidades = new ArrayList<>();

    public final ArrayList<Estado> estados = new ArrayList<>();

    public String savedText;

    /**
     * One worker thread runs lookups in submission order. The executor is shut down in onPause
     * and replaced in onResume, so loads guarded by isShutdown do nothing only while paused.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Back and up both save the typed address and open the profile photo screen instead of
     * returning to the previous one.
     */
    @Override
    public void onBackPressed() {
        saveAddress();
    }

    @Override
    public boolean onSupportNavigateUp() {
        saveAddress();
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuario_endereco);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        ActionBar actionBarHandle = getSupportActionBar();
        Objects.requireNonNull(actionBarHandle);
        actionBarHandle.setDisplayHomeAsUpEnabled(true);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        preferencesHelper = new SharedPreferencesHelper(preferences);

        ServiceCallback listener = new ServiceCallback(this);
        validator = new FieldValidator(listener);
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        this.jsonDados = preferencesHelper.getDadosUsuario();

        cidadeAdapter = new LocationAdapter(this, cidades, 0);
        estadoAdapter = new LocationAdapter(this, estados, 1);

        cepEditText = findViewById(R.id.usuario_endereco_cep_edittext);
        logradouroEditText = findViewById(R.id.usuario_endereco_logradouro_edittext);
        numeroEditText = findViewById(R.id.usuario_endereco_numero_edittext);
        complementoEditText = findViewById(R.id.usuario_endereco_complemento_edittext);
        bairroEditText = findViewById(R.id.usuario_endereco_bairro_edittext);
        cidadeCompleteView = findViewById(R.id.usuario_endereco_cidade_autocomplete);
        estadoCompleteView = findViewById(R.id.usuario_endereco_estado_autocomplete);
        fotoImageView = findViewById(R.id.usuario_endereco_foto_imageview);

        // CEP focus changes go to the mode 0 handler.
        cepEditText.setOnFocusChangeListener(new FocusChangeHandler(0, this));

        estadoCompleteView.setAdapter(estadoAdapter);
        estadoCompleteView.setOnItemClickListener(new LocationItemClickListener(this, 0));
        estadoCompleteView.addTextChangedListener(new FieldClearWatcher(this, 0));

        cidadeCompleteView.setAdapter(cidadeAdapter);
        cidadeCompleteView.setOnItemClickListener(new LocationItemClickListener(this, 1));
        cidadeCompleteView.addTextChangedListener(new FieldClearWatcher(this, 1));


        Button salvarButton = findViewById(R.id.salvar_btn);
        salvarButton.setOnClickListener(new AddressActionListener(this, 0));

        Button proximoButton = findViewById(R.id.proximo_btn);
        proximoButton.setOnClickListener(new AddressActionListener(this, 1));

        // Receives the single network update that requestLocation asks for when no last-known fix
        // exists. onDestroy unregisters it.
        locationListener = new GpsLocationListener(this, 1);

        findViewById(R.id.take_photo_button).setOnClickListener(new AddressActionListener(this, 2));

        ServiceCallback fileSaveListener = new ServiceCallback(this);
        fileSaver = fileSaveListener;

        // The lookup starts right away only when both coarse and fine location are already
        // granted. Otherwise both are requested together under request code 100.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


            requestLocation();

        } else {
            ActivityCompat.requestPermissions(this.self,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    100);
        }

        dadosCadastro = gson.fromJson(this.jsonDados, DadoCadastroUsuario.class);
        // Nothing stored yet gives null; an empty record takes its place and the fields stay empty.
        if (dadosCadastro == null) dadosCadastro = new DadoCadastroUsuario();

        // The null check on dadosCadastro always passes after the line above, so only a missing
        // address skips filling.
        if(dadosCadastro != null && dadosCadastro.getEndereco() != null) {
            this.fillFields(dadosCadastro.getEndereco());

            if(dadosCadastro.getEndereco().getDocumento() != null && dadosCadastro.getEndereco().getDocumento().getPathDocumento() != null && !dadosCadastro.getEndereco().getDocumento().getPathDocumento().isEmpty()) {
                // decodeFile gives null for an unreadable file. The image view is then cleared and
                // its visibility is left unchanged.
                documentBitmap = BitmapFactory.decodeFile(dadosCadastro.getEndereco().getDocumento().getPathDocumento());

                capturedUri = dadosCadastro.getEndereco().getDocumento().getPathDocumento();

                fotoImageView.setImageBitmap(documentBitmap);

                // The preview is shown only for a bitmap that decoded with a non-zero byte count.
                if (documentBitmap != null && documentBitmap.getByteCount() > 0) {
                    fotoImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        cepEditText.requestFocus();

        // The loads are started last, after the saved selections are restored, so they do not race
        // the restore of the fields.
        this.loadCidades();
        this.loadEstados();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        this.hideProgressDialog();
        if (locationListener != null) locationManager.removeUpdates(locationListener);
        // Waits up to 800 ms for running loads to finish and then forces a stop. An interruption
        // while waiting also forces a stop.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(800L, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.hideProgressDialog();
        // Same bounded shutdown as onDestroy. onResume replaces the executor and loads cities
        // and states again if they are still missing.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(800L, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // A shut-down executor rejects new tasks, so a fresh one replaces it. Only lists that are
        // still empty are loaded again. On the first resume after onCreate the executor is still
        // live, so nothing reloads.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
            if (cidades.isEmpty()) this.loadCidades();
            if (estados.isEmpty()) this.loadEstados();
        }
    }

    public final void loadCidades() {
        // Skipping here avoids a RejectedExecutionException from a shut-down executor. Mode 2 goes
        // to the UI thread before the mode 1 city lookup is queued.
        if (executor.isShutdown()) return;
        runOnUiThread(new UsuarioEnderecoLoadTask(this, 2));
        executor.execute(new UsuarioEnderecoLoadTask(this, 1));
    }

    public final void loadEstados() {
        // Same guard and order as loadCidades, with mode 0 for the state lookup.
        if (executor.isShutdown()) return;
        runOnUiThread(new UsuarioEnderecoLoadTask(this, 2));
        executor.execute(new UsuarioEnderecoLoadTask(this, 0));
    }

    public final void fillFields(Endereco endereco) {
        // The argument only gates the null check. Every value is read from dadosCadastro's
        // address, so callers pass that same address.
        if(endereco == null) return;

        cepEditText.setText(dadosCadastro.getEndereco().getNrCep());
        logradouroEditText.setText(dadosCadastro.getEndereco().getDsLogradouro());
        numeroEditText.setText(dadosCadastro.getEndereco().getNrResidencia());
        complementoEditText.setText(dadosCadastro.getEndereco().getDsComplemento());
        bairroEditText.setText(dadosCadastro.getEndereco().getDsBairro());

        // Restoring the selections lets a reopened screen pass validation without the user picking
        // the city or state again.
        if(dadosCadastro.getEndereco().getCidade() != null){
            cidadeCompleteView.setText(dadosCadastro.getEndereco().getCidade().getDsCidade());
            selectedCidade = dadosCadastro.getEndereco().getCidade();
        }

        if(dadosCadastro.getEndereco().getEstado() != null){
            estadoCompleteView.setText(dadosCadastro.getEndereco().getEstado().getDsEstado());
            selectedEstado = dadosCadastro.getEndereco().getEstado();
        }
    }

    public final void requestLocation() {

        Context context = self;

        // Passing true returns only enabled providers, so disabled ones are skipped in the loop
        // below.
        List<String> locationProviders = locationManager.getProviders(true);

        try {
            // Providers are tried in this order: GPS, then network, then passive.
            String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
            Location bestLocation = null;
            for (String provider : providers) {
                if (locationProviders.contains(provider)) {
                    Location providerLocation = locationManager.getLastKnownLocation(provider);
                    if (providerLocation != null) {
                        // A smaller accuracy value means a tighter radius. With GPS at 25 m and
                        // network at 12 m the network fix wins, and on a tie the earlier provider
                        // is kept.
                        if (bestLocation == null || providerLocation.getAccuracy() < bestLocation.getAccuracy()) {
                            bestLocation = providerLocation;
                        }
                    }
                }
            }

            if (bestLocation != null) {
                lastLocation = bestLocation;
                double latitude = bestLocation.getLatitude();
                double longitude = bestLocation.getLongitude();
                // Geocoding runs on the worker in mode 0 only while the executor is live, after
                // the mode 2 task is posted to the UI thread.
                if (!executor.isShutdown()) {
                    runOnUiThread(new UsuarioEnderecoLoadTask(this, 2));
                    executor.execute(new GeocodeRunnable(this, latitude, longitude, 0));
                }
            } else {
                try {
                    // With no last-known fix, one network update is requested for
                    // locationListener. A null looper means the calling thread's looper.
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, null);
                } catch (SecurityException e) {
                    Toast.makeText(context, getString(R.string.location_provider_disabled), Toast.LENGTH_LONG).show();
                }
            }
        } catch (SecurityException e) {
            Toast.makeText(context, getString(R.string.location_provider_disabled), Toast.LENGTH_LONG).show();
        }

    }

    public final void saveAddress() {

        // No validation happens here. A missing city or state is stored as a placeholder with code
        // -1 and the raw typed text, and the document path may be null.
        Cidade cidade = selectedCidade;
        if (cidade == null)
            cidade = new Cidade.CidadeBuilder().setCdCidade(-1).setDsCidade(cidadeCompleteView.getText().toString()).build();


        Estado estado = selectedEstado;
        if (estado == null)
            estado = new Estado.EstadoBuilder().setCdEstado(-1).setDsEstado(estadoCompleteView.getText().toString()).build();

        Endereco endereco = new Endereco.EnderecoBuilder()
                .setDsBairro(bairroEditText.getText().toString())
                .setCidade(cidade)
                .setEstado(estado)
                .setDsComplemento(complementoEditText.getText().toString())
                .setDsLogradouro(logradouroEditText.getText().toString())
                .setNrCep(cepEditText.getText().toString())
                .setNrResidencia(numeroEditText.getText().toString())
                .setDocumento(new Documento.DocumentoBuilder()
                        .setPathDocumento(capturedUri)
                        .build()
                )
                .build();

        dadosCadastro.setEndereco(endereco);

        jsonDados = gson.toJson(dadosCadastro);

        preferencesHelper.setPreference("jsonDadosUsuario", jsonDados);

        // Unlike AddressActionListener mode 0, this goes to the profile photo screen, and
        // finishing removes this screen from the back stack.
        Intent myIntent = new Intent(this, UsuarioFotoPerfilActivity.class);
        startActivity(myIntent);
        finish();
    }
}
