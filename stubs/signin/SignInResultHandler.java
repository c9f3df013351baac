// Stand-in for gms' sign-in coordinator callback (library internal).
package signin;

import com.google.android.gms.common.ConnectionResult;

public interface SignInResultHandler {
    void onResult(ConnectionResult result);
}
