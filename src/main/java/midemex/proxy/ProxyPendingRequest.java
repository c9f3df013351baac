/*
 * Parcelable request carrying an id, a PendingIntent, a result code, an extras Bundle and a byte
 * payload. writeToParcel writes it in the SafeParcel format, with each field under its own
 * numbered id and versionCode under 1000. CREATOR, built with ParcelCreator(20), reads it back, so
 * field ids and types here must stay in step with that reader.
 */
package midemex.proxy;

import app.device.ParcelCreator;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ProxyPendingRequest extends AbstractSafeParcelable {
    /**
     * The int argument chooses which parcel type ParcelCreator builds, and must match this class.
     */
    public static final Parcelable.Creator<ProxyPendingRequest> CREATOR = new ParcelCreator(20);
    public final Bundle extras;
    public final byte[] payload;
    public final PendingIntent pendingIntent;
    public final int requestId;
    public final int resultCode;
    public final int versionCode;

    public ProxyPendingRequest(int versionCode, int requestId, PendingIntent pendingIntent, int resultCode, Bundle extras, byte[] payload) {
        this.versionCode = versionCode;
        this.requestId = requestId;
        this.resultCode = resultCode;
        this.extras = extras;
        this.payload = payload;
        this.pendingIntent = pendingIntent;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // beginObjectHeader reserves the object header. finishObjectHeader later fills in its
        // length, so every write must sit between the two calls.
        int n = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.requestId);
        // With writeNull false, a null PendingIntent, Bundle or payload is left out of the parcel
        // rather than written as a null field.
        SafeParcelWriter.writeParcelable(parcel, 2, this.pendingIntent, i, false);
        SafeParcelWriter.writeInt(parcel, 3, this.resultCode);
        SafeParcelWriter.writeBundle(parcel, 4, this.extras, false);
        SafeParcelWriter.writeByteArray(parcel, 5, this.payload, false);
        // Field ids do not follow the constructor's order: request id 1, PendingIntent 2, result
        // code 3, extras 4, payload 5.
        SafeParcelWriter.writeInt(parcel, 1000, this.versionCode);
        SafeParcelWriter.finishObjectHeader(parcel, n);
    }
}
