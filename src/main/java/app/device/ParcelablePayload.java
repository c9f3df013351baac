/*
 * An immutable parcelable record of seven strings, which SafeParcelWriter writes inside a
 * size-prefixed object header. Parcels are rebuilt by the shared CREATOR.
 */
package app.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ParcelablePayload extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelablePayload> CREATOR = new ParcelCreator(23);

    public final String code;

    public final String label;

    public final String street;

    public final String region;

    public final String state;

    public final String zip;

    public final String country;

    /**
     * Values are stored exactly as given, and any of them may be null.
     */
    public ParcelablePayload(String code, String label, String street, String region, String state, String zip, String country) {
        this.code = code;
        this.label = label;
        this.street = street;
        this.region = region;
        this.state = state;
        this.zip = zip;
        this.country = country;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // Fields are written with ids 1 to 7 in declaration order, and the reading side must use
        // the same ids. The value returned by beginObjectHeader must be passed to finishObjectHeader.
        int n = SafeParcelWriter.beginObjectHeader(parcel);
        // With false, a null value is skipped rather than written, so the reader finds that id
        // absent instead of seeing an explicit null entry.
        SafeParcelWriter.writeString(parcel, 1, this.code, false);
        SafeParcelWriter.writeString(parcel, 2, this.label, false);
        SafeParcelWriter.writeString(parcel, 3, this.street, false);
        SafeParcelWriter.writeString(parcel, 4, this.region, false);
        SafeParcelWriter.writeString(parcel, 5, this.state, false);
        SafeParcelWriter.writeString(parcel, 6, this.zip, false);
        SafeParcelWriter.writeString(parcel, 7, this.country, false);
        SafeParcelWriter.finishObjectHeader(parcel, n);
    }
}
