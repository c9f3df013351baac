/*
 * Builds a message or poll dialog from XML cached under the intent's dataId, then turns the XML's
 * first c node into the message header and each later c node into a view, button, timer or web
 * page inside the inflated layout. The constructor also plays the timer's alert, binds
 * MideMexConnectionService, may start a once-a-second countdown and, when the db flag is "1",
 * stores the message in TbMensagem. sendResponse parses the same XML again and finds each answer
 * view by its field index. It sends the answers through connectionService and, unless sending
 * fails, unbinds the service and closes the dialog. The shown dialog must be handed in through
 * setDialog before an answer is sent, and the handler carries the timeout task and the countdown
 * ticks.
 */
package br.com.midemex;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.login.ViewClickListener;
import app.ui.overlay.ActionClickListener;
import app.ui2.CountdownTimerTask;
import app.ui2.PlayerTickTask;
import app.ui2.PollNotifyListener;
import app.ui2.PollVoteListener;
import app.ui2.SoundServiceConnection;

import br.com.midemex.Enums.EnqueteTipoCampo;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.SoundPreferenceResolver;
import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;
import br.com.midemex.util.XmlUtils;

import compat.NotificationChannelHelper;
import strings.StringUtils2;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.hbb20.CountryCodePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;

/**
 * Serves both as the dialog builder and as a dialog click listener. onClick dismisses on the
 * positive button and unbinds the service for any other button.
 */
public final class EnqueteDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {
    /**
     * Message code from the header's first part, with "pass_" and "base_" removed; it is sent back
     * as the first c node of the answer XML.
     */
    public final String cdMensagem;
    public final PlayerTickTask closeTask;
    /**
     * Used by sendResponse to send the answer. If it is still null at that point, the
     * NullPointerException is caught and reported as a failed send.
     */
    public ConnectionServiceCall connectionService;
    /**
     * Set only through setDialog. sendResponse dismisses and cancels it after a send that did not
     * fail.
     */
    public AlertDialog dialog;
    public final PlayerTickTask dismissTask;
    public final String filialCode;
    public final String filialSigla;
    /**
     * Text size for every generated view. The constructor derives it from prefFontSizeKey.
     */
    public int fontSize;
    /**
     * Created on the constructing thread. The timeout task, the countdown ticks and the audio
     * focus callbacks all run through it.
     */
    public final Handler handler;
    public final Intent serviceIntent;
    /**
     * Text of the last recognised field. When the status is "24", it serves as the template for
     * the answer XML.
     */
    public String lastFieldValue;
    /**
     * Second part of the header. It goes into the st tag of the answer, and the value "24"
     * switches sendResponse to the template message.
     */
    public final String messageStatus;
    public final MideMex activity;
    public final LinearLayout container;
    public final PlayerTickTask refreshTask;
    public final SharedPreferencesHelper prefsHelper;
    /**
     * Non-null only while the countdown runs. startTimer checks this field to avoid starting a
     * second timer, and each tick checks it before running.
     */
    public Timer refreshTimer;
    public AudioFocusListener audioFocusListener;
    public final Vibrator vibrator;
    public final PlayerTickTask timeoutTask;
    /**
     * Countdown length from the header's third part. A value above zero adds the action button and
     * starts the countdown.
     */
    public int timeoutSeconds;
    public String title;
    public String tipoMensagem;
    public SoundServiceConnection serviceConnection;

    /**
     * "1" by default. It becomes "2" as soon as any label holds a link.
     */
    public String contentKind ;

    public final SharedPreferences sharedPrefs;

    public boolean requiredAnswer;

    /**
     * Created lazily by the first radio field and shared by all later radio fields, so at most one
     * of them can be checked.
     */
    public RadioGroup radioGroup;

    public final RelativeLayout webContainer ;

    public final WebView webView;

    public Button actionButton;

    /**
     * Raw XML of this message. It is kept so that sendResponse can parse it again to learn which
     * field index holds which kind of view.
     */
    public final String xmlData;

    public String date;

    /**
     * Call code from the header's fifth part, or 0 when that part is absent. It is stored with the
     * message row.
     */
    public int chamadoCode ;

    public final CircularProgressIndicator progressIndicator;

    /**
     * Created up front and configured by a timer field only when a sound is to be played.
     */
    public MediaPlayer player;

    public EnqueteDialog(MideMex activity, Intent intent){

        super(activity);

        this.radioGroup = null;

        this.fontSize = 0;

        this.contentKind = "1";

        this.requiredAnswer = false;

        this.refreshTimer = null;

        this.player = new MediaPlayer();

        this.timeoutSeconds = 0;

        this.chamadoCode = 0;

        this.title = "";

        this.serviceConnection = null;

        this.lastFieldValue = "";

        // Each task is built once and kept, so stopTimer's removeCallbacks can match the same
        // timeoutTask instance that a timer field posted.
        this.dismissTask = new PlayerTickTask(this, 0);

        this.refreshTask = new PlayerTickTask(this, 1);

        this.closeTask = new PlayerTickTask(this, 2);

        this.timeoutTask = new PlayerTickTask(this, 3);

        this.activity = activity;

        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Per-filial settings come from this database-backed helper, read as
        // getPreference(filialCode, key, default).
        this.prefsHelper = new SharedPreferencesHelper(DbSharedPreference.getHelper(this.activity).getWritableDatabase());

        new SharedPreferencesHelper(this.sharedPrefs);

        this.vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        this.serviceIntent = new Intent(activity, MideMexConnectionService.class);

        // Back presses and touches outside do not close the dialog, so it closes through its
        // buttons or its own code.
        setCancelable(false);

        this.handler = new Handler();

        String dataId = intent.getStringExtra("dataId");

        // The entry must exist in the cache for this dataId. If it does not, get returns null and
        // the constructor throws here.
        xmlData = TimedValueCache.INSTANCE.entries.get(dataId).value;

        Element element = XmlUtils.parseXml(xmlData);

        String sizeStr = this.sharedPrefs.getString("prefFontSizeKey", "1");

        // The default size of 23 covers "1" and any value not listed below. For example, "0" gives
        // 20, "2" gives 27 and "3" gives 30.
        this.fontSize = 23;

        if(sizeStr.equals("0")){
            this.fontSize = 20;
        }

        if(sizeStr.equals("2")){
            this.fontSize = 27;
        }

        if(sizeStr.equals("3")){
            this.fontSize = 30;
        }

        this.date = AppHelpers.getChildNodeValue(element, "dt", 0, 0);

        // A cf node in the message selects the filial. Without one, the current filial from
        // preferences is used, falling back to "0".
        if(element.getElementsByTagName("cf").item(0) != null) {
            this.filialCode = AppHelpers.getChildNodeValue(element, "cf", 0, 0);
        }else{
            this.filialCode = this.sharedPrefs.getString("prefCdFilialAtual", "0");
        }

        this.filialSigla = this.prefsHelper.getPreference(this.filialCode, "prefDsSiglaFilial", "");

        // The date arrives as "yyyy-MM-dd HH:mm:ss" and is shown as "dd/MM/yyyy HH:mm:ss". On a
        // ParseException the raw text is logged and kept.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        try {
            this.date = dateFormat2.format(dateFormat.parse(this.date));
        }catch(ParseException e){
            Log.e("ENQUETE", "", e);
        }

        // With a filial short name of ABC, the title becomes "(ABC) " followed by the date. With
        // an empty short name, the title is the date alone.
        if (!this.filialSigla.isEmpty()) {
            this.title = new StringBuilder("(").append(this.filialSigla).append(") ").toString();
        }

        this.title += this.date;

        setTitle(this.title);

        final View inflate = View.inflate(this.activity, R.layout.dialog_webview, null);

        this.container = (LinearLayout) inflate.findViewById(R.id.linearLayout);

        this.webContainer = (RelativeLayout) inflate.findViewById(R.id.webLayout);

        this.webView = (WebView) inflate.findViewById(R.id.webView1);

        this.progressIndicator = inflate.findViewById(R.id.progressIndicator);

        // The message is stored only when the flag is exactly "1". A missing db node therefore
        // still stores it.
        String dbFlag = "1";

        if(element.getElementsByTagName("db").getLength() > 0){
            dbFlag = AppHelpers.getChildNodeValue(element, "db", 0, 0);
        }

        // The first c node is a header of "|"-separated parts. For example, "pass_12|3|30|1|77"
        // gives type pass, code "12", status "3", 30 seconds, a required answer and call 77.
        final String msg = element.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue();

        final String[] split = msg.split("\\|");

        this.tipoMensagem = "";

        String dsRemetente = "";

        // The type is chosen by a substring match, and "pass" is tested before "base". When
        // neither matches, the type and sender stay empty.
        if(split[0].contains("pass")){
            this.tipoMensagem = "pass";
            dsRemetente = "passageiro";
        }else if(split[0].contains("base")){
            this.tipoMensagem = "base";
            dsRemetente = "base";
        }

        this.cdMensagem = split[0].replaceAll("pass_|base_","");

        // The header needs at least two parts. Without a "|", this index throws and the dialog is
        // not built.
        this.messageStatus = split[1];

        // A countdown above zero adds a full-width action button at the top of the container,
        // before any field views.
        if(split.length > 2) {
            this.timeoutSeconds = Integer.parseInt(split[2]);
            if (this.timeoutSeconds > 0) {
                (this.actionButton = new Button(this.activity)).setText("");
                this.actionButton.setTextSize((float) this.fontSize);
                this.actionButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                this.actionButton.setBackgroundResource(R.drawable.atender_b);
                this.actionButton.setOnClickListener((View.OnClickListener) new ViewClickListener(5, this));
                this.container.addView((View) this.actionButton);
            }
        }

        // A fourth part sets requiredAnswer only when it is exactly "1".
        if(split.length > 3){
            this.timeoutSeconds = Integer.parseInt(split[2]);
            this.requiredAnswer = split[3].equals("1");
        }

        this.chamadoCode = 0;

        // A fifth part must be numeric, or parseInt throws a NumberFormatException.
        if(split.length > 4){
            this.chamadoCode = Integer.parseInt(split[4]);
        }

        int count = element.getElementsByTagName("c").getLength();

        webContainer.setVisibility(View.GONE);

        // isAddNeutral stays true unless a field supplies its own buttons, in which case no OK
        // button is added. start_timer turns false once a timer field has scheduled the timeout,
        // and the flag is handed to the service connection.
        boolean isAddNeutral = true;

        boolean start_timer = true;

        String dsBody = "";

        // Keeps the radio buttons in document order inside the shared group, even when other
        // fields sit between them.
        int radioIndex = 0;

        // Index 0 is the header, so fields start at 1. Each field's index i becomes its view id,
        // and sendResponse finds the view again through that id.
        for(int i = 1; i < count ;i++){

            String msg2 = element.getElementsByTagName("c").item(i).getChildNodes().item(0).getNodeValue();

            final String[] deserialize = msg2.split("\\|");

            // A type number with no matching value yields null, and the whole field is skipped. A
            // non-numeric type throws instead.
            final EnqueteTipoCampo id_valor = EnqueteTipoCampo.fromValor(Integer.parseInt(deserialize[0]));

            if(id_valor != null){

                // This value is overwritten for every recognised field, so the last such field
                // wins.
                this.lastFieldValue = deserialize[1];

                // A field reads "type|text|flag|hidden|preset". Parts that are absent fall back to
                // "0", "0" and the empty string.
                String multiline      = "0";
                String hiddenText     = "0";
                String selectableText = "";

                if(deserialize.length > 2){
                    multiline = deserialize[2];
                }

                if(deserialize.length > 3){
                    hiddenText = deserialize[3];
                }

                if(deserialize.length > 4){
                    selectableText = deserialize[4];
                }

                // Collects the text of every field except timers, one per line. After trimming,
                // this becomes the stored message body.
                if(id_valor != EnqueteTipoCampo.TIMER) {
                    dsBody = StringUtils2.concat(dsBody, deserialize[1], "\n");
                }

                switch(id_valor){

                    case LABEL: {

                        TextView mTvInfo = new TextView(this.activity);

                        mTvInfo.setText(XmlUtils.fromHtml(deserialize[1]));

                        // Any href in the label makes its links clickable and marks the content
                        // kind as "2".
                        if(deserialize[1].contains("href=") ) {
                            mTvInfo.setMovementMethod(LinkMovementMethod.getInstance());

                            contentKind = "2";
                        }

                        mTvInfo.setTextColor(Color.WHITE);
                        mTvInfo.setTextSize((float) this.fontSize);

                        mTvInfo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        this.container.addView(mTvInfo);

                        break;
                    }

                    // The listener receives the field index as a string. Because this field
                    // supplies its own button, no OK button is added.
                    case BTN_OK:{

                        Button pollBtn = new Button(this.activity);

                        pollBtn.setWidth(this.fontSize);
                        pollBtn.setText(XmlUtils.fromHtml(deserialize[1]));
                        pollBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        this.container.addView(pollBtn);

                        pollBtn.setOnClickListener((View.OnClickListener)new MultiActionClickListener(5, this, Integer.toString(i)));

                        isAddNeutral = false;

                        break;
                    }

                    case RADIO_GROUP:{

                        // Only the first radio field creates and adds the group, so all radio
                        // buttons appear where that first field sits.
                        if(this.radioGroup == null) {

                            this.radioGroup = new RadioGroup(this.activity);

                            this.container.addView((View) this.radioGroup);

                        }

                        RadioButton rb = new RadioButton(this.radioGroup.getContext());
                        rb.setText(XmlUtils.fromHtml(deserialize[1]));
                        rb.setTextSize((float) this.fontSize);
                        // Field indexes start at 1, so any checked button has an id above 0.
                        // sendResponse relies on that when it tests getCheckedRadioButtonId() > 0.
                        rb.setId(i);

                        // A preset part of "1" checks this option at start. If several options are
                        // preset, the group keeps the last one checked.
                        if(selectableText.equals("1")){
                            rb.setChecked(true);
                        }

                        this.radioGroup.addView((View) rb, radioIndex);
                        radioIndex++;

                        break;
                    }

                    // The checkbox's id is its field index, and a preset of "1" checks it.
                    // sendResponse reports each checked box on its own.
                    case CHECKBOX:{

                        CheckBox cb = new CheckBox(this.activity);

                        cb.setId(i);
                        cb.setText(XmlUtils.fromHtml(deserialize[1]));
                        cb.setTextSize((float)this.fontSize);

                        if(selectableText.equals("1")){
                            cb.setChecked(true);
                        }

                        this.container.addView((View)cb);

                        break;
                    }

                    // A label followed by an editable field with id i. A third part of "1" sets
                    // numeric input, a fourth part of "1" masks the text, and the fifth part is
                    // the starting text.
                    case CAMPO_TEXTO:{
                        TextView textView2 = new TextView(this.activity);
                        textView2.setText(XmlUtils.fromHtml(deserialize[1]));
                        textView2.setTextSize((float)this.fontSize);
                        textView2.setTextColor(-1);
                        textView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        final EditText editText = new EditText(this.activity);
                        editText.setId(i);
                        editText.setTextSize((float)this.fontSize);

                        if(multiline.equals("1")){
                            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        }

                        if(hiddenText.equals("1")){
                            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }

                        editText.setText((CharSequence) selectableText);
                        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        this.container.addView((View) textView2);
                        this.container.addView((View)editText);

                        break;
                    }

                    // Uses the dialog's own positive and negative buttons, passing the field
                    // index. The builder keeps one button of each kind, so a later field of this
                    // kind, or a close-reply field, replaces the listeners set here.
                    case SIM_E_NAO:{

                        TextView textView2 = new TextView(this.activity);

                        textView2.setText(XmlUtils.fromHtml(deserialize[1]));
                        textView2.setTextSize((float)this.fontSize);
                        textView2.setTextColor(-1);
                        textView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        this.container.addView((View)textView2);


                        String codeMsg = Integer.toString(i);

                        // The positive and negative listeners receive the same field index and
                        // differ only in their last argument, 0 or 1.
                        this.setPositiveButton(this.activity.getResources().getString(R.string.voce_copia), new PollVoteListener(this, codeMsg, 0));

                        this.setNegativeButton(this.activity.getResources().getString(R.string.cancelar), new PollVoteListener(this, codeMsg, 1));

                        isAddNeutral = false;

                        break;
                    }

                    case BTN_RESPONDER_FECHAR:{

                        final TextView textView2 = new TextView(this.activity);

                        textView2.setText(XmlUtils.fromHtml(deserialize[1]));
                        textView2.setTextSize((float)this.fontSize);
                        textView2.setTextColor(-1);
                        textView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        this.container.addView((View)textView2);

                        // The notify and close buttons differ only in their last argument, 0 or 1.
                        // The OK button added after the loop uses 2.
                        this.setPositiveButton(this.activity.getResources().getString(R.string.notificar), new PollNotifyListener(this, 0));

                        this.setNegativeButton(this.activity.getResources().getString(R.string.fechar), new PollNotifyListener(this, 1));

                        isAddNeutral = false;

                        break;
                    }

                    case ESCREVER_MSG:{

                        final TextView textView2 = new TextView(this.activity);
                        textView2.setText(XmlUtils.fromHtml(deserialize[1]));
                        textView2.setTextSize((float)this.fontSize);
                        textView2.setTextColor(-1);
                        textView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        this.container.addView((View)textView2);

                        // Canned replies for this filial are "label|value|code" entries separated
                        // by "#". When the setting is empty, the fixed buttons below are used
                        // instead.
                        final String msgRespostas = this.prefsHelper.getPreference(this.filialCode, "prefMsgResposta", "");

                        final Button button = new Button(this.activity);

                        if(!msgRespostas.isEmpty()) {

                            // For example, "Sim|x|1#Depois|y|24" gives two buttons. "Sim" passes
                            // "0" with its label, and "Depois" passes "224" with an empty text.
                            String[] responses = msgRespostas.split("\\#");

                            for (final String response : responses) {

                                String[] parts = response.split("\\|");
                                String label = "";

                                if (parts.length > 0) {
                                    label = parts[0];
                                }

                                String value = "";

                                if (parts.length > 1) {
                                    value = parts[1];
                                }

                                String responseCode = "";

                                if (parts.length > 2) {
                                    responseCode = parts[2];
                                }

                                Button divertida = new Button(this.activity);
                                divertida.setWidth(this.fontSize);
                                divertida.setText(label);
                                divertida.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                this.container.addView((View) divertida);

                                if (responseCode.equals("24")) {
                                    divertida.setOnClickListener((View.OnClickListener) new MultiActionClickListener2(this, "224", ""));
                                }else {
                                    divertida.setOnClickListener((View.OnClickListener) new MultiActionClickListener2(this, "0", label));
                                }
                            }

                            isAddNeutral = false;

                            break;

                        } else {

                            // Fallback buttons: the first two pass "0" with their own label text,
                            // and the third passes "224". The QSO list from preferences follows
                            // after them.
                            final String msgRespostas2 = this.sharedPrefs.getString("dsArrQSO", "");

                            button.setWidth(this.fontSize);
                            button.setText(this.activity.getResources().getString(R.string.voce_copia));
                            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            button.setOnClickListener((View.OnClickListener) new MultiActionClickListener2(this, "0", this.activity.getResources().getString(R.string.voce_copia)));

                            this.container.addView((View) button);

                            final Button button3 = new Button(this.activity);
                            button3.setWidth(this.fontSize);
                            button3.setText(this.activity.getResources().getString(R.string.cancelar));
                            button3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            button3.setOnClickListener((View.OnClickListener) new MultiActionClickListener2(this, "0", this.activity.getResources().getString(R.string.cancelar)));

                            this.container.addView((View) button3);

                            final Button button4 = new Button(this.activity);
                            button4.setWidth(this.fontSize);
                            button4.setText(this.activity.getResources().getString(R.string.divertida));
                            button4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                            button4.setOnClickListener((View.OnClickListener) new MultiActionClickListener2(this, "224", ""));

                            this.container.addView((View) button4);

                            // QSO entries look like "code_text" and are separated by "|". Entries
                            // without an underscore are skipped, such as the one empty entry that
                            // an empty preference yields.
                            String[] qsoEntries = msgRespostas2.split("\\|");

                            for (int k = 0; k < qsoEntries.length; k++) {
                                String[] qsoParts = qsoEntries[k].split("\\_");
                                if (qsoParts.length < 2) {
                                    continue;
                                }
                                String qsoCode = qsoParts[0];
                                final String qsoText = qsoParts[1];

                                // Entries coded "224" get no button of their own, because the
                                // fixed third button already passes that code.
                                if (!qsoCode.equals("224")) {
                                    final Button button5 = new Button(this.activity);
                                    button5.setWidth(this.fontSize);
                                    button5.setText(qsoText);
                                    button5.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    this.container.addView((View) button5);

                                    button5.setOnClickListener((View.OnClickListener) new MultiActionClickListener2(this, qsoCode, qsoText));
                                }
                            }

                            isAddNeutral = false;

                            break;
                        }
                    }

                    // The second part is the timeout in milliseconds. Text that is not numeric
                    // leaves the value at 0, and the field then does nothing.
                    case TIMER:{

                        int time = 0;

                        try {
                            time = Integer.parseInt(deserialize[1]);
                        }catch(Exception e){}

                        if(time > 0){

                            String soundUri = this.sharedPrefs.getString("prefSoundMsgPerguntaKey", "");

                            // A sound plays when a custom sound URI is stored, or when the set of
                            // keys using the default sound contains this key.
                            boolean playSound = !soundUri.isEmpty();

                            if (!playSound) {
                                Map defaultSounds = SoundPreferenceResolver.SOUND_KEYS;
                                Set<String> defaultSoundKeys = this.sharedPrefs.getStringSet("prefNotifSoundDefaultKey", Collections.EMPTY_SET);
                                playSound = defaultSoundKeys != null && defaultSoundKeys.contains("prefSoundMsgPerguntaKey");
                            }

                            // With no custom URI, the default notification ringtone is used
                            // (RingtoneManager type 2).
                            if (soundUri.isEmpty()) {
                                soundUri = RingtoneManager.getDefaultUri(2).toString();
                            }

                            final Vibrator vibrator = this.vibrator;

                            try {
                                if (playSound) {
                                    this.requestAudioFocus();

                                    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

                                    // Raises the notification stream to its maximum volume before
                                    // playback.
                                    audioManager.setStreamVolume(5, audioManager.getStreamMaxVolume(5), 0);

                                    this.player.setDataSource(this.activity, Uri.parse(soundUri));

                                    int audioTipoKey = Integer.parseInt(this.sharedPrefs.getString("prefAudioTipoKey", "1"));

                                    // A prefAudioTipoKey of "1" plays on the music stream (3). Any
                                    // other number plays on the notification stream (5).
                                    this.player.setAudioStreamType((audioTipoKey == 1) ? 3 : 5);

                                    MediaPlayer player = this.player;
                                    // prepare must succeed before looping and start can be called.
                                    // Any failure in this setup is logged, and no sound plays.
                                    player.prepare();
                                    player.setLooping(true);
                                    player.start();
                                }

                            }catch (Exception e){
                                Log.e("ENQUETE", e.getMessage());
                            } finally {
                                // Placed in finally, so the vibration still runs when the sound
                                // setup throws. For example, a 10000 ms timer vibrates for 5000
                                // ms.
                                try {
                                    if (this.sharedPrefs.getBoolean("prefNotifVibrationKey", true)) {
                                        vibrator.vibrate((long) (time / 2));
                                    }
                                }catch (Exception e){
                                    Log.e("ENQUETE", e.getMessage());
                                }
                            }

                            // The timeout task runs once the given number of milliseconds has
                            // passed. stopTimer can remove it earlier.
                            this.handler.postDelayed(this.timeoutTask, (long)time);

                            start_timer = false;
                        }

                        break;
                    }

                    // Shows the web area with its progress indicator and loads the field's text as
                    // a URL. DOM storage is enabled for the page.
                    case WEBVIEW:{

                        this.webContainer.setVisibility(View.VISIBLE);

                        this.progressIndicator.setVisibility(View.VISIBLE);

                        this.webView.getSettings().setDomStorageEnabled(true);

                        this.webView.setWebViewClient(new LinkHandlerClient(3, this));

                        this.webView.loadUrl(deserialize[1]);

                        break;
                    }

                    // A vertical block holding the label and a row with the country picker and the
                    // number field. The number field gets id i and the picker gets 100000 + i.
                    case TELEFONE: {

                        LinearLayout contentLayout = new LinearLayout(this.activity);
                        contentLayout.setOrientation(LinearLayout.VERTICAL);
                        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        TextView descricaoTelefone = new TextView(this.activity);

                        descricaoTelefone.setText(XmlUtils.fromHtml(deserialize[1]));
                        descricaoTelefone.setTextSize((float)this.fontSize);
                        descricaoTelefone.setTextColor(-1);
                        descricaoTelefone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        LinearLayout rowPhone = new LinearLayout(this.activity);
                        rowPhone.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams phoneRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        phoneRowParams.topMargin = 10;
                        rowPhone.setLayoutParams(phoneRowParams);


                        CountryCodePicker racpsPickerTel = new CountryCodePicker(this.activity);

                        // The picker's id is offset so it can be found next to the number field
                        racpsPickerTel.setId(100000 + i);

                        LinearLayout.LayoutParams ccpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        ccpParams.gravity = Gravity.BOTTOM;
                        ccpParams.bottomMargin = 10;
                        racpsPickerTel.setLayoutParams(ccpParams);

                        // Auto-detection is off, and the listed countries are offered first. The
                        // starting country comes from the device locale's country code.
                        racpsPickerTel.setAutoDetectedCountry(false);
                        racpsPickerTel.setCountryPreference("BR,PT,AR,MX");
                        racpsPickerTel.setContentColor(-1);
                        racpsPickerTel.setDialogTextColor(-1);
                        racpsPickerTel.setCountryForNameCode(Locale.getDefault().getCountry());

                        racpsPickerTel.showNameCode(false);
                        racpsPickerTel.showFullName(false);

                        racpsPickerTel.setDialogEventsListener(new AdapterCallback(15, this));

                        EditText etPhoneNumber = new EditText(this.activity);
                        etPhoneNumber.setId(i);
                        etPhoneNumber.setTextSize((float)this.fontSize);
                        etPhoneNumber.setText((CharSequence) selectableText);
                        etPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);

                        etPhoneNumber.setTextColor(Color.WHITE);

                        // Links the picker to the number field, so the picker works on the digits
                        // typed there.
                        racpsPickerTel.registerCarrierNumberEditText(etPhoneNumber);

                        // A zero width with weight 1 lets the number field fill whatever width the
                        // picker leaves.
                        LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(0, -2, 1.0f);

                        etPhoneNumber.setLayoutParams(etParams);

                        rowPhone.addView(racpsPickerTel);
                        rowPhone.addView(etPhoneNumber);

                        contentLayout.addView(descricaoTelefone);
                        contentLayout.addView(rowPhone);

                        this.container.addView(contentLayout);

                    }

                }
            }
        }

        // Added only when no field supplied its own buttons, so the dialog can still be closed.
        if(isAddNeutral){
            this.setNeutralButton(this.activity.getResources().getString(R.string.ok), new PollNotifyListener(this, 2));
        }

        // The service connection receives start_timer, which is false when a timer field has
        // already scheduled the timeout.
        if(this.serviceConnection == null) {

            this.serviceConnection = new SoundServiceConnection(this, start_timer);

        }

        // BIND_AUTO_CREATE starts the service if it is not already running. unbindService releases
        // this binding.
        this.activity.bindService(this.serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);

        // The row holds the formatted date, the trimmed body, the call code, filial, type, sender
        // and message code. insert returns -1 on failure rather than throwing, and any thrown
        // exception is logged.
        if(dbFlag.equals("1")) {

            SQLiteDatabase db = DbConnector.getHelper(this.activity).getReadableDatabase();

            try {

                ContentValues newMessage = new ContentValues();

                newMessage.put("date", date);
                newMessage.put("message", dsBody.trim());
                newMessage.put("cdChamado", Integer.valueOf(this.chamadoCode));
                newMessage.put("cdFilial", filialCode);
                newMessage.put("cdTipoMensagem", this.tipoMensagem);
                newMessage.put("dsRemetente", dsRemetente);
                newMessage.put("cdMensagem", this.cdMensagem);

                db.insert("TbMensagem", null, newMessage);

                Log.d("DebugChat", "6 inseriu: " + dsBody);

                newMessage.clear();

            } catch (Exception e) {
                Log.e("ENQUETE", e.getMessage());
            }
        }

        // The inflated layout becomes the dialog content only after all fields have been added to
        // it.
        this.setView(inflate);

        // The countdown starts only when the header gave a positive number of seconds.
        if(this.timeoutSeconds > 0){
            startTimer();
        }
    }

    /**
     * Builds the answer XML from code, msg and the current view state, then sends it. An empty
     * code adds no prefix. For example, code "0" with "Ok", option 2 chosen, box 4 checked and
     * field 5 holding "abc" gives "0;Ok|2;1|4;1|5;abc".
     */
    public void sendResponse(String code, String msg) {

        final Element element = XmlUtils.parseXml(xmlData);

        final int count = element.getElementsByTagName("c").getLength();

        final String responseCode = code.isEmpty() ? "" : StringUtils2.concat(code, ";", TextUtils.htmlEncode(msg));

        String answers = responseCode;

        String qsoBtnText = "";

        boolean answerSelected = false;

        for(int k = 1; k < count; ++k){

            final EnqueteTipoCampo id_valor = EnqueteTipoCampo.fromValor(Integer.parseInt(element.getElementsByTagName("c").item(k).getChildNodes().item(0).getNodeValue().split("\\|")[0]));

            if(id_valor != null) {

                switch (id_valor){
                    case RADIO_GROUP:
                        // Only the first radio field adds the group's choice, since all radio
                        // fields share one group and answerSelected blocks any repeat.
                        if (!answerSelected && this.radioGroup.getCheckedRadioButtonId() > 0) {
                            answers = AppHelpers.newStringBuilder(answers).append(answers.equals("") ? "" : "|").append(this.radioGroup.getCheckedRadioButtonId()).append(";1").toString();
                            answerSelected = true;
                        }
                        break;
                    case CHECKBOX:
                        // A box that cannot be found, or a view that is not a CheckBox, is skipped
                        // without notice.
                        try {
                            if (((CheckBox) this.container.findViewById(k)).isChecked()) {
                                answers = answers + (answers.isEmpty() ? "" : "|") + k + ";1";
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case CAMPO_TEXTO:
                        // Empty fields are left out. The last non-empty text is kept in qsoBtnText
                        // for the status "24" template.
                        TextView textView = (TextView) this.container.findViewById(k);
                        if (!textView.getText().toString().equals("")) {
                            qsoBtnText = textView.getText().toString();
                            answers = AppHelpers.newStringBuilder(answers).append(answers.isEmpty() ? "" : "|").append(k).append(";").append(TextUtils.htmlEncode(qsoBtnText)).toString();
                        }
                        break;
                    case TELEFONE:
                        // Both parts are reduced to digits and joined by a space. For example,
                        // "+55" with "(11) 9999-0000" gives "55 1199990000", and an empty number
                        // adds nothing.
                        int ccpId = 100000 + k;

                        try {
                            CountryCodePicker ccp = (CountryCodePicker) this.container.findViewById(ccpId);

                            EditText phoneEditText = (EditText) this.container.findViewById(k);

                            String countryCode = ccp.getSelectedCountryCode();
                            String phoneNumber = phoneEditText.getText().toString();

                            countryCode = countryCode.replaceAll("[^0-9]", "");
                            phoneNumber = phoneNumber.replaceAll("[^0-9]", "");

                            String fullPhoneNumber = countryCode + " " + phoneNumber;

                            if (!phoneNumber.isEmpty()) {
                                answers = answers + (answers.isEmpty() ? "" : "|") + k + ";" + fullPhoneNumber;
                            }
                        } catch (Exception e) {
                            Log.e("ENQUETE", "Erro ao obter telefone", e);
                        }

                        break;
                }

                // Runs once for each recognised field, so any message with fields stops the
                // timeout and the countdown before sending.
                this.stopTimer();
            }
        }

        final String cdFilial = this.filialCode;
        final String cdMensagem = this.cdMensagem;
        final String messageStatus = this.messageStatus;
        String messageXml = "";

        // A message is built when there is at least one answer or the message code is empty.
        // Placeholders such as @ref@ and @lat@ are passed on unchanged from here.
        if ((cdMensagem != null && cdMensagem.isEmpty()) || !answers.isEmpty()) {
            messageXml = "<msg><ref>@ref@</ref><st>" + messageStatus + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdMensagem + "</c><c>" + answers + "</c><c>@lat@</c><c>@lng@</c><c>@fix@</c><c>@speed@</c><c>@course@</c><c>@acurrance@</c><c>" + this.prefsHelper.getPreference(cdFilial, "prefCdChamadoAtual", "") + "</c></msg>";
        }

        // Status "24" replaces the whole message with lastFieldValue, where {0} and {X} become the
        // encoded last text answer. For example, "Obs: {0}" with "a&b" gives "Obs: a&amp;b".
        if (messageStatus.equals("24")) {
            final String qsoBtnTextXml = TextUtils.htmlEncode(qsoBtnText);
            messageXml = "<msg><ref>@ref@</ref><st>" + messageStatus + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + this.lastFieldValue.replace("{0}", qsoBtnTextXml).replace("{X}", qsoBtnTextXml) + "</c></msg>";
        }

        boolean sendFailed = false;

        try {
            if (!messageXml.isEmpty()) {
                // The success toast is shown only when a message was built and sent without an
                // exception.
                this.connectionService.sendMessageServerFilial(cdFilial, messageXml);
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.enviado_com_sucesso), Toast.LENGTH_LONG).show();
            }
        }catch(RemoteException | NullPointerException e){
            Log.e("ENQUETE", "", e);
            Toast.makeText(this.activity, this.activity.getResources().getString(R.string.mensagem_falha_envia_msg), Toast.LENGTH_LONG).show();
            sendFailed = true;
        }finally {
            // Unless sending failed, this runs whether or not a message was built, unbinding the
            // service and closing the dialog. The dialog must have been set through setDialog;
            // otherwise the failure is only printed.
            if (!sendFailed) {
                this.unbindService();

                try {
                    this.dialog.dismiss();
                    this.dialog.cancel();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Removes the pending timeout and posts the same task again at once, so its action runs
     * immediately instead of later. It then cancels the countdown. With no countdown running, the
     * null timer throws, and the exception is logged.
     */
    public void stopTimer(){

        Handler handler = this.handler;
        PlayerTickTask timeoutTask = this.timeoutTask;

        try {
            handler.removeCallbacks(timeoutTask);
            handler.post(timeoutTask);
        }catch (Exception e){
            Log.e("ENQUETE", e.getMessage());
        }

        try{
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }catch(Exception e){
            Log.e("ENQUETE", e.getMessage());
        }

    }

    /**
     * Does nothing while a countdown is already running. The first tick is scheduled with no
     * delay, and later ticks follow every 1000 ms.
     */
    public void startTimer(){

        if(this.refreshTimer == null){

            System.out.println("Timer Ativadoooooooooooooo");

            final Timer timer = new Timer();
            this.refreshTimer = timer;
            final CountdownTimerTask tick = new CountdownTimerTask(0, this);
            // Each tick runs on the dialog's handler, where pausing and answering run too, and a
            // tick of a timer already stopped does nothing.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    handler.post(() -> {
                        if (refreshTimer == timer) {
                            tick.run();
                        }
                    });
                }
            }, 0L, 1000L);
        }

    }

    /**
     * Unbinding a connection that is not bound throws IllegalArgumentException, which is only
     * logged. Repeated calls are therefore harmless.
     */
    public void unbindService(){
        try{
            this.activity.unbindService(this.serviceConnection);
        }catch(Exception e){
            Log.e("ENQUETE", e.getMessage());
        }
    }

    /**
     * The caller passes in the dialog built from this builder, which lets sendResponse close it.
     */
    public void setDialog(AlertDialog dialog){
        this.dialog = dialog;
    }

    /**
     * Creates the focus listener once and reuses it afterwards. From API 26, it requests focus for
     * alarm usage with music content and delivers callbacks on the handler. Older versions request
     * gain (1) on the music stream (3).
     */
    public void requestAudioFocus(){
        if (audioFocusListener == null) {
            audioFocusListener = new AudioFocusListener(1);
        }
        final AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= 26) {
            final AudioFocusRequest focusRequest = NotificationChannelHelper.prepareFocusRequest(NotificationChannelHelper.newFocusRequestBuilder().setAudioAttributes(new AudioAttributes.Builder().setUsage(4).setContentType(2).build())).setOnAudioFocusChangeListener(audioFocusListener, handler).build();
            audioManager.requestAudioFocus(focusRequest);
        } else {
            audioManager.requestAudioFocus(audioFocusListener, 3, 1);
        }

    }

    /**
     * which -1 is DialogInterface.BUTTON_POSITIVE, which only dismisses. Every other button
     * unbinds the service instead.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == -1){

            try{
                dialog.dismiss();
            }catch(Exception e){
                Log.e("ENQUETE", e.getMessage());
            }

        }else{
            this.unbindService();
        }
    }
}
