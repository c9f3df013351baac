/*
 * Listens for global layout passes on an activity's view tree, and on each pass runs a
 * DelayedMediaAction built around this watcher. If the current thread is already the main thread,
 * the action runs at once inside the callback; otherwise it is posted to a Handler bound to the
 * main looper. The activity is held only weakly. Crash-shield checks wrap both entry points.
 */
package app.tracking;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ViewLayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public static final HashMap cache = new HashMap<>();

    public final WeakReference<Activity> activityRef;
    public final Handler handler;
    public final AtomicBoolean checking;

    public ViewLayoutWatcher(Activity activity) {
        activityRef = new WeakReference<>(activity);
        handler = new Handler(Looper.getMainLooper());
        checking = new AtomicBoolean(false);
    }

    public final void scheduleCheck() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return;
        }
        try {
            Runnable runnable = new DelayedMediaAction(0, this);
            // The thread comparison lets work already on the main thread skip the post. The action
            // then completes before the layout callback returns.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, this);
        }
    }

    @Override
    public final void onGlobalLayout() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return;
        }
        try {
            scheduleCheck();
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, this);
        }
    }
}
