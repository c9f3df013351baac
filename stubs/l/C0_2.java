// Stand-in for appcompat's ListPopupWindow resize-popup runnable, run by ScrollDispatcher.
package l;

public class C0_2 implements Runnable {
    @Override
    public void run() {
    }
}
