/*
 * Parcelable request holding a URL, an integer method, a timestamp, a byte payload and an extras
 * Bundle. writeToParcel lays these out as SafeParcel fields 1 to 5, with versionCode under id
 * 1000. CREATOR, built with ParcelCreator(19), rebuilds the object from the parcel, so ids and
 * types must match on both sides.
 */
package midemex.proxy;

import app.device.ParcelCreator;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ProxyRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ProxyRequest> CREATOR = new ParcelCreator(19);
    /**
     * Written as a long under field id 3.
     */
    public final long timestamp;
    public final String url;
    public final int method;
    public final byte[] payload;
    public final Bundle extras;
    public final int versionCode;

    public ProxyRequest(int versionCode, String url, int method, long timestamp, byte[] payload, Bundle extras) {
        this.versionCode = versionCode;
        this.url = url;
        this.method = method;
        this.timestamp = timestamp;
        this.payload = payload;
        this.extras = extras;
    }

    @Override // java.lang.Object
    public final String toString() {
        // Only the URL and method appear, so the payload and extras stay out of logged text.
        return "ProxyRequest[ url: " + this.url + ", method: " + this.method + " ]";
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int n = SafeParcelWriter.beginObjectHeader(parcel);
        // A null url is left out of the parcel because writeNull is false. The same applies to the
        // payload and extras.
        SafeParcelWriter.writeString(parcel, 1, this.url, false);
        // Primitive fields are always written, even when zero.
        SafeParcelWriter.writeInt(parcel, 2, this.method);
        SafeParcelWriter.writeLong(parcel, 3, this.timestamp);
        SafeParcelWriter.writeByteArray(parcel, 4, this.payload, false);
        SafeParcelWriter.writeBundle(parcel, 5, this.extras, false);
        // versionCode goes under the reserved id 1000, apart from the data fields.
        SafeParcelWriter.writeInt(parcel, 1000, this.versionCode);
        SafeParcelWriter.finishObjectHeader(parcel, n);
    }
}
