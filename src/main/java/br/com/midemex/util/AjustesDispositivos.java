/*
 * Checks the device settings the app depends on and offers ways to fix each one.
 * getRequisitosNaoAtendidos runs the checa* checks in a fixed order and joins the three-letter
 * codes of the failing ones into a comma-separated string. The resolver* methods either open the
 * matching system settings screen, mostly with startActivityForResult and a distinct request code,
 * or change the audio settings directly. abrirTelaAjusteDispositivo launches
 * AjustesDispositivoActivity unless it is already running, so the user can work through the listed
 * problems.
 */
package br.com.midemex.util;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import br.com.midemex.AjustesDispositivoActivity;

import com.scottyab.rootbeer.RootBeer;

public class AjustesDispositivos {
    /**
     * Each code below marks one unmet requirement in the string built by
     * getRequisitosNaoAtendidos.
     */
    public static final String ECONOMIA_BATERIA = "ECO";
    public static final String OTIMIZACAO_BATERIA = "OTI";
    public static final String MODO_SILENCIOSO = "SIL";
    public static final String VOLUME_BAIXO = "VOL";
    public static final String DEV_ON = "DEV";
    public static final String NOTIFICACAO = "NOT";
    public static final String SOBREPOSICAO_TELA = "SOB";
    public static final String ROOT_ON = "ROO";
    public static final String GPS_OFF = "GPS";



    /**
     * Returns an empty string when every check passes; with battery saver on and GPS off the
     * result is "ECO,GPS". Codes appear in the order the checks run (ECO, DEV, ROO, OTI, VOL, SIL,
     * SOB, NOT, GPS), not in the order the constants are declared.
     */
    public static String getRequisitosNaoAtendidos(Context context) {
        String mensagem = "";
        if (checaEconomiaBateriaLigada(context)){
            mensagem += AjustesDispositivos.ECONOMIA_BATERIA;
        }
        if (checaModoDevLigado(context)){
            // The comma is added only once something is already present, so the result never
            // starts with a separator.
            mensagem += (mensagem.isEmpty() ? "" : ",") + AjustesDispositivos.DEV_ON;
        }
        if (checaModoRootLigado(context)){
            mensagem += (mensagem.isEmpty() ? "" : ",") + AjustesDispositivos.ROOT_ON;
        }
        if (checaOtimizacaoBateriaDesligada(context)){
            mensagem += (mensagem.isEmpty() ? "" : ",") + AjustesDispositivos.OTIMIZACAO_BATERIA;
        }
        if (checaVolumeDesligado(context)){
            mensagem += (mensagem.isEmpty() ? "" : ",") + AjustesDispositivos.VOLUME_BAIXO;
        }
        if (checaModoSilenciosoLigado(context)){
            mensagem += (mensagem.isEmpty() ? "" : ",") + AjustesDispositivos.MODO_SILENCIOSO;
        }
        if (checaSobreposicaoTelaDesligada(context)){
            mensagem += (mensagem.isEmpty() ? "" : ",") + AjustesDispositivos.SOBREPOSICAO_TELA;
        }
        if (checaNotificacaoDesligada(context)){
            mensagem += (mensagem.isEmpty() ? "" : ",") + AjustesDispositivos.NOTIFICACAO;
        }
        if (checaGpsDesligado(context)){
            mensagem += (mensagem.isEmpty() ? "" : ",") + AjustesDispositivos.GPS_OFF;
        }
        return mensagem;
    }


    public static boolean checaEconomiaBateriaLigada(Context context){
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // True while the system-wide battery saver is on.
        return powerManager.isPowerSaveMode();
    }

    public static boolean checaModoDevLigado(Context context){
        return Utils.isDevModeEnabled(context);
    }

    public static boolean checaModoRootLigado(Context context){
        // Root detection relies on the heuristics of the RootBeer library and builds a new checker
        // on each call.
        RootBeer rootBeer = new RootBeer(context);
        return rootBeer.isRooted();
    }


    //Checa se a otimização da bateria está desligada
    public static boolean checaOtimizacaoBateriaDesligada(Context context){
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // True when the app is not exempt from battery optimization, that is, when the system may
        // still restrict it in the background.
        return !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    //Checa se o volume está desligado
    public static boolean checaVolumeDesligado(Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int volumeMusica = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int volumeToque = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        // Either stream at zero counts as low: music at 5 with the ring stream at 0 still returns
        // true.
        return (volumeToque == 0 || volumeMusica == 0);
    }

    //Checa se o modo silencioso está ligado
    public static boolean checaModoSilenciosoLigado(Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    //Checa se a sobreposição de tela está desligada
    public static boolean checaSobreposicaoTelaDesligada(Context context){
        // True when the app lacks permission to draw over other apps.
        return !Settings.canDrawOverlays(context);
    }

    //Checa se o GPS está desligado
    public static boolean checaGpsDesligado(Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The GPS code is also reported when GPS is on but location permission is missing, so both
        // problems share one code.
        return !gps_enabled || !checaLocationPermission(context);
    }

    private static boolean checaLocationPermission(Context context) {
        boolean podeObterLocalizacao;
        // From API 29 the background location permission is required; fine location alone is not
        // enough there, while below 29 fine location suffices.
        if (Build.VERSION.SDK_INT >= 29) {
            podeObterLocalizacao = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } else {
            podeObterLocalizacao = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return podeObterLocalizacao;
    }

    //Checa se a notificação deste aplicativo está desligada
    public static boolean checaNotificacaoDesligada(Context context){
        // Reflects whether notifications are enabled for this app as a whole.
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    //Abrir a Activity para ajustar algum requisito
    public static void abrirTelaAjusteDispositivo(Context context) {
        // Skips the launch when the screen is already running; FLAG_ACTIVITY_SINGLE_TOP also
        // avoids stacking a second copy on top of itself.
        if(!Utils.isActivityRunning(AjustesDispositivoActivity.class, context)){
            Intent intent = new Intent(context, AjustesDispositivoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    //Resolução dos ajustes
    public static void resolverEconomiaBateria(Activity activity){
        // Request codes 533, 534, 535, 536 and 539 let the calling activity tell in
        // onActivityResult which settings screen has returned.
        activity.startActivityForResult(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS), 533);
    }

    public static void resolverOtimizacaoBateria(Activity activity){
        activity.startActivityForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), 534);
    }

    public static void resolverModoSilencioso(Activity activity){
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        try{
            // Changing the ringer mode out of silent needs notification policy (Do Not Disturb)
            // access, so without it the screen for granting that access is opened instead; any
            // exception is silently discarded.
            if ( notificationManager.isNotificationPolicyAccessGranted() ) {
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                // After leaving silent mode the volumes are also raised, since a normal ringer
                // mode at zero volume would still fail checaVolumeDesligado.
                resolverVolumeBaixo(activity);
            }else{
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                activity.startActivityForResult(intent, 535);
            }
        }catch (Exception ignored){};
    }

    public static void resolverVolumeBaixo(Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        try {
            // Each stream is set to half its maximum with integer division, e.g. a maximum of 15
            // gives 7; FLAG_SHOW_UI shows the system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, AudioManager.FLAG_SHOW_UI);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING) / 2, AudioManager.FLAG_SHOW_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resolverSobreposicaoTelaDesligada(Activity activity){
        activity.startActivityForResult(new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), 536);
    }

    public static void resolverGpsOff(Activity activity){
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 539);
    }

    /**
     * Unlike the other resolvers this uses plain startActivity with NEW_TASK, and falls back to
     * the general settings screen when the developer settings screen cannot be opened.
     */
    public static void resolverModoDevLigado(Activity activity){
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch ( Exception ignored ) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }


}
