/*
 * Shows one TbChamado record, picked by the cdChamado argument, and drives its status changes. It
 * reads the record, its authorizations, destinations and expenses from local SQLite, fills a
 * themed layout, and chooses which action buttons appear from the current status code. Button and
 * dialog actions build <msg> strings with a numeric <st> code and hand them to
 * serviceCall.sendMessageServerFilial, while also updating local tables and sending local
 * broadcasts. onCreateView runs first; onViewCreated then looks up the views, calls
 * loadChamadoData (which ends in showStatusPanels), wires listeners, binds the service and
 * registers receivers, which releaseResources undoes. Finishing runs from startFinish into
 * finishCorrida or finalizeAuthorization, with showPaymentDialog and showRatingDialog acting as
 * gates that return early until the user confirms, and the shared state lives in public fields
 * that the helper listener and task objects can reach.
 */
package app.ui2;

import androidx.appcompat.app.AlertDialog;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.anim.AnimatorEndListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.ClickHandler;
import app.ui.ViewActionListener;

import br.com.midemex.AcharPassageiroActivity;
import br.com.midemex.AppHelpers;
import br.com.midemex.ClickDispatcher;
import br.com.midemex.DialogButtonListener;
import br.com.midemex.DismissDialogClickListener;
import br.com.midemex.HttpRequestTask;
import br.com.midemex.R;
import br.com.midemex.ServiceConnectionHandler;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ChamadoEndereco;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.service.WsTerminal;
import br.com.midemex.util.UrlLinkMovementMethod;
import br.com.midemex.util.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class RideDetailFragment extends Fragment {
    /**
     * Every field is public and mutable, and this fragment instance is passed into each listener,
     * receiver and task object built below, which gives those objects direct access to the same
     * state. View fields are filled in onViewCreated or when a dialog is built, so they are null
     * before then. The dialog-input fields are replaced each time a credential dialog is rebuilt.
     */
    public String boletoText;
    public EditText passwordInput;
    public LinearLayout meterLayout;
    public String phonePrimary;
    public EditText tipInput;
    public LinearLayout extraLayout;
    public TableLayout destinationTable;
    public String phoneSecondary;
    public EditText kmInput;
    public LinearLayout contactsContainer;
    public StringCallback parentListener;
    public String phonePrimaryExt;
    public EditText barcodeInput;
    public SharedPreferences prefs;
    public String phoneSecondaryExt;
    public EditText cardNumberInput;
    public SharedPreferencesHelper prefsHelper;
    public String branchCode;
    public EditText discountInput;
    public SharedPreferencesHelper appPrefs;
    public String terminalLogin;
    public EditText ratingDiscountInput;
    public RideBroadcastReceiver boletoImageReceiver;
    public String terminalPassword;
    public EditText fullAmountInput;
    public RideBroadcastReceiver hourStopReceiver;
    public String estimatedTime;
    public TextView feeLabel;
    public RideBroadcastReceiver meterValuesReceiver;
    public String paymentExtra;
    public TextView kmInputLabel;
    public RideBroadcastReceiver finalResultReceiver;
    public String ratingTypes;
    public TextView amountLabel;
    public IntentFilter receiverFilter;
    public View rootView;
    public String relatedChamados;
    public TextView loginLabel;
    public Button resumeButton;
    public String currencySymbol;
    public TextView passwordLabel;
    public Button cancelButton;
    public String passengerPreference;
    public TextView estimateNoticeLabel;
    public Button navigateButton;
    public String releaseDate;
    public TextView barcodeLabel;
    public Button authorizeFinalValueButton;
    public String serviceType;
    public TextView cardNumberLabel;
    public Button stopButton;
    public String contractNumber;
    public TextView discountPercentLabel;
    public Button communicationButton;
    public String chamadoStatus;
    public TextView ratingPercentLabel;
    public Button baseMessageButton;
    public String dispatchPriority;
    public TextView fullAmountLabel;
    public Button dialogNextButton;
    public TextView multiTripLabel;
    public Button refuseButton;
    public TextView fareDisplay;
    public Button cancelRideButton;
    public TextView timeDisplay;
    public Button extraInfoButton;
    public TextView extraDisplay;
    public Button estimateButton;
    public ImageView pulseImage;
    public TextView phoneSectionLabel;
    public Button estimatedTimeButton;
    public AnimatorSet pulseAnimator;
    public TextView numberText;
    public Button arrivedButton;
    public TextView numberLabel;
    public Button startTripButton;
    public View layoutView;
    public TextView paymentFormText;
    public Button callButton;
    public TextView paymentFormLabel;
    public Button shareButton;
    public SQLiteDatabase database;
    public TextView preferenceText;
    public Button finalizeButton;
    public TextView preferenceLabel;
    public Button photoButton;
    public TextView clientText;
    public Button noActionButton;
    public TextView clientLabel;
    public Button stopTimerButton;
    public TextView passengerText;
    public Button resumeTimerButton;
    public TextView passengerLabel;
    public TableRow priceRow;
    public TextView originText;
    public TableRow kmRow;
    public AlertDialog finalizeDialog;
    public TextView othersLabel;
    public TextView priceRowLabel;
    public Dialog extraDialog;
    public TextView othersText;
    public TextView kmRowLabel;
    public LinearLayout expensesLayout;
    public LinearLayout infoLayout;
    public TextView referenceLabel;
    public ImageView boletoImage;
    public LinearLayout authLayout;
    public TextView referenceText;
    public ImageView priorityImage;
    public LinearLayout imageLayout;
    public TextView notesLabel;
    public Intent serviceIntent;
    public String photoPath;
    public TextView notesText;
    public ConnectionServiceCall serviceCall;
    public Handler handler;
    public TextView destinationLabel;
    public Dialog currentDialog;
    public TextView destinationText;
    public FragmentActivity hostActivity;
    public RatingBar ratingCustomer;
    public TextView kmLabel;
    public AlertDialog.Builder alertBuilder;
    public RatingBar ratingVehicle;
    public TextView kmText;
    public AlertDialog messageDialog;
    public String chamadoId;
    public RatingBar ratingDriver;
    public TextView boletoValueText;
    public AlertDialog infoDialog;
    public String filialCode;
    public TextView boletoLabel;
    public ProgressDialog waitDialog;
    public String originLatLng;
    /**
     * destinationCoords and observation start as empty strings rather than null. loadChamadoData
     * overwrites them with the nrLatLngDestino and dsObs columns after passing each through
     * XmlUtils.nullToEmpty.
     */
    public String destinationCoords = "";
    public String observation = "";
    public String originAddress;
    public TextView priceText;
    public String latitude;
    public TableLayout barcodeTable;
    public TextView priceLabel;
    public ScrollView scrollView;
    public String longitude;
    public TableLayout cardNumberTable;
    public TextView estimateLabel;
    public String rideValue;
    public EditText amountInput;
    public TextView infoText;
    public String kmValue;
    public EditText loginInput;
    public TextView kmDisplay;
    /**
     * serviceBound gates runWhenReady: while it is false, runnables are queued in pendingActions
     * instead of being run. It starts false and onDestroyView resets it to false.
     */
    public boolean serviceBound = false;
    public final ArrayList pendingActions = new ArrayList<>();
    /**
     * startMessageId and arrivalMessageId hold the ids returned by sendMessageServerFilial for the
     * last st 4 and st 3 messages. startCorrida and notifyArrival pass them to mensagemFilaNaFila
     * and return early while that message is still reported as queued, so a repeated tap does not
     * send twice. -1 is the value before anything was sent.
     */
    public int startMessageId = -1;
    public int arrivalMessageId = -1;
    public String statusCode = "";
    public String dataHora = "";
    public String currentLatitude = "";
    public String currentLongitude = "";
    public final int requestCode;
    /**
     * fontSize is recomputed from prefFontSizeKey each time a screen or dialog is built: "0" gives
     * 18, "2" gives 26, "3" gives 29 and anything else 21. Headline texts and dialog buttons use
     * fontSize + 3.
     */
    public int fontSize;
    public Boolean loadedFlag;
    public RideHelper rideHelper;
    public String infoMessage;
    public String extraText;
    /**
     * authorizationCount is the number of TbChamadoAutorizacao rows for chamadoId, set by
     * loadChamadoData and loadAuthorizations. showStatusPanels uses it to choose between the
     * passenger row and the multi-trip label.
     */
    public int authorizationCount;
    /**
     * authorizationId is the selected authorization, and 0 means none is selected.
     * loadAuthorizations fills it with the first non-zero id only while it is still 0. The
     * arrival, start, password and finish updates are all keyed by it.
     */
    public int authorizationId;
    /**
     * corridaId comes from the cdCorrida column. It is sent with the meter broadcast, the HTTP
     * request in startFinish, execPayment and the extras of the navigation activity.
     */
    public int corridaId;
    public ProgressDialog progressDialog;
    public String statusMessage;
    public String authToken;
    /**
     * discountMax, discountMin and ratingDiscountMax are parsed in showFinalizeDialog from the
     * vlMax/vlMin columns of expense types 8 and 15. A value that fails to parse leaves the
     * previous number in place, which starts at 0.
     */
    public float fareValue;
    public float discountMax;
    public float discountMin;
    public float ratingDiscountMax;
    /**
     * moneyFieldIds lists the EditText ids of the money fields ("M") in the finalize dialog, which
     * equal their cdTipoPDAFinal, and excludes types 8 and 15. showFinalizeDialog clears and
     * refills the list on each build.
     */
    public final ArrayList moneyFieldIds;
    /**
     * paymentValidated becomes true once showPaymentDialog accepts the typed credentials. While it
     * is true, finishCorrida skips the credential dialog, and it picks the first expense pair
     * sent, -1;1 or -1;0. paymentSkipped also bypasses that dialog and is reset to false after the
     * final message is sent.
     */
    public boolean paymentValidated;
    public boolean paymentSkipped;
    /**
     * The int flags from here down to originChamadoType mirror TbChamado columns read in
     * loadChamadoData. They are compared with small codes, mostly 1, to show buttons or pick a
     * flow. loadChamadoData resets several of them to 0 before reading, so a missing row leaves
     * those features off.
     */
    public int requireLocal;
    /**
     * boardingPasswordMode 1 makes startCorrida ask for the terminal login and password.
     * landingPasswordMode 1 or 2 makes finishCorrida ask through showPaymentDialog, and only mode
     * 1 makes finalizeAuthorization ask. loadChamadoData raises landingPasswordMode to 1 whenever
     * a terminal login or password is stored.
     */
    public int boardingPasswordMode;
    public int landingPasswordMode;
    public int refuseAllowed;
    public int cancelAllowed;
    public int splitMode;
    public int refuseAfterPreview;
    public int boletoImageEnabled;
    public int boletoNumberEnabled;
    public int extraInfoEnabled;
    public int manualEstimate;
    public int creditValidationType;
    public int kmRequired;
    public int navigationType;
    public int refinalizeMode;
    public int invoiceEnabled;
    public int hourStopCalcType;
    public int originChamadoType;
    /**
     * ratingResult is sent as the second "|" segment of the expense list and saved to dsAvaliacao.
     * showFinalizeDialog clears it. While it is empty and ratingTypes is set, the finish flows
     * stop at showRatingDialog.
     */
    public String ratingResult;
    public RideServiceConnection serviceConnection;
    /**
     * pendingAction is set to "finalCorrida" at the start of finishCorrida and cleared in
     * onCreateView and releaseResources.
     */
    public String pendingAction;
    public boolean firstLoad;
    public boolean refreshing;
    /**
     * themeCode "D" selects the _theme_d layout and black text on generated views. Any other value
     * selects the _theme_n layout and white text.
     */
    public String themeCode;
    /**
     * destinations holds one ChamadoEndereco per TbChamadoEnderecoDestino row, in query order. It
     * is filled by loadChamadoData and read by updateAddressVisibility and the destination table.
     */
    public final ArrayList destinations;
    /**
     * Each ChamadoTask and TaskRunnable is a Runnable bound to this fragment and told apart by its
     * integer tag. handler posts them so that the behaviour chosen by the tag runs on the looper
     * that created the handler.
     */
    public final ChamadoTask timerStartedTask;
    public final ChamadoTask timerStoppedTask;
    public final ChamadoTask finishTask;
    public final ChamadoTask locationTask;
    public final ChamadoTask statusTask;
    public final ChamadoTask retryRunnable;
    public final TaskRunnable closeTask;
    public final ChamadoTask meterTask;
    public final ChamadoTask boletoTask;
    public final ChamadoTask rateTask;
    public final ChamadoTask paymentTask;
    public final TaskRunnable afterFinishTask;
    public final ChamadoTask dialogDismissTask;
    public final ChamadoTask expensesTask;
    public final ChamadoTask validationTask;
    public final ChamadoTask navigationTask;
    public final ChamadoTask photoTask;

    /**
     * Sets the values a fresh fragment starts with. manualEstimate and hourStopCalcType start at
     * 1, but loadChamadoData overwrites both from the TbChamado row. themeCode stays "N" until
     * onCreateView reads dsTemaCorrida. The task objects are created once here and reused for
     * every post.
     */
    public RideDetailFragment() {
        requestCode = 1;
        fontSize = 21;
        loadedFlag = Boolean.FALSE;
        rideHelper = null;
        infoMessage = "";
        extraText = "";
        authorizationCount = 0;
        authorizationId = 0;
        corridaId = 0;
        progressDialog = null;
        statusMessage = "";
        authToken = "";
        fareValue = 0.0F;
        discountMax = 0.0F;
        discountMin = 0.0F;
        ratingDiscountMax = 0.0F;
        moneyFieldIds = new ArrayList<>();
        paymentValidated = false;
        paymentSkipped = false;
        requireLocal = 0;
        boardingPasswordMode = 0;
        landingPasswordMode = 0;
        refuseAllowed = 0;
        cancelAllowed = 0;
        splitMode = 0;
        refuseAfterPreview = 0;
        boletoImageEnabled = 0;
        boletoNumberEnabled = 0;
        extraInfoEnabled = 0;
        manualEstimate = 1;
        creditValidationType = 0;
        kmRequired = 0;
        navigationType = 0;
        refinalizeMode = 0;
        invoiceEnabled = 0;
        hourStopCalcType = 1;
        originChamadoType = 0;
        ratingResult = "";
        serviceConnection = null;
        pendingAction = "";
        firstLoad = true;
        refreshing = false;
        themeCode = "N";
        destinations = new ArrayList<>();
        timerStartedTask = new ChamadoTask(this, 0);
        timerStoppedTask = new ChamadoTask(this, 2);
        finishTask = new ChamadoTask(this, 3);
        locationTask = new ChamadoTask(this, 4);
        statusTask = new ChamadoTask(this, 5);
        retryRunnable = new ChamadoTask(this, 6);
        closeTask = new TaskRunnable(this, 0);
        meterTask = new ChamadoTask(this, 7);
        boletoTask = new ChamadoTask(this, 8);
        rateTask = new ChamadoTask(this, 9);
        paymentTask = new ChamadoTask(this, 10);
        afterFinishTask = new TaskRunnable(this, 1);
        dialogDismissTask = new ChamadoTask(this, 11);
        expensesTask = new ChamadoTask(this, 12);
        validationTask = new ChamadoTask(this, 13);
        navigationTask = new ChamadoTask(this, 14);
        photoTask = new ChamadoTask(this, 15);
    }

    /**
     * Creates an empty .jpg in the app's external Pictures folder, named JPEG_<yyyyMMdd_HHmmss>_
     * plus the random part that File.createTempFile adds, so two calls in the same second still
     * get distinct files. The absolute path is stored in photoPath and also sent as a local
     * Define_Path_Imagem broadcast with the extra mCurrentPhotoPath. An IOException from
     * createTempFile reaches the caller before photoPath changes.
     */
    public static File createImageFile(RideDetailFragment fragment) throws IOException {
        File file = File.createTempFile(new StringBuilder().append("JPEG_").append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())).append("_").toString(), ".jpg", fragment.hostActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        fragment.photoPath = file.getAbsolutePath();
        Intent intent = new Intent("br.com.midemex.Define_Path_Imagem");
        intent.putExtra("mCurrentPhotoPath", fragment.photoPath);
        LocalBroadcastManager.getInstance(fragment.hostActivity).sendBroadcast(intent);
        return file;
    }

    /**
     * Passes the payment to WsTerminal.execPagamentoCorrida. filial must be a decimal integer, and
     * total must parse as a float after XmlUtils.normalizeDecimal; otherwise Integer.parseInt or
     * Float.parseFloat throws NumberFormatException before any request is made. The finish
     * callback receives the outcome.
     */
    public static void execPayment(String filial, int corrida, String total, WsTerminal.OnExecPagamentoCorridaFinish finish) {
        String amount = XmlUtils.normalizeDecimal(total);
        Log.d("exec_trans_corrida", corrida + " - " + amount);
        new WsTerminal().execPagamentoCorrida(Integer.parseInt(filial), corrida, Float.parseFloat(amount), finish);
    }

    // Applies the thousands and decimal separators to a typed amount.
    public static String formatMoneyMask(String value) {
        // length counts the raw text including any separators, while digits has every '.' and ','
        // removed. Each branch runs only when the raw length matches and the separator is not
        // already at the position that branch checks.
        int length = value.length();
        String result = "";
        String digits = value.replace(".", "").replace(",", "");
        if (length > 2) {
            if (length == 3 && value.indexOf(",") != 1) {
                StringBuilder builder = new StringBuilder();
                result = AppHelpers.appendSubstring(1, AppHelpers.appendSegment(digits, 0, 1, builder, ","), digits, builder);
            }
            if (length == 5 && value.indexOf(",") != 2) {
                StringBuilder builder = new StringBuilder();
                result = AppHelpers.appendSubstring(2, AppHelpers.appendSegment(digits, 0, 2, builder, ","), digits, builder);
            }
            if (length == 6 && value.indexOf(",") != 3) {
                StringBuilder builder = new StringBuilder();
                result = AppHelpers.appendSubstring(3, AppHelpers.appendSegment(digits, 0, 3, builder, ","), digits, builder);
            }
            // From seven raw characters on, a thousands '.' is written after the leading one, two
            // or three digits (for lengths 7, 9 and 10). AppHelpers then adds the rest, with ','
            // passed as the separator argument.
            if (length == 7 && value.indexOf(".") != 1) {
                StringBuilder builder = new StringBuilder();
                builder.append(digits.substring(0, 1));
                builder.append(".");
                result = AppHelpers.appendSubstring(4, AppHelpers.appendSegment(digits, 1, 4, builder, ","), digits, builder);
            }
            if (length == 9 && value.indexOf(".") != 2) {
                StringBuilder builder = new StringBuilder();
                builder.append(digits.substring(0, 2));
                builder.append(".");
                result = AppHelpers.appendSubstring(5, AppHelpers.appendSegment(digits, 2, 5, builder, ","), digits, builder);
            }
            if (length == 10 && value.indexOf(".") != 3) {
                StringBuilder builder = new StringBuilder();
                builder.append(digits.substring(0, 3));
                builder.append(".");
                result = AppHelpers.appendSubstring(6, AppHelpers.appendSegment(digits, 3, 6, builder, ","), digits, builder);
            }
            // Text longer than ten characters is cut to its first ten characters without being
            // reformatted.
            if (length > 10) {
                return value.substring(0, 10);
            }
            return result;
        }
        // Values of up to two characters, including the empty string, are returned unchanged.
        return value;
    }

    /**
     * Rebuilds the authorization strip from TbChamadoAutorizacao as one table row holding one
     * numbered button per authorization of chamadoId. The strip is hidden when there are no rows,
     * and the only button is hidden when there is exactly one. notifyArrival, finishCorrida and
     * finalizeAuthorization call it after their updates so the status icons are redrawn.
     */
    public final void loadAuthorizations() {
        authLayout.removeAllViews();
        TableLayout layout = new TableLayout(hostActivity);
        // -16777216 is the ARGB int 0xFF000000, which is opaque black. It is used for both the
        // table and its row.
        layout.setBackgroundColor(-16777216);
        layout.setColumnShrinkable(1, true);
        // The five column names are passed as one comma-joined string, so SQLite sees a single
        // select list. The getInt and getString indexes 0 to 4 follow that order.
        Cursor cursor = database.query("TbChamadoAutorizacao",
                new String[]{"cdCorridaAutorizacao,dsSenha,dsAutorizacao,stInicio,stFinal"}, "cdChamado=?",
                new String[]{chamadoId}, null, null, null);
        if ((authorizationCount = cursor.getCount()) > 0) {
            authLayout.setVisibility(View.VISIBLE);
            if (authorizationCount > 1) {
                multiTripLabel.setVisibility(View.VISIBLE);
            } else {
                multiTripLabel.setVisibility(View.GONE);
            }
            TableRow row = new TableRow(hostActivity);
            themeCode.equals("D");
            row.setBackgroundColor(-16777216);
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
            params.setMargins(2, 2, 2, 2);
            params.weight = 10.0F;
            cursor.moveToFirst();
            int index = 1;
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(0);
                cursor.getString(1);
                cursor.getString(2);
                int started = cursor.getInt(3);
                int finished = cursor.getInt(4);
                // authorizationId is filled only with the first non-zero id, and only while it is
                // 0, so a selection made earlier survives a reload.
                if (authorizationId == 0 && id != 0) {
                    authorizationId = id;
                }
                Button button = new Button(hostActivity);
                // The button id is the 1-based position in the query result, and the same number
                // is shown as the button text.
                button.setId(index);
                if (authorizationCount == 1) {
                    button.setVisibility(View.GONE);
                }
                TableRow.LayoutParams buttonParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                buttonParams.setMargins(2, 2, 2, 2);
                buttonParams.weight = 80.0F;
                button.setLayoutParams(buttonParams);
                button.setText(XmlUtils.fromHtml("" + String.valueOf(index)));
                button.setTextSize(fontSize);
                button.setOnClickListener(new ClickHandler(id, this, 2));
                // stFinal takes priority: a row with stFinal = 1 gets the on-board icon even when
                // stInicio is also 1. A row with neither flag gets no icon.
                if (started == 1 || finished == 1) {
                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_ride_status_started);
                    if (finished == 1) {
                        drawable = getContext().getResources().getDrawable(R.drawable.ic_ride_status_on_board);
                    }
                    // setCompoundDrawables draws with the drawable's own bounds, which are empty
                    // for a freshly loaded drawable, so they are set to 80 x 80 pixels first.
                    drawable.setBounds(0, 0, 80, 80);
                    button.setCompoundDrawables(drawable, null, null, null);
                }
                row.addView(button);
                cursor.moveToNext();
                index++;
            }
            cursor.close();
            layout.addView(row);
            authLayout.addView(layout);
        } else {
            cursor.close();
            authLayout.setVisibility(View.GONE);
            multiTripLabel.setVisibility(View.GONE);
        }
        // After the rows are built, the same ClickHandler type the buttons use is run once for
        // authorizationId with a throwaway View, so the current selection is applied even when the
        // buttons are hidden. With no rows and no earlier selection, the id passed is 0.
        new ClickHandler(authorizationId, this, 2).onClick(new View(hostActivity));
    }

    /**
     * Inflates the themed layout and reads the arguments; view lookups happen later in
     * onViewCreated. hostActivity, prefs, both SharedPreferencesHelper instances, database and
     * handler are first assigned here, so every other method depends on this having run.
     * getArguments() must be non-null, and a missing cdChamado or cdFilial becomes "".
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        prefs = PreferenceManager.getDefaultSharedPreferences(hostActivity = getActivity());
        prefsHelper = new SharedPreferencesHelper(DbSharedPreference.getHelper(hostActivity).getWritableDatabase());
        appPrefs = new SharedPreferencesHelper(prefs);
        branchCode = prefs.getString("prefCdFilialAtual", "");
        pendingAction = "";
        database = DbConnector.getHelper(hostActivity).getReadableDatabase();
        handler = new Handler();
        BaseBundle args = getArguments();
        chamadoId = args.getString("cdChamado", "");
        String filial = filialCode = args.getString("cdFilial", "");
        // dsTemaCorrida chooses the layout. When that preference is absent, the default is "D" for
        // cdFilial "172" and "N" for any other branch. themeCode keeps the result for later colour
        // choices.
        if ((themeCode = prefs.getString("dsTemaCorrida", filial.equals("172") ? "D" : "N")).equals("D")) {
            rootView = inflater.inflate(R.layout.fragment_ride_detail_theme_d, group, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_ride_detail_theme_n, group, false);
        }
        // cdStatus may be missing from the arguments, so it is normalised to "" and statusCode is
        // never null.
        if ((statusCode = args.getString("cdStatus")) == null) {
            statusCode = "";
        }
        prefsHelper.getPreference(filialCode, "prefCdPais", "");
        hostActivity.getResources().getString(R.string.texto_detalhe_corrida);
        // serviceIntent is only built here; onViewCreated binds it.
        serviceIntent = new Intent(hostActivity, MideMexConnectionService.class);
        return rootView;
    }

    /**
     * Shows the bbBoleto blob of this chamado as a bitmap, but only when boletoImageEnabled is 1.
     * The image is sized to the full display width and half that height: a 1080-pixel-wide display
     * gives 1080 x 540. A null blob leaves the view as it was, and any decode or layout exception
     * is swallowed.
     */
    public final void loadBoletoImage() {
        if (boletoImageEnabled == 1) {
            Cursor cursor = database.query("TbChamado", new String[]{"bbBoleto"},
                    new StringBuilder("cdChamado='").append(chamadoId).append("'").toString(), null, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                try {
                    byte[] blob = cursor.getBlob(0);
                    if (blob != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                        boletoImage.setImageBitmap(bitmap);
                        boletoImage.setVisibility(View.VISIBLE);
                        int width = hostActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
                        int height = width / 2;
                        boletoImage.getLayoutParams().height = height;
                        boletoImage.getLayoutParams().width = width;
                    }
                } catch (Exception e) {}
            }
            cursor.close();
        }
    }

    /**
     * releaseResources also runs from onDestroyView, so it can execute twice for one fragment.
     * Each of its steps has its own try/catch, so a second pass over receivers, a binding or
     * dialogs that are already released does not throw.
     */
    @Override
    public final void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    /**
     * Recomputes which buttons and rows are visible for a status code. It first hides every action
     * button and shows every info row, then hides rows whose text is empty, "-" or zero, and
     * finally shows the buttons for status. A null status only does the reset; a non-null one also
     * replaces chamadoStatus. Statuses 158, 159 and 35 return early, and the later per-status ifs
     * test distinct values, so at most one of them matches.
     */
    public final void showStatusPanels(String status) {
        if (status != null) {
            chamadoStatus = status;
        }
        infoText.setVisibility(View.GONE);
        infoText.setText("");
        cancelButton.setVisibility(View.VISIBLE);
        navigateButton.setVisibility(View.GONE);
        estimateButton.setVisibility(View.GONE);
        estimateNoticeLabel.setVisibility(View.GONE);
        estimatedTimeButton.setVisibility(View.GONE);
        noActionButton.setVisibility(View.GONE);
        refuseButton.setVisibility(View.GONE);
        cancelRideButton.setVisibility(View.GONE);
        extraInfoButton.setVisibility(View.GONE);
        startTripButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        finalizeButton.setVisibility(View.GONE);
        // Texts changed by earlier calls are restored here: status 5 renames finalizeButton,
        // status 4 with serviceType 7 renames the row labels, and hour-stop type 3 renames the
        // timer buttons.
        finalizeButton.setText(R.string.finalizar_corrida_detalhe);
        arrivedButton.setVisibility(View.GONE);
        authorizeFinalValueButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        resumeButton.setVisibility(View.GONE);
        photoButton.setVisibility(View.GONE);
        communicationButton.setVisibility(View.GONE);
        baseMessageButton.setVisibility(View.GONE);
        meterLayout.setVisibility(View.GONE);
        stopTimerButton.setVisibility(View.GONE);
        resumeTimerButton.setVisibility(View.GONE);
        stopTimerButton.setText(R.string.iniciar_hora_parada);
        resumeTimerButton.setText(R.string.retomar_corrida);
        priceRow.setVisibility(View.VISIBLE);
        kmRow.setVisibility(View.VISIBLE);
        priceRowLabel.setText(R.string.valor_rotulo);
        kmRowLabel.setText(R.string.km_rotulo);
        estimateLabel.setVisibility(View.GONE);
        numberText.setVisibility(View.VISIBLE);
        numberLabel.setVisibility(View.VISIBLE);
        paymentFormText.setVisibility(View.VISIBLE);
        paymentFormLabel.setVisibility(View.VISIBLE);
        preferenceText.setVisibility(View.GONE);
        preferenceLabel.setVisibility(View.GONE);
        String preference = passengerPreference;
        if (preference != null && !preference.isEmpty()) {
            preferenceText.setVisibility(View.VISIBLE);
            preferenceLabel.setVisibility(View.VISIBLE);
        }
        clientText.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.VISIBLE);
        clientLabel.setVisibility(View.VISIBLE);
        // The passenger row and the multi-trip label are never shown together. With no
        // authorization rows, a passenger name of at least three characters that is not "-" counts
        // as one trip: authorizationCount 0 with passenger "XYZ" gives count 1, so the passenger
        // row shows. Two or more authorizations show only the multi-trip label.
        String passenger = passengerText.getText().toString().trim();
        boolean hasPassenger = passenger.length() >= 3 && !passenger.equals("-");
        int count = this.authorizationCount;
        if (count <= 0) {
            if (hasPassenger) {
                count = 1;
            } else {
                count = 0;
            }
        }
        if (count > 1) {
            multiTripLabel.setVisibility(View.VISIBLE);
            passengerText.setVisibility(View.GONE);
            passengerLabel.setVisibility(View.GONE);
        } else if (count == 1) {
            multiTripLabel.setVisibility(View.GONE);
            if (hasPassenger) {
                passengerText.setVisibility(View.VISIBLE);
                passengerLabel.setVisibility(View.VISIBLE);
            } else {
                passengerText.setVisibility(View.GONE);
                passengerLabel.setVisibility(View.GONE);
            }
        } else {
            passengerText.setVisibility(View.GONE);
            passengerLabel.setVisibility(View.GONE);
            multiTripLabel.setVisibility(View.GONE);
        }
        othersLabel.setVisibility(View.VISIBLE);
        othersText.setVisibility(View.VISIBLE);
        referenceLabel.setVisibility(View.VISIBLE);
        referenceText.setVisibility(View.VISIBLE);
        notesLabel.setVisibility(View.VISIBLE);
        notesText.setVisibility(View.VISIBLE);
        phoneSectionLabel.setVisibility(View.VISIBLE);
        contactsContainer.setVisibility(View.VISIBLE);
        // The phone section follows the contact rows built by loadChamadoData: with no child rows,
        // the label is hidden as well.
        if (contactsContainer.getChildCount() == 0) {
            phoneSectionLabel.setVisibility(View.GONE);
            contactsContainer.setVisibility(View.GONE);
        }
        kmText.setVisibility(View.VISIBLE);
        kmLabel.setVisibility(View.VISIBLE);
        // The km and boleto rows count as empty for "" and "0". The price row also treats "0,00"
        // as empty.
        if (kmText.getText().toString().equals("") || kmText.getText().toString().equals("0")) {
            kmText.setVisibility(View.GONE);
            kmLabel.setVisibility(View.GONE);
        }
        boletoValueText.setVisibility(View.VISIBLE);
        boletoLabel.setVisibility(View.VISIBLE);
        if (boletoValueText.getText().toString().equals("") || boletoValueText.getText().toString().equals("0")) {
            boletoValueText.setVisibility(View.GONE);
            boletoLabel.setVisibility(View.GONE);
        }
        priceText.setVisibility(View.VISIBLE);
        priceLabel.setVisibility(View.VISIBLE);
        if (priceText.getText().toString().equals("") || priceText.getText().toString().equals("0,00")
                || priceText.getText().toString().equals("0")) {
            priceText.setVisibility(View.GONE);
            priceLabel.setVisibility(View.GONE);
        }
        if (clientText.getText().toString().equals("") || clientText.getText().toString().equals("-")) {
            clientText.setVisibility(View.GONE);
            clientLabel.setVisibility(View.GONE);
        }
        if (othersText.getText().toString().equals("") || othersText.getText().toString().equals("-")) {
            othersText.setVisibility(View.GONE);
            othersLabel.setVisibility(View.GONE);
        }
        if (notesText.getText().toString().equals("") || notesText.getText().toString().equals("-")) {
            notesText.setVisibility(View.GONE);
            notesLabel.setVisibility(View.GONE);
        }
        if (referenceText.getText().toString().equals("") || referenceText.getText().toString().equals("-")) {
            referenceText.setVisibility(View.GONE);
            referenceLabel.setVisibility(View.GONE);
        }
        // Destination visibility follows its own rule based on the destinations list, and it is
        // applied after the generic row checks.
        updateAddressVisibility();
        if (status != null) {
            // infoMessage (dsInfo) is shown for any status except 35, provided it is longer than
            // two characters.
            if (!status.equals("35") && infoMessage.length() > 2) {
                infoText.setVisibility(View.VISIBLE);
                infoText.setText(infoMessage);
            }
            // cancelRideButton appears only for statuses 22 and 3, and only when cancelAllowed
            // (stTerminalCancelarCorrida) is 1.
            if ((status.equals("22") || status.equals("3")) && cancelAllowed == 1) {
                cancelRideButton.setVisibility(View.VISIBLE);
            }
            // Statuses 158 and 159 show only their own buttons, hide cancelButton and return
            // before the shared per-status code below.
            if (status.equals("158")) {
                cancelButton.setVisibility(View.GONE);
                authorizeFinalValueButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                return;
            }
            if (status.equals("159")) {
                cancelButton.setVisibility(View.GONE);
                resumeButton.setVisibility(View.VISIBLE);
                return;
            }
            // Status 35 shows the estimate controls. estimatedTimeButton appears with the
            // formatted minutes when nrTempoEstimado is non-empty and not "0". estimateButton
            // appears when manualEstimate is 1 or there is no estimate, and the notice label
            // appears only when both hold. The client, passenger, reference, others, notes and
            // phone rows are hidden for this status.
            if (status.equals("35")) {
                String time = estimatedTime;
                boolean hasEstimate;
                if (time != null && !time.equals("") && !estimatedTime.equals("0")) {
                    estimatedTimeButton.setVisibility(View.VISIBLE);
                    TextView view = estimatedTimeButton;
                    String text = String.format(hostActivity.getResources().getString(R.string.tempo_estimado_min), estimatedTime);
                    view.setText(Html.fromHtml(text));
                    hasEstimate = true;
                } else {
                    hasEstimate = false;
                }
                if (manualEstimate == 1 || !hasEstimate) {
                    estimateButton.setVisibility(View.VISIBLE);
                    estimateLabel.setVisibility(View.VISIBLE);
                }
                if (manualEstimate == 1 && hasEstimate) {
                    estimateNoticeLabel.setVisibility(View.VISIBLE);
                }
                if (refuseAllowed == 1) {
                    refuseButton.setVisibility(View.VISIBLE);
                }
                cancelButton.setVisibility(View.GONE);
                clientText.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
                clientLabel.setVisibility(View.GONE);
                passengerText.setVisibility(View.GONE);
                passengerLabel.setVisibility(View.GONE);
                multiTripLabel.setVisibility(View.GONE);
                othersLabel.setVisibility(View.GONE);
                othersText.setVisibility(View.GONE);
                referenceLabel.setVisibility(View.GONE);
                referenceText.setVisibility(View.GONE);
                notesLabel.setVisibility(View.GONE);
                notesText.setVisibility(View.GONE);
                phoneSectionLabel.setVisibility(View.GONE);
                contactsContainer.setVisibility(View.GONE);
                return;
            }
            // When stBluetooth is "1", the start button for statuses 22 and 3 and the finalize
            // button for status 4 stay hidden.
            String bluetooth = prefs.getString("stBluetooth", "");
            // Status 22 also requires requireLocal (stTerminalObrigaLocal) to be 0 before it shows
            // the start button, and it re-enables both buttons, which notifyArrival and
            // startCorrida disable while sending.
            if (status.equals("22")) {
                showCommunicationButtons();
                callButton.setVisibility(View.VISIBLE);
                arrivedButton.setVisibility(View.VISIBLE);
                arrivedButton.setClickable(true);
                if (requireLocal == 0 && !bluetooth.equals("1")) {
                    startTripButton.setVisibility(View.VISIBLE);
                    startTripButton.setClickable(true);
                }
                if (refuseAfterPreview == 1) {
                    refuseButton.setVisibility(View.VISIBLE);
                }
            }
            // Status 3 is the code notifyArrival sends and stores. Here the start button depends
            // only on the Bluetooth preference.
            if (status.equals("3")) {
                if (refuseAfterPreview == 1) {
                    refuseButton.setVisibility(View.VISIBLE);
                }
                callButton.setVisibility(View.VISIBLE);
                arrivedButton.setVisibility(View.VISIBLE);
                if (!bluetooth.equals("1")) {
                    startTripButton.setVisibility(View.VISIBLE);
                }
                showCommunicationButtons();
            }
            // Status 4 is the code startCorrida sends. serviceType 7 relabels the price and km
            // rows, and types 2, 6 and 7 show the meter panel and seed it from the stored
            // expenses.
            if (status.equals("4")) {
                if (serviceType.equals("7")) {
                    priceRowLabel.setText("Pre\u00e7o Fixo");
                    kmRowLabel.setText("Km Or\u00e7ado");
                }
                if (serviceType.equals("2") || serviceType.equals("6") || serviceType.equals("7")) {
                    meterLayout.setVisibility(View.VISIBLE);
                    // The three self-joins return one row per chamado from the expense rows with
                    // cdTipoPDAFinal 0, 1 and 13: column 0 is the value, 1 the km and 2 the
                    // stopped time in seconds. The left joins leave km or seconds null when those
                    // rows are missing, but a missing type-0 row returns no row, and then nothing
                    // is broadcast.
                    String sql = "SELECT a.dsConteudo vlCorrida,b.dsConteudo vlKM,c.dsConteudo nrTempoHoraParada FROM TbChamadoDespesa a Left Join TbChamadoDespesa b on a.cdChamado = b.cdChamado and b.cdTipoPDAFinal = 1 Left Join TbChamadoDespesa c on a.cdChamado = c.cdChamado and c.cdTipoPDAFinal = 13 where a.cdTipoPDAFinal = 0 and a.cdChamado = "
                            + chamadoId;
                    Cursor cursor = database.rawQuery(sql, new String[0]);
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        String fare = cursor.getString(0);
                        String km = cursor.getString(1);
                        int seconds = cursor.getInt(2);
                        // The seconds are split into hours, minutes and seconds: 3725 gives 1, 2
                        // and 5, which is formatted as 01:02:05.
                        int hours = seconds / 3600;
                        int minutes = seconds % 3600 / 60;
                        int rest = seconds % 60;
                        String stoppedTime = String.format("%02d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes),
                                Integer.valueOf(rest));
                        // The values go out as a local TAXIMETRO_VIRTUAL_VALORES broadcast.
                        // meterValuesReceiver is registered for that action in onViewCreated, so
                        // this fragment's own receiver gets them along with any other listener.
                        Intent intent = new Intent("br.com.midemex.TAXIMETRO_VIRTUAL_VALORES");
                        intent.putExtra("cdChamado", chamadoId);
                        intent.putExtra("cdCorrida", corridaId);
                        intent.putExtra("vlCorridaFinal", fare);
                        intent.putExtra("vlKM", km);
                        intent.putExtra("dsTempoHoraParada", stoppedTime);
                        LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(intent);
                    }
                    cursor.close();
                }
                // For serviceType 6 and 7, stHoraParadaStatus (0 when the row is missing) and
                // hourStopCalcType decide the timer buttons. Type 2 calls setTimerState with
                // negative codes, which only repaint. Type 3 renames the buttons and posts the
                // timer tasks directly. Type 4 hides both buttons and makes the price and km rows
                // INVISIBLE, so they keep their space in the layout.
                if (serviceType.equals("6") || serviceType.equals("7")) {
                    Cursor cursor = database.query("TbChamado", new String[]{"stHoraParadaStatus"},
                            new StringBuilder("cdChamado='").append(chamadoId).append("'").toString(), null, null, null, null);
                    cursor.moveToFirst();
                    int hourStopStatus;
                    if (cursor.getCount() > 0) {
                        hourStopStatus = cursor.getInt(0);
                        cursor.close();
                    } else {
                        cursor.close();
                        hourStopStatus = 0;
                    }
                    int calcType = this.hourStopCalcType;
                    if (calcType == 2) {
                        if (hourStopStatus == 0) {
                            stopTimerButton.setVisibility(View.VISIBLE);
                        }
                        if (hourStopStatus == 1) {
                            setTimerState(-1);
                        }
                        if (hourStopStatus == 2) {
                            setTimerState(-2);
                        }
                    } else if (calcType == 3) {
                        resumeTimerButton.setText(hostActivity.getResources().getString(R.string.encerrar_espera));
                        stopTimerButton.setText(hostActivity.getResources().getString(R.string.iniciar_espera));
                        if (hourStopStatus == 1) {
                            handler.post(timerStartedTask);
                            stopTimerButton.setVisibility(View.GONE);
                            resumeTimerButton.setVisibility(View.VISIBLE);
                        } else if (hourStopStatus == 0) {
                            handler.post(timerStoppedTask);
                            resumeTimerButton.setVisibility(View.GONE);
                            stopTimerButton.setVisibility(View.VISIBLE);
                        }
                    } else if (calcType == 4) {
                        resumeTimerButton.setVisibility(View.GONE);
                        stopTimerButton.setVisibility(View.GONE);
                        priceRow.setVisibility(View.INVISIBLE);
                        kmRow.setVisibility(View.INVISIBLE);
                    }
                }
                callButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                if (!bluetooth.equals("1")) {
                    finalizeButton.setVisibility(View.VISIBLE);
                }
                if (extraInfoEnabled == 1) {
                    extraInfoButton.setVisibility(View.VISIBLE);
                }
                if (boletoImageEnabled == 1) {
                    navigateButton.setVisibility(View.VISIBLE);
                }
                showCommunicationButtons();
            }
            // Status 5 is the default code finishCorrida sends. It offers finishing again:
            // finalizeButton is renamed, cancel stays visible, the communication button is hidden,
            // and photoButton appears when invoiceEnabled (stEmissaoFactura) is 1.
            if (status.equals("5")) {
                if (invoiceEnabled == 1) {
                    photoButton.setVisibility(View.VISIBLE);
                }
                finalizeButton.setText("Re-Finalizar");
                cancelButton.setVisibility(View.VISIBLE);
                finalizeButton.setVisibility(View.VISIBLE);
                callButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                communicationButton.setVisibility(View.GONE);
                if (boletoImageEnabled == 1) {
                    navigateButton.setVisibility(View.VISIBLE);
                }
            }
            // Status 0 leaves cancelButton and noActionButton as the only actions.
            if (status.equals("0")) {
                cancelButton.setVisibility(View.VISIBLE);
                noActionButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * serviceBound is cleared before the release, so a runWhenReady call during teardown queues
     * its runnable instead of running it.
     */
    @Override
    public final void onDestroyView() {
        serviceBound = false;
        releaseResources();
        super.onDestroyView();
    }

    /**
     * This only ever turns the two buttons on, so it relies on showStatusPanels having hidden them
     * first. communicationButton needs a non-empty prefMsgComuChamado for the current filial, and
     * baseMessageButton shows unless prefDespPDAQRUComuBaseHide is "1".
     */
    public final void showCommunicationButtons() {
        if (!prefsHelper.getPreference(filialCode, "prefMsgComuChamado", "").equals("")) {
            communicationButton.setVisibility(View.VISIBLE);
        }
        if (!prefsHelper.getPreference(filialCode, "prefDespPDAQRUComuBaseHide", "").equals("1")) {
            baseMessageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens an external navigation app for a free-text address. Mode 1 builds a google.navigation
     * URI with spaces turned into '+', mode 2 a waze URI with %20 and navigate=yes, and any other
     * mode does nothing. Addresses shorter than four characters only show the endereco_incompleto
     * toast. For example, "Main St 10" in mode 1 becomes google.navigation:q=Main+St+10.
     */
    public final void openNavigationApp(int mode, String address) {
        if (address.length() < 4) {
            FragmentActivity activity = this.hostActivity;
            AppHelpers.showFragmentToast(activity, R.string.endereco_incompleto, activity, 0);
            return;
        }
        if (mode == 1) {
            String query = address.replace(" ", "+");
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("google.navigation:q=" + query));
            this.hostActivity.startActivity(intent);
        }
        if (mode == 2) {
            String query = address.replace(" ", "%20");
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("waze://?q=" + query + "&navigate=yes"));
            this.hostActivity.startActivity(intent);
        }
    }

    public final void navigateTo(ChamadoEndereco endereco, String action) {
        if (action.equals("escolher")) {
            // The choice is offered only when Waze is installed; otherwise the flow goes straight
            // to Google. A stored prefNavegadorGPSKey of "1" or "2" skips the dialog.
            if (XmlUtils.isAppInstalled(this.hostActivity, "com.waze")) {
                String navigator = prefs.getString("prefNavegadorGPSKey", "");
                if (navigator.equals("1")) {
                    navigateTo(endereco, "google");
                    return;
                }
                if (navigator.equals("2")) {
                    navigateTo(endereco, "waze");
                    return;
                }
                ArrayList options = new ArrayList<>();
                options.add(this.hostActivity.getResources().getString(R.string.google_maps_opcao));
                options.add(this.hostActivity.getResources().getString(R.string.waze_opcao));
                // A third, in-app map option is added only for statuses 22 and 3 when
                // originChamadoType (cdTipoChamadoOrigem) is 13. The listener's tag (0 here, 1 and
                // 2 below) tells it which menu the chosen index belongs to.
                if ((chamadoStatus.equals("22") || chamadoStatus.equals("3")) && originChamadoType == 13) {
                    options.add(this.hostActivity.getResources().getString(R.string.mapa_aplicativo_opcao));
                }
                String[] items = (String[]) options.toArray(new String[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(this.hostActivity);
                String title = this.hostActivity.getResources().getString(R.string.navegar_com_qual_aplicativo);
                builder.setTitle(title);
                builder.setItems(items, new NavigationAppClickListener(this, endereco, 0));
                builder.create().show();
                return;
            }
            navigateTo(endereco, "google");
        }
        // This action opens AcharPassageiroActivity with corridaId and the destination's latitude
        // and longitude as extras.
        if (action.equals("midemex")) {
            Intent intent = new Intent(this.hostActivity, AcharPassageiroActivity.class);
            intent.putExtra("cdCorrida", Integer.toString(corridaId));
            intent.putExtra("nrLatitudeDestino", endereco.getLat());
            intent.putExtra("nrLongitudeDestino", endereco.getLng());
            startActivity(intent);
            return;
        }
        if (action.equals("google")) {
            // navigationType (cdTipoNavegacaoAuto) 1 forces coordinates and 2 forces the address;
            // any other value asks the user.
            int navType = this.navigationType;
            if (navType == 1) {
                navigateTo(endereco, "googlePorCoordenada");
            } else if (navType == 2) {
                navigateTo(endereco, "googlePorEndereco");
            } else {
                ArrayList options = new ArrayList<>();
                options.add(this.hostActivity.getResources().getString(R.string.buscar_por_coordenada));
                options.add(this.hostActivity.getResources().getString(R.string.buscar_por_endereco));
                if ((chamadoStatus.equals("22") || chamadoStatus.equals("3")) && originChamadoType == 13) {
                    options.add(this.hostActivity.getResources().getString(R.string.mapa_aplicativo_opcao));
                }
                String[] items = (String[]) options.toArray(new String[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(this.hostActivity);
                String title = this.hostActivity.getResources().getString(R.string.google_maps_buscar_por);
                builder.setTitle(title);
                builder.setItems(items, new NavigationAppClickListener(this, endereco, 1));
                builder.create().show();
            }
        }
        if (action.equals("waze")) {
            int navType = this.navigationType;
            if (navType == 1) {
                navigateTo(endereco, "wazePorCoordenada");
            } else if (navType == 2) {
                navigateTo(endereco, "wazePorEndereco");
            } else {
                ArrayList options = new ArrayList<>();
                options.add(this.hostActivity.getResources().getString(R.string.buscar_por_coordenada));
                options.add(this.hostActivity.getResources().getString(R.string.buscar_por_endereco));
                if ((chamadoStatus.equals("22") || chamadoStatus.equals("3")) && originChamadoType == 13) {
                    options.add(this.hostActivity.getResources().getString(R.string.mapa_aplicativo_opcao));
                }
                String[] items = (String[]) options.toArray(new String[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(this.hostActivity);
                String title = this.hostActivity.getResources().getString(R.string.waze_buscar_por);
                builder.setTitle(title);
                builder.setItems(items, new NavigationAppClickListener(this, endereco, 2));
                builder.create().show();
            }
        }
        if (action.equals("wazePorCoordenada")) {
            // Coordinate navigation needs both latitude and longitude to be non-zero. A null
            // endereco or a 0.0 coordinate opens the app with an empty location instead.
            Intent empty = new Intent("android.intent.action.VIEW", Uri.parse("waze://?ll=&navigate=no"));
            Intent intent = endereco != null && endereco.getLat() != 0.0F && endereco.getLng() != 0.0F
                    ? new Intent("android.intent.action.VIEW",
                    Uri.parse("waze://?ll=" + endereco.getLat() + "," + endereco.getLng() + "&navigate=yes")) : empty;
            this.hostActivity.startActivity(intent);
        }
        if (action.equals("wazePorEndereco")) {
            // Address navigation needs more than three characters. An address that contains the
            // {0} placeholder first asks for the number through showAddressPrompt; any other
            // address goes straight to openNavigationApp.
            if (endereco != null && endereco.getEndereco().length() > 3) {
                if (endereco.getEndereco().contains("{0}")) {
                    showAddressPrompt(2, endereco.getEndereco());
                } else {
                    openNavigationApp(2, endereco.getEndereco());
                }
            } else {
                FragmentActivity activity = this.hostActivity;
                AppHelpers.showFragmentToast(activity, R.string.endereco_nao_informado, activity, 1);
            }
        }
        if (action.equals("googlePorCoordenada")) {
            Intent empty = new Intent("android.intent.action.VIEW", Uri.parse("google.navigation:q="));
            Intent intent = endereco != null && endereco.getLat() != 0.0F && endereco.getLng() != 0.0F
                    ? new Intent("android.intent.action.VIEW",
                    Uri.parse("google.navigation:q=" + endereco.getLat() + "," + endereco.getLng())) : empty;
            this.hostActivity.startActivity(intent);
        }
        if (action.equals("googlePorEndereco")) {
            if (endereco != null && endereco.getEndereco().length() > 3) {
                if (endereco.getEndereco().contains("{0}")) {
                    showAddressPrompt(1, endereco.getEndereco());
                    return;
                }
                openNavigationApp(1, endereco.getEndereco());
                return;
            }
            // Without a usable address, the Google branch shows endereco_nao_disponivel, while the
            // Waze branch above shows endereco_nao_informado.
            FragmentActivity activity = this.hostActivity;
            AppHelpers.showFragmentToast(activity, R.string.endereco_nao_disponivel, activity, 1);
        }
    }

    public final void showAddressPrompt(int mode, String address) {
        (currentDialog = new Dialog(hostActivity)).requestWindowFeature(1);
        // The dialog has no title (window feature 1 is FEATURE_NO_TITLE). It shows the address
        // with ", {0}" removed, so "Main St, {0}" displays as "Main St", followed by the number
        // prompt. The button listener receives the full address, placeholder included, and the
        // mode. currentDialog now points here and no longer to any earlier dialog.
        currentDialog.setContentView(R.layout.dialog_address_number);
        ((TextView) currentDialog.findViewById(R.id.txtEnderecoApto))
                .setText(new StringBuilder().append(address.replace(", {0}", "")).append("\n\n")
                .append(hostActivity.getResources().getString(R.string.informe_numero_endereco)).toString());
        ((Button) currentDialog.findViewById(R.id.btnNavegarApto)).setOnClickListener(new DialogActionListener(this, address, mode));
        currentDialog.show();
    }

    /**
     * Sends a st 115 message whose first field is the fixed text senhaPDA. The second field is the
     * type and '|', then what AppHelpers.appendFour adds from chamadoId, '|', the password and
     * '|', then authorizationId. startCorrida uses type "E", showPaymentDialog "D" and
     * finalizeAuthorization "DC", after both failed and accepted checks. A RemoteException is only
     * logged.
     */
    public final void sendAuthMessage(String type, String password) {
        StringBuilder builder = new StringBuilder().append(type).append("|");
        AppHelpers.appendFour(builder, chamadoId, "|", password, "|");
        String message = new StringBuilder().append("<msg><ref>@ref@</ref><st>115</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>senhaPDA</c><c>").append(builder.append(String.valueOf(this.authorizationId)).toString()).append("</c></msg>").toString();
        try {
            serviceCall.sendMessageServerFilial(filialCode, message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public final void notifyArrival() {
        try {
            if (serviceCall.mensagemFilaNaFila(arrivalMessageId, Integer.parseInt(filialCode))) {
                Log.d("localCorrida", "n\u00e3o executou");
                return;
            }
        } catch (RemoteException e) {}
        String message = "<msg><ref>@ref@</ref><st>3</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + chamadoId + "</c><c>"
                + String.valueOf(this.authorizationId) + "</c><c>@lat@</c><c>@lng@</c></msg>";
        try {
            // The arrival button is disabled before sending and re-enabled only if the send
            // throws. After a successful send it stays disabled until startCorrida or a status-22
            // repaint re-enables it.
            arrivedButton.setClickable(false);
            arrivalMessageId = serviceCall.sendMessageServerFilial(filialCode, message);
        } catch (RemoteException e) {
            e.printStackTrace();
            arrivedButton.setClickable(true);
            return;
        }
        // The authorization row is updated only while stLocal is 0, so repeated arrivals keep the
        // first dtLocal. Database errors are swallowed, and loadAuthorizations still runs from the
        // finally block.
        if (this.authorizationId != 0) {
            try {
                ContentValues values = new ContentValues();
                values.put("stLocal", Integer.valueOf(1));
                values.put("cdStatus", Integer.valueOf(3));
                values.put("dtLocal", serviceCall.GetDataHoraStr());
                database.update("TbChamadoAutorizacao", values, "stLocal = 0 and cdCorridaAutorizacao = '" + this.authorizationId + "'",
                        null);
                values.clear();
            } catch (Exception e) {} finally {
                loadAuthorizations();
            }
        }
        // TbChamado.cdStatus is set to 3 before the CORRIDADET_TAB_RELOAD broadcast and the local
        // repaint, so anything reloading in response reads the new status.
        try {
            ContentValues values = new ContentValues();
            values.put("cdStatus", "3");
            database.update("TbChamado", values, "cdChamado = '" + chamadoId + "'", null);
            values.clear();
        } catch (Exception e) {}
        Intent intent = new Intent("br.com.midemex.CORRIDADET_TAB_RELOAD");
        LocalBroadcastManager.getInstance(this.hostActivity).sendBroadcast(intent);
        showStatusPanels("3");
        FragmentActivity activity = this.hostActivity;
        AppHelpers.showFragmentToast(activity, R.string.enviado_para_base, activity, 0);
    }

    /**
     * Returns true when any authorization of this chamado still has stPreencheuPDA = 0;
     * startFinish and showFinalizeDialog refuse to continue while it is true. chamadoId is
     * inserted without quotes here, so it is compared as a number.
     */
    public final boolean hasPendingAuthorization() {
        Cursor cursor = database.query("TbChamadoAutorizacao", new String[]{"cdCorridaAutorizacao"},
                "stPreencheuPDA=0 AND cdChamado=" + chamadoId, null, null, null, null);
        boolean hasPending = cursor.getCount() > 0;
        cursor.close();
        return hasPending;
    }

    /**
     * Reloads the chamado from SQLite into the views and fields, and ends with showStatusPanels.
     * It does nothing unless the fragment is added and has a context. Visible texts, lists and
     * most flags are reset first, so those values do not outlive a missing row. It needs the
     * lookups from onViewCreated, and it creates pulseAnimator, which onViewCreated uses right
     * after calling it.
     */
    public final void loadChamadoData() {
        if (isAdded() && getContext() != null) {
            try {
                // The Digital7 font is applied only to the four meter displays. If the asset is
                // missing, the exception is swallowed and the displays keep their default
                // typeface.
                Typeface typeface = Typeface.createFromAsset(requireContext().getAssets(), "fonts/Digital7.ttf");
                fareDisplay.setTypeface(typeface);
                timeDisplay.setTypeface(typeface);
                extraDisplay.setTypeface(typeface);
                kmDisplay.setTypeface(typeface);
            } catch (Exception e) {}
            fontSize = 21;
            String fontKey = prefs.getString("prefFontSizeKey", "");
            if (fontKey.equals("0")) {
                fontSize = 18;
            }
            if (fontKey.equals("2")) {
                fontSize = 26;
            }
            if (fontKey.equals("3")) {
                fontSize = 29;
            }
            numberText.setTextSize(fontSize + 3);
            paymentFormText.setTextSize(fontSize);
            preferenceText.setTextSize(fontSize);
            clientText.setTextSize(fontSize);
            passengerText.setTextSize(fontSize);
            originText.setTextSize(fontSize + 3);
            othersText.setTextSize(fontSize);
            referenceText.setTextSize(fontSize);
            notesText.setTextSize(fontSize);
            destinationText.setTextSize(fontSize);
            kmText.setTextSize(fontSize);
            boletoValueText.setTextSize(fontSize);
            priceText.setTextSize(fontSize);
            pulseImage.setAlpha(0.2F);
            // The pulse fades pulseImage from 1.0 to 0.4 over 450 ms and then back over another
            // 450 ms, a 900 ms cycle. A new AnimatorSet is created on every load.
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(pulseImage, "alpha", new float[]{1.0F, 0.4F});
            fadeOut.setDuration(450L);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(pulseImage, "alpha", new float[]{0.4F, 1.0F});
            fadeIn.setDuration(450L);
            (pulseAnimator = new AnimatorSet()).play(fadeIn).after(fadeOut);
            numberText.setText("");
            paymentFormText.setText("");
            preferenceText.setText("");
            clientText.setText("");
            passengerText.setText("");
            originText.setText("");
            othersText.setText("");
            referenceText.setText("");
            notesText.setText("");
            destinationText.setText("");
            kmText.setText("");
            boletoValueText.setText("");
            priceText.setText("");
            infoText.setText("");
            passengerPreference = "";
            originAddress = "";
            infoMessage = "";
            boletoText = "";
            rideValue = "";
            kmValue = "";
            phonePrimary = "";
            phoneSecondary = "";
            phonePrimaryExt = "";
            phoneSecondaryExt = "";
            dispatchPriority = "";
            chamadoStatus = "";
            // These flags are cleared before the query so that, when no TbChamado row is found,
            // the buttons they enable stay hidden. manualEstimate becomes 0 here even though the
            // constructor starts it at 1.
            cancelAllowed = 0;
            this.invoiceEnabled = 0;
            boletoImageEnabled = 0;
            refuseAllowed = 0;
            refuseAfterPreview = 0;
            extraInfoEnabled = 0;
            manualEstimate = 0;
            serviceType = "";
            estimatedTime = "";
            // Generated contact and destination rows are removed before rebuilding, so a reload
            // does not duplicate them.
            contactsContainer.removeAllViews();
            destinationTable.removeAllViews();
            ArrayList list = destinations;
            list.clear();
            phoneSectionLabel.setVisibility(View.GONE);
            contactsContainer.setVisibility(View.GONE);
            destinationTable.setVisibility(View.GONE);
            destinationText.setVisibility(View.GONE);
            destinationLabel.setVisibility(View.GONE);
            infoText.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            ImageView image = this.priorityImage;
            if (image != null) {
                image.setImageBitmap(null);
            }
            boletoImage.setVisibility(View.GONE);
            authorizationCount = 0;
            passengerText.setVisibility(View.GONE);
            passengerLabel.setVisibility(View.GONE);
            multiTripLabel.setVisibility(View.GONE);
            // authorizationCount comes from a separate count query before the main row is read. An
            // exception sets it to 0, and try-with-resources closes the cursor.
            try (Cursor cursor = database.query("TbChamadoAutorizacao", new String[]{"cdCorridaAutorizacao"}, "cdChamado=?",
                    new String[]{chamadoId}, null, null, null)) {
                authorizationCount = cursor.getCount();
            } catch (Exception e) {
                authorizationCount = 0;
            }
            // The column list is one comma-joined string, and every getX(n) below depends on its
            // order: 0 nrChamado, 1 dsFormaPagamento, 2 dsCliente, 3 dsNomePassageiro, 4
            // nrCelularPassageiro, 6 dsOutros, 7 dsObs, 8 dsLogradouroOrigem, 9
            // dsReferenciaOrigem, 10 and 11 the origin and destination lat/lng, 12 nrKM, 13
            // vlChamado, 14 cdStatus, 17 dsInfo, 18 dsBoleto, and so on up to 54
            // nrDespachoPrioridade. Inserting a column anywhere but the end shifts every later
            // index.
            Cursor cursor = database.query("TbChamado",
                    new String[]{"nrChamado,dsFormaPagamento,dsCliente,dsNomePassageiro,nrCelularPassageiro,nrPassageiro,dsOutros,dsObs,dsLogradouroOrigem,dsReferenciaOrigem,nrLatLngOrigem,nrLatLngDestino,nrKM,vlChamado,cdStatus,dsEnderecoDestino,dtAgendamento,dsInfo,dsBoleto,stTerminalEmbarqueSenha,stRecusarCorrida,stInfoExtra,stRecusarCorridaDepPrev,stBoletoImagem,stBoletoNumero,dsLoginTerminal,dsSenhaTerminal,nrTempoEstimado,cdFormaPagamentoExtra,stTerminalDesembarqueSenha,dsTPAvaliacao,stPrevisaoManual,stTerminalObrigaLocal,stTerminalDestinoAposEmbarque,cdsChamadoCompartilhado,stTerminalCancelarCorrida,cdTipoCorridaRateioModo,cdTipoOperadoraCreditoPDAValidacao,stTerminalKMObrigatorio,dsSimboloMonetario,dsPreferencia,dtChamadoLibera,cdTipoNavegacaoAuto,stTerminalReFinalizacao,cdCorrida,cdTipoCalculoDistanciaPrecoFechado,stEmissaoFactura,nrContrato,vlVelocidadeTransicao,nrLatInicio,nrLngInicio,cdTipoChamado,cdTipoHoraParadaCalculo,cdTipoChamadoOrigem,nrDespachoPrioridade"},
                    new StringBuilder("cdChamado='").append(chamadoId).append("'").toString(), null, null, null, null);
            if (cursor.moveToFirst()) {
                numberText.setText(XmlUtils.fromHtml(cursor.getString(0)));
                paymentFormText.setText(XmlUtils.fromHtml(cursor.getString(1)));
                // Columns 19 to 54 supply the flags and settings that the button, payment and
                // finish logic test.
                boardingPasswordMode = cursor.getInt(19);
                refuseAllowed = cursor.getInt(20);
                extraInfoEnabled = cursor.getInt(21);
                refuseAfterPreview = cursor.getInt(22);
                boletoImageEnabled = cursor.getInt(23);
                boletoNumberEnabled = cursor.getInt(24);
                String loginTerminal = terminalLogin = XmlUtils.nullToEmpty(cursor.getString(25));
                String passwordTerminal = terminalPassword = XmlUtils.nullToEmpty(cursor.getString(26));
                estimatedTime = XmlUtils.nullToEmpty(cursor.getString(27));
                paymentExtra = XmlUtils.nullToEmpty(cursor.getString(28));
                landingPasswordMode = cursor.getInt(29);
                ratingTypes = XmlUtils.nullToEmpty(cursor.getString(30));
                manualEstimate = cursor.getInt(31);
                requireLocal = cursor.getInt(32);
                cursor.getInt(33);
                cancelAllowed = cursor.getInt(35);
                splitMode = cursor.getInt(36);
                this.creditValidationType = cursor.getInt(37);
                this.kmRequired = cursor.getInt(38);
                currencySymbol = XmlUtils.nullToEmpty(cursor.getString(39));
                passengerPreference = XmlUtils.nullToEmpty(cursor.getString(40));
                releaseDate = XmlUtils.nullToEmpty(cursor.getString(41));
                navigationType = cursor.getInt(42);
                refinalizeMode = cursor.getInt(43);
                this.corridaId = cursor.getInt(44);
                serviceType = XmlUtils.nullToEmpty(cursor.getString(45));
                this.invoiceEnabled = cursor.getInt(46);
                contractNumber = XmlUtils.nullToEmpty(cursor.getString(47));
                cursor.getFloat(48);
                this.latitude = XmlUtils.nullToEmpty(cursor.getString(49));
                this.longitude = XmlUtils.nullToEmpty(cursor.getString(50));
                cursor.getInt(51);
                hourStopCalcType = cursor.getInt(52);
                originChamadoType = cursor.getInt(53);
                // dispatchPriority is read without nullToEmpty, so it can be null; the priority
                // check further down allows for that.
                dispatchPriority = cursor.getString(54);
                String lat = this.latitude;
                this.latitude = lat == null ? "" : lat;
                String lng = this.longitude;
                this.longitude = lng == null ? "" : lng;
                preferenceText.setText(XmlUtils.fromHtml(passengerPreference));
                relatedChamados = "";
                try {
                    // Column 34, cdsChamadoCompartilhado, is the comma-separated list of linked
                    // chamados used by hasRelatedChamados and sent with the final message. A read
                    // failure or a null value leaves it "".
                    relatedChamados = cursor.getString(34);
                } catch (Exception e) {}
                if (relatedChamados == null) {
                    relatedChamados = "";
                }
                // When the row carries a terminal login or password, landingPasswordMode is raised
                // to at least 1, so finishing asks for them even when stTerminalDesembarqueSenha
                // was 0.
                String password = passwordTerminal == null ? "" : passwordTerminal;
                if ((!(loginTerminal == null ? "" : loginTerminal).equals("") || !password.equals("")) && landingPasswordMode < 1) {
                    landingPasswordMode = 1;
                }
                clientText.setText(XmlUtils.fromHtml(cursor.getString(2)));
                XmlUtils.nullToEmpty(cursor.getString(2));
                phoneSecondary = "";
                phonePrimary = "";
                phoneSecondaryExt = "";
                phonePrimaryExt = "";
                // nrCelularPassageiro holds up to two phones separated by "/ Tel2:", each
                // optionally followed by an extension after '-' or, failing that, after a space.
                // For example, "5551-12/ Tel2:7777" gives the primary 5551 with extension 12 and
                // the secondary 7777 with none.
                if (!XmlUtils.nullToEmpty(cursor.getString(4)).isEmpty()) {
                    String[] phones = XmlUtils.nullToEmpty(cursor.getString(4)).split("\\/ Tel2:");
                    String first = phonePrimary = phones[0];
                    if (phones.length > 1) {
                        phoneSecondary = phones[1];
                    }
                    String[] firstParts = first.split("\\-");
                    if (firstParts.length > 1) {
                        phonePrimary = firstParts[0];
                        phonePrimaryExt = firstParts[1];
                    } else {
                        String[] spaceParts = phonePrimary.split("\\ ");
                        if (spaceParts.length > 1) {
                            phonePrimary = spaceParts[0];
                            phonePrimaryExt = spaceParts[1];
                        }
                    }
                    String[] secondParts = phoneSecondary.split("\\-");
                    if (secondParts.length > 1) {
                        phoneSecondary = secondParts[0];
                        phoneSecondaryExt = secondParts[1];
                    } else {
                        String[] spaceParts = phoneSecondary.split("\\ ");
                        if (spaceParts.length > 1) {
                            phoneSecondary = spaceParts[0];
                            phoneSecondaryExt = spaceParts[1];
                        }
                    }
                    String primary = phonePrimary;
                    String primaryExt = phonePrimaryExt;
                    String secondary = phoneSecondary;
                    String secondaryExt = phoneSecondaryExt;
                    contactsContainer.removeAllViews();
                    // A phone counts only if it keeps at least four digits once every non-digit is
                    // removed, and the section appears when either phone qualifies. Visibility 0
                    // and 8 are View.VISIBLE and View.GONE.
                    boolean primaryValid = primary != null && primary.replaceAll("\\D", "").length() >= 4;
                    boolean secondaryValid = secondary != null && secondary.replaceAll("\\D", "").length() >= 4;
                    boolean hasContacts = primaryValid || secondaryValid;
                    phoneSectionLabel.setVisibility(hasContacts ? 0 : 8);
                    contactsContainer.setVisibility(hasContacts ? 0 : 8);
                    if (hasContacts) {
                        // prefDespPDATipoExibicaoTel "1", the default, shows the numbers with a
                        // call icon. Any other value shows numbered placeholder labels without the
                        // icon, and the number then exists only in the click listener.
                        boolean showNumbers = prefsHelper.getPreference(filialCode, "prefDespPDATipoExibicaoTel", "1").equals("1");
                        int textColor;
                        if (themeCode.equals("D")) {
                            textColor = -16777216;
                        } else {
                            textColor = -1;
                        }
                        ArrayList<String[]> contacts = new ArrayList<>();
                        if (primary != null && !primary.trim().isEmpty()) {
                            contacts.add(new String[]{primary.trim(), primaryExt});
                        }
                        // The secondary value may list several numbers separated by ','. Any entry
                        // whose digits equal the primary's digits is dropped as a duplicate, and
                        // every entry kept uses the secondary extension.
                        if (secondary != null && !secondary.trim().isEmpty()) {
                            String primaryDigits = primary != null ? primary.replaceAll("\\D", "") : "";
                            String[] numbers = secondary.split(",");
                            for (String number : numbers) {
                                String trimmed = number.trim();
                                if (!trimmed.replaceAll("\\D", "").equals(primaryDigits)) {
                                    contacts.add(new String[]{trimmed, secondaryExt});
                                }
                            }
                        }
                        for (int i = 0; i < contacts.size(); i++) {
                            String[] contact = contacts.get(i);
                            LinearLayout line = new LinearLayout(hostActivity);
                            line.setOrientation(LinearLayout.HORIZONTAL);
                            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            TextView phoneView = new TextView(hostActivity);
                            String label = showNumbers ? contact[0] : "\ud83d\udcf1 Contato " + (i + 1);
                            String ext = contact[1];
                            phoneView.setText(label + (ext != null && !ext.isEmpty() ? " " + contact[1] : ""));
                            phoneView.setTextSize(2, 21.0F);
                            phoneView.setTextColor(textColor);
                            // Paint flag 8 is UNDERLINE_TEXT_FLAG, added to the existing flags.
                            // The text uses unit 2 (SP) at 21, independent of fontSize.
                            phoneView.setPaintFlags(phoneView.getPaintFlags() | 8);
                            // The text and the icon each get a DialPhoneClickListener for the same
                            // contact pair, told apart by tags 0 and 1.
                            phoneView.setOnClickListener(new DialPhoneClickListener(this, contact, 0));
                            // Width 0 with weight 1 makes the text fill the line beside the icon,
                            // and -2 is WRAP_CONTENT.
                            phoneView.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0F));
                            line.addView(phoneView);
                            if (showNumbers) {
                                ImageView callIcon = new ImageView(hostActivity);
                                callIcon.setImageResource(R.drawable.ic_contact_call);
                                callIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                                // applyDimension unit 1 is DIP, so the call icon is 32 dp wide.
                                callIcon.setLayoutParams(new LinearLayout.LayoutParams((int) TypedValue.applyDimension(1,
                                        32.0F, getResources().getDisplayMetrics()), -2));
                                callIcon.setOnClickListener(new DialPhoneClickListener(this, contact, 1));
                                line.addView(callIcon);
                            }
                            contactsContainer.addView(line);
                        }
                    }
                } else {
                    contactsContainer.removeAllViews();
                    contactsContainer.setVisibility(View.GONE);
                    phoneSectionLabel.setVisibility(View.GONE);
                }
                passengerText.setText(XmlUtils.fromHtml(cursor.getString(3)));
                originAddress = cursor.getString(8);
                this.originText.setText(XmlUtils.fromHtml(cursor.getString(8)));
                othersText.setText(XmlUtils.fromHtml(cursor.getString(6)));
                referenceText.setText(XmlUtils.fromHtml(cursor.getString(9)));
                notesText.setText(XmlUtils.fromHtml(observation = XmlUtils.nullToEmpty(cursor.getString(7))));
                chamadoStatus = cursor.getString(14);
                originLatLng = XmlUtils.nullToEmpty(cursor.getString(10));
                destinationCoords = XmlUtils.nullToEmpty(cursor.getString(11));
                this.kmText.setText(cursor.getString(12));
                boletoValueText.setText(cursor.getString(18));
                priceText.setText(cursor.getString(13));
                // rideValue keeps vlChamado with '.' turned into ',': "25.5" becomes "25,5".
                // kmValue and boletoText keep the stored text.
                rideValue = XmlUtils.nullToEmpty(cursor.getString(13)).replace(".", ",");
                kmValue = XmlUtils.nullToEmpty(cursor.getString(12));
                boletoText = XmlUtils.nullToEmpty(cursor.getString(18));
                infoMessage = XmlUtils.nullToEmpty(cursor.getString(17));
            }
            cursor.close();
            // The destinations are re-read into the list in query order. lastDestination ends as
            // the last row's address plus getNomePA(), which is the text shown when the chamado
            // has a single destination.
            Cursor destinationCursor = database.query("TbChamadoEnderecoDestino",
                    new String[]{"dsEndereco", "nrLatitude", "nrLongitude"}, "cdChamado = ?", new String[]{chamadoId}, null,
                    null, null);
            list.clear();
            String lastDestination;
            if (destinationCursor.moveToFirst()) {
                lastDestination = "";
                while (!destinationCursor.isAfterLast()) {
                    String address = destinationCursor.getString(0);
                    float lat = destinationCursor.getFloat(1);
                    float lng = destinationCursor.getFloat(2);
                    ChamadoEndereco endereco = new ChamadoEndereco(address, lat, lng);
                    list.add(endereco);
                    lastDestination = endereco.getEndereco() + endereco.getNomePA();
                    destinationCursor.moveToNext();
                }
            } else {
                lastDestination = "";
            }
            destinationCursor.close();
            // Two or more destinations become table rows numbered "1) ", "2) " and so on, each at
            // least 80 dp high, with a map button only while chamadoStatus is "4". A single
            // destination uses destinationText, and none clears both.
            if (list.size() > 1) {
                destinationText.setVisibility(View.GONE);
                destinationTable.removeAllViews();
                if (list.isEmpty()) {
                    destinationTable.setVisibility(View.GONE);
                    destinationLabel.setVisibility(View.GONE);
                } else {
                    destinationTable.setVisibility(View.VISIBLE);
                    destinationLabel.setVisibility(View.VISIBLE);
                    for (int i = 0; i < list.size(); i++) {
                        ChamadoEndereco endereco = (ChamadoEndereco) list.get(i);
                        TableRow row = new TableRow(hostActivity);
                        row.setMinimumHeight((int) TypedValue.applyDimension(1, 80.0F,
                                hostActivity.getResources().getDisplayMetrics()));
                        String sequence = list.size() > 1 ? "" + (i + 1) : "";
                        TextView view = new TextView(hostActivity);
                        // Row text is black for theme "D" and white otherwise, matching the
                        // contact rows.
                        view.setTextColor(themeCode.equals("D") ? -16777216 : -1);
                        view.setText(sequence + ") " + endereco.getEndereco() + endereco.getNomePA());
                        view.setTextSize(fontSize);
                        view.setBackgroundResource(R.drawable.bg_destination_address);
                        view.setMaxLines(2);
                        view.setEllipsize(TextUtils.TruncateAt.END);
                        view.setGravity(Gravity.CENTER_VERTICAL);
                        view.setLayoutParams(new TableRow.LayoutParams((int) TypedValue.applyDimension(1, 40.0F,
                                hostActivity.getResources().getDisplayMetrics()), -1));
                        ImageButton mapButton = new ImageButton(hostActivity);
                        mapButton.setImageResource(R.drawable.ic_navigate_address);
                        mapButton.setBackgroundResource(R.drawable.bg_destination_address);
                        mapButton.setColorFilter(getResources().getColor(R.color.colorWhite));
                        // The ripple is white (-1) drawn over the bg_destination_address drawable.
                        ColorStateList rippleColor = ColorStateList.valueOf(-1);
                        RippleDrawable drawable = new RippleDrawable(rippleColor, hostActivity.getDrawable(R.drawable.bg_destination_address), null);
                        ViewGroup.MarginLayoutParams buttonParams = new TableRow.LayoutParams(-1, 0, 1.0F);
                        buttonParams.setMargins(2, 2, 2, 2);
                        mapButton.setBackground(drawable);
                        mapButton.setLayoutParams(buttonParams);
                        // The second setLayoutParams replaces the first, so the map button ends up
                        // 120 px wide and as tall as the row.
                        mapButton.setLayoutParams(new TableRow.LayoutParams(120, -1));
                        // ClickDispatcher gets tag 1 and this row's ChamadoEndereco, so each map
                        // button is tied to its own destination.
                        mapButton.setOnClickListener(new ClickDispatcher(1, this, endereco));
                        row.addView(view);
                        if (Integer.toString(4).equals(chamadoStatus)) {
                            row.addView(mapButton);
                        }
                        destinationTable.addView(row);
                    }
                }
            } else if (list.size() == 1) {
                destinationTable.setVisibility(View.GONE);
                destinationTable.removeAllViews();
                destinationText.setText(lastDestination);
            } else {
                destinationTable.setVisibility(View.GONE);
                destinationTable.removeAllViews();
                destinationText.setText("");
            }
            updateAddressVisibility();
            boletoImage.setVisibility(View.GONE);
            // Every Button that is a direct child of R.id.group gets the same ThemeToggleListener
            // for long clicks; nested buttons are not reached.
            ViewGroup group = (LinearLayout) rootView.findViewById(R.id.group);
            if (group != null) {
                ThemeToggleListener toggleListener = new ThemeToggleListener(this);
                for (int i = 0; i < group.getChildCount(); i++) {
                    View childAt = group.getChildAt(i);
                    if (childAt instanceof Button) {
                        childAt.setOnLongClickListener(toggleListener);
                    }
                }
            }
            String priority = dispatchPriority;
            // The priority is stored as "<number>_<name>" and selects the image shown.
            if (priority != null && !priority.isEmpty() && dispatchPriority.contains("_")) {
                // For example, a priority of "3_red" passes number 3 and name "red" to
                // XmlUtils.loadImage, with 25 as the last argument. A value without '_' hides the
                // image row.
                imageLayout.setVisibility(View.VISIBLE);
                String value = dispatchPriority;
                int number = Integer.parseInt(value.substring(0, value.indexOf("_")));
                String name = value.substring(value.indexOf("_") + 1);
                Bitmap bitmap = XmlUtils.loadImage(requireActivity(), number, name, 25);
                this.priorityImage.setImageBitmap(bitmap);
            } else {
                imageLayout.setVisibility(View.GONE);
            }
            // chamadoStatus is "" when no row was found, and that runs only the reset part of
            // showStatusPanels.
            showStatusPanels(chamadoStatus);
        }
    }

    /**
     * Unregisters three of the four receivers; finalResultReceiver is unregistered separately in
     * releaseResources. serviceConnection is unbound when set but not cleared, so onViewCreated
     * reuses the same object on the next bind.
     */
    public final void unbindServices() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(boletoImageReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(hourStopReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(meterValuesReceiver);
        RideServiceConnection connection = this.serviceConnection;
        if (connection != null) {
            hostActivity.unbindService(connection);
        }
    }

    /**
     * Looks up every view, then fills them through loadChamadoData before anything else. That call
     * must come before pulseAnimator.addListener because it creates pulseAnimator. Buttons get
     * listener objects keyed by action numbers, the service is bound and four local receivers are
     * registered. releaseResources and unbindServices undo the receivers and the binding.
     */
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        infoLayout = (LinearLayout) view.findViewById(R.id.infoLayout);
        authLayout = (LinearLayout) view.findViewById(R.id.authLayout);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearLayout_02e0);
        multiTripLabel = (TextView) view.findViewById(R.id.multiTripLabel);
        destinationTable = (TableLayout) view.findViewById(R.id.destinationTable);
        TextView label = (TextView) view.findViewById(R.id.label);
        numberText = (TextView) view.findViewById(R.id.numberText);
        numberLabel = (TextView) view.findViewById(R.id.numberLabel);
        paymentFormText = (TextView) view.findViewById(R.id.paymentFormText);
        paymentFormLabel = (TextView) view.findViewById(R.id.paymentFormLabel);
        preferenceText = (TextView) view.findViewById(R.id.preferenceText);
        preferenceLabel = (TextView) view.findViewById(R.id.preferenceLabel);
        clientText = (TextView) view.findViewById(R.id.clientText);
        clientLabel = (TextView) view.findViewById(R.id.clientLabel);
        passengerText = (TextView) view.findViewById(R.id.passengerText);
        passengerLabel = (TextView) view.findViewById(R.id.passengerLabel);
        originText = (TextView) view.findViewById(R.id.originText);
        othersLabel = (TextView) view.findViewById(R.id.othersLabel);
        othersText = (TextView) view.findViewById(R.id.othersText);
        referenceLabel = (TextView) view.findViewById(R.id.referenceLabel);
        referenceText = (TextView) view.findViewById(R.id.referenceText);
        notesLabel = (TextView) view.findViewById(R.id.notesLabel);
        TextView notes = (TextView) view.findViewById(R.id.notes);
        notesText = notes;
        // notes may be missing from a layout, so its link handling is set up only when found,
        // using a shared UrlLinkMovementMethod instance created once. Focus is turned off and the
        // highlight colour set to 0, so tapping a link does not focus the text or leave a tint.
        if (notes != null) {
            if (UrlLinkMovementMethod.instance == null) {
                UrlLinkMovementMethod.instance = new UrlLinkMovementMethod();
            }
            notes.setMovementMethod(UrlLinkMovementMethod.instance);
            notesText.setFocusable(false);
            notesText.setFocusableInTouchMode(false);
            notesText.setHighlightColor(0);
        }
        phoneSectionLabel = (TextView) view.findViewById(R.id.phoneSectionLabel);
        destinationLabel = (TextView) view.findViewById(R.id.destinationLabel);
        destinationText = (TextView) view.findViewById(R.id.destinationText);
        kmLabel = (TextView) view.findViewById(R.id.kmLabel);
        kmText = (TextView) view.findViewById(R.id.kmValueText);
        boletoLabel = (TextView) view.findViewById(R.id.boletoLabel);
        boletoValueText = (TextView) view.findViewById(R.id.boletoValueText);
        clientLabel = (TextView) view.findViewById(R.id.clientLabel);
        priceLabel = (TextView) view.findViewById(R.id.priceLabel);
        priceText = (TextView) view.findViewById(R.id.priceText);
        estimateLabel = (TextView) view.findViewById(R.id.estimateLabel);
        infoText = (TextView) view.findViewById(R.id.infoText);
        fareDisplay = (TextView) view.findViewById(R.id.fareDisplay);
        kmDisplay = (TextView) view.findViewById(R.id.kmDisplay);
        timeDisplay = (TextView) view.findViewById(R.id.timeDisplay);
        extraDisplay = (TextView) view.findViewById(R.id.extraDisplay);
        meterLayout = (LinearLayout) view.findViewById(R.id.meterLayout);
        extraLayout = (LinearLayout) view.findViewById(R.id.extraLayout);
        contactsContainer = (LinearLayout) view.findViewById(R.id.contactsContainer);
        pulseImage = (ImageView) view.findViewById(R.id.pulseImage);
        priceRow = (TableRow) view.findViewById(R.id.priceRow);
        kmRow = (TableRow) view.findViewById(R.id.kmRow);
        kmRowLabel = (TextView) view.findViewById(R.id.kmRowLabel);
        priceRowLabel = (TextView) view.findViewById(R.id.priceRowLabel);
        priorityImage = (ImageView) view.findViewById(R.id.priorityImage);
        imageLayout = (LinearLayout) view.findViewById(R.id.imageLayout);
        boletoImage = (ImageView) view.findViewById(R.id.boletoImage);
        authorizeFinalValueButton = (Button) view.findViewById(R.id.authorizeFinalValueButton);
        navigateButton = (Button) view.findViewById(R.id.navigateButton);
        stopButton = (Button) view.findViewById(R.id.stopButton);
        resumeButton = (Button) view.findViewById(R.id.resumeButton);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        communicationButton = (Button) view.findViewById(R.id.communicationButton);
        baseMessageButton = (Button) view.findViewById(R.id.baseMessageButton);
        estimateButton = (Button) view.findViewById(R.id.estimateButton);
        estimatedTimeButton = (Button) view.findViewById(R.id.estimatedTimeButton);
        estimateNoticeLabel = (TextView) view.findViewById(R.id.estimateNoticeLabel);
        refuseButton = (Button) view.findViewById(R.id.refuseButton);
        cancelRideButton = (Button) view.findViewById(R.id.cancelRideButton);
        extraInfoButton = (Button) view.findViewById(R.id.extraInfoButton);
        arrivedButton = (Button) view.findViewById(R.id.arrivedButton);
        startTripButton = (Button) view.findViewById(R.id.startTripButton);
        callButton = (Button) view.findViewById(R.id.callButton);
        shareButton = (Button) view.findViewById(R.id.shareButton);
        finalizeButton = (Button) view.findViewById(R.id.finalizeButton);
        stopTimerButton = (Button) view.findViewById(R.id.stopTimerButton);
        resumeTimerButton = (Button) view.findViewById(R.id.resumeTimerButton);
        photoButton = (Button) view.findViewById(R.id.photoButton);
        noActionButton = (Button) view.findViewById(R.id.noActionButton);
        loadChamadoData();
        pulseAnimator.addListener(new AnimatorEndListener(3, this));
        // Each button gets a listener built with this fragment and its own action number.
        // shareButton uses ActionClickListener, noActionButton a ViewActionListener, and the rest
        // ActionClickListener2, so these numbers have to match the listener classes' own dispatch.
        photoButton.setOnClickListener(new ActionClickListener2(this, 17));
        authorizeFinalValueButton.setOnClickListener(new ActionClickListener2(this, 18));
        navigateButton.setOnClickListener(new ActionClickListener2(this, 20));
        resumeButton.setOnClickListener(new ActionClickListener2(this, 21));
        stopButton.setOnClickListener(new ActionClickListener2(this, 22));
        refuseButton.setOnClickListener(new ActionClickListener2(this, 23));
        cancelRideButton.setOnClickListener(new ActionClickListener2(this, 0));
        extraInfoButton.setOnClickListener(new ActionClickListener2(this, 1));
        estimatedTimeButton.setOnClickListener(new ActionClickListener2(this, 2));
        estimateButton.setOnClickListener(new ActionClickListener2(this, 3));
        arrivedButton.setOnClickListener(new ActionClickListener2(this, 4));
        cancelButton.setOnClickListener(new ActionClickListener2(this, 5));
        startTripButton.setOnClickListener(new ActionClickListener2(this, 6));
        callButton.setOnClickListener(new ActionClickListener2(this, 7));
        shareButton.setOnClickListener(new ActionClickListener(this, 2));
        stopTimerButton.setOnClickListener(new ActionClickListener2(this, 8));
        resumeTimerButton.setOnClickListener(new ActionClickListener2(this, 9));
        finalizeButton.setOnClickListener(new ActionClickListener2(this, 10));
        noActionButton.setOnClickListener(new ViewActionListener(1));
        communicationButton.setOnClickListener(new ActionClickListener2(this, 11));
        baseMessageButton.setOnClickListener(new ActionClickListener2(this, 12));
        // The connection object is created once and kept, so rebinding after the view is rebuilt
        // uses the same instance. Flag 1 is Context.BIND_AUTO_CREATE.
        ServiceConnectionHandler connectionListener = new ServiceConnectionHandler(1, this);
        if (serviceConnection == null) {
            serviceConnection = new RideServiceConnection(this, connectionListener);
        }
        hostActivity.bindService(serviceIntent, serviceConnection, 1);
        // Four receivers, tagged 0 to 3, listen for BOLETO_IMAGEM, STATUS_HORA_PARADA,
        // TAXIMETRO_VIRTUAL_VALORES and RESULTADO_FINAL_CHAMADO_VALIDACAO. receiverFilter is
        // replaced for each one, so afterwards it holds only the last filter.
        boletoImageReceiver = new RideBroadcastReceiver(this, 0);
        (receiverFilter = new IntentFilter()).setPriority(10);
        receiverFilter.addAction("br.com.midemex.BOLETO_IMAGEM");
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(boletoImageReceiver, receiverFilter);
        hourStopReceiver = new RideBroadcastReceiver(this, 1);
        (receiverFilter = new IntentFilter()).setPriority(10);
        receiverFilter.addAction("br.com.midemex.STATUS_HORA_PARADA");
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(hourStopReceiver, receiverFilter);
        meterValuesReceiver = new RideBroadcastReceiver(this, 2);
        (receiverFilter = new IntentFilter()).setPriority(10);
        receiverFilter.addAction("br.com.midemex.TAXIMETRO_VIRTUAL_VALORES");
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(meterValuesReceiver, receiverFilter);
        finalResultReceiver = new RideBroadcastReceiver(this, 3);
        (receiverFilter = new IntentFilter()).setPriority(10);
        receiverFilter.addAction("br.com.midemex.RESULTADO_FINAL_CHAMADO_VALIDACAO");
        LocalBroadcastManager.getInstance(hostActivity).registerReceiver(finalResultReceiver, receiverFilter);
    }

    /**
     * Starts the finish flow. A pending authorization blocks it with an alert and scrolls to the
     * authorization area. If other authorizations of this chamado are still open,
     * finalizeAuthorization closes only the current one. Otherwise serviceTypes other than 2, 6
     * and 7 post finishTask, while those three first capture the current position and time and run
     * HttpRequestTask 7 behind a progress dialog.
     */
    public final void startFinish() {
        if (hasPendingAuthorization()) {
            XmlUtils.showAlert(getActivity(), getString(R.string.atencao), getString(R.string.autorizacao_pendente), null);
            scrollView.smoothScrollTo(0, infoLayout.getTop());
            return;
        }
        boolean otherOpen;
        // With authorizationId 0 there is no check for other open authorizations, so the whole
        // chamado is finished.
        if (this.authorizationId != 0) {
            Cursor cursor = database.query("TbChamadoAutorizacao", new String[]{"cdCorridaAutorizacao"},
                    "stFinal=0 and cdChamado=" + chamadoId + " and cdCorridaAutorizacao<>" + this.authorizationId, null, null, null, null);
            cursor.moveToFirst();
            otherOpen = !cursor.isAfterLast();
            cursor.close();
        } else {
            otherOpen = false;
        }
        if (!otherOpen) {
            if (!serviceType.equals("2") && !serviceType.equals("6") && !serviceType.equals("7")) {
                handler.post(finishTask);
                return;
            }
            prefsHelper.getPreference(this.filialCode, "prefCdPessoa", "");
            // The user argument joins the prefDsSiglaFilial and prefDsSiglaUsuario preferences
            // with '.'.
            String user = new StringBuilder().append(prefsHelper.getPreference(this.filialCode, "prefDsSiglaFilial", "")).append(".").append(prefsHelper.getPreference(this.filialCode, "prefDsSiglaUsuario", "")).toString();
            String latLng;
            try {
                latLng = serviceCall.GetLatLngAtual();
            } catch (RemoteException e) {
                e.printStackTrace();
                latLng = "";
            }
            // GetLatLngAtual returns "lat,lng": "-23.5,-46.6" gives "-23.5" and "-46.6", while an
            // empty string gives an empty latitude and longitude. Both are stored in
            // currentLatitude and currentLongitude for finishCorrida.
            String[] parts = latLng.split("\\,");
            String lat;
            if (parts.length > 0) {
                lat = parts[0];
            } else {
                lat = "";
            }
            String lng = parts.length > 1 ? parts[1] : "";
            currentLatitude = lat;
            currentLongitude = lng;
            try {
                // If the service time cannot be read, dataHora keeps its earlier value, and
                // finishCorrida uses @dt@ while it is still empty.
                dataHora = serviceCall.GetDataHoraStr();
            } catch (Exception e) {}
            Context context = this.hostActivity;
            progressDialog = ProgressDialog.show(context, context.getResources().getString(R.string.midemex_dialogo),
                    this.hostActivity.getResources().getString(R.string.enviando_dados), true, true);
            // The request receives the branch, the user, corridaId, the start coordinates in
            // latitude/longitude (from nrLatInicio/nrLngInicio or the last startCorrida), the
            // current coordinates, a fixed argument and dataHora. progressDialog is stored in its
            // field and can be cancelled.
            new HttpRequestTask(this, 7)
                    .execute(new String[]{"https://portal.example/suporte/handler/interacao/Suporte.ashx",
                    this.filialCode, user, String.valueOf(corridaId), latitude, longitude, lat, lng, "2.235", dataHora});
            return;
        }
        finalizeAuthorization();
    }

    /**
     * Codes 1 and -1 start the hour-stop timer and 2 and -2 stop it; both signs post the matching
     * timer task and swap the stop and resume buttons. Only positive codes also notify the service
     * (iniciaTempoParado, or atualizaTempoParado with 0.0) and store stHoraParadaStatus, which is
     * why showStatusPanels uses negative codes to repaint a stored state. Any other code changes
     * nothing.
     */
    public final void setTimerState(int state) {
        if (state != 1 && state != -1) {
            if (state == 2 || state == -2) {
                handler.post(timerStoppedTask);
                stopTimerButton.setVisibility(View.VISIBLE);
                resumeTimerButton.setVisibility(View.GONE);
                if (state == 2) {
                    ConnectionServiceCall call = this.serviceCall;
                    if (call != null) {
                        try {
                            call.atualizaTempoParado(chamadoId, 0.0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            handler.post(timerStartedTask);
            stopTimerButton.setVisibility(View.GONE);
            resumeTimerButton.setVisibility(View.VISIBLE);
            if (state == 1) {
                ConnectionServiceCall call = this.serviceCall;
                if (call != null) {
                    try {
                        call.iniciaTempoParado(chamadoId);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (state == 1 || state == 2) {
            ContentValues values = new ContentValues();
            values.put("stHoraParadaStatus", Integer.valueOf(state));
            database.update("TbChamado", values, new StringBuilder("cdChamado = '").append(chamadoId).append("'").toString(), null);
        }
    }

    /**
     * Shows the pagamento_recusado text in bold red in a plain alert. alertBuilder is rebuilt on
     * every call so earlier settings do not carry over.
     */
    public final void showPaymentError() {
        this.alertBuilder = new AlertDialog.Builder(hostActivity);
        String html = "<br><big><b><font size=15px color=red>" + hostActivity.getResources().getString(R.string.pagamento_recusado)
                + "</font></b></big><br>";
        AlertDialog.Builder builder = this.alertBuilder;
        Spanned spanned = XmlUtils.fromHtml(html);
        builder.setMessage(spanned);
        this.alertBuilder.setNegativeButton(hostActivity.getResources().getString(R.string.ok_alerta), new DialogButtonListener(18));
        AlertDialog.Builder titleBuilder = this.alertBuilder;
        String title = hostActivity.getResources().getString(R.string.atencao);
        titleBuilder.setTitle(title);
        this.alertBuilder.show();
    }

    /**
     * Sends a st 66 note. reason must start with a number followed by '-', so "12 - text" sends
     * 12, and text is wrapped in CDATA. A reason number of 0 or less shows selecione_motivo
     * instead. The toast appears only when the send did not throw.
     */
    public final void sendCorridaNote(String reason, String text) {
        int reasonId = Integer.parseInt(reason.split("\\-")[0].trim());
        if (reasonId <= 0) {
            showErrorDialog(this.hostActivity.getResources().getString(R.string.selecione_motivo));
            return;
        }
        String message = new StringBuilder("<msg><ref>@ref@</ref><st>66</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>")
                .append(chamadoId).append("</c><c>").append(reasonId).append("</c><c><![CDATA[").append(text).append("]]></c></msg>").toString();
        try {
            serviceCall.sendMessageServerFilial(filialCode, message);
            Context context = this.hostActivity;
            Toast.makeText(context, context.getResources().getString(R.string.solicitacao_enviada), Toast.LENGTH_LONG).show();
        } catch (RemoteException e) {}
    }

    /**
     * Shows the pagamento_aprovado text in bold green, keeps the dialog in messageDialog and posts
     * dialogDismissTask one millisecond later.
     */
    public final void showPaymentSuccess() {
        this.alertBuilder = new AlertDialog.Builder(hostActivity);
        String html = "<br><big><b><font size=15px color=green>" + hostActivity.getResources().getString(R.string.pagamento_aprovado)
                + "</font></b></big><br>";
        AlertDialog.Builder builder = this.alertBuilder;
        Spanned spanned = XmlUtils.fromHtml(html);
        builder.setMessage(spanned);
        this.alertBuilder.setNegativeButton(hostActivity.getResources().getString(R.string.ok_alerta), new DismissDialogClickListener(6));
        AlertDialog.Builder titleBuilder = this.alertBuilder;
        String title = hostActivity.getResources().getString(R.string.midemex_dialogo);
        titleBuilder.setTitle(title);
        (messageDialog = this.alertBuilder.create()).show();
        handler.postDelayed(dialogDismissTask, 1L);
    }

    /**
     * Replaces currentDialog with a small info dialog that shows message, and its OK button uses
     * action 19. Any previous currentDialog is not dismissed here.
     */
    public final void showErrorDialog(String message) {
        (currentDialog = new Dialog(hostActivity)).setContentView(R.layout.dialog_action_click);
        currentDialog.setTitle("Cabline Info.");
        ((TextView) currentDialog.findViewById(R.id.infoMessageText)).setText(message);
        ((ImageView) currentDialog.findViewById(R.id.infoIcon)).setImageResource(R.drawable.ic_info_dialog);
        ((Button) currentDialog.findViewById(R.id.btnOk)).setOnClickListener(new ActionClickListener2(this, 19));
        currentDialog.show();
    }

    /**
     * Returns true when relatedChamados, the comma list from cdsChamadoCompartilhado, names
     * another chamado whose cdStatus is not 217, the code finishCorrida sends while such chamados
     * remain. For example, "10,11" with chamadoId 10 checks only 11. An empty list returns false
     * without a query.
     */
    public final boolean hasRelatedChamados() {
        if (!relatedChamados.equals("")) {
            Cursor cursor = database.query("TbChamado", new String[]{"cdChamado"},
                    "cdChamado in (" + relatedChamados + ") and cdStatus <> 217 and cdChamado<>" + chamadoId, null, null, null, null);
            cursor.moveToFirst();
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the full-screen finalize dialog: one table row per non-hidden TbChamadoDespesa row in
     * nrOrdem order, then a finish button. Each EditText gets its cdTipoPDAFinal as view id, and
     * finishCorrida reads the typed values back by that id. While linked chamados are open, the
     * title, icon and button text change, and with splitMode 1 only type 7 is listed.
     */
    public final void showFinalizeDialog() {
        if (hasPendingAuthorization()) {
            XmlUtils.showAlert(getActivity(), getString(R.string.atencao), getString(R.string.autorizacao_pendente), null);
            scrollView.smoothScrollTo(0, infoLayout.getTop());
            return;
        }
        ratingResult = "";
        boolean related = hasRelatedChamados();
        Drawable drawable = hostActivity.getResources().getDrawable(R.drawable.ic_finish_ride);
        String buttonText = hostActivity.getResources().getString(R.string.finalizar);
        String title = hostActivity.getResources().getString(R.string.finalizar_corrida_titulo);
        if (related) {
            buttonText = hostActivity.getResources().getString(R.string.finalizar_todas);
            drawable = hostActivity.getResources().getDrawable(R.drawable.ic_ride_status_finished);
            title = hostActivity.getResources().getString(R.string.finalizar_corridas_vinculadas);
        }
        // Any finalize dialog still showing is dismissed first, so only one exists. Errors from a
        // dialog whose window is already gone are ignored.
        try {
            Dialog dialog = this.finalizeDialog;
            if (dialog != null && dialog.isShowing()) {
                this.finalizeDialog.dismiss();
            }
        } catch (Exception e) {}
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
        builder.setTitle(title);
        builder.setCancelable(true);
        View view = layoutView = View.inflate(hostActivity, R.layout.dialog_finalize_ride, null);
        expensesLayout = (LinearLayout) view.findViewById(R.id.expensesLayout);
        ViewGroup.MarginLayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, 0, 0, 0);
        TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        TableLayout layout = new TableLayout(hostActivity);
        layout.setLayoutParams(tableParams);
        Cursor cursor = database.query("TbChamadoDespesa",
                new String[]{"cdTipoPDAFinal", "dsTipoPDAFinal", "tpCampo", "nrOrdem", "dsConteudo", "stEditavel",
                "dsValorFixo", "vlMax", "vlMin"},
                new StringBuilder("cdChamado='").append(chamadoId).append("' and stOculto = 0 ")
                .append(related && splitMode == 1 ? " and cdTipoPDAFinal in (7)" : "").toString(), null, null, null, "nrOrdem asc");
        cursor.moveToFirst();
        // prefFinalCampofoco names the cdTipoPDAFinal to focus, parsed by XmlUtils.toInt with "0"
        // as default; 0 turns autofocus off.
        int focusField = XmlUtils.toInt(prefsHelper.getPreference(filialCode, "prefFinalCampofoco", "0"));
        ArrayList moneyFields = this.moneyFieldIds;
        moneyFields.clear();
        boolean focusEditable = false;
        while (!cursor.isAfterLast()) {
            int typeId = cursor.getInt(0);
            String fieldLabel = cursor.getString(1);
            String fieldType = cursor.getString(2);
            cursor.getInt(3);
            String content = cursor.getString(4);
            int editable = cursor.getInt(5);
            String value = cursor.getString(6);
            String maxValue = cursor.getString(7);
            String minValue = cursor.getString(8);
            // Autofocus is used only if the named field is listed and editable.
            if (focusField > 0 && typeId == focusField && editable == 1) {
                focusEditable = true;
            }
            // Types 8 and 15 carry limits in vlMax/vlMin with ',' decimals: "12,5" becomes 12.5.
            if (typeId == 8) {
                try {
                    discountMax = Float.parseFloat(maxValue.replace(",", "."));
                } catch (Exception e) {}
                try {
                    discountMin = Float.parseFloat(minValue.replace(",", "."));
                } catch (Exception e) {}
            }
            if (typeId == 15) {
                try {
                    ratingDiscountMax = Float.parseFloat(maxValue.replace(",", "."));
                } catch (Exception e) {}
            }
            // When dsConteudo is not null, it replaces dsValorFixo as the field's text.
            if (content != null) {
                value = content;
            }
            TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            cellParams.setMargins(2, 2, 2, 2);
            cellParams.weight = 10.0F;
            TableRow row = new TableRow(hostActivity);
            // Type "C" produces two rows: a calculated-total row with views 98, 99 and 100, where
            // the confirm label shows only while linked chamados are open, and an EditText
            // spanning two columns with the field label as hint.
            if (fieldType.equals("C")) {
                row.setLayoutParams(tableParams);
                TextView calculatedLabel = new TextView(hostActivity);
                calculatedLabel.setText(XmlUtils.fromHtml(hostActivity.getResources().getString(R.string.total_calculado) + " :&nbsp;&nbsp;"));
                calculatedLabel.setGravity(Gravity.RIGHT);
                calculatedLabel.setTextSize(20.0F);
                calculatedLabel.setId(98);
                calculatedLabel.setTextColor(Color.parseColor("#ffffff00"));
                calculatedLabel.setLayoutParams(cellParams);
                row.addView(calculatedLabel);
                TextView calculatedValue = new TextView(hostActivity);
                calculatedValue.setText(XmlUtils.fromHtml("<b>" + currencySymbol + "0,00</b>"));
                calculatedValue.setId(99);
                calculatedValue.setGravity(Gravity.LEFT);
                calculatedValue.setTextSize(25.0F);
                calculatedValue.setTextColor(Color.parseColor("#ffffff00"));
                calculatedValue.setLayoutParams(cellParams);
                row.addView(calculatedValue);
                TextView confirmLabel = new TextView(hostActivity);
                confirmLabel.setText(XmlUtils.fromHtml("<b>" + hostActivity.getResources().getString(R.string.confirma_valor) + "<br></b>"));
                confirmLabel.setId(100);
                confirmLabel.setGravity(Gravity.CENTER_VERTICAL);
                confirmLabel.setTextSize(25.0F);
                confirmLabel.setTextColor(Color.parseColor("#ffffff00"));
                confirmLabel.setLayoutParams(cellParams);
                row.addView(confirmLabel);
                if (!related) {
                    confirmLabel.setVisibility(View.GONE);
                }
                layout.addView(row);
                TableRow.LayoutParams spanParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                spanParams.setMargins(2, 2, 2, 2);
                spanParams.weight = 10.0F;
                row = new TableRow(hostActivity);
                spanParams.span = 2;
                EditText text = new EditText(hostActivity);
                text.setId(typeId);
                text.setTextSize(fontSize);
                text.setLayoutParams(spanParams);
                text.setHint(fieldLabel);
                text.setText(value);
                row.addView(text);
            } else {
                row.setLayoutParams(tableParams);
                TextView labelView = new TextView(hostActivity);
                labelView.setText(XmlUtils.fromHtml(fieldLabel + ":&nbsp;&nbsp;"));
                labelView.setGravity(Gravity.RIGHT);
                labelView.setTextSize(20.0F);
                labelView.setTextColor(Color.parseColor("#ffffff00"));
                labelView.setLayoutParams(cellParams);
                row.addView(labelView);
                EditText text = new EditText(hostActivity);
                text.setId(typeId);
                text.setTextSize(fontSize);
                text.setText(value);
                // "N" fields are numeric, and type 8 also gets PercentTextWatcher, whose anterior
                // starts empty. "M" fields get a mask only when editable: mode 0 for type 9 and
                // mode 2 otherwise. "K" fields always get mask mode 1.
                if (fieldType.equals("N")) {
                    text.setInputType(InputType.TYPE_CLASS_NUMBER);
                    if (typeId == 8) {
                        PercentTextWatcher percentWatcher = new PercentTextWatcher();
                        percentWatcher.anterior = "";
                        percentWatcher.editText = text;
                        percentWatcher.ride = this;
                        text.addTextChangedListener(percentWatcher);
                    }
                }
                if (fieldType.equals("M")) {
                    if (editable == 1) {
                        text.setInputType(InputType.TYPE_CLASS_NUMBER);
                        if (typeId == 9) {
                            MaskTextWatcher maskWatcher = new MaskTextWatcher(0);
                            maskWatcher.editText = text;
                            maskWatcher.ride = this;
                            text.addTextChangedListener(maskWatcher);
                        } else {
                            MaskTextWatcher maskWatcher = new MaskTextWatcher(2);
                            maskWatcher.editText = text;
                            maskWatcher.ride = this;
                            text.addTextChangedListener(maskWatcher);
                        }
                    }
                    if (typeId != 8 && typeId != 15) {
                        moneyFields.add(Integer.valueOf(typeId));
                    }
                }
                if (fieldType.equals("K")) {
                    text.setInputType(InputType.TYPE_CLASS_NUMBER);
                    MaskTextWatcher maskWatcher = new MaskTextWatcher(1);
                    maskWatcher.editText = text;
                    maskWatcher.ride = this;
                    text.addTextChangedListener(maskWatcher);
                }
                text.setLayoutParams(cellParams);
                // Non-editable fields show their value but cannot take focus or clicks.
                if (editable == 0) {
                    text.setFocusable(false);
                    text.setFocusableInTouchMode(false);
                    text.setClickable(false);
                }
                row.addView(text);
            }
            layout.addView(row);
            cursor.moveToNext();
        }
        cursor.close();
        expensesLayout.addView(layout);
        ContextThemeWrapper wrapper = new ContextThemeWrapper(hostActivity, R.style.btnCorrida);
        Button button = new Button(wrapper, null, R.style.btnCorrida);
        fontSize = 21;
        String fontKey = prefs.getString("prefFontSizeKey", "");
        if (fontKey.equals("0")) {
            fontSize = 18;
        }
        if (fontKey.equals("2")) {
            fontSize = 26;
        }
        if (fontKey.equals("3")) {
            fontSize = 29;
        }
        // The finish button's text and icon come from the linked/unlinked choice above, and its
        // click uses ActionClickListener tag 3.
        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        button.setText(XmlUtils.fromHtml("<STRONG><b>" + buttonText + "</b></STRONG>"));
        button.setLayoutParams(buttonParams);
        button.setTextSize(fontSize + 3);
        button.setOnClickListener(new ActionClickListener(this, 3));
        expensesLayout.addView(button);
        builder.setView(view);
        (this.finalizeDialog = builder.create()).show();
        // Width and height -1 are MATCH_PARENT. The attributes are copied from the window once the
        // dialog is shown and applied after the second show().
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.copyFrom(this.finalizeDialog.getWindow().getAttributes());
        windowParams.width = -1;
        windowParams.height = -1;
        this.finalizeDialog.show();
        this.finalizeDialog.getWindow().setAttributes(windowParams);
        // The chosen field takes focus now, and a runnable carrying its id is posted 200 ms later,
        // after the dialog has had time to lay out.
        if (focusEditable) {
            View field = (EditText) expensesLayout.findViewById(focusField);
            if (field != null) {
                field.setFocusableInTouchMode(true);
                field.requestFocus();
                androidx.emoji2.text.CallScreenRunnable focusRunnable = new androidx.emoji2.text.CallScreenRunnable(this);
                focusRunnable.focusFieldId = focusField;
                field.postDelayed(focusRunnable, 200L);
            }
        }
        // expensesTask is posted only after the dialog and its fields exist.
        handler.post(expensesTask);
    }

    /**
     * Runs the runnable at once when serviceBound is true; otherwise it appends it to
     * pendingActions in call order.
     */
    public final void runWhenReady(Runnable runnable) {
        if (serviceBound) {
            runnable.run();
            return;
        }
        pendingActions.add(runnable);
    }

    /**
     * The first destination with a non-blank address other than "-" decides: the label shows, then
     * the table when the list holds more than one entry, or the single text otherwise. If no entry
     * qualifies, the label, text and table are all hidden.
     */
    public final void updateAddressVisibility() {
        ArrayList list = destinations;
        for (ChamadoEndereco endereco : (ArrayList<ChamadoEndereco>) list) {
            if (endereco != null && endereco.getEndereco() != null) {
                String address = endereco.getEndereco().trim();
                if (!address.isEmpty() && !address.equals("-")) {
                    destinationLabel.setVisibility(View.VISIBLE);
                    if (list.size() > 1) {
                        destinationText.setVisibility(View.GONE);
                        destinationTable.setVisibility(View.VISIBLE);
                        return;
                    }
                    destinationText.setVisibility(View.VISIBLE);
                    destinationTable.setVisibility(View.GONE);
                    return;
                }
            }
        }
        destinationText.setVisibility(View.GONE);
        destinationLabel.setVisibility(View.GONE);
        destinationTable.setVisibility(View.GONE);
    }

    public final void sendPaymentMessage(String km, String value, String lat, String lng) {
        String amount = XmlUtils.normalizeDecimal(value);
        StringBuilder builder = new StringBuilder("<msg><ref>@ref@</ref><st>318</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>");
        AppHelpers.appendFour(builder, chamadoId, "</c><c>", km, "</c><c>");
        AppHelpers.appendFour(builder, amount, "</c><c>", lat, "</c><c>");
        String message = builder.append(lng).append("</c></msg>").toString();
        try {
            serviceCall.sendMessageServerFilial(filialCode, message);
        } catch (RemoteException e) {}
    }

    /**
     * When any currentDialog is already showing, it returns true without building anything, so the
     * caller goes on. Otherwise it shows the rating bars listed in ratingTypes and returns false,
     * so the caller stops until action 15 is pressed. For example, ratingTypes "C,M" shows
     * ratingCustomer and ratingDriver, and unknown letters are ignored.
     */
    public final boolean showRatingDialog() {
        Dialog dialog = this.currentDialog;
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        (this.currentDialog = new Dialog(hostActivity)).setContentView(R.layout.fragment_ride_detail);
        this.currentDialog.setTitle(hostActivity.getResources().getString(R.string.avalie_passageiro));
        this.currentDialog.show();
        ratingCustomer = (RatingBar) this.currentDialog.findViewById(R.id.ratingCustomer);
        ratingVehicle = (RatingBar) this.currentDialog.findViewById(R.id.ratingVehicle);
        ratingDriver = (RatingBar) this.currentDialog.findViewById(R.id.ratingDriver);
        View customerLabel = (TextView) this.currentDialog.findViewById(R.id.customerLabel);
        View vehicleLabel = (TextView) this.currentDialog.findViewById(R.id.vehicleLabel);
        View driverLabel = (TextView) this.currentDialog.findViewById(R.id.driverLabel);
        ratingCustomer.setVisibility(View.GONE);
        ratingVehicle.setVisibility(View.GONE);
        ratingDriver.setVisibility(View.GONE);
        customerLabel.setVisibility(View.GONE);
        vehicleLabel.setVisibility(View.GONE);
        driverLabel.setVisibility(View.GONE);
        String[] types = ratingTypes.split(",");
        for (int i = 0; i < types.length; i++) {
            String type = types[i];
            if (type.equals("C")) {
                ratingCustomer.setVisibility(View.VISIBLE);
                customerLabel.setVisibility(View.VISIBLE);
            }
            if (type.equals("V")) {
                ratingVehicle.setVisibility(View.VISIBLE);
                vehicleLabel.setVisibility(View.VISIBLE);
            }
            if (type.equals("M")) {
                ratingDriver.setVisibility(View.VISIBLE);
                driverLabel.setVisibility(View.VISIBLE);
            }
        }
        dialogNextButton = (Button) this.currentDialog.findViewById(R.id.confirmButton);
        fontSize = 21;
        String fontKey = prefs.getString("prefFontSizeKey", "");
        if (fontKey.equals("0")) {
            fontSize = 18;
        }
        if (fontKey.equals("2")) {
            fontSize = 26;
        }
        if (fontKey.equals("3")) {
            fontSize = 29;
        }
        dialogNextButton.setTextSize(fontSize + 3);
        dialogNextButton.setOnClickListener(new ActionClickListener2(this, 15));
        return false;
    }

    /**
     * This is the gate used by finishCorrida: true means finishing may go on and false means stop
     * and wait. The first call shows the credential dialog and returns false; the next call, while
     * that dialog is showing, checks the typed values. It returns true at once when the current
     * authorization's password is already validated, or when there is neither a terminal login nor
     * a password.
     */
    public final boolean showPaymentDialog() {
        Dialog dialog = this.currentDialog;
        boolean showing = dialog != null && dialog.isShowing();
        terminalLogin = "";
        terminalPassword = "";
        Cursor cursor = database.query("TbChamado", new String[]{"dsLoginTerminal,dsSenhaTerminal,stGravaValida,vlChamado"},
                new StringBuilder("cdChamado='").append(chamadoId).append("'").toString(), null, null, null, null);
        cursor.moveToFirst();
        String total;
        String loginMode;
        String passwordMode;
        if (cursor.getCount() > 0) {
            terminalLogin = cursor.getString(0);
            terminalPassword = cursor.getString(1);
            if (authorizationId != 0) {
                Cursor authCursor = database.query("TbChamadoAutorizacao", new String[]{"dsSenha,stSenhaFinalValidada"},
                        new StringBuilder("cdCorridaAutorizacao='").append(authorizationId).append("'").toString(), null, null, null, null);
                authCursor.moveToFirst();
                if (authCursor.getCount() > 0) {
                    // The dsSenha of the current authorization replaces the TbChamado password,
                    // with '/' turned into '|' so both share the "mode|value" form.
                    terminalPassword = authCursor.getString(0).replace("/", "|");
                    if (authCursor.getInt(1) == 1) {
                        authCursor.close();
                        cursor.close();
                        return true;
                    }
                }
                authCursor.close();
            }
            // vlChamado is formatted as BRL in the device locale, and the R$ or BRL marker is
            // replaced by currencySymbol. For example, where the locale renders R$ 25,00, a
            // currencySymbol of "$" gives $ 25,00.
            float value = cursor.getFloat(3);
            NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(Locale.getDefault());
            currencyInstance.setCurrency(Currency.getInstance("BRL"));
            total = currencyInstance.format(value).replace("R$", currencySymbol).replace("BRL", currencySymbol);
            // Login and password may be stored as "mode|value": "1|abc" gives mode 1 and value
            // abc, and without '|' the mode defaults to "2". Login mode 1 makes a text field and
            // mode 2 a number field, while password mode 2 makes a masked number field.
            if (terminalLogin.split("\\|").length > 1) {
                loginMode = terminalLogin.split("\\|")[0];
                terminalLogin = terminalLogin.split("\\|")[1];
            } else {
                loginMode = "2";
            }
            if (terminalPassword.split("\\|").length > 1) {
                passwordMode = terminalPassword.split("\\|")[0];
                terminalPassword = terminalPassword.split("\\|")[1];
            } else {
                passwordMode = "2";
            }
            cursor.getString(2);
        } else {
            total = "";
            loginMode = "2";
            passwordMode = "2";
        }
        cursor.close();
        // Only expense types 1, 3, 8, 9, 15 and 16 are read, and if a type appears twice the later
        // row wins.
        Cursor expenseCursor = database.query("TbChamadoDespesa", new String[]{"cdTipoPDAFinal", "dsConteudo"},
                new StringBuilder("cdChamado='").append(chamadoId).append("' and cdTipoPDAFinal in (1,3,8,9,15,16)").toString(), null, null,
                null, null);
        expenseCursor.moveToFirst();
        String ratingPercent = "";
        String discountValue = "";
        String amount = "";
        String discountPercent = "";
        String ratingDiscount = "";
        String km = "";
        while (!expenseCursor.isAfterLast()) {
            int type = expenseCursor.getInt(0);
            String content = expenseCursor.getString(1);
            if (type == 1) {
                km = content;
            } else if (type == 3) {
                amount = content;
            } else if (type == 8) {
                discountPercent = content;
            } else if (type == 9) {
                discountValue = content;
            } else if (type == 15) {
                ratingPercent = content;
            } else if (type == 16) {
                ratingDiscount = content;
            }
            expenseCursor.moveToNext();
        }
        expenseCursor.close();
        if (!terminalLogin.equals("") || !terminalPassword.equals("")) {
            if (!showing) {
                (this.currentDialog = new Dialog(hostActivity)).setContentView(R.layout.dialog_payment_authorization);
                this.currentDialog.setTitle(hostActivity.getResources().getString(R.string.autorizacao_pagamento));
                this.currentDialog.show();
                boolean related = hasRelatedChamados();
                barcodeTable = (TableLayout) this.currentDialog.findViewById(R.id.barcodeTable);
                barcodeInput = (EditText) this.currentDialog.findViewById(R.id.barcodeInput);
                barcodeLabel = (TextView) this.currentDialog.findViewById(R.id.barcodeLabel);
                cardNumberTable = (TableLayout) this.currentDialog.findViewById(R.id.cardNumberTable);
                cardNumberInput = (EditText) this.currentDialog.findViewById(R.id.cardNumberInput);
                cardNumberLabel = (TextView) this.currentDialog.findViewById(R.id.cardNumberLabel);
                discountPercentLabel = (TextView) this.currentDialog.findViewById(R.id.discountPercentLabel);
                discountInput = (EditText) this.currentDialog.findViewById(R.id.discountInput);
                ratingPercentLabel = (TextView) this.currentDialog.findViewById(R.id.ratingPercentLabel);
                fullAmountLabel = (TextView) this.currentDialog.findViewById(R.id.fullAmountLabel);
                ratingDiscountInput = (EditText) this.currentDialog.findViewById(R.id.ratingDiscountInput);
                fullAmountInput = (EditText) this.currentDialog.findViewById(R.id.valueText);
                ratingPercentLabel.setVisibility(View.GONE);
                fullAmountLabel.setVisibility(View.GONE);
                ratingDiscountInput.setVisibility(View.GONE);
                fullAmountInput.setVisibility(View.GONE);
                amountInput = (EditText) this.currentDialog.findViewById(R.id.amountInput);
                loginInput = (EditText) this.currentDialog.findViewById(R.id.loginInput);
                passwordInput = (EditText) this.currentDialog.findViewById(R.id.passwordInput);
                kmInput = (EditText) this.currentDialog.findViewById(R.id.kmInput);
                tipInput = (EditText) this.currentDialog.findViewById(R.id.tipInput);
                passwordLabel = (TextView) this.currentDialog.findViewById(R.id.passwordLabel);
                loginLabel = (TextView) this.currentDialog.findViewById(R.id.loginLabel);
                kmInputLabel = (TextView) this.currentDialog.findViewById(R.id.kmInputLabel);
                amountLabel = (TextView) this.currentDialog.findViewById(R.id.amountLabel);
                feeLabel = (TextView) this.currentDialog.findViewById(R.id.feeLabel);
                dialogNextButton = (Button) this.currentDialog.findViewById(R.id.confirmButton);
                fontSize = 21;
                String fontKey = prefs.getString("prefFontSizeKey", "");
                if (fontKey.equals("0")) {
                    fontSize = 18;
                }
                if (fontKey.equals("2")) {
                    fontSize = 26;
                }
                if (fontKey.equals("3")) {
                    fontSize = 29;
                }
                dialogNextButton.setTextSize(fontSize + 3);
                dialogNextButton.setOnClickListener(new ActionClickListener2(this, 16));
                amountInput.setText(amount);
                amountInput.setFocusable(false);
                amountInput.setVisibility(View.VISIBLE);
                amountLabel.setVisibility(View.VISIBLE);
                // A discount is shown when the type-9 value parses above zero: "1.234,50" becomes
                // 1234.50 after '.' is dropped and ',' becomes '.'. The full total and the
                // discount then appear next to the type-3 amount; otherwise amountInput shows the
                // full total.
                if (!discountValue.equals("") && !discountValue.equals("0,00")
                        && Float.parseFloat(discountValue.replace(".", "").replace(",", ".")) > 0.0F) {
                    fullAmountInput.setText(total);
                    fullAmountInput.setFocusable(false);
                    fullAmountInput.setVisibility(View.VISIBLE);
                    fullAmountLabel.setVisibility(View.VISIBLE);
                    discountInput.setText(discountValue);
                    discountInput.setFocusable(false);
                    discountInput.setVisibility(View.VISIBLE);
                    discountPercentLabel.setVisibility(View.VISIBLE);
                    discountPercentLabel.setText(hostActivity.getResources().getString(R.string.desconto) + " " + discountPercent + "%");
                } else {
                    amountInput.setText(total);
                }
                // The type-16 discount works the same way, with the type-15 percentage. When
                // neither discount applies, the amount field shows the full total.
                if (!ratingDiscount.equals("") && !ratingDiscount.equals("0,00")
                        && Float.parseFloat(ratingDiscount.replace(".", "").replace(",", ".")) > 0.0F) {
                    fullAmountInput.setText(total);
                    fullAmountInput.setFocusable(false);
                    fullAmountInput.setVisibility(View.VISIBLE);
                    fullAmountLabel.setVisibility(View.VISIBLE);
                    ratingDiscountInput.setText(ratingDiscount);
                    ratingDiscountInput.setFocusable(false);
                    ratingDiscountInput.setVisibility(View.VISIBLE);
                    ratingPercentLabel.setVisibility(View.VISIBLE);
                    ratingPercentLabel.setText(hostActivity.getResources().getString(R.string.taxa) + " " + ratingPercent + "%");
                } else if (fullAmountInput.getVisibility() != View.VISIBLE) {
                    amountInput.setText(total);
                }
                loginInput.setVisibility(View.GONE);
                passwordInput.setVisibility(View.GONE);
                kmInput.setVisibility(View.GONE);
                kmInputLabel.setVisibility(View.GONE);
                tipInput.setVisibility(View.GONE);
                passwordLabel.setVisibility(View.GONE);
                loginLabel.setVisibility(View.GONE);
                feeLabel.setVisibility(View.GONE);
                barcodeLabel.setVisibility(View.GONE);
                barcodeTable.setVisibility(View.GONE);
                barcodeInput.setVisibility(View.GONE);
                cardNumberLabel.setVisibility(View.GONE);
                cardNumberTable.setVisibility(View.GONE);
                cardNumberInput.setVisibility(View.GONE);
                // kmInput shows the type-1 value, read-only, only when kmRequired
                // (stTerminalKMObrigatorio) is 1.
                if (kmRequired == 1) {
                    kmInput.setText(km);
                    kmInput.setFocusable(false);
                    kmInput.setVisibility(View.VISIBLE);
                    kmInputLabel.setVisibility(View.VISIBLE);
                }
                // While linked chamados are open and splitMode is 1, the amount is hidden.
                if (related && splitMode == 1) {
                    amountLabel.setVisibility(View.GONE);
                    amountInput.setVisibility(View.GONE);
                }
                if (loginMode.equals("1")) {
                    loginInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                if (passwordMode.equals("2")) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (loginMode.equals("2")) {
                    loginInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                if (!terminalLogin.equals("")) {
                    loginInput.setVisibility(View.VISIBLE);
                    loginLabel.setVisibility(View.VISIBLE);
                }
                if (!terminalPassword.equals("")) {
                    // Ordinary payments ask for the password. For the two special payment-extra
                    // codes the password stays hidden, and creditValidationType picks the
                    // card-number input (2) or the barcode input (1); any other value shows no
                    // secret input.
                    if (!paymentExtra.equals("CREDAPP") && !paymentExtra.equals("MBWAY")) {
                        passwordInput.setVisibility(View.VISIBLE);
                        passwordLabel.setVisibility(View.VISIBLE);
                        return false;
                    }
                    int validationType = this.creditValidationType;
                    if (validationType == 2) {
                        cardNumberLabel.setVisibility(View.VISIBLE);
                        cardNumberTable.setVisibility(View.VISIBLE);
                        cardNumberInput.setVisibility(View.VISIBLE);
                        return false;
                    }
                    if (validationType == 1) {
                        barcodeLabel.setVisibility(View.VISIBLE);
                        barcodeTable.setVisibility(View.VISIBLE);
                        barcodeInput.setVisibility(View.VISIBLE);
                        return false;
                    }
                }
                return false;
            }
            // In the second phase the dialog is already showing. The typed login and password, or
            // the card number or barcode for the special codes, are compared with the stored
            // values, and both must match.
            String typedLogin = loginInput.getText().toString();
            String typedPassword = passwordInput.getText().toString();
            if (paymentExtra.equals("CREDAPP") || paymentExtra.equals("MBWAY")) {
                int validationType = this.creditValidationType;
                if (validationType == 2) {
                    typedPassword = cardNumberInput.getText().toString();
                } else if (validationType == 1) {
                    typedPassword = barcodeInput.getText().toString();
                }
            }
            boolean valid = terminalLogin.equals(typedLogin);
            if (!terminalPassword.equals(typedPassword)) {
                valid = false;
            }
            // With landingPasswordMode 2, leaving the password empty when it does not match shows
            // informe_senha_passageiro, closes the dialog and returns true with paymentValidated
            // false, so finishCorrida continues without validation.
            if (landingPasswordMode == 2 && typedPassword.equals("") && !valid) {
                this.alertBuilder = new AlertDialog.Builder(hostActivity);
                String html = "<br><big><b><font size=15px color=orange>" + hostActivity.getResources().getString(R.string.informe_senha_passageiro)
                        + "</font></b></big><br>";
                AlertDialog.Builder builder = this.alertBuilder;
                Spanned spanned = XmlUtils.fromHtml(html);
                builder.setMessage(spanned);
                this.alertBuilder.setNegativeButton(hostActivity.getResources().getString(R.string.ok_alerta), new DialogButtonListener(19));
                AlertDialog.Builder titleBuilder = this.alertBuilder;
                String title = hostActivity.getResources().getString(R.string.midemex_dialogo);
                titleBuilder.setTitle(title);
                (this.messageDialog = this.alertBuilder.create()).show();
                handler.postDelayed(dialogDismissTask, 1L);
                this.currentDialog.dismiss();
                paymentValidated = false;
                return true;
            }
            // A mismatch shows the refusal alert and reports type D with the typed value, and the
            // dialog stays open for another attempt.
            if (!valid) {
                showPaymentError();
                sendAuthMessage("D", typedPassword);
                return false;
            }
            // On a match the dialog closes, and the success alert and the D report follow only
            // when ratingTypes is set. paymentValidated true stops later calls from asking again.
            this.currentDialog.dismiss();
            if (!ratingTypes.equals("")) {
                showPaymentSuccess();
                sendAuthMessage("D", typedPassword);
            }
            paymentValidated = true;
            return true;
        }
        return true;
    }

    public final void sendCorridaStatus(String value) {
        String message = "<msg><ref>@ref@</ref><st>22</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + chamadoId + "</c><c>" + value
                + "</c><c>@lat@</c><c>@lng@</c></msg>";
        try {
            serviceCall.sendMessageServerFilial(filialCode, message);
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }
        FragmentActivity activity = this.hostActivity;
        AppHelpers.showFragmentToast(activity, R.string.solicitacao_enviada, activity, 1);
    }

    /**
     * Teardown called from onDestroyView and onDestroy. It unregisters every receiver, unbinds the
     * service and dismisses the info, wait, finalize and current dialogs. Each step has its own
     * try/catch, so one failure does not stop the rest.
     */
    public final void releaseResources() {
        pendingAction = "";
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(finalResultReceiver);
        } catch (Exception e) {}
        try {
            unbindServices();
        } catch (Exception e) {}
        try {
            AlertDialog dialog = this.infoDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {}
        try {
            Dialog dialog = this.waitDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {}
        try {
            Dialog dialog = this.finalizeDialog;
            if (dialog != null && dialog.isShowing()) {
                this.finalizeDialog.dismiss();
            }
        } catch (Exception e) {}
        try {
            Dialog dialog = this.currentDialog;
            if (dialog != null && dialog.isShowing()) {
                this.currentDialog.dismiss();
            }
        } catch (Exception e) {}
    }

    /**
     * Builds and sends the final message for the chamado. The flow can be re-entered: the
     * credential, rating and payment gates return early, and it continues on a later call.
     * paymentSent and paymentConfirmed tell how far an earlier pass got, and PaymentCallback
     * receives both. With paymentConfirmed true, the credential and rating gates are skipped.
     */
    public final void finishCorrida(boolean paymentSent, boolean paymentConfirmed) {
        pendingAction = "finalCorrida";
        boolean related = hasRelatedChamados();
        // The status sent is 5 by default, 217 when another linked chamado is still open, and 218
        // when linked chamados exist but all the others already have 217.
        String status = "5";
        if (related) {
            status = "217";
        } else if (!relatedChamados.equals("")) {
            status = "218";
        }
        if (!paymentConfirmed) {
            // refinalizeMode (stTerminalReFinalizacao) 1 refuses to finish unless the payment is
            // already confirmed.
            if (refinalizeMode == 1) {
                showErrorDialog(this.hostActivity.getResources().getString(R.string.corrida_nao_pode_ser_finalizada));
                return;
            }
            Cursor cursor = database.query("TbChamado", new String[]{"vlChamado", "nrKM", "dsBoleto"},
                    new StringBuilder("cdChamado='").append(chamadoId).append("'").toString(), null, null, null, null);
            cursor.moveToFirst();
            rideValue = cursor.getString(0);
            cursor.close();
            // With status 217 and splitMode 2, the chamado must carry a value: "", "0,00" or
            // "0.00" in vlChamado asks for one and stops.
            if (status.equals("217") && splitMode == 2 && (rideValue.equals("") || rideValue.equals("0,00") || rideValue.equals("0.00"))) {
                showErrorDialog(this.hostActivity.getResources().getString(R.string.informe_valor_corrida));
                return;
            }
            int mode = landingPasswordMode;
            // Credentials are requested for landingPasswordMode 1 or 2 until paymentValidated or
            // paymentSkipped is true. A false result, or any exception thrown while building the
            // dialog, stops this pass.
            if ((mode == 1 || mode == 2) && !paymentValidated && !this.paymentSkipped) {
                try {
                    if (!showPaymentDialog()) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            }
            // After validation with ratings configured, an empty ratingResult opens the rating
            // dialog and stops. Once a rating exists, the success alert is shown again instead.
            if (paymentValidated && !ratingTypes.equals("") && ratingResult.equals("")) {
                if (!showRatingDialog()) {
                    return;
                }
            } else if (paymentValidated && !ratingTypes.equals("")) {
                showPaymentSuccess();
            }
        }
        // This uses the same TbChamadoDespesa filter as showFinalizeDialog, so each row has a
        // matching EditText when the finalize dialog was built for the same linked state.
        Cursor cursor = database.query("TbChamadoDespesa",
                new String[]{"cdTipoPDAFinal", "dsTipoPDAFinal", "tpCampo", "nrOrdem", "dsConteudo"},
                new StringBuilder("cdChamado='").append(chamadoId).append("' and stOculto = 0")
                .append(related && splitMode == 1 ? " and cdTipoPDAFinal in (7)" : "").toString(), null, null, null, null);
        cursor.moveToFirst();
        // Expense fields are sent as "type;value" pairs separated by "|".
        String fields = new StringBuilder().append(paymentValidated ? "-1;1" : "-1;0").append("|").append(ratingResult).toString();
        // The list starts with -1;1 or -1;0 for paymentValidated, then '|' and ratingResult, then
        // each expense with '|' and ';' stripped from the typed text. For example, a validated
        // payment with no rating and a type-3 field holding 25,00 gives "-1;1||3;25,00". A type
        // with no field in expensesLayout sends an empty value.
        while (!cursor.isAfterLast()) {
            int typeId = cursor.getInt(0);
            cursor.getString(1);
            cursor.getString(2);
            EditText text = (EditText) expensesLayout.findViewById(typeId);
            String value = (text != null ? text.getText().toString() : "").replace("|", "").replace(";", "");
            fields = AppHelpers.newStringBuilder(fields).append(fields.equals("") ? "" : "|").append(typeId).append(";").append(value)
                    .toString();
            cursor.moveToNext();
        }
        cursor.close();
        Cursor rideCursor = database.query("TbChamado", new String[]{"vlChamado", "nrKM", "dsBoleto", "stHoraParadaStatus"},
                new StringBuilder("cdChamado='").append(chamadoId).append("'").toString(), null, null, null, null);
        rideCursor.moveToFirst();
        rideValue = rideCursor.getString(0);
        this.kmValue = rideCursor.getString(1);
        boletoText = rideCursor.getString(2);
        int hourStopStatus = rideCursor.getInt(3);
        rideCursor.close();
        // An hour-stop timer still running under calculation type 2 is stopped with code 2, which
        // notifies the service and stores the stopped state before the stopped time is read.
        if (hourStopCalcType == 2 && hourStopStatus == 1) {
            setTimerState(2);
        }
        String stoppedTime = null;
        // The current authorization is closed (stFinal 1, cdStatus 5, dtFinal, dsAvaliacao) only
        // if it is still open. Errors are ignored, and the strip is reloaded either way.
        if (this.authorizationId != 0) {
            try {
                ContentValues values = new ContentValues();
                values.put("stFinal", Integer.valueOf(1));
                values.put("cdStatus", Integer.valueOf(5));
                values.put("dtFinal", serviceCall.GetDataHoraStr());
                values.put("dsAvaliacao", ratingResult);
                database.update("TbChamadoAutorizacao", values, "stFinal = 0 and cdCorridaAutorizacao = '" + this.authorizationId + "'",
                        null);
                values.clear();
            } catch (Exception e) {} finally {
                loadAuthorizations();
            }
        }
        String stoppedExtra;
        // For serviceType 6 and 7, getTempoParado returns "start|total" with an optional third
        // part. Start and total are appended as pairs 13 and 14, and the third part is sent as the
        // message's last field. A null result adds no pairs and leaves the last field empty.
        if (serviceType.equals("6") || serviceType.equals("7")) {
            try {
                stoppedTime = serviceCall.getTempoParado(chamadoId, dataHora);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (stoppedTime != null) {
                String[] parts = stoppedTime.split("\\|");
                String stoppedStart = parts[0];
                String stoppedTotal = parts[1];
                stoppedExtra = parts.length > 2 ? parts[2] : "";
                String withStart = AppHelpers.newStringBuilder(fields).append(fields.equals("") ? "" : "|").append("13;").append(stoppedStart).toString();
                fields = AppHelpers.newStringBuilder(withStart).append(withStart.equals("") ? "" : "|").append("14;").append(stoppedTotal).toString();
            } else {
                stoppedExtra = "";
            }
        } else {
            stoppedExtra = "";
        }
        // kmValue becomes a dot-decimal number: "1.234,5" becomes "1234.5".
        this.kmValue = this.kmValue.replace(".", "").replace(",", ".");
        String date = !dataHora.equals("") ? dataHora : "@dt@";
        String lat;
        if (!currentLatitude.equals("")) {
            lat = currentLatitude;
        } else {
            lat = "@lat@";
        }
        String lng;
        if (!currentLongitude.equals("")) {
            lng = currentLongitude;
        } else {
            lng = "@lng@";
        }
        // For the two special payment-extra codes, the first pass sends the st 318 payment message
        // under a wait dialog and stops. A pass with paymentSent true but not yet confirmed starts
        // execPayment with a PaymentCallback and stops. Only a confirmed pass reaches the final
        // message.
        if (paymentExtra.equals("CREDAPP") || paymentExtra.equals("MBWAY")) {
            if (!paymentSent) {
                waitDialog = XmlUtils.showProgress(this.hostActivity, getString(R.string.enviando_aguarde));
                sendPaymentMessage(this.kmValue, rideValue, lat, lng);
                return;
            }
            if (!paymentConfirmed) {
                progressDialog = XmlUtils.showProgress(this.hostActivity, getString(R.string.processando_pagamento));
                execPayment(filialCode, corridaId, rideValue, new PaymentCallback(this, paymentSent, paymentConfirmed));
                return;
            }
        }
        // The final message fields, in order, are chamadoId, km, value, dsBoleto, terminal login,
        // terminal password, the CDATA expense list, the CDATA linked-chamado list, latitude,
        // longitude and the third stopped-time part. terminalLogin and terminalPassword hold what
        // loadChamadoData or showPaymentDialog set last.
        StringBuilder builder = new StringBuilder("<msg><ref>@ref@</ref><st>");
        builder.append(status);
        builder.append("</st><cp>@cp@</cp><dt>");
        builder.append(date);
        builder.append("</dt><ce>1</ce><c>");
        builder.append(chamadoId);
        builder.append("</c><c>");
        builder.append(this.kmValue);
        builder.append("</c><c>");
        builder.append(rideValue);
        builder.append("</c><c>");
        builder.append(boletoText);
        builder.append("</c><c>");
        builder.append(terminalLogin);
        builder.append("</c><c>");
        AppHelpers.appendFour(builder, terminalPassword, "</c><c><![CDATA[", fields, "]]></c><c><![CDATA[");
        AppHelpers.appendFour(builder, relatedChamados, "]]></c><c>", lat, "</c><c>");
        String message = builder.append(lng).append("</c><c>").append(stoppedExtra).append("</c></msg>").toString();
        Log.d("finalCorrida", chamadoId);
        try {
            serviceCall.sendMessageServerFilial(filialCode, message);
        } catch (RemoteException e) {} finally {
            // paymentSkipped is cleared whether or not the send throws, so the next finish asks
            // for credentials again.
            this.paymentSkipped = false;
        }
        // After sending, the tab reload is broadcast, open dialogs are closed, the service is told
        // fimCorrida, and afterFinishTask runs 500 ms later.
        Intent intent = new Intent("br.com.midemex.CORRIDADET_TAB_RELOAD");
        LocalBroadcastManager.getInstance(this.hostActivity).sendBroadcast(intent);
        Dialog dialog = this.currentDialog;
        if (dialog != null && dialog.isShowing()) {
            this.currentDialog.dismiss();
        }
        AlertDialog expensesDialog = this.finalizeDialog;
        if (expensesDialog != null) {
            expensesDialog.dismiss();
        }
        try {
            serviceCall.callAction("fimCorrida");
        } catch (RemoteException e) {}
        FragmentActivity activity = this.hostActivity;
        AppHelpers.showFragmentToast(activity, R.string.enviado_para_base, activity, 1);
        try {
            handler.postDelayed(afterFinishTask, 500L);
        } catch (Exception e) {}
    }

    /**
     * Only request code 0 is handled, with a fixed toast; other results are ignored.
     */
    @Override
    public final void onActivityResult(int request, int result, Intent data) {
        if (request == 0) {
            Toast.makeText(hostActivity, "evento ap\u00f3s tirar foto CORRIDADET", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes only the current authorization while others stay open. With landingPasswordMode 1 and
     * no validation yet, it runs the same two-phase credential dialog as showPaymentDialog with
     * button action 14: the first call builds it and returns, and the next compares the values.
     * The labelled block lets an authorization whose stSenhaFinalValidada is 1 skip straight to
     * the rating and closing steps.
     */
    public final void finalizeAuthorization() {
        int mode = landingPasswordMode;
        Integer one = 1;
        passwordCheck:
        {
            if (mode == 1 && !paymentValidated) {
                Dialog dialog = this.currentDialog;
                boolean valid = false;
                boolean showing = dialog != null && dialog.isShowing();
                Cursor cursor = database.query("TbChamado", new String[]{"dsLoginTerminal,dsSenhaTerminal,stGravaValida"},
                        new StringBuilder("cdChamado='").append(chamadoId).append("'").toString(), null, null, null, null);
                cursor.moveToFirst();
                String login;
                String password;
                String loginMode;
                String passwordMode;
                if (cursor.getCount() > 0) {
                    login = cursor.getString(0);
                    password = cursor.getString(1);
                    if (this.authorizationId != 0) {
                        Cursor authCursor = database.query("TbChamadoAutorizacao", new String[]{"dsSenha,stSenhaFinalValidada"},
                                new StringBuilder("cdCorridaAutorizacao='").append(this.authorizationId).append("'").toString(), null, null, null,
                                null);
                        authCursor.moveToFirst();
                        if (authCursor.getCount() > 0) {
                            password = authCursor.getString(0).replace("/", "|");
                            if (authCursor.getInt(1) == 1) {
                                authCursor.close();
                                cursor.close();
                                break passwordCheck;
                            }
                        }
                        authCursor.close();
                    }
                    if (login.split("\\|").length > 1) {
                        loginMode = login.split("\\|")[0];
                        login = login.split("\\|")[1];
                    } else {
                        loginMode = "2";
                    }
                    if (password.split("\\|").length > 1) {
                        passwordMode = password.split("\\|")[0];
                        password = password.split("\\|")[1];
                    } else {
                        passwordMode = "2";
                    }
                    cursor.getString(2);
                } else {
                    login = "";
                    password = "";
                    loginMode = "2";
                    passwordMode = "2";
                }
                cursor.close();
                // With no stored login or password, nothing is checked and the method goes
                // straight to the rating and closing steps.
                if (!login.equals("") || !password.equals("")) {
                    if (!showing) {
                        (this.currentDialog = new Dialog(this.hostActivity)).setContentView(R.layout.dialog_payment_authorization);
                        this.currentDialog.setTitle(this.hostActivity.getResources().getString(R.string.autorizacao_pagamento));
                        this.currentDialog.show();
                        discountPercentLabel = (TextView) this.currentDialog.findViewById(R.id.discountPercentLabel);
                        ratingPercentLabel = (TextView) this.currentDialog.findViewById(R.id.ratingPercentLabel);
                        fullAmountLabel = (TextView) this.currentDialog.findViewById(R.id.fullAmountLabel);
                        discountInput = (EditText) this.currentDialog.findViewById(R.id.discountInput);
                        ratingDiscountInput = (EditText) this.currentDialog.findViewById(R.id.ratingDiscountInput);
                        fullAmountInput = (EditText) this.currentDialog.findViewById(R.id.valueText);
                        discountPercentLabel.setVisibility(View.GONE);
                        ratingPercentLabel.setVisibility(View.GONE);
                        fullAmountLabel.setVisibility(View.GONE);
                        discountInput.setVisibility(View.GONE);
                        ratingDiscountInput.setVisibility(View.GONE);
                        fullAmountInput.setVisibility(View.GONE);
                        barcodeTable = (TableLayout) this.currentDialog.findViewById(R.id.barcodeTable);
                        barcodeInput = (EditText) this.currentDialog.findViewById(R.id.barcodeInput);
                        barcodeLabel = (TextView) this.currentDialog.findViewById(R.id.barcodeLabel);
                        cardNumberTable = (TableLayout) this.currentDialog.findViewById(R.id.cardNumberTable);
                        cardNumberInput = (EditText) this.currentDialog.findViewById(R.id.cardNumberInput);
                        cardNumberLabel = (TextView) this.currentDialog.findViewById(R.id.cardNumberLabel);
                        amountInput = (EditText) this.currentDialog.findViewById(R.id.amountInput);
                        loginInput = (EditText) this.currentDialog.findViewById(R.id.loginInput);
                        passwordInput = (EditText) this.currentDialog.findViewById(R.id.passwordInput);
                        kmInput = (EditText) this.currentDialog.findViewById(R.id.kmInput);
                        tipInput = (EditText) this.currentDialog.findViewById(R.id.tipInput);
                        passwordLabel = (TextView) this.currentDialog.findViewById(R.id.passwordLabel);
                        loginLabel = (TextView) this.currentDialog.findViewById(R.id.loginLabel);
                        kmInputLabel = (TextView) this.currentDialog.findViewById(R.id.kmInputLabel);
                        amountLabel = (TextView) this.currentDialog.findViewById(R.id.amountLabel);
                        feeLabel = (TextView) this.currentDialog.findViewById(R.id.feeLabel);
                        dialogNextButton = (Button) this.currentDialog.findViewById(R.id.confirmButton);
                        fontSize = 21;
                        String fontKey = prefs.getString("prefFontSizeKey", "");
                        if (fontKey.equals("0")) {
                            fontSize = 18;
                        }
                        if (fontKey.equals("2")) {
                            fontSize = 26;
                        }
                        if (fontKey.equals("3")) {
                            fontSize = 29;
                        }
                        dialogNextButton.setTextSize(fontSize + 3);
                        dialogNextButton.setOnClickListener(new ActionClickListener2(this, 14));
                        amountInput.setVisibility(View.GONE);
                        loginInput.setVisibility(View.GONE);
                        passwordInput.setVisibility(View.GONE);
                        kmInput.setVisibility(View.GONE);
                        tipInput.setVisibility(View.GONE);
                        passwordLabel.setVisibility(View.GONE);
                        loginLabel.setVisibility(View.GONE);
                        kmInputLabel.setVisibility(View.GONE);
                        amountLabel.setVisibility(View.GONE);
                        feeLabel.setVisibility(View.GONE);
                        barcodeLabel.setVisibility(View.GONE);
                        barcodeTable.setVisibility(View.GONE);
                        barcodeInput.setVisibility(View.GONE);
                        cardNumberLabel.setVisibility(View.GONE);
                        cardNumberTable.setVisibility(View.GONE);
                        cardNumberInput.setVisibility(View.GONE);
                        if (loginMode.equals("1")) {
                            loginInput.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                        if (passwordMode.equals("2")) {
                            passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        if (loginMode.equals("2")) {
                            loginInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }
                        if (!login.equals("")) {
                            loginInput.setVisibility(View.VISIBLE);
                            loginLabel.setVisibility(View.VISIBLE);
                        }
                        if (!password.equals("")) {
                            passwordInput.setVisibility(View.VISIBLE);
                            passwordLabel.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    }
                    String typedLogin = loginInput.getText().toString();
                    String typedPassword = passwordInput.getText().toString();
                    boolean loginMatches = login.equals(typedLogin);
                    // valid becomes true only when both the password and the login match.
                    if (password.equals(typedPassword)) {
                        valid = loginMatches;
                    }
                    if (!valid) {
                        showPaymentError();
                        sendAuthMessage("DC", typedPassword);
                        return;
                    }
                    this.currentDialog.dismiss();
                    showPaymentSuccess();
                    sendAuthMessage("DC", typedPassword);
                    // On success, every authorization of this chamado whose dsSenha ends in "/"
                    // plus the typed password is marked validated. For example, a typed 1234
                    // matches a stored dsSenha of "2/1234", so authorizations sharing that
                    // password skip the check next time.
                    if (valid) {
                        ContentValues values = new ContentValues();
                        values.put("stSenhaFinalValidada", one);
                        database.update("TbChamadoAutorizacao", values,
                                "cdChamado = ? and dsSenha like ?", new String[]{chamadoId, "%/" + typedPassword});
                        values.clear();
                    }
                }
            }
        }
        // The rating gate from finishCorrida runs next: with ratings configured and none recorded,
        // it stops here until the rating dialog is confirmed.
        if (paymentValidated && !ratingTypes.equals("") && ratingResult.equals("")) {
            if (!showRatingDialog()) {
                return;
            }
        } else if (paymentValidated && !ratingTypes.equals("")) {
            showPaymentSuccess();
        }
        // The current authorization is then closed and a toast confirms it. An exception, for
        // example from the service call, returns before the toast, but the finally block still
        // reloads the authorization strip.
        try {
            ContentValues values = new ContentValues();
            values.put("stFinal", one);
            values.put("cdStatus", Integer.valueOf(5));
            values.put("dtFinal", serviceCall.GetDataHoraStr());
            values.put("dsAvaliacao", ratingResult);
            database.update("TbChamadoAutorizacao", values, "stFinal = 0 and cdCorridaAutorizacao = '" + this.authorizationId + "'", null);
            values.clear();
            Context context = this.hostActivity;
            Toast.makeText(context, context.getResources().getString(R.string.autorizacao_finalizada), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            return;
        } finally {
            loadAuthorizations();
        }
    }

    /**
     * parentListener is set only when the host activity implements StringCallback; otherwise it
     * stays null.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof StringCallback) {
            parentListener = (StringCallback) activity;
        }
    }

    /**
     * Sends the st 4 start message with chamadoId, authorizationId and the current position, and
     * stores that position as nrLatInicio/nrLngInicio. It skips while a previous start message is
     * still queued. With boardingPasswordMode 1 and a stored login or password, the first call
     * shows the credential dialog (action 13) and returns; the next call compares the typed
     * values, reports type E, and sends only on a match.
     */
    public final void startCorrida() {
        try {
            if (serviceCall.mensagemFilaNaFila(startMessageId, Integer.parseInt(filialCode))) {
                Log.d("inicioCorrida", "n\u00e3o executou");
                return;
            }
        } catch (RemoteException e) {}
        int mode = boardingPasswordMode;
        if (mode == 1) {
            Dialog dialog = this.currentDialog;
            boolean showing = dialog != null && dialog.isShowing();
            Cursor cursor = database.query("TbChamado", new String[]{"dsLoginTerminal,dsSenhaTerminal,stGravaValida"},
                    new StringBuilder("cdChamado='").append(chamadoId).append("'").toString(), null, null, null, null);
            cursor.moveToFirst();
            String login;
            String password;
            String loginMode;
            String passwordMode;
            if (cursor.getCount() > 0) {
                login = cursor.getString(0);
                password = cursor.getString(1);
                // Here only the authorization's dsSenha is read to replace the password;
                // stSenhaFinalValidada is not consulted.
                if (this.authorizationId != 0) {
                    Cursor authCursor = database.query("TbChamadoAutorizacao", new String[]{"dsSenha"},
                            new StringBuilder("cdCorridaAutorizacao='").append(this.authorizationId).append("'").toString(), null, null, null, null);
                    authCursor.moveToFirst();
                    if (authCursor.getCount() > 0) {
                        password = authCursor.getString(0).replace("/", "|");
                    }
                    authCursor.close();
                }
                if (login.split("\\|").length > 1) {
                    loginMode = login.split("\\|")[0];
                    login = login.split("\\|")[1];
                } else {
                    loginMode = "2";
                }
                if (password.split("\\|").length > 1) {
                    passwordMode = password.split("\\|")[0];
                    password = password.split("\\|")[1];
                } else {
                    passwordMode = "2";
                }
                cursor.getString(2);
            } else {
                login = "";
                password = "";
                loginMode = "2";
                passwordMode = "2";
            }
            cursor.close();
            // With no stored login or password, no dialog appears and the start message goes out
            // directly.
            if (!login.equals("") || !password.equals("")) {
                if (!showing) {
                    (this.currentDialog = new Dialog(this.hostActivity)).setContentView(R.layout.dialog_payment_authorization);
                    this.currentDialog.setTitle(this.hostActivity.getResources().getString(R.string.confirmacao_pagamento_titulo));
                    this.currentDialog.show();
                    discountPercentLabel = (TextView) this.currentDialog.findViewById(R.id.discountPercentLabel);
                    ratingPercentLabel = (TextView) this.currentDialog.findViewById(R.id.ratingPercentLabel);
                    fullAmountLabel = (TextView) this.currentDialog.findViewById(R.id.fullAmountLabel);
                    discountInput = (EditText) this.currentDialog.findViewById(R.id.discountInput);
                    ratingDiscountInput = (EditText) this.currentDialog.findViewById(R.id.ratingDiscountInput);
                    fullAmountInput = (EditText) this.currentDialog.findViewById(R.id.valueText);
                    discountPercentLabel.setVisibility(View.GONE);
                    ratingPercentLabel.setVisibility(View.GONE);
                    fullAmountLabel.setVisibility(View.GONE);
                    discountInput.setVisibility(View.GONE);
                    ratingDiscountInput.setVisibility(View.GONE);
                    fullAmountInput.setVisibility(View.GONE);
                    barcodeTable = (TableLayout) this.currentDialog.findViewById(R.id.barcodeTable);
                    barcodeInput = (EditText) this.currentDialog.findViewById(R.id.barcodeInput);
                    barcodeLabel = (TextView) this.currentDialog.findViewById(R.id.barcodeLabel);
                    cardNumberTable = (TableLayout) this.currentDialog.findViewById(R.id.cardNumberTable);
                    cardNumberInput = (EditText) this.currentDialog.findViewById(R.id.cardNumberInput);
                    cardNumberLabel = (TextView) this.currentDialog.findViewById(R.id.cardNumberLabel);
                    amountInput = (EditText) this.currentDialog.findViewById(R.id.amountInput);
                    loginInput = (EditText) this.currentDialog.findViewById(R.id.loginInput);
                    passwordInput = (EditText) this.currentDialog.findViewById(R.id.passwordInput);
                    kmInput = (EditText) this.currentDialog.findViewById(R.id.kmInput);
                    tipInput = (EditText) this.currentDialog.findViewById(R.id.tipInput);
                    passwordLabel = (TextView) this.currentDialog.findViewById(R.id.passwordLabel);
                    loginLabel = (TextView) this.currentDialog.findViewById(R.id.loginLabel);
                    kmInputLabel = (TextView) this.currentDialog.findViewById(R.id.kmInputLabel);
                    amountLabel = (TextView) this.currentDialog.findViewById(R.id.amountLabel);
                    feeLabel = (TextView) this.currentDialog.findViewById(R.id.feeLabel);
                    dialogNextButton = (Button) this.currentDialog.findViewById(R.id.confirmButton);
                    fontSize = 21;
                    String fontKey = prefs.getString("prefFontSizeKey", "");
                    if (fontKey.equals("0")) {
                        fontSize = 18;
                    }
                    if (fontKey.equals("2")) {
                        fontSize = 26;
                    }
                    if (fontKey.equals("3")) {
                        fontSize = 29;
                    }
                    dialogNextButton.setTextSize(fontSize + 3);
                    dialogNextButton.setOnClickListener(new ActionClickListener2(this, 13));
                    amountInput.setVisibility(View.GONE);
                    loginInput.setVisibility(View.GONE);
                    passwordInput.setVisibility(View.GONE);
                    kmInput.setVisibility(View.GONE);
                    tipInput.setVisibility(View.GONE);
                    passwordLabel.setVisibility(View.GONE);
                    loginLabel.setVisibility(View.GONE);
                    kmInputLabel.setVisibility(View.GONE);
                    amountLabel.setVisibility(View.GONE);
                    feeLabel.setVisibility(View.GONE);
                    barcodeLabel.setVisibility(View.GONE);
                    barcodeTable.setVisibility(View.GONE);
                    barcodeInput.setVisibility(View.GONE);
                    cardNumberLabel.setVisibility(View.GONE);
                    cardNumberTable.setVisibility(View.GONE);
                    cardNumberInput.setVisibility(View.GONE);
                    if (loginMode.equals("1")) {
                        loginInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    if (passwordMode.equals("2")) {
                        passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (loginMode.equals("2")) {
                        loginInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                    if (!login.equals("")) {
                        loginInput.setVisibility(View.VISIBLE);
                        loginLabel.setVisibility(View.VISIBLE);
                    }
                    if (!password.equals("")) {
                        passwordInput.setVisibility(View.VISIBLE);
                        passwordLabel.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                String typedLogin = loginInput.getText().toString();
                String typedPassword = passwordInput.getText().toString();
                boolean loginMatches = login.equals(typedLogin);
                if (!password.equals(typedPassword) || !loginMatches) {
                    showPaymentError();
                    sendAuthMessage("E", typedPassword);
                    return;
                }
                this.currentDialog.dismiss();
                showPaymentSuccess();
                sendAuthMessage("E", typedPassword);
            }
        }
        String latLng;
        try {
            latLng = serviceCall.GetLatLngAtual();
        } catch (RemoteException e) {
            e.printStackTrace();
            latLng = "";
        }
        // latitude and longitude are overwritten with the current position, becoming the start
        // coordinates that startFinish later sends. An empty location gives empty strings.
        String[] parts = latLng.split("\\,");
        latitude = parts.length > 0 ? parts[0] : "";
        longitude = parts.length > 1 ? parts[1] : "";
        String message = new StringBuilder("<msg><ref>@ref@</ref><st>4</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>")
                .append(chamadoId).append("</c><c>").append(this.authorizationId).append("</c><c>").append(latitude).append("</c><c>").append(longitude).append("</c></msg>").toString();
        try {
            // startTripButton is disabled while sending and re-enabled only if the send throws,
            // while a successful send re-enables arrivedButton. The TbChamado update matches both
            // chamadoId and filialCode.
            startTripButton.setClickable(false);
            startMessageId = serviceCall.sendMessageServerFilial(filialCode, message);
            ContentValues values = new ContentValues();
            values.put("nrLatInicio", latitude);
            values.put("nrLngInicio", longitude);
            database.update("TbChamado", values, "cdChamado = '" + chamadoId + "' AND cdFilial='" + filialCode + "'", null);
            values.clear();
            Context context = this.hostActivity;
            Toast.makeText(context, context.getResources().getString(R.string.enviado_para_base), Toast.LENGTH_SHORT).show();
            arrivedButton.setClickable(true);
        } catch (RemoteException e) {
            startTripButton.setClickable(true);
        }
    }
}
