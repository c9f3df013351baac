/*
 * Queries a content URI for its "_data" column and returns the first row's value, or the text
 * "Select Video Only" when there is no cursor or no row; a non-null cursor is always closed.
 */
package app.device;

import android.database.Cursor;
import android.net.Uri;

import br.com.midemex.MideMex;

public abstract class VideoPathResolver {

    public static String getVideoPath(final MideMex activity, final Uri videoUri, final String selection, final String[] selectionArgs) {
        final String column = "_data";
        final String[] projection = new String[]{column};
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(videoUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the result lacks the "_data" column.
                return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return "Select Video Only";
    }
}
