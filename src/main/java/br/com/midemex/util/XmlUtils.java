package br.com.midemex.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Static helpers shared by the screens, tasks and the connection service.
 */
public final class XmlUtils {

    /** Read by listeners and services only so that this class is loaded before they go on. */
    public static final HashSet entries = new HashSet();

    /** Field names, in order, of a message the base sends compacted as values joined by "*". */
    private static final String[] TAG_NAMES = new String[64];

    static {
        String[] head = {"ref", "st", "cf", "dt", "ce"};
        for (int i = 0; i < TAG_NAMES.length; i++)
            TAG_NAMES[i] = i < head.length ? head[i] : "c";
    }

    private XmlUtils() {
    }

    /**
     * Parses an XML text and returns its document element, or null when the text is empty or not
     * well-formed.
     */
    public static Element parseXml(String xml) {
        if (xml == null || xml.length() == 0)
            return null;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            return builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    /** The tag of each field of a compact message: ref, st, cf, dt, ce, then c for every content field. */
    public static String[] getTagNames() {
        return TAG_NAMES.clone();
    }

    /**
     * Removes the notification channels left by older versions, whose ids held no settings hash
     * (the message channels are now "idMsg..._" plus a hash, see NotificationHelper).
     */
    public static void configure(NotificationManager nm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        for (android.app.NotificationChannel channel : nm.getNotificationChannels()) {
            String id = channel.getId();
            if (id != null && id.startsWith("idMsg") && id.indexOf('_') < 0)
                nm.deleteNotificationChannel(id);
        }
    }

    /** HTML text as styled text; null reads as empty. */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** A value for a form-encoded request body; null reads as empty. */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(nullToEmpty(s), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** A decimal formatted in any locale ("12,50" or "12.50") with a dot as separator. */
    public static String normalizeDecimal(String value) {
        return nullToEmpty(value).trim().replace(",", ".");
    }

    /** Whole number typed or received as text; empty or bad text gives 0. */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Decimal typed or received as text, with a dot or a comma; empty or bad text gives 0. */
    public static float toFloat(String s) {
        try {
            return Float.parseFloat(normalizeDecimal(s));
        } catch (Exception e) {
            return 0f;
        }
    }

    /** Today plus a number of days as dd/MM/yyyy: the defaults of the date filters. */
    public static String dateString(int days) {
        return Utils.getDataAtual(days, "dd/MM/yyyy");
    }

    public static ArrayList<Integer> buildYearRange(int from, int to) {
        ArrayList<Integer> years = new ArrayList<>();
        for (int year = to; year >= from; year--)
            years.add(year);
        return years;
    }

    /** Whole minutes from the first date to the second. */
    public static long minutesBetween(Date from, Date to) {
        return (to.getTime() - from.getTime()) / 60000L;
    }

    /** Great-circle distance in kilometres between two coordinates. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** JPEG bytes of a photo for upload, or null without a photo. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** Sample size that brings a decoded photo within 1024 px on its longer side. */
    public static int calculateInSampleSize(BitmapFactory.Options options) {
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1024)
            sample *= 2;
        return sample;
    }

    public static boolean isSameDrawable(Drawable a, Drawable b) {
        if (a == b)
            return true;
        if (a instanceof BitmapDrawable && b instanceof BitmapDrawable)
            return ((BitmapDrawable) a).getBitmap().sameAs(((BitmapDrawable) b).getBitmap());
        return a != null && b != null && a.getConstantState() != null && a.getConstantState().equals(b.getConstantState());
    }

    /** A round badge of a dispatch priority: its number on a circle of its colour ("#RRGGBB"). */
    public static Bitmap loadImage(Context context, int number, String color, int sizeDp) {
        int size = dpToPx(context, sizeDp);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        try {
            paint.setColor(Color.parseColor(color));
        } catch (Exception e) {
            paint.setColor(Color.GRAY);
        }
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size * 0.5f);
        canvas.drawText(String.valueOf(number), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    public static Bitmap generateQrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < matrix.getWidth(); x++)
                for (int y = 0; y < matrix.getHeight(); y++)
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static Uri getRawUri(Context context, int rawId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + rawId);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions)
            if (!hasPermission(context, permission))
                return false;
        return true;
    }

    /** Asks for a permission by the key the screens use ("phoneState", "location", "camera") or by its name. */
    public static void requestPermission(Activity activity, String key, int requestCode) {
        String permission = key.equals("phoneState") ? Manifest.permission.READ_PHONE_STATE
                : key.equals("location") ? Manifest.permission.ACCESS_FINE_LOCATION
                : key.equals("camera") ? Manifest.permission.CAMERA : key;
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /** Opens the explainer of a permission area ("documento", "phoneState"...), which answers with the area's result code. */
    public static void launchForResult(Activity activity, String area, int requestCode) {
        Intent intent = new Intent(activity, br.com.midemex.HabilitarPermissaoActivity.class).putExtra("tipoPermissao", area);
        activity.startActivityForResult(intent, requestCode);
    }

    /** This device's id, sent as the IMEI of terminal logins and sign-ups. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "0";
        }
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether an activity of this app of that class is in one of its tasks. */
    public static boolean isActivityRunning(Context context, Class<?> activityClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null)
            return false;
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if ((info.topActivity != null && info.topActivity.getClassName().equals(activityClass.getName()))
                    || (info.baseActivity != null && info.baseActivity.getClassName().equals(activityClass.getName())))
                return true;
        }
        return false;
    }

    public static boolean isDeveloperModeEnabled(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    /** Whether a network is connected. */
    public static boolean isDeviceReady(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Removes what is stored locally for a branch the driver no longer belongs to. */
    public static void clearBase(Context context, String cdFilial) {
        java.io.File file = context.getDatabasePath("midemex_android.db");
        if (!file.exists())
            return;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.delete("TbPA", "cdFilial=?", new String[]{cdFilial});
        db.delete("TbChamadoEmAberto", "cdFilial=?", new String[]{cdFilial});
        db.delete("TbMensagem", "cdFilial=?", new String[]{cdFilial});
        db.delete("TbRefLog", "cdFilial=?", new String[]{cdFilial});
        db.close();
    }

    public static ProgressDialog showProgress(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** Ends the loading a list screen started (dashboard, base search): its spinner hides and its content shows. */
    public static void dismissLoading(Activity activity) {
        int[][] telas = {{br.com.midemex.R.id.scrollviewRecuperarSenhaLoading, br.com.midemex.R.id.scrollviewRecuperarSenha},
                {br.com.midemex.R.id.progress_bar, br.com.midemex.R.id.frt_lyt}};
        for (int[] tela : telas) {
            View spinner = activity.findViewById(tela[0]), conteudo = activity.findViewById(tela[1]);
            if (spinner != null && conteudo != null) {
                spinner.setVisibility(View.GONE);
                conteudo.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Shows the list once it is loaded, in place of its spinner. */
    public static void hideProgress(ProgressBar progressBar, RecyclerView list) {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (list != null)
            list.setVisibility(View.VISIBLE);
    }

    /** A message with an OK button; the listener, when given, runs on OK. */
    public static AlertDialog showAlert(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(fromHtml(message))
                .setPositiveButton(android.R.string.ok, listener).show();
    }

    public static AlertDialog showConfirmDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(fromHtml(message))
                .setPositiveButton(android.R.string.yes, listener).setNegativeButton(android.R.string.no, null).show();
    }
}
