/*
 * Confirm button listener that keeps the values gathered for a pending login and, when clicked,
 * hands them all to the owning fragment's completeLogin.
 */
package app.login;

import android.content.DialogInterface;

import app.callbacks.ConfigHolder;
import app.checks.NullChecks;

import java.util.Date;

public final class LoginConfirmListener implements DialogInterface.OnClickListener {
        public final LoginFragment owner;
        public final String userId;
        public final ConfigHolder permissions;
        public final String accessToken;

        public final Date startDate;
        public final Date endDate;


    public LoginConfirmListener(LoginFragment owner, String userId, ConfigHolder permissions, String accessToken, Date startDate, Date endDate) {
        this.owner = owner;
        this.userId = userId;
        this.permissions = permissions;
        this.accessToken = accessToken;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * The which argument is ignored, so any button wired to this listener completes the login.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoginFragment owner = this.owner;
        String userId = this.userId;
        ConfigHolder permissions = this.permissions;
        String accessToken = this.accessToken;

        // The fragment, user id, permissions and token are checked as non-null before the call;
        // the two dates are not checked, so they may reach completeLogin as null.
        NullChecks.checkParameter(owner, "this$0");
        NullChecks.checkParameter(userId, "$userId");
        NullChecks.checkParameter(permissions, "$permissions");
        NullChecks.checkParameter(accessToken, "$accessToken");

        owner.completeLogin(userId, permissions, accessToken, startDate, endDate);
    }
}
