// Stand-in for emoji2's internal FontRequestMetadataLoader (minified p): lock d, executor f.
package androidx.emoji2.text;

public class p_2 implements i_2 {
    public final Object d = new Object();
    public java.util.concurrent.Executor f;

    public void a(k_2 callback) {
    }
}
