// Stand-in for emoji2's MetadataRepoLoaderCallback (UiTask kind 8, library branch).
package device;

public interface LoaderCallback {
    void onFailed(Throwable error);
}
