// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.model;

public class ModelStore {
    public static java.io.File getDirectory() {
        return new java.io.File(System.getProperty("java.io.tmpdir"));
    }
}
