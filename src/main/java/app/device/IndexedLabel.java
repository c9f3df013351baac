package app.device;

import android.os.Parcel;
import android.os.Parcelable;

import parcelable.BaseParcelable;

public final class IndexedLabel extends BaseParcelable {
    public static final Parcelable.Creator<IndexedLabel> CREATOR = new ParcelCreator(24);

    public final int index;

    public final String text;

    public IndexedLabel(int index, String text) {
        this.index = index;
        this.text = text;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        int n = ParcelWriter.beginObject(parcel, 20293);
        // Field 1 needs its own header before the raw int. The string goes out as field 2, and the
        // ids must match the reader.
        ParcelWriter.writeHeader(parcel, 1, 4);
        parcel.writeInt(index);
        ParcelWriter.writeString(parcel, 2, text, false);
        ParcelWriter.endObject(parcel, n);
    }
}
