// Stand-in for CameraX's Futures callback runnable (CameraX not served).
package futures;

public class FutureCallbackRunnable implements Runnable {
    public FutureCallbackRunnable(int kind, Object future, Object callback) {
    }

    @Override
    public void run() {
    }
}
