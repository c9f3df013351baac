// Stand-in for RootBeer's com.scottyab.rootbeer.RootBeer (library not served): finds no root app and no binary.
package rootcheck;

import android.content.Context;

import java.util.List;

public class RootDetector {
    public RootDetector(Context context) {
    }

    public static boolean hasBinary(String name) {
        return false;
    }

    public boolean isAnyPackageInstalled(List<String> packages) {
        return false;
    }
}
