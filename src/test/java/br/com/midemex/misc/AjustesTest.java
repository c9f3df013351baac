/*
 * Checks two settings screens under Robolectric. On the preferences screen, tapping a sound row
 * launches the system ringtone picker seeded with the stored URI, and the picker's result is
 * written back to that key. On the device settings list, a row's action text changes the phone's
 * state and flips the row's status. Each test keeps its ActivityController in the shared field so
 * tearDown can pause, stop and destroy whichever activity was built, and idles the main looper
 * after steps that post work.
 */
package br.com.midemex.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.model.AjusteDispositivoModel;

import br.com.midemex.AjustesDispositivoActivity;
import br.com.midemex.PreferenciasActivity;
import br.com.midemex.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Sound preferences and the device settings check. */
@RunWith(RobolectricTestRunner.class)
public class AjustesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the activity the running test built; the wildcard type lets both tests share one
     * teardown.
     */
    private ActivityController<?> controller;

    @After
    public void tearDown() {
        // Null when a test fails before building its activity; skipping it keeps a
        // NullPointerException from hiding the real failure.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** A sound row opens the ringtone picker; the pick (here: silence) is stored under its key and shown. */
    @Test
    public void soundPickedInThePickerIsStoredAndShown() {
        // Written before the activity is built, so the fragment reads this value and passes it to
        // the picker as the existing URI, which is checked further down.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefSoundMsgNovoChamadoKey", "content://media/som/7").apply();
        ActivityController<PreferenciasActivity> c = Robolectric.buildActivity(PreferenciasActivity.class).setup();
        controller = c;
        // Lets the pending fragment transaction run so findFragmentById can find the settings
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenciasActivity.SettingsFragment tela = (PreferenciasActivity.SettingsFragment)
                c.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
        Preference som = tela.findPreference("prefSoundMsgNovoChamadoKey");
        som.performClick();

        ShadowActivity.IntentForResult pedido = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pedido.intent.getAction());
        assertEquals("content://media/som/7", pedido.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI).toString());
        // The empty result Intent carries no picked URI, which the screen takes as silence: the
        // key ends up holding an empty string and the summary reads "Silencioso".
        shadowOf(c.get()).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("", PreferenceManager.getDefaultSharedPreferences(context).getString("prefSoundMsgNovoChamadoKey", null));
        assertEquals("Silencioso", som.getSummary().toString());
    }

    /** A muted phone shows the volume row unmet; its action sets the volume to half and the row turns met. */
    @Test
    public void lowVolumeRowIsFixedByItsAction() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Volume 0 with no flags, set before the activity is built, so the VOL row starts unmet.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        ActivityController<AjustesDispositivoActivity> c = Robolectric.buildActivity(AjustesDispositivoActivity.class).setup();
        controller = c;
        RecyclerView lista = c.get().findViewById(R.id.recyclerview_ajustes_dispositivo);
        // RecyclerView creates view holders only after measure and layout, and the 5000-pixel
        // height leaves room for position 3; without this, findViewHolderForAdapterPosition
        // returns null.
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 5000);
        // The test depends on VOL being the fourth item, at index 3; reordering the list breaks
        // it.
        assertEquals("VOL", ((AjusteDispositivoModel) c.get().adapter.items.get(3)).getTipo());
        assertFalse(((AjusteDispositivoModel) c.get().adapter.items.get(3)).getStOk());

        lista.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.actionText).performClick();

        // Only a positive volume is asserted, not an exact level.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        assertTrue(((AjusteDispositivoModel) c.get().adapter.items.get(3)).getStOk());
    }
}
