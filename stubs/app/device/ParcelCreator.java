// Stand-in for the R8-merged Parcelable.Creator of the gms, ML Kit and facebook parcelables (one class, switch on kind).
package app.device;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelCreator implements Parcelable.Creator {
    public ParcelCreator(int kind) {
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return null;
    }

    @Override
    public Object[] newArray(int size) {
        return null;
    }
}
