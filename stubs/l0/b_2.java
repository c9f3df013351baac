// Stand-in for a androidx.core typeface callback internal (minified l0.b_2) reached only by MultiTaskRunnable's library branches.
package l0;

public class b_2 {
    public void j(android.graphics.Typeface typeface) {
    }
}
