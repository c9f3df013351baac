/*
 * Option set for a Google Play services API, built from a ScreenHolderAlt holder; equality and
 * hashing both rest on serverAuth and accountName.
 */
package app.auth;

import holder.ScreenHolderAlt;

import com.google.android.gms.common.internal.Objects;

import com.google.android.gms.common.api.Api;

import java.util.Arrays;

public final class SignInOptions implements Api.ApiOptions {
    public static final SignInOptions DEFAULT_OPTIONS;
    public final boolean serverAuth;
    public final String accountName;

    static {
        ScreenHolderAlt builder = new ScreenHolderAlt(18, false);
        // The default sets serverAuth to false before building; accountName comes from the holder
        // unchanged.
        builder.serverAuth = Boolean.FALSE;
        DEFAULT_OPTIONS = new SignInOptions(builder);
    }

    public SignInOptions(ScreenHolderAlt builder) {
        // Unboxes the holder's serverAuth, so a holder whose serverAuth is null throws
        // NullPointerException.
        this.serverAuth = (Boolean) builder.serverAuth;
        this.accountName = (String) builder.accountName;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SignInOptions)) {
            return false;
        }
        SignInOptions options = (SignInOptions) obj;
        options.getClass();
        return Objects.equal(null, null) && this.serverAuth == options.serverAuth && Objects.equal(this.accountName, options.accountName);
    }

    @Override
    public final int hashCode() {
        // Hashes the same two fields that equals compares, so equal options share a hash code.
        return Arrays.hashCode(new Object[]{null, Boolean.valueOf(this.serverAuth), this.accountName});
    }
}
