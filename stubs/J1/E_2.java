// Stand-in for the Facebook SDK's LoginManager (library not served; Facebook login is not rebuilt): no Facebook app answers here.
package J1;

import android.app.Activity;

import java.util.Collection;

public class E_2 {
    private static final E_2 INSTANCE = new E_2();

    public static E_2 c() {
        return INSTANCE;
    }

    public void e(Activity activity, Collection permissions) {
    }

    public void f() {
    }

    public void i(Object callbackManager, Object callback) {
    }
}
