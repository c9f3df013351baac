// Stand-in for appcompat's internal CascadingMenuPopup hover runnable (library internal, minified H2.Y7).
package H2;

public final class Y7 implements Runnable {
    public Y7(Object owner, Object nextMenu, Object item, Object menu, int kind, boolean flag) {
    }

    @Override
    public void run() {
    }
}
