/*
 * Hosts a full-screen WebView that loads a page URL taken from the launching intent, filling its
 * placeholders from per-filial preferences. Page scripts reach native code through the
 * "AndroidFunction" bridge. It shows dialogs and toasts, broadcasts authorisation XML, requests
 * positions through the bound MideMexConnectionService, and starts a photo flow. In that flow
 * onActivityResult handles request code 1 for the gallery, 0 for the camera and 2 for the crop.
 * startCrop hands the image to a crop activity whose result comes back as code 2. That result is
 * compressed to JPEG and uploaded with its width and height. A screen wake lock is held while the
 * activity is resumed.
 */
package br.com.midemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callbacks.CallbackAdapter;
import androidx.activity.result.ActivityResultLauncher;
import app.tracking.DelayedMediaAction;

import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebViewCustom extends AppCompatActivity {

    public static final int DEFAULT_FLAG = 0;
    public final int defaultMode = 1;

    public ValueCallback filePathCallback;
    public Uri cropUri;
    /**
     * Created in onCreate, acquired in onResume with a 10-minute timeout, and released in onPause
     * if still held.
     */
    public PowerManager.WakeLock wakeLock;

    public SharedPreferences prefs;
    /**
     * Looks up preferences scoped by filial code through getPreference(cdFilial, key, default).
     */
    public SharedPreferencesHelper prefsHelper;
    public Context appContext;
    public ProgressDialog progress;
    
    /**
     * Remote service interface that reqPosMoto sends position-request messages through.
     */
    public ConnectionServiceCall connectionService;
    
    public String cdPessoa;
    public String uiPessoa;
    public String jabberId;
    public String pendingValue;
    /**
     * Set by tirarFoto from the page-supplied pessoa id.
     */
    public String pendingId;
    /**
     * Image file path handed to startCrop. createImageFile sets it, and the camera branch may
     * overwrite it.
     */
    public String photoPath;
    /**
     * On API 29+ the camera branch reads the shot from this URI. startCrop then points it at the
     * crop output file, which also makes it the crop result's last fallback source.
     */
    public Uri photoUri;

    /**
     * Created lazily in onCreate and unbound in onDestroy only when non-null.
     */
    public WebViewServiceConnection serviceConnection = null;

    /**
     * Registered in a field initializer because AndroidX requires result launchers to be
     * registered before the activity is started.
     */
    public final ActivityResultLauncher pickImageLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new CallbackAdapter(13,this));
    
    /**
     * The bitmap last sent to the cropper. The crop-result branch reuses it when no cropped image
     * can be decoded.
     */
    public Bitmap lastBitmap;

    public String cachedFilial = "";

    public WebView webView;

    public String cachedPessoa = "";

    public String cachedMotorista = "";

    public String cachedSistema = "";

    public Handler handler;

    public String cachedDns = "";

    public String cachedUrl = "";

    /**
     * Mode 0 receiver for COMPARTILHA_POSICAO. It is registered in onCreate and unregistered in
     * onDestroy, as is posicaoMotoReceiver (mode 1) for COMPARTILHA_POSICAO_MOTO.
     */
    public WebViewBroadcastReceiver posicaoReceiver;
    public WebViewBroadcastReceiver posicaoMotoReceiver;

    /**
     * Inserted into the photo file names, so with the empty default the crop output is
     * "motoFoto1_.jpg".
     */
    public String fotoSuffix = "";

    /** Name of the file being downloaded (WebViewDownloadListener). */
    public String downloadFileName;

    /** Position refresh timer; WebViewTask mode 2 cancels it. */
    public java.util.Timer timer;

    public final WebViewTask posRunnable = new WebViewTask(this, 0);
    /**
     * Posted to the main handler by reqPosMotoLocal.
     */
    public final WebViewTask localPosRunnable = new WebViewTask(this, 1);
    public final WebViewTask fallbackRunnable = new WebViewTask(this, 2);

    public WebViewCustom() {
    }

    @JavascriptInterface
    public void alert(final String msg) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(this.getResources().getString(R.string.tituloAlerta));
        alert.setMessage(msg);
        alert.setPositiveButton(
                this.getResources().getString(R.string.botaoAlerta),
                null);
        alert.show();
    }

    public static File createImageFile(WebViewCustom activity) throws IOException {
        // Creates a uniquely named JPEG in the app-specific Pictures directory, prefixed with a
        // yyyyMMdd_HHmmss timestamp. Its path is stored in photoPath so the camera result can find
        // the shot.
        File imageFile = File.createTempFile(
                "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_",
                ".jpg",
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        activity.photoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    public class MyJavaScriptInterface {

        Context mContext;
        public final WebViewCustom owner = WebViewCustom.this;

        public MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void tirarFoto(String pessoaId, String uiPessoaParam) {
            // Item order matters: PhotoPickerClickListener receives the tapped index, with 0 for
            // storage, 1 for camera and 2 for cancel.
            final CharSequence[] items = {
                    WebViewCustom.this.getResources().getString(R.string.photoStorage),
                    WebViewCustom.this.getResources().getString(R.string.photoTake),
                    WebViewCustom.this.getResources().getString(R.string.cancel)};
            WebViewCustom.this.uiPessoa = uiPessoaParam;
            WebViewCustom.this.pendingId = pessoaId;
            // appContext is the activity itself by this point, as set in onCreate, which a dialog
            // needs.
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setTitle(WebViewCustom.this.getResources().getString(R.string.choosePhotoHow));
            builder.setItems(items, new PhotoPickerClickListener(this));
            builder.show();
        }

        @JavascriptInterface
        public void confirmaAutorizacao(String id, String xmlData) {
            Intent intentConfirma = new Intent();
            intentConfirma.setAction("br.com.midemex.ConfirmaPET");
            intentConfirma.putExtra("xml", xmlData);

            // The XML goes out as a local broadcast with action ConfirmaPET, and the screen then
            // closes through the overridden onBackPressed.
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intentConfirma);
            onBackPressed();
        }

        @JavascriptInterface
        public void onPreencheAutorizacaoPdaSucesso() {
            showToast("Autorização editada com sucesso");
            onBackPressed();
        }

        @JavascriptInterface
        public void showToast(String msg) {
            // mContext is the activity passed in onCreate.
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void openAndroidDialog(String msgDialog) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(WebViewCustom.this);
            dialog.setTitle(WebViewCustom.this.getResources().getString(R.string.tituloAlerta));
            dialog.setMessage(msgDialog);
            dialog.setPositiveButton(
                    WebViewCustom.this.getResources().getString(R.string.botaoAlerta),
                    null);
            dialog.show();
        }

        @JavascriptInterface
        public void reqPosMoto(String st) {
            // The JID's '@' becomes '+' inside the message, so "user@host" is sent as "user+host".
            // The @dt@ placeholder stays in the text as written.
            String msgText = "<msg><ref></ref><st>187</st><dt>@dt@</dt><c>"
                    + WebViewCustom.this.jabberId.replace("@", "+") + "</c></msg>";
            try {
                final String cdFilial = prefs.getString("prefCdFilialAtual", "0");
                // The filial defaults to "0" when no current filial is stored. A RemoteException
                // is only logged, so the page gets no failure signal.
                connectionService.sendMessageComp(cdFilial, st, msgText, "1", "0");
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }

        @JavascriptInterface
        public void reqPosMotoLocal() {
            // Posting moves the work from the bridge thread onto the main thread, where the
            // handler was created.
            WebViewCustom.this.handler.post(WebViewCustom.this.localPosRunnable);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        byte[] imageBytes = null;
        // -1 is RESULT_OK. Any other result skips to the end with imageBytes still null, so
        // nothing is uploaded.
        if (resultCode == -1) {
            if (requestCode == 1) {
                //va para a galeria
                try {
                    Uri uri = data.getData();
                    // On API 29+ a gallery pick is decoded from its URI, compressed to JPEG at
                    // quality 90 and uploaded directly with no crop step.
                    if (Build.VERSION.SDK_INT >= 29) {
                        ContentResolver resolver = getContentResolver();
                        Uri finalUri = uri;
                        getContentResolver().notifyChange(finalUri, null);
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, finalUri);
                            if (bitmap != null) {
                                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteStream);
                                imageBytes = byteStream.toByteArray();
                            }
                        } catch (IOException e) {
                            Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String filePath = null;
                        // When the picker returns no URI, the file path in the "tempPath" extra is
                        // used instead.
                        if (uri == null) {
                            String tempPath = data.getStringExtra("tempPath");
                            uri = Uri.fromFile(new File(tempPath));
                        }
                        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor != null) {
                            int colIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                            filePath = cursor.getString(colIndex);
                        }
                        // With no cursor or no DATA value, the raw URI path is used as the file
                        // path.
                        if (filePath == null) {
                            filePath = uri.getPath();
                        }
                        startCrop(null, filePath);
                    }
                } catch (Exception e) {
                    Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 0) {
                //va para a camera
                Bitmap bitmap = null;
                // On API 29+ the shot's file path is read from photoUri's DATA column, and the
                // bitmap is decoded from the same URI.
                if (Build.VERSION.SDK_INT >= 29) {
                    ContentResolver resolver = getContentResolver();
                    getContentResolver().notifyChange(photoUri, null);
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(photoUri, proj, null, null, null);
                    int colIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    photoPath = cursor.getString(colIndex);
                    cursor.close();
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(resolver, photoUri);
                    } catch (IOException e) {
                        Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else if (Build.VERSION.SDK_INT < 24) {
                    File photoFile = new File(Environment.getExternalStorageDirectory(), "motoFoto_" + fotoSuffix + ".jpg");
                    photoPath = photoFile.getAbsolutePath();
                }
                try {
                    startCrop(bitmap, photoPath);
                } catch (Exception e) {
                    Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == 2) {
                Bitmap resultBitmap = null;
                try {
                    File cropFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            "motoFoto1_" + fotoSuffix + ".jpg");
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    resultBitmap = BitmapFactory.decodeFile(cropFile.getAbsolutePath(), opts);
                    resultBitmap.getHeight();
                    resultBitmap.getWidth();
                } catch (Exception cropErr) {
                    try {
                        resultBitmap = extractBitmap(data);
                        resultBitmap.getHeight();
                        resultBitmap.getWidth();
                    } catch (Exception extractErr) {
                        Toast.makeText(appContext, extractErr.getMessage(), Toast.LENGTH_LONG).show();
                        try {
                            ContentResolver r = appContext.getContentResolver();
                            Uri finalUri = photoUri;
                            getContentResolver().notifyChange(finalUri, null);
                            resultBitmap = MediaStore.Images.Media.getBitmap(r, finalUri);
                        } catch (Exception resolverErr) {
                            Toast.makeText(appContext, resolverErr.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // If every source failed, lastBitmap, the image sent to the cropper, is used
                // instead.
                try {
                    resultBitmap.getHeight();
                    resultBitmap.getWidth();
                } catch (Exception e) {
                    Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
                    if (lastBitmap != null) {
                        resultBitmap = lastBitmap;
                    }
                }
                try {
                    resultBitmap.getHeight();
                    resultBitmap.getWidth();
                } catch (Exception e) {
                    Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // A still-null bitmap throws here. The exception is swallowed, imageBytes stays
                // null and the upload is skipped.
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    imageBytes = bos.toByteArray();
                } catch (Exception e) {
                }
            }
        }
        if (imageBytes != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode reads the image size without allocating pixels. That size goes
            // into the upload query.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opts);
            int imgHeight = opts.outHeight;
            int imgWidth = opts.outWidth;

            final String cdFilial = prefs.getString("prefCdFilialAtual", "0");
            String pessoaId = prefsHelper.getPreference(cdFilial, "prefCdPessoa", "0");
            // The user field joins the two siglas with a dot, so "SP" and "MOT" give "SP.MOT".
            String uiUsuario = prefsHelper.getPreference(cdFilial, "prefDsSiglaFilial", "") + "." + prefsHelper.getPreference(cdFilial, "prefDsSiglaUsuario", "");
            String url = "http://portal.example/PDASuporte/handler/interacao/PDA.ashx?action=upMotoFoto&dsUsuario=" + uiUsuario
                    + "&cdFilial=" + cdFilial
                    + "&cdPessoa=" + pessoaId
                    + "&uiPessoa=" + uiPessoa
                    + "&nrWidth=" + imgWidth
                    + "&nrHeight=" + imgHeight;
            // The task's fields are all set before execute starts it.
            PhotoUploadTask uploadTask = new PhotoUploadTask();
            uploadTask.webView = WebViewCustom.this;
            uploadTask.bytes = imageBytes;
            uploadTask.url = url;
            uploadTask.execute(new Long[0]);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back never calls the default handling. Closing is left to DelayedMediaAction on the UI
        // thread, which also lets the bridge methods, running off that thread, call this.
        runOnUiThread(new DelayedMediaAction(25, this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is FEATURE_NO_TITLE, which must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.activity_web_view_custom);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int sdkInt = Build.VERSION.SDK_INT;
        // explain the storage permission, or else request it
        if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // appContext is normally assigned only later in this method, so it is filled here for
            // the toast.
            if (appContext == null) {
                appContext = this.getApplicationContext();
            }
            Toast.makeText(appContext, "Write External Storage permission allows us to save files. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            // If the rationale need not be shown, the permission is requested with request code
            // 100.
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        // -1 is MATCH_PARENT, so the window spans the whole screen.
        layoutParams.width = -1;
        layoutParams.height = -1;
        this.getWindow().setAttributes(layoutParams);
        // Later code relies on this being the activity: dialogs are built on it and startCrop
        // casts it to Activity.
        this.appContext = this;

        DbConnector dbConn = DbConnector.getHelper(getBaseContext());
        dbConn.getWritableDatabase();
        DbSharedPreference dbPref = DbSharedPreference.getHelper(getBaseContext());
        this.prefsHelper = new SharedPreferencesHelper(dbPref.getWritableDatabase());
        this.handler = new Handler();

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Unlike the other lookups, which default to "0", the filial defaults to "" here.
        String cdFilial = this.prefs.getString("prefCdFilialAtual", "");
        String dsSiglaEmpresa = this.prefsHelper.getPreference(cdFilial, "prefDsSiglaFilial", "");
        this.cdPessoa = this.prefsHelper.getPreference(cdFilial, "prefCdPessoa", "");
        String dsServidorPrincipal = this.prefsHelper.getPreference(cdFilial, "prefDsServidorPrincipal", "").trim();
        
        this.jabberId = this.prefsHelper.getPreference(cdFilial, "prefDsJabberID", "");

        this.webView = (WebView) findViewById(R.id.wv2);
        this.webView.clearHistory();
        this.webView.clearCache(true);
        // Mode 2 is LOAD_NO_CACHE. Together with clearCache and deleteAllData, every launch starts
        // with no cached pages or web storage.
        this.webView.getSettings().setCacheMode(2);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        WebStorage.getInstance().deleteAllData();
        this.webView.setWebChromeClient(new FileChooserChromeClient(this));
        this.webView.setWebViewClient(new LinkHandlerClient(0, this));
        this.webView.setDownloadListener(new WebViewDownloadListener(this));
        WebViewCustom.MyJavaScriptInterface jsInterface = new WebViewCustom.MyJavaScriptInterface(this);
        this.webView.addJavascriptInterface(jsInterface, "AndroidFunction");
        // The intent must carry a "url" extra, or replace throws. Placeholders are filled first
        // and '+' becomes '&' afterwards, so "p.aspx?a=1+b=2" turns into "p.aspx?a=1&b=2". A '+'
        // inside a substituted value is changed too.
        String url = (getIntent().getStringExtra("url")).replace("@cdFilial@", cdFilial).replace("@dsSiglaFilial@", dsSiglaEmpresa).replace("@cdPessoa@", this.cdPessoa).replace("@dsServidor@", dsServidorPrincipal).replace("+", "&");

        String uiPessoa = this.prefsHelper.getPreference(cdFilial, "prefUiPessoa", "");
        String uiMotorista = this.prefsHelper.getPreference(cdFilial, "uiPessoaMotorista", "");
        // The motorista id wins when it has at least 2 characters, otherwise the person id is
        // used.
        uiPessoa = uiMotorista.length() < 2 ? uiPessoa : uiMotorista;
        url = url.replace("@uiPessoaMotorista@", uiPessoa);

        String dsSistemaDNS = this.prefsHelper.getPreference(cdFilial, "dsSistemaDNS", "");
        String dsDiretorioVirtual = this.prefs.getString("dsDiretorioVirtual", "");
        // A DNS value under 9 characters counts as unset, and the main server is used. Likewise a
        // virtual directory under 6 characters is replaced by one built from "MobileADM" and the
        // filial sigla.
        boolean tokenIsShortConditional1 = dsSistemaDNS.length() < 9;
        String dsServidor;
        if (tokenIsShortConditional1) {
            dsServidor = this.prefsHelper.getPreference(cdFilial, "prefDsServidorPrincipal", "").trim();
        } else {
            dsServidor = dsSistemaDNS;
        }
        boolean tokenIsShortConditional2 = dsDiretorioVirtual.length() < 6;
        String dsDir;
        if (tokenIsShortConditional2) {
            dsDir = AppHelpers.concat("MobileADM", dsSiglaEmpresa);
        } else {
             dsDir = dsDiretorioVirtual;
        }
        String urlEget = "https://" + dsServidor + "/" + dsDir + "/";
        url = url.replace("@urlSisDesp@", urlEget);

        this.progress = ProgressDialog.show(
                this, this.getResources().getString(R.string.carregando),
                this.getResources().getString(R.string.aguarde), true, true);
        // A random number from 0 to 999 is appended after '&' when the URL already has '?',
        // otherwise after '?'. For example "p.aspx" becomes "p.aspx?etc=512.3…".
        String etc = Math.random() * 999.0D + "";
        String urlEgetRestricoes = url + (url.indexOf("?") > -1 ? "&" : "?") + "etc=" + etc;
        this.webView.loadUrl(urlEgetRestricoes);

        Intent serviceIntent = new Intent(appContext, MideMexConnectionService.class);
        // bind to local instance of running service
        if (this.serviceConnection == null) {
            this.serviceConnection = new WebViewServiceConnection(this);
        }
        // Flag 1 is BIND_AUTO_CREATE, so the service is started if it is not running.
        this.appContext.bindService(serviceIntent, this.serviceConnection, 1);

        this.posicaoReceiver = new WebViewBroadcastReceiver(this, 0); // instantiate posicaoReceiver
        IntentFilter filter2 = new IntentFilter();
        filter2.setPriority(10);
        filter2.addAction("br.com.midemex.COMPARTILHA_POSICAO");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.posicaoReceiver, filter2);
        this.posicaoMotoReceiver = new WebViewBroadcastReceiver(this, 1); // instantiate posicaoMotoReceiver
        IntentFilter filter3 = new IntentFilter();
        filter3.setPriority(10);
        filter3.addAction("br.com.midemex.COMPARTILHA_POSICAO_MOTO");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.posicaoMotoReceiver, filter3);

        PowerManager pwrMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Level 10 is SCREEN_BRIGHT_WAKE_LOCK, which keeps the screen on and bright while held.
        this.wakeLock = pwrMgr.newWakeLock(10, "td:DoNotDimScreen");
    }

    @Override
    public final void onDestroy() {
        // Undoes the registrations and the binding made in onCreate, before the superclass tears
        // the activity down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.posicaoReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.posicaoMotoReceiver);
        if (this.serviceConnection != null) {
            this.appContext.unbindService(this.serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The timed acquire may already have expired, and releasing a lock that is not held
        // throws.
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The timeout lets the lock lapse on its own after 10 minutes even while the screen stays
        // resumed.
        this.wakeLock.acquire(10*60*1000L /*10 minutos*/);
    }

    /**
     * Tries to get a bitmap three ways: through the content resolver for the result URI, by
     * decoding the URI's path as a file, and from the "data" extra the cropper returns. It returns
     * null when all three fail.
     */
    public final Bitmap extractBitmap(Intent resultIntent) {
        Uri dataUri = resultIntent.getData();
        Bitmap bitmap = null;
        if (dataUri != null) {
            ContentResolver r = appContext.getContentResolver();
            appContext.getContentResolver().notifyChange(dataUri, null);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(r, dataUri);
            } catch (Exception e) {
                Toast.makeText(appContext, (e.getMessage()), Toast.LENGTH_LONG).show();
            }
        }
        if (bitmap == null) {
            try {
                // With a null URI, getPath throws, and the catch shows the message as a toast
                // before the extras are tried.
                String path = dataUri.getPath();
                bitmap = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                Toast.makeText(appContext, (e.getMessage()), Toast.LENGTH_LONG).show();
            }
        }
        if (bitmap == null) {
            Bundle extras = resultIntent.getExtras();
            if (extras != null) {
                bitmap = (Bitmap) extras.get("data");
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
            }
        }
        return bitmap;
    }

    public final void startCrop(Bitmap bitmap, String path) {
        try {
            int imageHeight;
            int imageWidth;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Without a bitmap, only the bounds are read first. The full decode comes after
            // sizing, using the same options.
            options.inJustDecodeBounds = true;
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(path, options);
                imageHeight = options.outHeight;
                imageWidth = options.outWidth;
            } else {
                imageHeight = bitmap.getHeight();
                imageWidth = bitmap.getWidth();
            }
            // The longer side is scaled to 800. For a 600×1200 portrait image outputX =
            // 600*800/1200 = 400, while a landscape image keeps outputX at 800.
            int outputX = 800;
            if (imageWidth > imageHeight) {
                int outputY = imageHeight * 800 / imageWidth;
            } else {
                outputX = imageWidth * 800 / imageHeight;
            }
            if (bitmap == null) {
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, options);
            }
            lastBitmap = bitmap;
            Context context = this.appContext;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // Inserting into MediaStore gives the crop activity a content URI it can open.
            String insertedUrl = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
            Uri selectedImageUri = Uri.parse(insertedUrl);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(selectedImageUri, "image/*");
            intent.putExtra("aspectX", 0);
            intent.putExtra("aspectY", 0);
            intent.putExtra("crop", true);
            intent.putExtra("outputX", outputX);
            // return-data asks the cropper to put a bitmap in the "data" extra, which
            // extractBitmap reads.
            intent.putExtra("return-data", true);
            File croppedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "motoFoto1_" + fotoSuffix + ".jpg");
            // Deleting the old output stops the crop-result branch from decoding a stale file left
            // from an earlier crop.
            croppedFile.delete();
            this.photoUri = Uri.fromFile(croppedFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            ((Activity) appContext).startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            // Only a missing crop activity is caught here. Other exceptions reach the callers in
            // onActivityResult, which turn them into toasts.
            Toast.makeText(this, "Your device doesn't support photo cropping!", Toast.LENGTH_SHORT).show();
        }
    }
}
