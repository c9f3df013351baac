// Stand-in for libphonenumber's LRU LinkedHashMap (library internal, minified e5.a_2): drops the eldest beyond the cache size.
package e5;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 extends LinkedHashMap {
    private final N3.a_2 cache;

    public a_2(N3.a_2 cache, int capacity) {
        super(capacity, 0.75f, true);
        this.cache = cache;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > cache.f;
    }
}
