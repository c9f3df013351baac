// Stand-in for emoji2's internal loader callback wrapper (minified k).
package androidx.emoji2.text;

public class k_2 {
    public k_2(EmojiCompat.MetadataRepoLoaderCallback callback, java.util.concurrent.ThreadPoolExecutor executor) {
    }
}
