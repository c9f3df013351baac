/*
 * Records at most one heartbeat per key per day in a private SharedPreferences file. Each key maps
 * to its last recorded timestamp, and two timestamps count as the same day when they format to the
 * same day, month, year and zone in the device's default zone.
 */
package heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class HeartBeatStorage {
    /**
     * Shared by every instance; SimpleDateFormat is not thread-safe, and it is used only inside
     * the synchronized recordHeartbeat.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy z");
    public static HeartBeatStorage sharedInstance = null;
    public final SharedPreferences prefs;

    public HeartBeatStorage(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        this.prefs = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
        context.getSharedPreferences("FirebaseAppHeartBeatStorage", Context.MODE_PRIVATE);
    }

    /**
     * Returns true and stores timestamp when key has no entry or its stored day differs. On the same day
     * it returns false and writes nothing.
     */
    public final synchronized boolean recordHeartbeat(String key, long timestamp) {
        if (this.prefs.contains(key)) {
            // The -1 default is never used here, because contains() confirmed the key exists.
            long storedTimestamp = this.prefs.getLong(key, -1L);
            SimpleDateFormat simpleDateFormat = DATE_FORMAT;
            if (simpleDateFormat.format(new Date(storedTimestamp)).equals(simpleDateFormat.format(new Date(timestamp)))) {
                return false;
            }
            // apply() writes asynchronously, but the in-memory preferences show the new value at
            // once for the next call.
            this.prefs.edit().putLong(key, timestamp).apply();
            return true;
        }
        this.prefs.edit().putLong(key, timestamp).apply();
        return true;
    }
}
