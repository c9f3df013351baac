// Stand-in for CameraX's FutureChain (CameraX not served): a future that never completes here, as no camera is available.
package futures;

import java.util.concurrent.Executor;

public class FutureWrapper extends z3.a_2 {
    public static FutureWrapper wrap(z3.a_2 future) {
        return new FutureWrapper();
    }

    public void a(Runnable listener, Executor executor) {
    }
}
