// Stand-in for a library component's init contract (library internal) that ComponentInitializer runs: prepare, then initialize.
package app.lifecycle;

public interface Initializable {
    void prepare();

    void initialize();
}
