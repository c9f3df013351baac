// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package camerax;

public class SurfaceRequestHolder extends usecase.SurfaceRequestHolder {
    public Config config = new Config();

    /** The request's stream format (library internal). */
    public static class Config {
        public boolean isYuv() {
            return false;
        }
    }
}
