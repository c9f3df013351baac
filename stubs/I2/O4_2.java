// Stand-in for play-services-measurement's queued log-event runnable (library not served, minified I2.O4_2).
package I2;

public final class O4_2 implements Runnable {
    public O4_2(Object owner, String name, android.os.Bundle params, int kind) {
    }

    @Override
    public void run() {
    }
}
