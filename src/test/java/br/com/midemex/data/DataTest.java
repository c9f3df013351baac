package br.com.midemex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void mainDatabaseOpensAtVersion109WithItsTables() {
        SQLiteDatabase db = DbConnector.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(109, db.getVersion());
        Set<String> tables = new HashSet<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        for (String t : new String[]{"TbChamado", "TbMensagem", "TbPA", "TbConfig", "TbUsuario", "TbOrgaoEmissor"})
            assertTrue(t, tables.contains(t));
    }

    @Test
    public void branchPreferenceReadsBackForItsBranchOnly() {
        SQLiteDatabase db = DbSharedPreference.getHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        SharedPreferencesHelper helper = new SharedPreferencesHelper(db);
        helper.setPreference("153", "prefDsServidorPrincipal", "String", "127.0.0.1");
        helper.setPreference("153", "prefDsServidorPrincipal", "String", "localhost");
        assertEquals("localhost", helper.getPreference("153", "prefDsServidorPrincipal"));
        assertEquals("", helper.getPreference("524", "prefDsServidorPrincipal"));
        assertEquals("padrao", helper.getPreference("524", "prefDsServidorPrincipal", "padrao"));
        helper.setPreference("0", "prefDsServidorPrincipal", "String", "x");
        assertEquals("", helper.getPreference("0", "prefDsServidorPrincipal"));
    }
}
