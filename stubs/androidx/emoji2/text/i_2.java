// Stand-in for emoji2's internal MetadataRepoLoader (minified i).
package androidx.emoji2.text;

public interface i_2 {
    void a(k_2 callback);
}
