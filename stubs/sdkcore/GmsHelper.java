// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package sdkcore;

public class GmsHelper {
    public static sdkcore.ExecutorHub INSTANCE;
    public <T> T load() {
        return null;
    }
    public static Setting eventsSetting = new Setting();

    /** A Facebook SDK feature switch (library internal). */
    public static class Setting {
        public boolean isEnabled() {
            return false;
        }
    }
}
