// Stand-in for guava's FutureCallback as CameraX calls it (library internal, minified W2.d_2): d = onSuccess, C = onFailure.
package W2;

public interface d_2 {
    void d(Object result);

    void C(Throwable t);
}
