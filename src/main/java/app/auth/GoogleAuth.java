/*
 * Exposes the Play services Google Sign-In API handle as one static field, set at class
 * initialisation.
 */
package app.auth;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Api;

public abstract class GoogleAuth {
    public static final Api GOOGLE_SIGN_IN_API;

    static {
        GOOGLE_SIGN_IN_API = Auth.GOOGLE_SIGN_IN_API;
    }
}
