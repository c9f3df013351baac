package br.com.midemex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfiguraSistemaByXmlTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void branchSettingsLandInItsPreferencesAndTbPA() {
        String[] reinicia = new String[1];
        new MideMexUtils(context).ConfiguraSistemaByXML("<cfg><cf>12</cf><prefHostTD>xmpp.base.example</prefHostTD>"
                + "<prefPAs>7,PA 1,1,-23.5+-46.6;8,PA2,2</prefPAs><stReinicia>0</stReinicia>"
                + "<prefDsXMLMenu><m><i>1</i></m></prefDsXMLMenu></cfg>", st -> reinicia[0] = st);

        assertEquals("0", reinicia[0]);
        assertEquals("12", PreferenceManager.getDefaultSharedPreferences(context).getString("prefCdFilialAtual", ""));
        SharedPreferencesHelper filial = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getReadableDatabase());
        assertEquals("xmpp.base.example", filial.getPreference("12", "prefHostTD", ""));
        assertEquals("<m><i>1</i></m>", filial.getPreference("12", "prefDsXMLMenu", ""));
        assertEquals("1", filial.getPreference("12", "cdSinc", ""));
        try (Cursor c = DbConnector.getHelper(context).getReadableDatabase().rawQuery(
                "SELECT cdPA, cdFilial, dsCodigo, nrLat FROM TbPA ORDER BY nrOrdem", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("12", c.getString(1));
            assertEquals("PA\u00A01", c.getString(2));
            assertEquals(-23.5, c.getDouble(3), 0.001);
        }
    }

    @Test
    public void settingsWithoutBranchCodeAreNotApplied() {
        String[] reinicia = new String[1];
        new MideMexUtils(context).ConfiguraSistemaByXML("<cfg><prefPAs>7,PA1,1</prefPAs></cfg>", st -> reinicia[0] = st);

        assertNull(reinicia[0]);
        try (Cursor c = DbConnector.getHelper(context).getReadableDatabase().rawQuery("SELECT * FROM TbPA", null)) {
            assertEquals(0, c.getCount());
        }
    }
}
