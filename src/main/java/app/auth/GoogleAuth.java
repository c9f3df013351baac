package app.auth;

import com.google.android.gms.internal.measurement.w0_2;

import action.ActivityAction;

public abstract class GoogleAuth {
    /**
     * Shared API descriptor, created once when the class loads.
     */
    public static final w0_2 GOOGLE_SIGN_IN_API;

    static {
        ActivityAction activityAction = new ActivityAction(17);
        client.ClientBuilder builder = new client.ClientBuilder(7);
        GOOGLE_SIGN_IN_API = new w0_2("Auth.GOOGLE_SIGN_IN_API", builder, activityAction);
    }
}
