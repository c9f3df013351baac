// Stand-in for a Kotlin Charsets internal (minified x5.a_2) reached only by MultiTaskRunnable's library branches.
package x5;

public final class a_2 {
    public static final java.nio.charset.Charset a = java.nio.charset.StandardCharsets.UTF_8;
}
