// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package T0;

public class u_2 {
    public T0.ScrollState c;
    public long B;
    public androidx.recyclerview.widget.RecyclerView r;
    public android.graphics.Rect A;
    public float j;
    public float h;
    public java.util.ArrayDeque k;
    public float i;
    public Object m;
    public <T> T n(T0.ScrollState a0) {
        return null;
    }
    public Object s;
}
