package br.com.midemex.util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The local command bus: a sender stores the message XML under a new UUID and broadcasts only that
 * dataId with br.com.midemex.CALL_ACTION; each receiver reads entries.get(dataId). Entries older
 * than a minute are dropped on the next store.
 */
public final class TimedValueCache {
    public static final TimedValueCache INSTANCE = new TimedValueCache();

    public final Map<String, TimedValue> entries = new ConcurrentHashMap<>();

    private TimedValueCache() {}

    public static TimedValueCache getInstance() {
        return INSTANCE;
    }

    public void store(TimedValue item) {
        long umMinutoAtras = System.currentTimeMillis() - 60_000;
        Iterator<TimedValue> it = entries.values().iterator();
        while (it.hasNext()) {
            if (it.next().dtCriacao < umMinutoAtras) {
                it.remove();
            }
        }
        entries.put(item.dataId, item);
    }
}
