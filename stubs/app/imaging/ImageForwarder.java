// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.imaging;

public class ImageForwarder {
    public Object lock;
    public boolean closed;
    public boolean overrideTimestamp;
    public long timestamp;
    public android.media.ImageWriter imageWriter;
}
