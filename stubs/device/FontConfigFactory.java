// Stand-in for emoji2's DefaultEmojiCompatConfig factory (UiTask kind 8, library branch).
package device;

public final class FontConfigFactory {
    public static emoji.EmojiFontConfig create(android.content.Context context) {
        return null;
    }
}
