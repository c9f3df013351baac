// Stand-in for a CameraX internal state callback (minified E.q) reached by TaskRunner's library branch.
package E;

public class q_2 {
    public void a(int state) {
    }
}
