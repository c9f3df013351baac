// Stand-in for emoji2/core's internal font provider content query (library internal, minified H.c_2).
package H;

import android.database.Cursor;
import android.net.Uri;

public interface c_2 {
    void close();

    Cursor e(Uri uri, String[] projection, String[] selectionArgs);
}
