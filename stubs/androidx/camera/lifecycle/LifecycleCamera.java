// Stand-in for CameraX's LifecycleCamera (CameraX not served): its camera info a() and torch control Q.f.Q.v(on).
package androidx.camera.lifecycle;

public class LifecycleCamera {
    public Control Q = new Control();

    public Object a() {
        return new app.camera.CameraInfoAdapter();
    }

    public static class Control {
        public Inner f = new Inner();
    }

    public static class Inner {
        public Torch Q = new Torch();
    }

    public static class Torch {
        public void v(boolean on) {
        }
    }
}
