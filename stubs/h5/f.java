// Stand-in for a Kotlin ArrayAsCollection internal (minified h5.f) reached only by MultiTaskRunnable's library branches.
package h5;

public class f extends java.util.AbstractList {
    private final Object[] values;

    public f(Object[] values, boolean isVarargs) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public int size() {
        return values.length;
    }
}
