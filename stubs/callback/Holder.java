// Stand-in for a library consumer of one value (library internal).
package callback;

public interface Holder {
    void accept(Object value);
}
