// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package tasks;

import java.util.concurrent.Executor;

public class ChipGroupHolder implements OnSuccessListener, OnFailureListener, OnCanceledListener {
    public Object lock = new Object();
    public Object listener;

    public ChipGroupHolder() {
    }

    public ChipGroupHolder(Executor executor, OnCanceledListener listener) {
        this.listener = listener;
    }

    public void onSuccess(Object value) {
    }

    public void onFailure(Exception e) {
    }

    public void onCanceled() {
    }
}
