// Stand-in for a library holder of one value (library internal).
package holder;

public final class ObjectHolder {
    public Object value;
}
