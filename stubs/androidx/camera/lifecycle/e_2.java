// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package androidx.camera.lifecycle;

public class e_2 {
    public static Holder b = new Holder();
    public Lifecycles a = new Lifecycles();

    /** bindToLifecycle (library internal form): no camera here. */
    public Object b(Object owner, Object selector, Object... useCases) {
        return null;
    }

    public static class Holder {
        public provider.CameraProviderState a = new provider.CameraProviderState();
    }

    public static class Lifecycles {
        public void f() {
        }
    }
}
