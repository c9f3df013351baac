// Stand-in for appcompat's internal ToolbarActionBar menu callback host (library internal): its decor toolbar and window callback.
package base;

public class ToolbarHost {
    public Holder holder;
    public WindowCallback windowCallback;

    public static class Holder {
        public DecorToolbar toolbar;
    }

    public static class DecorToolbar {
        public boolean isOverflowShowing() {
            return false;
        }
    }
}
