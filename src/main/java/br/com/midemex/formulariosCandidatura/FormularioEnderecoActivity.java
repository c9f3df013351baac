/*
 * Runs the address step of the candidature. It restores a previously saved address from
 * preferences and lets the user edit it, with city and state autocompletion. On each resume it
 * tries to derive an address from the device's last known location. The two AddressLoader tasks
 * and the geocode task all go to one single-thread executor, so they run one at a time in the
 * order submitted. Saving writes the address as JSON to preferences, then hands control to the
 * step tracker for step "9".
 */
package br.com.midemex.formulariosCandidatura;

import app.callbacks.CallbackAdapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.FocusChangeHandler;
import br.com.midemex.GeocodeRunnable;
import br.com.midemex.GpsLocationListener;
import br.com.midemex.R;
import br.com.midemex.ShowProgressRunnable;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Cidade;
import br.com.midemex.model.Documento;
import br.com.midemex.model.Endereco;
import br.com.midemex.model.Estado;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.adapter.LocationAdapter;

import app.form.listeners.AddressItemClickListener;
import app.form.listeners.AddressLoader;
import app.form.listeners.EnderecoFormClickHandler;
import app.form.listeners.ClearOnTextChangeWatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FormularioEnderecoActivity extends DocumentCaptureActivity {

    public static final int INITIAL_CODE = 0;
    @NonNull
    public final FormularioEnderecoActivity activity = this;
    @NonNull
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    @NonNull
    public final Gson gson = new Gson();
    public EditText cepField;
    public EditText logradouroField;
    public EditText numeroField;
    public EditText complementoField;
    public EditText bairroField;
    public AutoCompleteTextView cidadeField;
    public AutoCompleteTextView estadoField;
    public Button submitButton;
    public Location lastLocation;
    /**
     * Holds a default tracker until onCreate replaces it with one built from the required field
     * list, which the button label and the navigation calls then use.
     */
    @NonNull
    public CandidaturaUtils stepTracker = new CandidaturaUtils();
    @Nullable
    public Bitmap documentBitmap;
    /**
     * Set by fillFields from a restored address; while it is null, saveEndereco builds a
     * placeholder city from the typed text.
     */
    @Nullable
    public Cidade cidade;
    @Nullable
    public Estado estado;
    @Nullable
    public Endereco endereco;
    @Nullable
    public String pendingValue;
    @Nullable
    public LocationAdapter cidadeAdapter;
    @Nullable
    public LocationAdapter estadoAdapter;
    @Nullable
    public GpsLocationListener locationListener;
    @Nullable
    public ImageView documentImage;
    @Nullable
    public SharedPreferencesHelper preferencesHelper;
    @Nullable
    public LocationManager locationManager;

    /**
     * Latest address JSON: read from preferences in onCreate and overwritten by saveEndereco.
     */
    public String enderecoJson = "";

    /**
     * Keeps onResume from reopening the permission dialog each time the screen returns after a
     * refusal; it starts false again for each new activity instance.
     */
    private boolean locationPermissionRequested;

    /**
     * Backing list given to cidadeAdapter in onCreate; being final, this field keeps referring to
     * the same list the adapter was built over.
     */
    @NonNull
    public final ArrayList cidades = new ArrayList<>();
    @NonNull
    public final ArrayList estados = new ArrayList<>();

    /**
     * Both coarse and fine permission must be granted. If either is missing, both are requested
     * once with request code 100 and nothing else happens on this call. Since onResume calls this, the
     * check repeats each time the screen comes back.
     */
    public final void requestLocation() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Only enabled providers are returned; locationManager is set in onCreate, which runs
            // before any onResume.
            List<String> locationProviders = locationManager.getProviders(true);

            try {
                // Most accurate last known location among the enabled providers
                Location bestLocation = null;

                // The comparison below is strict, so on equal accuracy the earlier provider in
                // this order is kept: GPS at 20 m and network at 20 m leaves GPS, while network at
                // 10 m would replace it.
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                    if (locationProviders.contains(provider)) {
                        Location location = locationManager.getLastKnownLocation(provider);

                        if (location != null && (bestLocation == null || location.getAccuracy() < bestLocation.getAccuracy())) {
                            bestLocation = location;
                        }
                    }
                }

                if (bestLocation != null) {
                    lastLocation = bestLocation;
                    double latitude = bestLocation.getLatitude();
                    double longitude = bestLocation.getLongitude();
                    runOnUiThread(new ShowProgressRunnable(activity, 2));

                    // Queued behind any AddressLoader tasks still pending from onCreate, since the
                    // executor has one thread.
                    GeocodeRunnable task = new GeocodeRunnable(activity, latitude, longitude, 1);
                    executor.execute(task);
                } else {
                    // No cached fix from any enabled provider: asks the network provider for
                    // updates with zero minimum time and distance, delivered to the
                    // locationListener created in onCreate.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locationListener);
                }

            } catch (SecurityException ignored) {
                // Reached when the permission is withdrawn after the check above; the user gets a
                // toast instead of a crash.
                Toast.makeText(activity, getString(R.string.failed_to_determine_address), Toast.LENGTH_LONG).show();
            }
        } else {
            if (!locationPermissionRequested) {
                locationPermissionRequested = true;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            }
        }
    }

    /**
     * Copies a saved address into the fields; null is ignored. City and state are also kept as
     * objects so saveEndereco reuses them with their codes, and a missing city or state leaves the
     * current selection untouched.
     */
    public final void fillFields(Endereco address) {
        if (address == null)
            return;

        cepField.setText(address.getNrCep());
        logradouroField.setText(address.getDsLogradouro());
        numeroField.setText(address.getNrResidencia());
        complementoField.setText(address.getDsComplemento());
        bairroField.setText(address.getDsBairro());

        if (address.getCidade() != null) {
            cidadeField.setText(address.getCidade().getDsCidade());
            this.cidade = address.getCidade();
        }

        if (address.getEstado() != null) {
            estadoField.setText(address.getEstado().getDsEstado());
            this.estado = address.getEstado();
        }
    }

    /**
     * Builds the address from the current field text. A city or state that was never set becomes a
     * placeholder with code -1 carrying the typed text; for example, typing a city name with
     * cidade null gives a Cidade with code -1 and that name. The document path is whatever
     * capturedUri holds at this moment.
     */
    public final void saveEndereco() {
        Cidade currentCidade = cidade == null ? new Cidade.CidadeBuilder().setCdCidade(-1).setDsCidade(cidadeField.getText().toString()).build() : cidade;
        Estado currentEstado = estado == null ? new Estado.EstadoBuilder().setCdEstado(-1).setDsEstado(estadoField.getText().toString()).build() : estado;

        Endereco address = new Endereco.EnderecoBuilder()
                .setDsBairro(bairroField.getText().toString())
                .setCidade(currentCidade)
                .setEstado(currentEstado)
                .setDsComplemento(complementoField.getText().toString())
                .setDsLogradouro(logradouroField.getText().toString())
                .setNrCep(cepField.getText().toString())
                .setNrResidencia(numeroField.getText().toString())
                .setDocumento(new Documento.DocumentoBuilder().setPathDocumento(capturedUri).build())
                .build();

        // The JSON is kept in enderecoJson as well as written to preferences, and both happen
        // before the tracker moves on.
        enderecoJson = gson.toJson(address);
        preferencesHelper.setPreference("jsonEnderecoCandidatura", enderecoJson);
        stepTracker.abrirProximoModulo("9");
    }

    /**
     * The header's back arrow: opens the previous field of the candidature, saving nothing.
     */
    public final void goBack() {
        stepTracker.abrirModuloAnterior("9");
    }

    /**
     * Setup order matters: the preferences helper must exist before the saved JSON and required
     * fields are read, the tracker before the button label is chosen, and the views before any
     * listener is attached. The saved address is restored last, then the city and state loaders
     * are queued.
     */
    @SuppressLint("CutPasteId")
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_endereco);

        findViewById(R.id.ic_license_menu).setVisibility(View.GONE);
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);

        final Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesHelper = new SharedPreferencesHelper(prefs);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        enderecoJson = preferencesHelper.getEnderecoCandidatura();
        @NonNull
        ArrayList<String> requiredFields = preferencesHelper.getCamposCandidatura();
        stepTracker = new CandidaturaUtils(requiredFields, this);
        cidadeAdapter = new LocationAdapter(activity, cidades, 0);
        estadoAdapter = new LocationAdapter(activity, estados, 1);

        cepField = findViewById(R.id.ep_cep_field);
        logradouroField = findViewById(R.id.et_logradouro_field);
        numeroField = findViewById(R.id.et_numero_field);
        complementoField = findViewById(R.id.et_complemento_field);
        bairroField = findViewById(R.id.et_bairro_field);
        cidadeField = findViewById(R.id.req_aut_cid_field);
        estadoField = findViewById(R.id.req_aut_est_field);
        documentImage = findViewById(R.id.iv_comprovante_endereco);
        cepField.setOnFocusChangeListener(new FocusChangeHandler(2, this));

        // Each field's text watcher and item-click listener share one code: 0 for the state field,
        // 1 for the city field.
        @NonNull
        final ClearOnTextChangeWatcher stateTextChangedListener = new ClearOnTextChangeWatcher(this, 0);

        @NonNull
        final ClearOnTextChangeWatcher cityTextChangedListener = new ClearOnTextChangeWatcher(this, 1);

        estadoField.setAdapter(estadoAdapter);
        estadoField.setOnItemClickListener(new AddressItemClickListener(this, 0));
        estadoField.addTextChangedListener(stateTextChangedListener);

        cidadeField.setAdapter(cidadeAdapter);
        cidadeField.setOnItemClickListener(new AddressItemClickListener(this, 1));
        cidadeField.addTextChangedListener(cityTextChangedListener);

        findViewById(R.id.ic_voltar).setOnClickListener(new EnderecoFormClickHandler(this, 0));

        submitButton = findViewById(R.id.btn_continuar_candidatura);
        // The next-step label replaces the layout's text only when step "9" is not the last; on
        // the last step the layout's own label stays.
        if (!stepTracker.isUltimoModulo("9")) {
            submitButton.setText(getResources().getText(R.string.Proxima));
        }
        submitButton.setOnClickListener(new EnderecoFormClickHandler(this, 1));

        this.getOnBackPressedDispatcher().addCallback(new SignUpBackCallback(this, 16));

        locationListener = new GpsLocationListener(this, 2);

        findViewById(R.id.btn_anexar_documento).setOnClickListener(new EnderecoFormClickHandler(this, 2));

        fileSaver = new CallbackAdapter(18, this);
        // A null result leaves the form empty and skips the document restore.
        endereco = new Gson().fromJson(enderecoJson, Endereco.class);

        if (endereco != null) {
            fillFields(endereco);
            if (endereco.getDocumento() != null &&
                    endereco.getDocumento().getPathDocumento() != null &&
                    !endereco.getDocumento().getPathDocumento().isEmpty()) {

                documentBitmap = BitmapFactory.decodeFile(endereco.getDocumento().getPathDocumento());
                // capturedUri takes the stored path even if decoding fails, so a later save keeps
                // the same document path; the image is shown only when the bitmap decoded with a
                // non-zero size.
                capturedUri = endereco.getDocumento().getPathDocumento();
                documentImage.setImageBitmap(documentBitmap);
                if (documentBitmap != null && documentBitmap.getByteCount() > 0) {
                    documentImage.setVisibility(View.VISIBLE);
                }
            }
        }

        cepField.requestFocus();
        // Load data using executor

        AddressLoader getAddressesRunnable = new AddressLoader(this, 1);
        // Submitted in this order, the city loader runs to completion before the state loader
        // starts on the single worker thread.
        executor.execute(getAddressesRunnable);

        AddressLoader getStatesRunnable = new AddressLoader(this, 0);
        executor.execute(getStatesRunnable);
    }

    /**
     * Stops new tasks, then waits up to 800 ms for queued or running ones before interrupting
     * them; an interrupted wait also forces shutdownNow.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.hideProgressDialog();
        executor.shutdown();
        try {
            if (!executor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the permission dialog, so a grant made
        // there is picked up without restarting the screen.
        requestLocation();
    }
}
