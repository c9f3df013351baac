// Stand-in for a library component's init contract (library internal) that ComponentInitializer runs: prepare, then initialize.
package app.lifecycle;

public interface Initializable {
    void prepare();

    void initialize();

    /** The scanned code's type and text, for a barcode result (ML Kit, not served). */
    default int getValueType() {
        return 0;
    }

    default String getRawValue() {
        return null;
    }
}
