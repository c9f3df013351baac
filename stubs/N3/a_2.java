// Stand-in for libphonenumber's RegexCache.LRUCache (library internal, minified N3.a_2): f = size, i = map.
package N3;

public class a_2 {
    public int f;
    public Object i;

    public a_2(int unused) {
    }

    public synchronized void l(Object key, Object value) {
        ((java.util.Map) i).put(key, value);
    }
}
