// Stand-in for emoji2/core's internal font provider content query (library internal).
package storage;

import android.database.Cursor;
import android.net.Uri;

public interface StorageCallback {
    void close();

    Cursor query(Uri uri, String[] projection, String[] selectionArgs);
}
