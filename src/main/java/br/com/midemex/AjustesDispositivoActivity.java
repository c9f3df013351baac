/*
 * Shows a checklist of device settings, one row per setting marked OK or not, and lets each row
 * open the matching system screen or change the sound settings directly. refreshItems reads nine
 * system states into a Boolean list. It pairs that list by index with parallel lists of type
 * codes, titles and descriptions, then replaces the adapter contents with one model per row.
 * performAction dispatches on the type code. Screens opened with startActivityForResult come back
 * through onActivityResult, which re-reads the states, and onResume re-reads them after any return
 * to this activity.
 */
package br.com.midemex;

import app.adapter.MultiTypeAdapter;
import androidx.appcompat.app.AppCompatActivity;
import app.device.DeviceSecurity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.model.AjusteDispositivoModel;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.List;

public class AjustesDispositivoActivity extends AppCompatActivity {

    /**
     * Created in onCreate before the first refreshItems call; refreshItems reads and replaces
     * adapter.items directly, so calling it earlier would throw NullPointerException.
     */
    public MultiTypeAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Inicia layout
        setContentView(R.layout.activity_ajustes_dispositivo);

        // Define toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_ajustes_dispositivo);
        setSupportActionBar(toolbar);
        // getSupportActionBar is only non-null here because the toolbar was installed as the
        // action bar on the previous line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        AdapterCallback callBack = new AdapterCallback(27, this);

        adapter = new MultiTypeAdapter(callBack);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        RecyclerView recyclerView = findViewById(R.id.recyclerview_ajustes_dispositivo);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // onResume runs right after onCreate and refreshes again, so the first display is built
        // twice; each pass replaces the whole list, so the result is the same.
        refreshItems();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-reading on resume picks up changes made in screens started without a result, such as
        // the DEV branch, which never reach onActivityResult.
        refreshItems();
    }

    /**
     * Atualiza valores da tela
     */
    public void refreshItems()
    {
        // The list is emptied and redrawn before the system calls, and cleared again just before
        // the new rows are added, so the final contents are exactly the rows built below.
        adapter.items.clear();
        adapter.notifyDataSetChanged();

        List<Object> items = new ArrayList<>();

        // Each entry is true when the setting is in the wanted state, so checks that detect a
        // problem are negated. Index i must mean the same setting in stList, tipoAjusteList,
        // tituloList and descricaoList, so a new check has to be added at the same position in all
        // four.
        List<Boolean> stList = new ArrayList<>();
        // Modo de economia de energia desligado
        boolean isPowerSaveMode = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
        stList.add(!isPowerSaveMode);

        // Aplicativo sem otimização de bateria
        boolean batteryOptimizations = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                .isIgnoringBatteryOptimizations(this.getPackageName());
        stList.add(batteryOptimizations);

        // O modo de toque está em silencioso?
        boolean isSilentMode = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT;
        stList.add(!isSilentMode);

        // Volume está zerado?
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        boolean isVolumeMute = false;

        int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int ringtoneVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        // Either stream at zero counts as muted: ring 5 and music 0 gives isVolumeMute true, so
        // the VOL row is not OK.
        if (ringtoneVolume == 0 || musicVolume == 0)
            isVolumeMute = true;

        stList.add(!isVolumeMute);

        // Exibir sobre outros aplicativos
        boolean canDrawOverlays = Settings.canDrawOverlays(this);
        stList.add(canDrawOverlays);

        // Notificações
        boolean hasInterruptionPermission = androidx.core.app.NotificationManagerCompat.from(this).areNotificationsEnabled();
        stList.add(hasInterruptionPermission);

        // App de simulação de posição ativo?
        boolean positionSimulationApp = DeviceSecurity.isLocationUnavailable(this);
        // A true result from DeviceSecurity.isLocationUnavailable marks the GPS row as not OK.
        stList.add(!positionSimulationApp);

        // Opções de desenvolvedor ativas?
        boolean developerModeActive = XmlUtils.isDeveloperModeEnabled(this);
        stList.add(!developerModeActive);

        // Acesso root ativo?
        boolean rootAccess = DeviceSecurity.isRooted(this);
        stList.add(!rootAccess);

        // These codes are the keys performAction switches on; NOT and ROO have no case there, so
        // acting on those rows does nothing.
        List<String> tipoAjusteList = new ArrayList<>();
        tipoAjusteList.add("ECO");
        tipoAjusteList.add("OTI");
        tipoAjusteList.add("SIL");
        tipoAjusteList.add("VOL");
        tipoAjusteList.add("SOB");
        tipoAjusteList.add("NOT");
        tipoAjusteList.add("GPS");
        tipoAjusteList.add("DEV");
        tipoAjusteList.add("ROO");

        List<String> tituloList = new ArrayList<>();
        tituloList.add(getString(R.string.economia_energia));
        tituloList.add(getString(R.string.otimizacao_bateria));
        tituloList.add(getString(R.string.silencioso));
        tituloList.add(getString(R.string.volume_baixo));
        tituloList.add(getString(R.string.sobrepor));
        tituloList.add(getString(R.string.nao_perturbe));
        tituloList.add(getString(R.string.falsa_localizacao));
        tituloList.add(getString(R.string.opcoes_desenvolvedor));
        tituloList.add(getString(R.string.acesso_root));

        List<String> descricaoList = new ArrayList<>();
        descricaoList.add(getString(R.string.estatus_economia_energia));
        descricaoList.add(getString(R.string.estatus_otimizacao_bateria));
        descricaoList.add(getString(R.string.estatus_silencioso));
        descricaoList.add(getString(R.string.estatus_volume_baixo));
        descricaoList.add(getString(R.string.estatus_sobrepor));
        descricaoList.add(getString(R.string.estatus_nao_perturbe));
        descricaoList.add(getString(R.string.estatus_falsa_localizacao));
        descricaoList.add(getString(R.string.estatus_opcoes_desenvolvedor));
        descricaoList.add(getString(R.string.estatus_acesso_root));

        // The loop is bounded by stList; each of the three other lists must hold at least as many
        // entries, or get(i) throws IndexOutOfBoundsException. All four hold nine.
        for (int i = 0; i < stList.size(); i++)
        {
            AjusteDispositivoModel ajusteModel = new AjusteDispositivoModel.AjusteDispositivoModelBuilder()
                    .setStOk(stList.get(i))
                    .setTitulo(tituloList.get(i))
                    .setDescricao(descricaoList.get(i))
                    .setTipo(tipoAjusteList.get(i))
                    .build();

            items.add(ajusteModel);
        }

        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Executa ação, a depender do tipo de ajuste
     * @param tipoAjuste tipoAjuste
     */
    public void performAction(String tipoAjuste)
    {
        // A switch on a String throws NullPointerException when tipoAjuste is null; any code
        // without a case falls to default.
        switch (tipoAjuste)
        {
            case "ECO":
                // The request code is matched in onActivityResult, which re-reads all states when
                // the settings screen returns.
                startActivityForResult(new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS), 533);
                break;

            case "OTI":
                startActivityForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), 534);
                break;

            case "SIL":
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                try
                {
                    // Leaving silent mode can change the Do Not Disturb state, which Android only
                    // lets an app do with notification policy access, so the ringer is touched
                    // only when that access is granted.
                    if (notificationManager.isNotificationPolicyAccessGranted())
                    {
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        DeviceSecurity.halveVolume(this);
                    }
                    else
                    {
                        // If app not has permission to manage notifications, we redirect user to settings
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        // Request 535 returns to onActivityResult, which calls
                        // performAction("VOL") only when access has been granted by then.
                        startActivityForResult(intent, 535);
                    }
                }
                catch (Exception ignored) {};

                // The refresh runs at once, even when a settings screen was just opened and
                // nothing has changed yet; onActivityResult refreshes again on return.
                refreshItems();
                break;

            case "VOL":
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                // A silent ringer is handed to SIL, which sets normal mode and halves the volume,
                // or asks for policy access first. For example, silent without access goes to SIL
                // and then the 535 settings screen. If access was granted, onActivityResult calls
                // VOL, which finds the ringer still silent and calls SIL again; SIL now restores
                // normal mode and halves the volume.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
                    performAction("SIL");
                else
                {
                    DeviceSecurity.halveVolume(this);
                    refreshItems();
                }
                break;

            case "SOB":
                // The package URI opens the overlay permission page for this app only, instead of
                // the full list of apps.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 536);
                refreshItems();
                break;

            case "GPS":
                startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 539);
                refreshItems();
                break;

            case "DEV":
                try
                {
                    // Development settings can be missing on some devices, which makes
                    // startActivity throw; the fallback opens the main settings screen. No result
                    // comes back, so onResume does the refresh.
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                catch (Exception e)
                {
                    startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

                refreshItems();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, because settings screens don't report what the user changed;
        // the states are read from the system again instead.
        if (requestCode == 533 || requestCode == 534 || requestCode == 536 || requestCode == 539)
            refreshItems();
        else if (requestCode == 535)
        {
            // Access is checked again because the user may have left the screen without granting
            // it; without access, only the refresh runs.
            if (((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted())
                performAction("VOL");
            refreshItems();
        }
    }
}
