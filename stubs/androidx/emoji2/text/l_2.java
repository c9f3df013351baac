// Stand-in for emoji2's FontRequestEmojiCompatConfig loader internals (minified l): a is its context.
package androidx.emoji2.text;

public class l_2 {
    public android.content.Context a;
}
