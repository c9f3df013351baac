/*
 * Login handler of the device_auth kind that opens a LoginFragment dialog on the login client's
 * activity and hands it the request. Both constructors set the final authType to the same value,
 * so getAuthTypeName never varies.
 */
package app.login;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.s_2;

import app.checks.NullChecks;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class DeviceAuthMethodHandler extends LoginMethodHandler {

    public static final LoginCompanion companion = new LoginCompanion();
    public static final Parcelable.Creator<DeviceAuthMethodHandler> CREATOR =
        new ParcelCreator(2);
    public static ScheduledThreadPoolExecutor executor;
    public final String authType;

    public DeviceAuthMethodHandler(Parcel parcel) {
        super(parcel);
        this.authType = "device_auth";
    }

    public DeviceAuthMethodHandler(ChatScreen loginClient) {
        this.loginClient = loginClient;
        this.authType = "device_auth";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getAuthTypeName() {
        return this.authType;
    }

    @Override
    public int startLogin(final LoginRequest request) {
        NullChecks.checkParameter(request, "request");

        // When the activity is missing or finishing, no fragment is shown and the request is
        // dropped, yet 1 is still returned.
        final s_2 activity = this.getLoginClient().getActivity();

        if (activity != null && !activity.isFinishing()) {
            LoginFragment fragment = new LoginFragment();
            fragment.show(activity.p(), "login_with_facebook");

            // The request is started only after show has been called on the fragment.
            fragment.startRequest(request);
        }
        return 1;
    }

}
