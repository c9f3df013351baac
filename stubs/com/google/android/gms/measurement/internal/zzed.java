// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public interface zzed {
    void zzt(android.os.Bundle bundle, f1 params) throws android.os.RemoteException;

    String zzl(f1 params) throws android.os.RemoteException;
}
