// Stand-in for StaggeredGridLayoutManager's private gap check (library internal): w0().
package T0;

public class StaggeredGaps {
    public boolean w0() {
        return false;
    }
}
