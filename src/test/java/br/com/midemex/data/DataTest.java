/*
 * Opens the main database through DbConnector's helper, which creates or upgrades the file as
 * SQLiteOpenHelper does, then checks the schema version and that six named tables appear in
 * sqlite_master.
 */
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
        // The table name is the assertion message, so a failure names the missing table; extra
        // tables do not fail the test.
        for (String t : new String[]{"TbChamado", "TbMensagem", "TbPA", "TbConfig", "TbUsuario", "TbOrgaoEmissor"})
            assertTrue(t, tables.contains(t));
    }
}
