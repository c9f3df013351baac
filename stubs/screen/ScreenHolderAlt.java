// Stand-in for gms' R8-merged holder class (library internal): a Messenger wrapper and a dismiss task.
package screen;

import android.os.IBinder;
import android.os.RemoteException;

public class ScreenHolderAlt implements Runnable {
    public ScreenHolderAlt(IBinder binder) throws RemoteException {
    }

    public ScreenHolderAlt(Object owner, Object dialog, int kind, boolean flag) {
    }

    @Override
    public void run() {
    }
}
