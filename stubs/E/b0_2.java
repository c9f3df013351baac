// Stand-in for CameraX's internal DeferrableSurface (minified E.b0): close().
package E;

public class b0_2 {
    public void a() {
    }
}
