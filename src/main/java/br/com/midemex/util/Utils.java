/*
 * Most methods only forward to XmlUtils under older names, so their behaviour lives there. The
 * ones with their own logic handle dates with Calendar and SimpleDateFormat, format money with a
 * symbol added by hand, derive a colour from a hash, re-encode and size bitmaps, pull "(tel:...)"
 * and "(latlng:...)" markers out of text lines, and slide layouts in and out.
 */
package br.com.midemex.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Spanned;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import br.com.midemex.model.LatLngText;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

/**
 * Helpers of the older screens (dialog, adapter, fragments): text and XML, numbers typed as text,
 * dialogs, dates and currency.
 */
public class Utils {

    public static Spanned fromHTML(String html) {
        return XmlUtils.fromHtml(html);
    }

    public static Element textToXML(String xml) {
        return XmlUtils.parseXml(xml);
    }

    public static String isNull(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static int IntegerTryParse(String value) {
        return XmlUtils.toInt(value);
    }

    public static float FloatTryParse(String value) {
        return XmlUtils.toFloat(value);
    }

    public static String getDataAtual(String formato) {
        return getDataAtual(0, formato);
    }

    /** Today plus a number of days, in the given date format. */
    public static String getDataAtual(int dias, String formato) {
        Calendar calendar = Calendar.getInstance();
        // A negative count goes back in time. Adding to the day rolls months and years, so 31
        // January plus 1 gives 1 February.
        calendar.add(Calendar.DAY_OF_MONTH, dias);
        return new SimpleDateFormat(formato, Locale.getDefault()).format(calendar.getTime());
    }

    public static String convertLongToDateString(Long millis, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // Only the date is kept, in the given zone, so the same instant can fall on different days
        // in different zones.
        format.setTimeZone(timeZone);
        return format.format(new Date(millis));
    }

    public static long calcularDiferencaEntreDatas(Date inicio, Date fim, TimeUnit unidade) {
        // TimeUnit.convert truncates, so 90 minutes in HOURS gives 1; an end before the start
        // gives a negative count.
        return unidade.convert(fim.getTime() - inicio.getTime(), TimeUnit.MILLISECONDS);
    }

    /** A value such as "1234.5" shown in a currency ("R$") with two decimals in the given locale ("pt-BR"). */
    public static String stringToCurrency(String valor, String simbolo, String idioma) {
        // This is a plain number format, not a currency one, so the symbol is prepended by hand
        // with a space: "1234.5", "R$" and "pt-BR" give "R$ 1.234,50".
        NumberFormat format = NumberFormat.getNumberInstance(Locale.forLanguageTag(idioma));
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return simbolo + " " + format.format(XmlUtils.toFloat(valor));
    }

    public static ProgressDialog progressDialogOn(Activity activity, String mensagem) {
        return XmlUtils.showProgress(activity, mensagem);
    }

    public static AlertDialog abrirConfirmDialogSimples(Activity activity, String titulo, String mensagem) {
        return XmlUtils.showAlert(activity, titulo, mensagem, null);
    }

    public static void abrirActionDialogSimples(Activity activity, String titulo, String mensagem, DialogInterface.OnClickListener acao) {
        XmlUtils.showConfirmDialog(activity, titulo, mensagem, acao);
    }

    public static void recycleViewProgressOn(ProgressBar progressBar, RecyclerView lista) {
        progressBar.setVisibility(View.VISIBLE);
        lista.setVisibility(View.GONE);
    }

    public static void recycleViewProgressOff(ProgressBar progressBar, RecyclerView lista) {
        XmlUtils.hideProgress(progressBar, lista);
    }

    public static void recycleViewProgressOn(View progress) {
        progress.setVisibility(View.VISIBLE);
    }

    public static void recycleViewProgressOff(View progress) {
        progress.setVisibility(View.GONE);
    }

    public static int convertDpToPx(Context context, int dp) {
        return XmlUtils.dpToPx(context, dp);
    }

    /** A steady colour for a text (a payment code, a preference), so equal texts look alike. */
    public static int gerarCorPorTexto(String texto) {
        // Only the hue varies, as the text's hash taken modulo 360 degrees; saturation 0.6 and
        // value 0.75 are fixed.
        float[] hsv = {Math.abs(XmlUtils.nullToEmpty(texto).hashCode()) % 360, 0.6f, 0.75f};
        return Color.HSVToColor(hsv);
    }

    public static Bitmap criarCirculoComNumero(Context context, int numero, String cor, int tamanhoDp) {
        return XmlUtils.loadImage(context, numero, cor, tamanhoDp);
    }

    public static byte[] getImgByteArray(Bitmap bitmap) {
        return XmlUtils.bitmapToBytes(bitmap);
    }

    /** The photo re-encoded as JPEG at the given quality. */
    public static Bitmap compressBitmap(Bitmap bitmap, int qualidade) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG drops any transparency; the result is a newly decoded bitmap, and the original is
        // left as it was.
        bitmap.compress(Bitmap.CompressFormat.JPEG, qualidade, out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int largura, int altura) {
        // Doubles the sample while halving both sides still meets the target, giving the largest
        // power of two that does. For example, 4000x3000 with a target of 1000x750 passes at 2 and
        // 4, fails at 8, and returns 4. The options need outWidth and outHeight set, as a
        // bounds-only decode fills them.
        int amostra = 1;
        while (options.outWidth / (amostra * 2) >= largura && options.outHeight / (amostra * 2) >= altura)
            amostra *= 2;
        return amostra;
    }

    public static boolean isAppInstalled(String pacote, Context context) {
        return XmlUtils.isAppInstalled(context, pacote);
    }

    public static boolean isActivityRunning(Class<?> activityClass, Context context) {
        return XmlUtils.isActivityRunning(context, activityClass);
    }

    public static boolean isDevModeEnabled(Context context) {
        return XmlUtils.isDeveloperModeEnabled(context);
    }

    public static void deletarCanalNotificacaoById(NotificationManager manager, String id) {
        // Channels exist only from API 26; older versions and a null manager do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null)
            manager.deleteNotificationChannel(id);
    }

    public static Uri getUriToResource(Context context, int resId) {
        return XmlUtils.getRawUri(context, resId);
    }

    /** The number of a "(tel:NUMBER)" marker in a line of text. */
    public static String extrairFoneDoClassificador(String linha) {
        String texto = XmlUtils.nullToEmpty(linha);
        int inicio = texto.indexOf("(tel:");
        int fim = inicio < 0 ? -1 : texto.indexOf(')', inicio);
        // Adding five skips "(tel:"; without the marker or its closing parenthesis the result is
        // empty. "Loja (tel:1199) centro" gives "1199".
        return fim < 0 ? "" : texto.substring(inicio + 5, fim);
    }

    /** The text of a line with its "(latlng:LAT,LNG)" marker, and the marker's two values; null without one. */
    public static LatLngText extractLatLngWithText(String linha) {
        String texto = XmlUtils.nullToEmpty(linha);
        int inicio = texto.indexOf("(latlng:");
        int fim = inicio < 0 ? -1 : texto.indexOf(')', inicio);
        int virgula = fim < 0 ? -1 : texto.indexOf(',', inicio);
        // The comma must sit between the marker and its closing parenthesis, or the result is
        // null.
        if (virgula < 0 || virgula > fim) return null;
        // Adding eight skips "(latlng:". "Loja (latlng:-23.5,-46.6) centro" gives the text "Loja
        // centro", with two spaces left inside, and the values "-23.5" and "-46.6".
        return new LatLngText((texto.substring(0, inicio) + texto.substring(fim + 1)).trim(),
                texto.substring(inicio + 8, virgula).trim(), texto.substring(virgula + 1, fim).trim());
    }

    public static void abrirGaleria(Activity activity) {
        // The chosen image comes back to the activity's onActivityResult under request code 521.
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 521);
    }

    public static void slide_up(Context context, LinearLayout layout) {
        // Starts one layout height below its place and moves up over 300 ms; before layout the
        // height is 0 and nothing moves.
        TranslateAnimation animation = new TranslateAnimation(0, 0, layout.getHeight(), 0);
        animation.setDuration(300);
        layout.setVisibility(View.VISIBLE);
        layout.startAnimation(animation);
    }

    public static void slide_down(Context context, LinearLayout layout) {
        // Moves down by the layout's own height over 300 ms.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, layout.getHeight());
        animation.setDuration(300);
        layout.startAnimation(animation);
        layout.setVisibility(View.GONE);
    }
}
