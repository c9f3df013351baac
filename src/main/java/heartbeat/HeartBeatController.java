/*
 * Turns two daily heartbeat checks into one code: one check for the given key and one for the
 * shared "fire-global" key, both recorded at the same timestamp in the lazily created storage.
 */
package heartbeat;

import com.google.firebase.components.Lazy;

public final class HeartBeatController {
    public Lazy storage;

    /**
     * Both keys are recorded, so each call can update both entries. The code is 4 when both are
     * new for today, 3 when only the global one is, 2 when only the key is, and 1 when neither is.
     * For example, a second call on the same day with an unseen key gives 2.
     */
    public final int getHeartbeatCode(String str) {
        long currentTimeMillis = System.currentTimeMillis();
        HeartBeatStorage heartBeatStorage = (HeartBeatStorage) this.storage.get();
        boolean recordHeartbeat = heartBeatStorage.recordHeartbeat(str, currentTimeMillis);
        HeartBeatStorage heartBeatStorage2 = (HeartBeatStorage) this.storage.get();
        boolean recordHeartbeat2;
        synchronized (heartBeatStorage2) {
            recordHeartbeat2 = heartBeatStorage2.recordHeartbeat("fire-global", currentTimeMillis);
        }
        if (recordHeartbeat && recordHeartbeat2) {
            return 4;
        } else if (recordHeartbeat2) {
            return 3;
        } else {
            if (recordHeartbeat) {
                return 2;
            }
            return 1;
        }
    }
}
