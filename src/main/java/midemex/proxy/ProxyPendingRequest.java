package midemex.proxy;

import app.device.ParcelWriter;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.material.datepicker.c_2;

import parcel.ParcelableBase;

public final class ProxyPendingRequest extends ParcelableBase {
    public static final Parcelable.Creator<ProxyPendingRequest> CREATOR = new c_2(20);
    public final Bundle extras;
    public final byte[] payload;
    public final PendingIntent pendingIntent;
    public final int requestId;
    public final int resultCode;
    public final int versionCode;

    public ProxyPendingRequest(int i, int i2, PendingIntent pendingIntent, int i3, Bundle bundle, byte[] bArr) {
        this.versionCode = i;
        this.requestId = i2;
        this.resultCode = i3;
        this.extras = bundle;
        this.payload = bArr;
        this.pendingIntent = pendingIntent;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        // The scheme is the same as ProxyRequest, with other ids: 1 requestId, 2 pendingIntent, 3
        // resultCode, 4 extras, 5 payload, 1000 versionCode.
        int n = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.requestId);
        // The caller's write flags are passed on when the PendingIntent is written.
        ParcelWriter.writeParcelable(parcel, 2, this.pendingIntent, i, false);
        ParcelWriter.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.resultCode);
        ParcelWriter.writeBundle(parcel, 4, this.extras);
        ParcelWriter.writeByteArray(parcel, 5, this.payload, false);
        ParcelWriter.writeHeader(parcel, 1000, 4);
        parcel.writeInt(this.versionCode);
        ParcelWriter.finishObjectHeader(parcel, n);
    }
}
