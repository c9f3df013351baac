/*
 * Gives each executor thread the fixed name "heartbeat-information-executor", which makes those
 * threads easy to spot in thread dumps.
 */
package heartbeat;

import java.util.concurrent.ThreadFactory;

public final class HeartBeatThreadFactory implements ThreadFactory {
    public static final HeartBeatThreadFactory instance = new HeartBeatThreadFactory();

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "heartbeat-information-executor");
    }
}
