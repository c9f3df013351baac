/*
 * A single Runnable that carries many unrelated posted actions: the constructor's kind picks one
 * branch of run(), and target is cast to the type that branch expects. The branches include
 * animation-frame steps that repost themselves (edge auto-scroll in kinds 0 and 15), drawer
 * peeking, swipe animation, a sequential queue drain with running and idle states, and fragment
 * and dialog housekeeping. They also include activity callbacks that parse XML reply text held on
 * the activity, reading its Status and Msg elements to show toasts and switch screens. The task's
 * own fields are final, so all mutable state lives on the target, and some branches lock on
 * objects the target owns.
 */
package app.dispatch;

import app.callbacks.ConfigHolder;
import app.device.Logger;
import app.ui.overlay.ClickHandler;

import C1.ResultCallback;

import D0.e_2;

import F0.DrawerLayoutParams;

import G.RunnableInCorrectExecutionModel;
import G.l_2;

import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

import H.m_2;

import O2.ProgressController;

import P2.ChipGroupHolder;
import P2.ChipGroupListener;

import Q0.ContentHost;
import Q0.y_2;

import T0.LayoutManagerHelper;
import T0.ScrollState;
import T0.SwipeAnimator;
import T0.u_2;

import W1.SearchController;

import X1.ExecutorQueue;

import X2.BottomSheetController;

import br.com.midemex.CandidatarRadioActivity;
import br.com.midemex.ConfirmarEmailActivity;
import br.com.midemex.DashboardFrotaActivity;
import br.com.midemex.EmbarqueRapidoCountdownTask;
import br.com.midemex.EmbarqueRapidoQrCode;
import br.com.midemex.EsqueciSenhaActivity;
import br.com.midemex.LoginActivity;
import br.com.midemex.PAXUnidade;
import br.com.midemex.R;
import br.com.midemex.util.XmlUtils;

import u0.Q_2;

import z3.a_2;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.x_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.messaging.s_2;

import java.util.ArrayDeque;
import java.util.WeakHashMap;

public final class DispatchTask implements Runnable {
   /**
    * Nothing checks kind against the type of target; a mismatched pair fails only when run()
    * reaches the cast, with a ClassCastException.
    */
   public final int kind;
   /**
    * Held by a strong reference, so while kinds 0 and 15 keep reposting this task the target stays
    * reachable from the view's animation queue.
    */
   public final Object target;

   public DispatchTask(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * onChanged is called while the holder's lock is still held, so the listener runs serialized
    * with other code synchronized on that lock; a null listener makes this a no-op.
    */
   private final void notifyCallback() {
      synchronized (((ChipGroupHolder)this.target).lock) {
         ChipGroupListener listener = (ChipGroupListener)((ChipGroupHolder)this.target).listener;
         if (listener != null) {
            listener.onChanged();
         }
      }
   }
   /**
    * The callee j is invoked only after the synchronized block ends, so delivery does not run
    * while the lock is held.
    */
   private final void completeRequest() {
      // Takes the pending value under the lock and resets it, then delivers it.
      Object pending;
      synchronized (((x_2) this.target).a) {
         pending = ((x_2) this.target).f;
         ((x_2) this.target).f = x_2.k;
      }
      ((x_2) this.target).j(pending);
   }

   /**
    * Runs queued tasks one at a time on the calling thread until the deque f is empty. The deque
    * is also the lock: polling and state changes happen under it, but each task runs outside it,
    * so a task may enqueue more work without deadlocking.
    */
   public void drainQueue(){
      // State 4 marks the worker as running, state 1 as idle.
      boolean started = false;
      boolean interrupted = false;
      try {
         while (true) {
            ArrayDeque queue = ((l_2) this.target).f;
            Runnable poll;
            synchronized (queue) {
               // Only the first pass claims the worker: if another drain has already set state 4,
               // this call returns at once; otherwise it increments the counter S and marks itself
               // running.
               if (!started) {
                  l_2 executor = (l_2) this.target;
                  if (executor.R == 4) {
                     return;
                  }
                  executor.S += 1L;
                  executor.R = 4;
                  started = true;
               }
               poll = (Runnable) ((l_2) this.target).f.poll();
               // Setting idle inside the same lock ties the empty check to the state change, so
               // code synchronized on the deque never sees an empty queue still marked running.
               if (poll == null) {
                  ((l_2) this.target).R = 1;
                  return;
               }
            }
            // Thread.interrupted() also clears the flag, so an interrupt raised by one task is not
            // seen by the next; the collected flag is restored in finally.
            interrupted |= Thread.interrupted();
            try {
               poll.run();
            } catch (RuntimeException e) {
               // A RuntimeException is logged and the loop moves on to the next task; an Error is
               // not caught here and ends the drain (see kind 4).
               Logger.d("SequentialExecutor", "Exception while executing runnable " + poll, e);
            }
         }
      } finally {
         if (interrupted) {
            Thread.currentThread().interrupt();
         }
      }
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            // Frame step for an edge auto-scroll: each run scrolls the list and reposts itself
            // with postOnAnimation until running becomes false.
            SoundPreparedListener scrollHelper = (SoundPreparedListener) this.target;
            if (!scrollHelper.running) {
               return;
            }

            ScrollCurve scroller = scrollHelper.scroller;
            // The first frame after a reset restarts the ramp: a stopTime of -1 means no stop has
            // been requested, and lastTickTime gets a value so the check further down passes.
            if (scrollHelper.needsReset) {
               long curTimeMillis = AnimationUtils.currentAnimationTimeMillis();
               scrollHelper.needsReset = false;
               scroller.startTime = curTimeMillis;
               scroller.stopTime = -1L;
               scroller.lastTickTime = curTimeMillis;
               scroller.stopValue = 0.5F;
            }
            // Once a stop time is set, frames end only after the ramp-down has also passed. For
            // example, a stopTime of 1000 with a rampDownDuration of 500 stops after time 1500.
            if (scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration) {
               scrollHelper.running = false;
               return;
            }
            if (!scrollHelper.shouldAnimate()) {
               scrollHelper.running = false;
               return;
            }
            // A synthetic ACTION_CANCEL, sent once per start, makes the target view drop the touch
            // gesture in progress before scrolling takes over; recycle returns the event to the
            // pool.
            if (scrollHelper.needsCancel) {
               scrollHelper.needsCancel = false;
               long curTimeMillis = SystemClock.uptimeMillis();
               MotionEvent event =
                  MotionEvent.obtain(
                     curTimeMillis, curTimeMillis, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
               scrollHelper.targetView.onTouchEvent(event);
               event.recycle();
            }

            if (scroller.lastTickTime == 0L) {
               throw new RuntimeException("Cannot compute scroll delta before calling start()");
            }
            long timeMillis = AnimationUtils.currentAnimationTimeMillis();
            float interpolatedValue = scroller.valueAt(timeMillis);
            long timePassed = timeMillis - scroller.lastTickTime;
            scroller.lastTickTime = timeMillis;
            // The factor 4v(1−v) peaks at 1 when v is 0.5 and is 0 at v = 0 or v = 1. Example: 16
            // ms since the last tick with v = 0.25 gives 0.75, and a velocity of 2 gives 16 × 0.75
            // × 2 = 24 px. The int cast truncates fractions toward zero.
            int scrollDelta = (int) (timePassed * (interpolatedValue * 4.0f + interpolatedValue * -4.0f * interpolatedValue) * scroller.velocity);

            scrollHelper.listView.scrollListBy(scrollDelta);
            WeakHashMap weakHashMap = Q_2.a;
            scrollHelper.targetView.postOnAnimation(this);
            break;
         }
         // Kinds 1, 5, 6, 9–13, 16 and 19–22 each amount to one or two calls or field writes on
         // the target.
         case 1:
            ((e_2) this.target).p(0);
            break;
         case 2: {
            // Moves the drawer on the gravity side to a peek position, where only edgeSize pixels
            // of it show, if it sits further out than that.
            F0.f drawerListener = (F0.f) this.target;
            int edgeSize = drawerListener.b.o;
            int gravity = drawerListener.a;
            boolean leftEdge = gravity == 3;
            F0.f.DrawerHost drawerLayout = drawerListener.d;
            View drawer;
            int peekLeft;
            // Gravity 3 is treated as the left edge and any other value as the right. Example: a
            // 300 px left drawer with edgeSize 20 gives peekLeft -280, and a right drawer in a
            // 1080 px layout gives 1060.
            if (leftEdge) {
               drawer = drawerLayout.f(3);
               peekLeft = (drawer != null ? -drawer.getWidth() : 0) + edgeSize;
            } else {
               drawer = drawerLayout.f(5);
               peekLeft = drawerLayout.getWidth() - edgeSize;
            }
            // Stops when there is no drawer, when the drawer already sits at or inside the peek
            // position, or when j returns non-zero for it.
            if (drawer == null
                  || !(leftEdge && drawer.getLeft() < peekLeft || !leftEdge && drawer.getLeft() > peekLeft)
                  || drawerLayout.j(drawer) != 0) {
               return;
            }
            DrawerLayoutParams layoutParams = (DrawerLayoutParams) drawer.getLayoutParams();
            drawerListener.b.s(drawer, peekLeft, drawer.getTop());
            layoutParams.isPeeking = true;
            drawerLayout.invalidate();
            View otherDrawer = drawerLayout.f(gravity == 3 ? 5 : 3);
            if (otherDrawer != null) {
               drawerLayout.c(otherDrawer);
            }
            // Action 3 (MotionEvent.ACTION_CANCEL) is dispatched to every child once, and setting
            // i0 afterwards keeps later peeks from sending it again while i0 stays true.
            if (!drawerLayout.i0) {
               long uptimeMillis = SystemClock.uptimeMillis();
               MotionEvent motionEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0F, 0.0F, 0);
               int childCount = drawerLayout.getChildCount();
               for (int index = 0; index < childCount; index++) {
                  drawerLayout.getChildAt(index).dispatchTouchEvent(motionEvent);
               }
               motionEvent.recycle();
               drawerLayout.i0 = true;
            }
            break;
         }
         case 3: {
            ConfigHolder configHolder = (ConfigHolder) this.target;
            // getAndSet(null) clears the delegate atomically, so only the first run that still
            // finds it set removes the posted task from the handler; later runs do nothing.
            RunnableInCorrectExecutionModel runnableInCorrectExecutionModel = (RunnableInCorrectExecutionModel) configHolder.task;
            if (runnableInCorrectExecutionModel.delegate.getAndSet(null) != null) {
               Object handler = configHolder.handler;
               ((Handler) handler).removeCallbacks(runnableInCorrectExecutionModel);
            }
            break;
         }
         case 4:
            // An Error escaping drainQueue would leave state 4 behind, so the state is reset to 1
            // under the deque lock before rethrowing; a later drain is then not turned away by the
            // running check.
            try {
               this.drainQueue();
               break;
            } catch (Error error) {
               Object lock = ((l_2) this.target).f;
                  synchronized (lock) {
                  ((l_2) this.target).R = 1;
               }
               throw error;
            }
         case 5:
            ((a_2) this.target).cancel(true);
            break;
         case 6:
            {
               m_2 listFuture = (m_2)this.target;
               listFuture.i = null;
               listFuture.f = null;
            }
            return;
         case 7:
            // The flag is set for whichever thread runs this task; other threads keep their own
            // ThreadLocal value.
            ThreadLocal threadLocal = (ThreadLocal) ((s_2) this.target).R;
            threadLocal.set(Boolean.TRUE);
            break;
         // Skipped once CrashShieldHandler reports this object as crashing. Any Throwable from the click
         // goes to CrashShieldHandler instead of propagating.
         case 8:
            {
               if (!CrashShieldHandler.isObjectCrashing(this)) {
                  try {
                     ClickHandler clickHandler = (ClickHandler)this.target;
                     clickHandler.handleClick();
                  } catch (Throwable throwable) {
                     CrashShieldHandler.handleThrowable(throwable, this);
                  }
               }
            }
            break;
         case 9:
            ProgressController progressController = (ProgressController)this.target;
            progressController.refresh();
            break;
         case 10:
            this.notifyCallback();
            break;
         case 11:
            ((Q0.d_2)this.target).r0();
            break;
         case 12:
            ContentHost contentHost = (ContentHost)this.target;
            ViewGroup viewGroup = contentHost.contentView;
            // The content view reports itself to its parents as an available focusable view.
            viewGroup.focusableViewAvailable(viewGroup);
            break;
         case 13:
            ((y_2)this.target).m();
            break;
         case 14:
            // Only states 1 and 2 continue: state 1 has a running animation, which is cancelled
            // first, and state 2 goes straight on; any other state returns with no change.
            SwipeAnimator swipeAnimator = (SwipeAnimator)this.target;
            int currentState = swipeAnimator.state;
            ValueAnimator valueAnimator = swipeAnimator.animator;
            if (currentState != 1) {
               if (currentState != 2) {
                  return;
               }
            } else {
               valueAnimator.cancel();
            }
            // The animator then runs from its current animated value down to 0 over 500 ms, for
            // example from 0.6 to 0. getAnimatedValue must return a Float or the cast fails.
            swipeAnimator.state = 3;
            valueAnimator.setFloatValues((Float) valueAnimator.getAnimatedValue(), 0.0F);
            valueAnimator.setDuration(500);
            valueAnimator.start();
            break;
         case 15: {
            // Returns at once when c is null; otherwise measures c's item view against the padded
            // list edges and scrolls the list when the view lies past them.
            u_2 dragScroller = (u_2)this.target;
            if (dragScroller.c == null) {
               return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // B holds the time scrolling began, with Long.MIN_VALUE meaning not scrolling, so the
            // first scrolling frame passes a timeDelta of 0.
            long timeDelta = dragScroller.B != Long.MIN_VALUE ? currentTimeMillis - dragScroller.B : 0L;
            LayoutManagerHelper layoutManager = dragScroller.r.getLayoutManager();
            // The Rect in A is allocated once and reused on each frame; it is zeroed when the
            // layout manager has no recyclerView.
            if (dragScroller.A == null) {
               dragScroller.A = new Rect();
            }
            View focusedChild = dragScroller.c.itemView;
            Rect rect = dragScroller.A;
            T0.u_2.RecyclerHost recyclerView = layoutManager.recyclerView;
            if (recyclerView == null) {
               rect.set(0, 0, 0, 0);
            } else {
               rect.set(recyclerView.K(focusedChild));
            }
            int scrollX;
            if (layoutManager.canScrollHorizontally()) {
               // Left side: a negative h keeps the overshoot past the padded left edge, e.g. newX
               // 20, A.left 0 and paddingLeft 40 give -20. Right side: a positive h keeps only a
               // positive overshoot, e.g. an item 300 wide at newX 800 in a 1080 px list with no
               // padding or insets gives 20. Any other case yields 0.
               int newX = (int) (dragScroller.j + dragScroller.h);
               scrollX = newX - dragScroller.A.left - dragScroller.r.getPaddingLeft();
               float horizontalVelocity = dragScroller.h;
               if (!(horizontalVelocity < 0.0F) || scrollX >= 0) {
                  if (!(horizontalVelocity > 0.0F)) {
                     scrollX = 0;
                  } else {
                     scrollX = dragScroller.c.itemView.getWidth() + newX + dragScroller.A.right
                           - (dragScroller.r.getWidth() - dragScroller.r.getPaddingRight());
                     if (scrollX <= 0) {
                        scrollX = 0;
                     }
                  }
               }
            } else {
               scrollX = 0;
            }

            int scrollY = 0;
            // Vertical mirror of the horizontal step, using i, k and the top and bottom insets and
            // padding; scrollY stays 0 when the layout manager cannot scroll vertically.
            if (layoutManager.canScrollVertically()) {
               int newY = (int) (dragScroller.k + dragScroller.i);
               int topDiff = newY - dragScroller.A.top - dragScroller.r.getPaddingTop();
               float verticalVelocity = dragScroller.i;
               if (verticalVelocity < 0.0F && topDiff < 0) {
                  scrollY = topDiff;
               } else if (verticalVelocity > 0.0F) {
                  int bottomDiff = dragScroller.c.itemView.getHeight()
                        + newY
                        + dragScroller.A.bottom
                        - (dragScroller.r.getHeight() - dragScroller.r.getPaddingBottom());
                  if (bottomDiff > 0) {
                     scrollY = bottomDiff;
                  }
               }
            }
            // The raw overshoot, the item size and timeDelta go through m.c, and its return value
            // is the amount actually scrolled this frame.
            if (scrollX != 0) {
               RecyclerView recyclerView4 = dragScroller.r;
               int width = dragScroller.c.itemView.getWidth();
               dragScroller.r.getWidth();
               scrollX = dragScroller.m.c(recyclerView4, width, scrollX, timeDelta);
            }
            if (scrollY != 0) {
               RecyclerView recyclerView5 = dragScroller.r;
               int height = dragScroller.c.itemView.getHeight();
               dragScroller.r.getHeight();
               scrollY = dragScroller.m.c(recyclerView5, height, scrollY, timeDelta);
            }
            if (scrollX != 0 || scrollY != 0) {
               // B is set only on the first frame that scrolls, so timeDelta keeps growing across
               // consecutive scrolling frames.
               if (dragScroller.B == Long.MIN_VALUE) {
                  dragScroller.B = currentTimeMillis;
               }
               dragScroller.r.scrollBy(scrollX, scrollY);
               ScrollState selected = dragScroller.c;
               if (selected != null) {
                  dragScroller.n(selected);
               }
               // Any pending s runnable is removed from the list before this task reposts itself
               // for the next animation frame.
               dragScroller.r.removeCallbacks(dragScroller.s);
               WeakHashMap weakHashMap2 = Q_2.a;
               dragScroller.r.postOnAnimation(this);
               break;
            }
            // A frame with nothing to scroll resets B and does not repost, so a later scroll
            // starts its timing from 0 again.
            dragScroller.B = Long.MIN_VALUE;
            break;
         }
         case 16:
            T0.StaggeredGaps staggeredGridLayoutManager = (T0.StaggeredGaps)this.target;
            staggeredGridLayoutManager.w0();
            break;
         case 17:
            SearchController searchController = (SearchController)this.target;
            ExecutorQueue executorQueue = (ExecutorQueue)searchController.queue;
            // The work is not done here: a ResultCallback of kind 21 wrapping the controller is
            // queued on the controller's ExecutorQueue.
            ResultCallback callback = new ResultCallback(21, searchController);
            executorQueue.enqueue(callback);
            break;
         case 18:
            BottomSheetController controller = (BottomSheetController) this.target;
            // isPosted is cleared first so another settle step can be posted. If M reports g()
            // true, settling continues toward targetState; otherwise B(targetState) runs only when
            // L equals 2.
            controller.isPosted = false;
            BottomSheetController.BehaviorFields bottomSheetBehavior = (BottomSheetController.BehaviorFields) controller.behavior;
            e_2 dragHelper = bottomSheetBehavior.M;
            if (dragHelper != null && dragHelper.g()) {
               controller.continueSettling(controller.targetState);
            } else if (bottomSheetBehavior.L == 2) {
               bottomSheetBehavior.B(controller.targetState);
            }
            break;
         case 19:
            androidx.fragment.app.d_2 transition = (androidx.fragment.app.d_2)this.target;
            transition.a.endViewTransition(transition.b);
            transition.c.d();
            break;
         case 20:
            androidx.fragment.app.DialogFragment fragment = (androidx.fragment.app.DialogFragment)this.target;
            fragment.onDismiss(fragment.getDialog());
            break;
         case 21:
            FragmentManager manager = (FragmentManager)this.target;
            // FragmentManager.executePendingTransactions runs queued fragment transactions
            // immediately and must be called on the main thread.
            manager.executePendingTransactions();
            break;
         case 22:
            this.completeRequest();
            break;
         case 23: /* CandidatarRadioActivity */
         {
            // The XML reply text is read from searchText, and its first Status and Msg elements
            // supply the outcome. Msg is always shown as a toast, and Status "1" also moves to the
            // dashboard.
            CandidatarRadioActivity activity = (CandidatarRadioActivity)this.target;
            try {
               org.w3c.dom.Element dom;
               String xml = activity.searchText;
               // Empty text, a null field, or a reply lacking either element (item(0) then yields
               // null) all end in the same failure toast, through the empty branch or the catch.
               if (!xml.equals("")) {
                  activity.progressDialog.dismiss();
                  dom = XmlUtils.parseXml(xml);
                  String status = dom.getElementsByTagName("Status").item(0).getChildNodes().item(0).getNodeValue();
                  Toast.makeText(activity.self, dom.getElementsByTagName("Msg").item(0).getChildNodes().item(0).getNodeValue(), Toast.LENGTH_LONG).show();
                  if (status.equals("1")) {
                     CandidatarRadioActivity.goToDashboard(activity);
                  }
               } else {
                  Toast.makeText(activity.self, activity.getResources().getString(R.string.nao_foi_possivel_enviar_candidatura), Toast.LENGTH_LONG).show();
                  Log.e("CandidatarRadio", "XML vazio");
               }
            } catch (Exception ex3) {
               Toast.makeText(activity.self, activity.getResources().getString(R.string.nao_foi_possivel_enviar_candidatura), Toast.LENGTH_LONG).show();
               Log.e("CandidatarRadio", ex3.getMessage());
            } finally {
               // Dismissing in finally closes the progress dialog on every path, including the
               // catch.
               activity.progressDialog.dismiss();
            }
         }
         break;
         case 24: /* ConfirmarEmailActivity */
         {
            // The reply comes from pendingMessage. Both Status and Msg are read before the check,
            // so a reply missing Msg falls into the catch even when Status is "1". Status "1"
            // hands Msg to finishWithMessage; any other value shows Msg as a toast.
            ConfirmarEmailActivity activity = (ConfirmarEmailActivity)this.target;
            try {
               String xml = activity.pendingMessage;
               if (!xml.equals("")) {
                  activity.progressDialog.cancel();
                  org.w3c.dom.Element dom = XmlUtils.parseXml(xml);
                  String status = dom.getElementsByTagName("Status").item(0).getChildNodes().item(0).getNodeValue();
                  String msg = dom.getElementsByTagName("Msg").item(0).getChildNodes().item(0).getNodeValue();
                  if (status.equals("1")) {
                     activity.finishWithMessage(msg);
                  } else {
                     Toast.makeText(activity.activity, msg, Toast.LENGTH_LONG).show();
                  }
               } else {
                  activity.progressDialog.cancel();
                  Toast.makeText(activity.activity, activity.getResources().getString(R.string.nao_foi_possivel_reenviar_email), Toast.LENGTH_LONG).show();
               }
            } catch (Exception ex3) {
               // Parse failures show erro_reenviar_email_confirmacao, a different string from the
               // empty-reply case.
               activity.progressDialog.cancel();
               Toast.makeText(activity.activity, activity.getResources().getString(R.string.erro_reenviar_email_confirmacao), Toast.LENGTH_LONG).show();
            }
         }
         break;
         // A reply that parses with Status "1" and Msg present reloads the dashboard and clears the
         // candidatura preferences. Any other Status only shows Msg as a toast.
         case 25: /* DashboardFrotaActivity */
         {
            // The reply comes from cachedValue; both the empty case and any exception cancel the
            // progress dialog and show nao_foi_possivel_remover_candidatura.
            DashboardFrotaActivity activity = (DashboardFrotaActivity)this.target;
            try {
               String xml = activity.cachedValue;
               if (!xml.equals("")) {
                  activity.progressDialog.cancel();
                  org.w3c.dom.Element dom = XmlUtils.parseXml(xml);
                  String status = dom.getElementsByTagName("Status").item(0).getChildNodes().item(0).getNodeValue();
                  String msg = dom.getElementsByTagName("Msg").item(0).getChildNodes().item(0).getNodeValue();
                  if (status.equals("1")) {
                     Toast.makeText(activity.self, activity.getResources().getString(R.string.candidatura_removida), Toast.LENGTH_LONG).show();
                     activity.loadDashboard();
                     DashboardFrotaActivity.clearCandidaturaPreferences(activity);
                  } else {
                     Toast.makeText(activity.self, msg, Toast.LENGTH_LONG).show();
                  }
               } else {
                  activity.progressDialog.cancel();
                  Toast.makeText(activity.self, activity.getResources().getString(R.string.nao_foi_possivel_remover_candidatura), Toast.LENGTH_LONG).show();
               }
            } catch (Exception ex3) {
               activity.progressDialog.cancel();
               Toast.makeText(activity.self, activity.getResources().getString(R.string.nao_foi_possivel_remover_candidatura), Toast.LENGTH_LONG).show();
            }
         }
         break;
         // Renews the QR code while EmbarqueRapidoQrCode is shown.
         case 26: /* EmbarqueRapidoCountdownTask */
         {
            EmbarqueRapidoCountdownTask task = (EmbarqueRapidoCountdownTask)this.target;
            if (XmlUtils.isActivityRunning(task.activity.getApplicationContext(), EmbarqueRapidoQrCode.class)) {
               int state = EmbarqueRapidoQrCode.STATE_IDLE;
               task.activity.loadQrCode();
            }
         }
         break;
         // Same check and reload as kind 26, through the same task.activity.
         case 27: /* EmbarqueRapidoCountdownTask */
         {
            EmbarqueRapidoCountdownTask task = (EmbarqueRapidoCountdownTask)this.target;
            if (XmlUtils.isActivityRunning(task.activity.getApplicationContext(), EmbarqueRapidoQrCode.class)) {
               int state = EmbarqueRapidoQrCode.STATE_IDLE;
               task.activity.loadQrCode();
            }
         }
         break;
         case 28: /* EsqueciSenhaActivity */
         {
            // The reply comes from the field email. Status "1" shows enviamos_nova_senha, opens
            // LoginActivity and finishes. Status "0" shows Msg and keeps the screen. Any other
            // value opens ConfirmarEmailActivity with the "email" extra set from the senha field,
            // then finishes.
            EsqueciSenhaActivity activity = (EsqueciSenhaActivity)this.target;
            try {
               String xml = activity.email;
               if (!xml.equals("")) {
                  org.w3c.dom.Element dom = XmlUtils.parseXml(xml);
                  String status = dom.getElementsByTagName("Status").item(0).getChildNodes().item(0).getNodeValue();
                  String msg = dom.getElementsByTagName("Msg").item(0).getChildNodes().item(0).getNodeValue();
                  if (status.equals("1")) {
                     Toast.makeText(activity.activity, activity.getResources().getString(R.string.enviamos_nova_senha), Toast.LENGTH_LONG).show();
                     Dialog dialog = activity.progressDialog;
                     // The dialog is dismissed only when it is non-null and showing, while the "0"
                     // branch, the empty case and the catch call cancel on it without that check.
                     if (dialog != null && dialog.isShowing()) {
                        activity.progressDialog.dismiss();
                     }
                     activity.startActivity(new Intent(activity, LoginActivity.class));
                     activity.finish();
                  } else if (status.equals("0")) {
                     activity.progressDialog.cancel();
                     Toast.makeText(activity.activity, msg, Toast.LENGTH_LONG).show();
                  } else {
                     Dialog dialog = activity.progressDialog;
                     if (dialog != null && dialog.isShowing()) {
                        activity.progressDialog.dismiss();
                     }
                     Intent intent = new Intent(activity.activity, ConfirmarEmailActivity.class);
                     intent.putExtra("email", activity.senha);
                     activity.startActivity(intent);
                     activity.finish();
                  }
               } else {
                  activity.progressDialog.cancel();
                  Toast.makeText(activity.activity, activity.getResources().getString(R.string.nao_foi_possivel_recuperar_senha), Toast.LENGTH_LONG).show();
               }
            } catch (Exception ex3) {
               activity.progressDialog.cancel();
               Toast.makeText(activity.activity, activity.getResources().getString(R.string.nao_foi_possivel_recuperar_senha), Toast.LENGTH_LONG).show();
            }
         }
         break;
         // Every kind outside 0–28 lands here, with target cast to PAXUnidade. The table is
         // cleared, rows are added to A and B, and then headers and body rows are resized and
         // regenerated in this fixed order.
         default: /* PAXUnidade */
         {
            PAXUnidade activity = (PAXUnidade)this.target;
            activity.limpaTabela();
            activity.addTableRowToTableA();
            activity.addTableRowToTableB();
            activity.resizeHeaderHeight();
            activity.getTableRowHeaderCellWidth();
            activity.generateTableC_AndTable_B();
            activity.resizeBodyTableRowHeight();
         }
         break;
      }
   }
}
