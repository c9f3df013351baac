// Stand-in for a material/appcompat drawable that refreshes its state (library internal).
package drawable;

public abstract class StateDrawable extends android.graphics.drawable.Drawable {
    public abstract boolean refreshState(boolean force);
}
