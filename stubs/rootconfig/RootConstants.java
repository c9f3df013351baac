// Stand-in for RootBeer's com.scottyab.rootbeer.Const (library not served): the lists the checks read.
package rootconfig;

public class RootConstants {
    public static final String[] KNOWN_ROOT_APPS = {};
    public static final String[] KNOWN_DANGEROUS_APPS = {};
    public static final String[] NON_WRITABLE_PATHS = {"/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc"};

    public static String[] getSuPaths() {
        return new String[0];
    }
}
