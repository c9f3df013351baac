// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.download;

public class DownloadTask {
    public DownloadTask() {
    }
    public DownloadTask(java.lang.String a0, java.io.File a1, app.callbacks.CallbackAdapter2 a2) {
    }
    public <T> T execute(java.lang.String[] a0) {
        return null;
    }
}
