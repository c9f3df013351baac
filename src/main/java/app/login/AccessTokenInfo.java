/*
 * Carries a user's token details (ids, token, name and two timestamps) across a Parcel;
 * writeToParcel writes the three strings and then the two longs, and any reader must consume them
 * in that same order.
 */
package app.login;

import android.os.Parcel;
import android.os.Parcelable;

import app.device.ParcelCreator;

import kotlin.jvm.internal.Intrinsics;

public final class AccessTokenInfo implements Parcelable {

    public static final Parcelable.Creator<AccessTokenInfo> CREATOR =
            new ParcelCreator(1);

    public String userId;
    public String accessToken;
    public String userName;
    public long issuedAt;
    public long expiresAt;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeString(userId);
        dest.writeString(accessToken);
        dest.writeString(userName);
        dest.writeLong(issuedAt);
        dest.writeLong(expiresAt);
    }
}
