/*
 * Wraps a view's existing click listener so that each click runs that listener first and then
 * records an analytics event for the clicked view. Both views are held through weak references, so
 * no event is logged once either view has been collected. An event is built only when a path id
 * can be computed and EventTracker.queryHistory returns false for it. The event's JSON is then
 * handed to a ClickEventTask, and CrashShieldHandler guards both entry points.
 */
package app.tracking;

import android.view.View;

import com.facebook.internal.K_2;

import hierarchy.ViewUtils;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import org.json.JSONObject;

import text.Point2D;

public final class ClickLogger implements View.OnClickListener {

    public static final HashSet processedKeys = new HashSet<>();

    public final View.OnClickListener delegate;
    public final WeakReference<View> hostView;
    public final WeakReference<View> rootView;
    public final String screenName;

    public ClickLogger(View view, View hostView, String activityName) {
        // The listener is captured once, here. Listeners set on the view after construction are
        // not seen by this logger.
        this.delegate = ViewUtils.getOnClickListener(view);
        this.hostView = new WeakReference<>(hostView);
        this.rootView = new WeakReference<>(view);
        // The activity name is lowercased before being passed to Point2D.replace together with
        // "activity" and "".
        this.screenName = Point2D.replace(activityName.toLowerCase(), "activity", "");
    }

    public final void logClick() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return;
        }
        try {
            View hostView = (View) this.hostView.get();
            View rootView = (View) this.rootView.get();
            if (hostView != null && rootView != null) {
                // Only Exceptions from this inner block are caught and dropped. Errors still reach
                // the outer Throwable handler.
                try {
                    String text = ViewTreeHelper.getText(rootView);
                    String pathId = ViewIdCalculator.getPathId(rootView, text);
                    // A null path id, or a true result from queryHistory, ends logging without
                    // building any JSON.
                    if (pathId != null && !EventTracker.queryHistory(pathId, text)) {
                        JSONObject json = new JSONObject();
                        json.put("view", ViewTreeHelper.describeView(hostView, rootView));
                        json.put("screenname", this.screenName);
                        // The crash flag is checked again just before the task is submitted.
                        if (CrashShieldHandler.isObjectCrashing(this)) {
                            return;
                        }
                        try {
                            K_2.K(new ClickEventTask(json, text, this, pathId));
                        } catch (Throwable th) {
                            CrashShieldHandler.handleThrowable(th, this);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable th2) {
            CrashShieldHandler.handleThrowable(th2, this);
        }
    }

    @Override
    public final void onClick(View view) {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return;
        }
        try {
            View.OnClickListener onClickListener = this.delegate;
            // The delegate is null when the view had no listener at construction. In that case a
            // click only logs.
            if (onClickListener != null) {
                onClickListener.onClick(view);
            }
            // Logging runs after the delegate, so the original click behaviour happens first. If
            // the delegate throws, logClick is skipped and the throwable goes to the crash
            // handler.
            logClick();
        } catch (Throwable th) {
            CrashShieldHandler.handleThrowable(th, this);
        }
    }
}
