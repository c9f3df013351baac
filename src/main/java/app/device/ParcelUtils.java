/*
 * Writes an IObjectWrapper into a Parcel as its binder. A null wrapper is written as a null
 * binder, which readStrongBinder returns as null on the reading side. The static block only
 * fetches the class loader.
 */
package app.device;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class ParcelUtils {
    public static void writeObjectWrapper(Parcel parcel, IObjectWrapper objectWrapper) {
        IBinder asBinder;
        if (objectWrapper == null) {
            asBinder = null;
        } else {
            asBinder = objectWrapper.asBinder();
        }
        parcel.writeStrongBinder(asBinder);
    }

    static {
        ParcelUtils.class.getClassLoader();
    }
}
