// Stand-in for gson's internal ObjectConstructor (library internal): makes a new instance.
package cache;

public interface CacheListener {
    Object newInstance();
}
