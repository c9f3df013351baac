/*
 * An immutable parcelable pair of an index and a text, written with SafeParcelWriter under field
 * ids 1 and 2. Parcels are rebuilt by the shared CREATOR.
 */
package app.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class IndexedLabel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IndexedLabel> CREATOR = new ParcelCreator(24);

    public final int index;

    public final String text;

    public IndexedLabel(int index, String text) {
        this.index = index;
        this.text = text;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value from beginObjectHeader must be passed to finishObjectHeader to close the
        // object.
        int n = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, index);
        // With false, a null text is left out of the parcel instead of being written as an
        // explicit null entry.
        SafeParcelWriter.writeString(parcel, 2, text, false);
        SafeParcelWriter.finishObjectHeader(parcel, n);
    }
}
