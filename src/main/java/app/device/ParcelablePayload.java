package app.device;

import android.os.Parcel;
import android.os.Parcelable;

import parcelable.BaseParcelable;

public final class ParcelablePayload extends BaseParcelable {
    public static final Parcelable.Creator<ParcelablePayload> CREATOR = new ParcelCreator(23);

    public final String code;

    public final String label;

    public final String street;

    public final String region;

    public final String state;

    public final String zip;

    public final String country;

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
        // the same ids. The value returned by beginObject must be passed to endObject.
        int n = ParcelWriter.beginObject(parcel, 20293);
        ParcelWriter.writeString(parcel, 1, this.code, false);
        ParcelWriter.writeString(parcel, 2, this.label, false);
        ParcelWriter.writeString(parcel, 3, this.street, false);
        ParcelWriter.writeString(parcel, 4, this.region, false);
        ParcelWriter.writeString(parcel, 5, this.state, false);
        ParcelWriter.writeString(parcel, 6, this.zip, false);
        ParcelWriter.writeString(parcel, 7, this.country, false);
        ParcelWriter.endObject(parcel, n);
    }
}
