// Stand-in for emoji2's EmojiCompat.Config (UiTask kind 8, library branch): its metadata loader.
package emoji;

public class EmojiFontConfig {
    public Object metadataLoader;
}
