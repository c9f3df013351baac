/*
 * Packs several unrelated helpers into one class with two fields: target, whose type depends on
 * the constructor used, and the boolean active. Each method casts target to what it needs, such as
 * a StringBuilder, a list of futures, a zoom Range, a LockHolder, a BidiContext, a
 * BottomSheetBehavior or a ToolbarHost. An instance therefore serves only the methods that match
 * its constructor. active means something different in each role: a first-item marker when joining
 * values, zoom-override support, whether capture requests are monitored, the RTL fallback, whether
 * gesture insets are applied, and a guard while a menu closes.
 */
package app.callbacks;

import actionmenu.MenuPresenter;

import adapters.AdapterCallback;

import appcompatui.ToolbarHost;

import bidi.BidiContext;
import bidi.BidiHelper;

import binding.ResultHolder;

import br.com.midemex.ListenerAdapter;

import camera2.CaptureCallbackGroup;
import camera2.CaptureListener;
import camera2.CaptureMonitor;
import camera2.CaptureSetup;
import camera2.RequestListener;

import camera2compat.CharacteristicsReader;
import camera2compat.MonitorAction;

import completers.FutureHolder;

import executors.SequentialExecutor;
import executors.TaskExecutor;

import app.task.Futures;
import futures.ImmediateFuture;
import app.task.ListFuture;

import graphics.Insets;

import app.device.ThreadPools;

import insets.InsetPadding;
import insets.InsetsHandler;
import insets.ViewUtils;

import items.ItemHandler;
import items.ItemSink;

import listenable.ListenableFuture;

import locks.LockHolder;

import menu.MenuBuilder;
import menu.MenuCallback;
import menu.MenuPopup;

import quirkregistry.QuirksRegistry;

import requestoptions.CaptureRequestBuilder;

import viewcompat.InsetsImpl;
import viewcompat.WindowInsetsCompat;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.util.Log;
import android.util.Range;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.ActionMenuView;
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk;
import androidx.camera.core.internal.compat.quirk.LowMemoryQuirk;
import androidx.lifecycle.z_2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public final class ZoomRequestHandler implements ItemHandler, InsetsHandler, MenuCallback, CaptureMonitor {

    /**
     * Set once by a constructor. Its runtime type decides which methods can be called without a
     * ClassCastException.
     */
    public final Object target;
    public boolean active;

    public ZoomRequestHandler(Object target) {
        this.target = target;
    }

    /**
     * Used by onApplyInsets, where the behavior is updated from insets and enableInset decides
     * whether gesture insets are written as well.
     */
    public ZoomRequestHandler(BottomSheetBehavior behavior, boolean enableInset) {
        this.target = behavior;
        this.active = enableInset;
    }

    /**
     * The future list is used by wrapCallback, combineFutures and cancelPending. It is wrapped
     * with Collections.synchronizedList so single adds and copies are serialized, and enabled
     * turns monitoring on in wrapCallback.
     */
    public ZoomRequestHandler(boolean enabled) {
        this.target = Collections.synchronizedList(new ArrayList());
        this.active = enabled;
    }

    /**
     * active starts true so the first appendValue writes no separator.
     */
    public ZoomRequestHandler(StringBuilder target) {
        this.target = target;
        this.active = true;
    }

    /**
     * allowRtl is the answer isRtl gives when there is no context or no strong direction is found.
     */
    public ZoomRequestHandler(BidiContext ctx, boolean allowRtl) {
        this((Object) ctx);
        this.active = allowRtl;
    }

    /**
     * The capture setup is not read. target becomes the LockHolder used by setActive, and active
     * starts false.
     */
    public ZoomRequestHandler(CaptureSetup captureSetup) {
        this.active = false;
        this.target = new LockHolder();
    }

    public ZoomRequestHandler(CaptureSetup captureSetup, CharacteristicsReader characteristics) {
        new AtomicInteger(-1);
        this.target = new Object();
        boolean legacy = isAeModeSupported(characteristics);
        new z_2(-1);
        CaptureListener listener = new CaptureListener(0, this);
        // The listener is added to captureSetup only when isAeModeSupported is true. target is a
        // plain Object, and active keeps its default false.
        if (legacy) {
            captureSetup.addCaptureListener(listener);
        }
    }

    public ZoomRequestHandler(CharacteristicsReader characteristicsReader) {
        boolean isSupported = false;
        this.active = false;
        // The zoom ratio range read here backs getLowerZoom and getUpperZoom.
        this.target = (Range) characteristicsReader.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
        // active becomes true only on API 34 or later, when the available settings overrides
        // include 1, the value of CameraMetadata.CONTROL_SETTINGS_OVERRIDE_ZOOM. For [0, 1] the
        // scan stops at index 1.
        if (Build.VERSION.SDK_INT >= 34) {
            ListenerAdapter adapter = characteristicsReader.delegate;
            CameraCharacteristics.Key<int[]> key = CameraCharacteristics.CONTROL_AVAILABLE_SETTINGS_OVERRIDES;
            CameraCharacteristics characteristicsObj = (CameraCharacteristics) adapter.value;
            int[] supportedSettings = (int[]) characteristicsObj.get(key);
            if (supportedSettings != null) {
                int[] arr = supportedSettings;
                int i = 0;
                while (true) {
                    if (i >= arr.length) break;
                    int i2 = i + 1;
                    int c = arr[i];
                    int i3 = c == 1 ? 1 : 0;
                    if (i3 != 0) {
                        isSupported = true;
                        break;
                    } else {
                        i = i2;
                    }
                }
            }
            this.active = isSupported;
        }
    }

    public ZoomRequestHandler(Executor executor, CameraCharacteristics cameraCharacteristics) {
        AdapterCallback quirks = QuirksRegistry.quirks;
        AdapterCallback adapterQuirks = QuirksRegistry.quirks;
        Class<LowMemoryQuirk> quirkType = LowMemoryQuirk.class;
        if (adapterQuirks.get(quirkType) != null) {
            new SequentialExecutor(executor);
        }
        // target becomes the shared quirk registry, and active records whether that registry
        // contains IncorrectJpegMetadataQuirk.
        this.target = quirks;
        AdapterCallback adapterCallback = (AdapterCallback) this.target;
        Class<IncorrectJpegMetadataQuirk> quirkClass = IncorrectJpegMetadataQuirk.class;
        this.active = adapterCallback.contains(quirkClass);
    }

    public static boolean isAeModeSupported(CharacteristicsReader reader) {
        int i = Build.VERSION.SDK_INT;
        // Only API 35 and above reach the scan; below that the method reports false without
        // reading characteristics. A null mode array also gives false, and a 6 anywhere gives
        // true.
        if (i <= 34) {
            return false;
        }
        CameraCharacteristics.Key<int[]> key = CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES;
        int[] arr = (int[]) reader.get(key);
        int i2 = 6;
        if (arr != null) {
            for (int c : arr) {
                if (c == i2) return true;
            }
        }
        return false;
    }

    @Override // items.ItemHandler
    public final void appendValue(ItemSink sink, int value) {
        // Joins values with ", " and uses active to mark the first call. Appending 3 and then 5 to
        // an empty builder gives "3, 5". The sink argument is not used.
        boolean flag = this.active;
        Object out = this.target;
        StringBuilder sb = (StringBuilder) out;
        if (flag) {
            this.active = false;
        } else {
            sb.append(", ");
        }
        sb.append(value);
    }

    public ListenableFuture combineFutures() {
        List allFutures = (List) this.target;
        boolean empty = allFutures.isEmpty();
        if (empty) {
            // With nothing tracked, the shared empty future is returned at once.
            return ImmediateFuture.EMPTY;
        }
        // Works on a snapshot, so futures added after this point are not part of the combined
        // result.
        ArrayList copy = new ArrayList(allFutures);
        ListFuture listFuture = new ListFuture(new ArrayList(copy), false, ThreadPools.mainThread());
        ResultHolder uiThreadExecutor = new ResultHolder();
        TaskExecutor executor = ThreadPools.mainThread();
        // The combined list result is transformed on the main-thread executor and then passed
        // through Futures.wrapCancellable before being returned.
        ListenableFuture trackingFuture = Futures.transform(listFuture, new com.google.android.gms.auth.api.signin.internal.NavigationItemListener(8, uiThreadExecutor), executor);
        return Futures.wrapCancellable(trackingFuture);
    }

    @Override // camera2.CaptureMonitor
    public void configureBuilder(CaptureRequestBuilder captureRequestBuilder) {
        // The zoom ratio is reset to 1.0 on every request. The settings override is set to 1 only
        // when active is true and the device runs API 34 or later.
        CaptureRequest.Key<Float> key = CaptureRequest.CONTROL_ZOOM_RATIO;
        captureRequestBuilder.setOption(key, 1.0f);
        boolean isLandscape = this.active;
        if (isLandscape) {
            int i = Build.VERSION.SDK_INT;
            if (i >= 34) {
                CaptureRequest.Key<Integer> zoomSettingsOverride = CaptureRequest.CONTROL_SETTINGS_OVERRIDE;
                captureRequestBuilder.setOption(zoomSettingsOverride, 1);
            }
        }
    }

    @Override // camera2.CaptureMonitor
    public float getLowerZoom() {
        // These two getters need the instance built from a CharacteristicsReader alone; with any
        // other target the Range cast fails.
        Range<Float> range = (Range<Float>) this.target;
        Comparable limit = range.getLower();
        return ((Float) limit).floatValue();
    }

    @Override // camera2.CaptureMonitor
    public float getUpperZoom() {
        Range<Float> range = (Range<Float>) this.target;
        Comparable limit = range.getUpper();
        return ((Float) limit).floatValue();
    }

    public boolean isActive() {
        return this.active;
    }

    public CameraCaptureSession.CaptureCallback wrapCallback(CameraCaptureSession.CaptureCallback callback) {
        boolean flag = this.active;
        // When inactive, the caller's callback is returned unchanged and nothing is tracked.
        if (flag) {
            RequestListener requestListener = new RequestListener(3);
            List listFutures = (List) this.target;
            FutureHolder futureListener = (FutureHolder) requestListener.futureHolder;
            // The listener's future is kept in target so that combineFutures and cancelPending can
            // reach it.
            listFutures.add(futureListener);
            String classHash = requestListener.toString();
            String tag = "RequestMonitor";
            Log.d(tag, "RequestListener " + classHash + " monitoring " + this);
            int type = 1;
            MonitorAction monitorAction = new MonitorAction(this, requestListener, futureListener, type);
            TaskExecutor main = ThreadPools.mainThread();
            // MonitorAction is run on the main thread once the listener's future completes.
            futureListener.future.addListener(monitorAction, main);
            // The monitoring listener is placed first in the group, ahead of the caller's
            // callback.
            CameraCaptureSession.CaptureCallback[] callbacks = {requestListener, callback};
            List<CameraCaptureSession.CaptureCallback> asList = Arrays.asList(callbacks);
            return new CaptureCallbackGroup(asList);
        }
        return callback;
    }

    public void cancelPending() {
        List sourceList = (List) this.target;
        // Cancels a snapshot, so futures added during the loop are not cancelled, and cancelled
        // futures stay in target. Each one is cancelled with interruption allowed, and a null
        // entry stops the loop with a NullPointerException.
        LinkedList pendingFutures = new LinkedList(sourceList);
        boolean poll = pendingFutures.isEmpty();
        while (true) {
            if (poll) {
                return;
            }
            Object obj = pendingFutures.poll();
            Objects.requireNonNull(obj);
            boolean mayInterruptIfRunning = true;
            ((ListenableFuture) obj).cancel(mayInterruptIfRunning);
            poll = pendingFutures.isEmpty();
        }
    }

    public boolean isRtl(CharSequence str, int start) {
        ZoomRequestHandler helper;
        // str must be non-null, and start must lie between 0 and str.length(); otherwise an
        // IllegalArgumentException is thrown.
        boolean isRtl = str != null && start >= 0 && str.length() - start >= 0;
        if (!isRtl) {
            throw new IllegalArgumentException();
        }
        Object obj = this.target;
        BidiContext bidiContext = (BidiContext) obj;
        boolean flag = bidiContext == null;
        if (flag) {
            // With no BidiContext, the fallback answer is returned without scanning.
            return isActive();
        }
        // 0 = RTL, 1 = LTR, 2 = no strong character seen yet.
        int i = 2;
        // Only the first start characters are scanned, stopping at the first strong one. A start
        // of 0 scans nothing and returns the fallback.
        for (int opposite = 0; opposite < start && i == 2; opposite++) {
            char character = str.charAt(opposite);
            helper = BidiHelper.firstStrongLtr;
            byte charDirection = Character.getDirectionality(character);
            // These are Character.DIRECTIONALITY codes. 0, 14 and 15 (left-to-right, LRE, LRO)
            // mean LTR. 1, 2, 16 and 17 (right-to-left, Arabic, RLE, RLO) mean RTL. All other
            // codes are weak or neutral and keep the scan going.
            switch (charDirection) {
                case 0:
                    i = 1;
                    break;
                case 1:
                case 2:
                    i = 0;
                    break;
                case 16:
                case 17:
                    i = 0;
                    break;
                case 14:
                case 15:
                    i = 1;
                    break;
                default:
                    i = 2;
                    break;
            }
        }
        // A digit followed by a Hebrew letter, with start 2, skips the digit, finds the letter and
        // returns true. "abc" returns false at 'a'.
        return i != 0 ? i != 1 ? isActive() : false : true;
    }

    public void setActive(boolean result) {
        boolean active = this.active;
        // Nothing happens unless the value actually changes.
        boolean hasChanged = result != active;
        if (hasChanged) {
            this.active = result;
            if (!result) {
                LockHolder lockHolder = (LockHolder) this.target;
                synchronized (lockHolder.lock) {
                }
            }
        }
    }

    @Override // camera2.CaptureMonitor
    public void onCaptureCompleted(TotalCaptureResult totalCaptureResult) {
    }

    @Override // camera2.CaptureMonitor
    public void onIdle() {
    }

    @Override // insets.InsetsHandler
    public WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets, InsetPadding initialPadding) {
        InsetsImpl impl = insets.impl;
        Insets systemInsets = impl.getInsets(7);
        Insets gestureInsets = impl.getInsets(32);
        int top = systemInsets.top;
        BottomSheetBehavior behavior = (BottomSheetBehavior) this.target;
        // The behavior's w field takes the top system inset on every pass.
        behavior.w = top;
        boolean rtl = ViewUtils.isLayoutRtl(view);
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        if (behavior.o) {
            // When o is set, the bottom system-window inset is stored in v, and the bottom padding
            // becomes that inset plus the initial bottom padding.
            paddingBottom = (behavior.v = insets.getSystemWindowInsetBottom()) + initialPadding.bottom;
        }
        int left = systemInsets.left;
        if (behavior.p) {
            // Horizontal padding adds the inset to the initial padding on the matching side,
            // swapping start and end in RTL. With initial start 16, initial end 8 and a left inset
            // of 24, LTR gives paddingLeft 40 while RTL gives 32.
            paddingLeft = (rtl ? initialPadding.end : initialPadding.start) + left;
        }
        int right = systemInsets.right;
        if (behavior.q) {
            paddingRight = (rtl ? initialPadding.start : initialPadding.end) + right;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        boolean marginsChanged = false;
        // Each margin is compared before it is written, and setLayoutParams is called only if one
        // changed. Repeated identical insets therefore trigger no relayout request.
        if (behavior.s && layoutParams.leftMargin != left) {
            layoutParams.leftMargin = left;
            marginsChanged = true;
        }
        if (behavior.t && layoutParams.rightMargin != right) {
            layoutParams.rightMargin = right;
            marginsChanged = true;
        }
        if (behavior.u && layoutParams.topMargin != systemInsets.top) {
            layoutParams.topMargin = systemInsets.top;
            marginsChanged = true;
        }
        if (marginsChanged) {
            view.setLayoutParams(layoutParams);
        }
        // Top padding is kept as it is.
        view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
        boolean handleGestures = this.active;
        if (handleGestures) {
            // The bottom gesture inset is written only when active is true.
            behavior.m = gestureInsets.bottom;
        }
        // behavior.H() runs only when o is set or active is true. Either way the insets are
        // returned unconsumed.
        if (!behavior.o && !handleGestures) {
            return insets;
        }
        behavior.H();
        return insets;
    }

    @Override // menu.MenuCallback
    public boolean onMenuOpenRequest(MenuBuilder menuBuilder) {
        ToolbarHost host = (ToolbarHost) this.target;
        // 108 is AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, the feature id passed to the window
        // callback. Returning true accepts the open.
        int featureId = 108;
        host.windowCallback.onMenuOpened(featureId, menuBuilder);
        return true;
    }

    @Override // menu.MenuCallback
    public void onMenuClosed(MenuBuilder menuBuilder, boolean z) {
        // active stays raised for the whole close, so any call arriving while it is set returns
        // here at once.
        boolean flag = this.active;
        if (flag) {
            return;
        }
        this.active = true;
        ToolbarHost host = (ToolbarHost) this.target;
        ActionMenuView actionView = host.decorToolbar.toolbarView.menuView;
        int expectedFeature = 108;
        if (actionView != null) {
            MenuPresenter menuPresenter = actionView.k0;
            if (menuPresenter != null) {
                menuPresenter.hideOverflowMenu();
                MenuPopup popup = menuPresenter.overflowPopup;
                // The popup is dismissed directly only if it is still showing after
                // hideOverflowMenu.
                if (popup != null && popup.isShowing()) {
                    popup.popupWindow.dismiss();
                }
            }
        }
        // The panel-closed notification is sent before active is cleared.
        host.windowCallback.onPanelClosed(expectedFeature, menuBuilder);
        this.active = false;
    }
}
