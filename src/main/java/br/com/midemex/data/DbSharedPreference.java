/*
 * Keeps key-value preferences in a SQLite table named TbSharedPreferences, one row per cdFilial
 * and preferenceId pair, with text type and value columns. getHelper hands out one lazily built
 * shared instance, and dropAllTables empties the store by dropping and recreating the table.
 */
package br.com.midemex.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbSharedPreference extends SQLiteOpenHelper {

    private static final String TAG = "DbSharedPreference";

    private static DbSharedPreference instance;

    /**
     * Synchronized so concurrent first calls build only one helper; later calls ignore the context
     * they pass.
     */
    public static synchronized DbSharedPreference getHelper(Context context) {
        if(null==instance) {
            instance = new DbSharedPreference(context);
        }
        return instance;
    }



    public DbSharedPreference(Context context) {
        super(context, "midemex_android.db_preferences", null, 1);
    }



    @Override
    public void onCreate(SQLiteDatabase db) {


        // The composite primary key makes a plain INSERT of an existing cdFilial and preferenceId
        // pair fail.
        db.execSQL("CREATE TABLE TbSharedPreferences ("
                + "cdFilial TEXT, "
                + "preferenceId TEXT, "
                + "type TEXT, "
                + "value TEXT,"

                + "PRIMARY KEY("
                + "cdFilial, "
                + "preferenceId"
                + ")" +");");
        Log.i (TAG, "Tables created");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void dropAllTables() {
        SQLiteDatabase dbWr = getWritableDatabase();
        // There is no IF EXISTS, so this throws when the table is absent.
        dbWr.execSQL("DROP TABLE TbSharedPreferences;");

        onCreate(dbWr);
        // Closes the shared connection; the next getWritableDatabase call reopens it.
        dbWr.close();

    }

}
