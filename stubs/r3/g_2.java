// Stand-in for a material internal holder (library internal, minified r3.g_2) reached by ClickDispatcher's library branch: a(int) sets its state.
package r3;

public class g_2 {
    public int state;

    public void a(int state) {
        this.state = state;
    }
}
