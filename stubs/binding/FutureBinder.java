// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package binding;

public interface FutureBinder {
    void onFileReady(java.io.File file);
}
