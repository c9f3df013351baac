/*
 * A single Runnable that carries many small callback jobs. Each instance stores an integer kind
 * and two untyped references, target and arg, and run switches on kind, casts them to the types
 * that branch expects and performs one action. The kinds forward future and task outcomes to
 * listeners or continuations, turn buffered latency events into summary statistics, poll recycler
 * recover animations, detach lifecycle callbacks, stop activities by reflection, and hand server
 * response strings to screens through their handlers. Callers must pair each kind with matching
 * object types, because a mismatch shows up as ClassCastException only when run executes. Some
 * kinds build and post further instances, as kind 8 does with a kind 7 task and kind 28 with a
 * kind 27 task.
 */
package app.task;

import provider.DeferredHandler;
import provider.DeferredProvider;
import provider.EmptyProviders;
import provider.XmlHelper;

import app.device.AggregateEvent;
import app.device.AggregateKey;
import app.device.AggregateRecord;
import app.device.DetectorType;
import app.device.EventLogger;
import app.device.EventMultimap;
import app.device.EventName;
import app.device.KeyView;
import app.device.LogEventTask;
import app.device.RandomAccessWrappedList;
import app.device.StatsSummary;
import app.device.WrappedList;

import response.ResponseUiTask;

import handler.ResponseHandler;

import tasks.ChipGroupHolder;
import tasks.ContinuationListener;
import tasks.OnCanceledListener;
import tasks.OnCompleteListener;
import tasks.OnFailureListener;
import tasks.OnSuccessListener;
import tasks.RuntimeExecutionException;
import tasks.SuccessContinuation;
import tasks.Task;
import tasks.TaskCompletionSource;
import tasks.TaskExecutors;
import tasks.TaskImpl;

import recycler.ConfigToken;
import androidx.recyclerview.widget.RecyclerView.ItemAnimator;
import recycler.SmoothScroller;

import android.app.Application;
import android.app.job.JobParameters;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.CandidatarRadioActivity;
import br.com.midemex.ConfirmarEmailActivity;
import br.com.midemex.EsqueciSenhaActivity;
import br.com.midemex.HttpRequestTask;
import br.com.midemex.LoginActivity;
import br.com.midemex.PasQtrsEChamadosEmAbertoActivity;
import br.com.midemex.LoginTask2;
import br.com.midemex.PasQtrsEChamadosReceiver;
import br.com.midemex.ServerPostTask;

import com.facebook.internal.A_2;
import com.facebook.internal.x_2;
import com.facebook.login.widget.LoginButton;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.common.internal.Preconditions;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import callback.KindedCallback;
import concurrent.Completer;
import config.DetectorOptions;
import event.EventEnvelope;
import exec.DirectExecutor;
import executor.BackgroundExecutor;
import future.ObservableFuture;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;
import holder.SlotHolder;
import inject.ValueProvider;
import listener.ResultCallback;
import work.TaskCallable;

public final class DispatchTask implements Runnable {
   /**
    * Main object the action works on; for kinds 7 and 27 it is another DispatchTask, and that
    * task's own target is the one actually used.
    */
   public final Object target;
   /**
    * Secondary input, usually the value or source being delivered; it is not final so that kind 28
    * can give its kind 27 task a string after constructing it.
    */
   public Object arg;
   /**
    * Selects the branch in run; values 0 to 28 have their own cases and any other value falls
    * through to the default branch.
    */
   public final int kind;

   /**
    * Kind 4 constructor: the logger goes to arg, and the callback goes to target, where run reads
    * its value as DetectorOptions.
    */
   public DispatchTask(EventLogger logger, KindedCallback fb) {
      arg = logger;
      kind = 4;
      EventName unusedName = EventName.UNKNOWN_EVENT;
      target = fb;
   }

   /**
    * Keeps target and arg in parameter order and does not store the boolean; case 8 uses this form
    * to build its kind 7 task.
    */
   public DispatchTask(Object target, Object arg, int id, boolean flag) {
      kind = id;
      this.target = target;
      this.arg = arg;
   }

   /**
    * Leaves arg null; case 28 uses this form for kind 27 and assigns arg afterwards.
    */
   public DispatchTask(int id, Object o) {
      kind = id;
      target = o;
   }

   /**
    * The second parameter becomes arg and the third becomes target, the reverse of the
    * four-argument form. Futures.addCallbackOn passes the future and then the callback, so case 0
    * finds the future in arg.
    */
   public DispatchTask(int type, Object target, Object task) {
      this.kind = type;
      this.arg = target;
      this.target = task;
   }

   /**
    * Kind 16 constructor for polling a recover animation; the int parameter is not stored.
    */
   public DispatchTask(ConfigToken animations, SmoothScroller animation, int flag) {
      kind = 16;
      target = animations;
      arg = animation;
   }

   /**
    * Kind 2: while the set's values list is still null, the provider is queued in providers; once
    * values exists, the provider is resolved at once with get and its value stored. Locking on the
    * set makes the check and the add a single step for any code that also synchronizes on it.
    */
   private final void addResult() {
      XmlHelper set = (XmlHelper) arg;
      ValueProvider provider = (ValueProvider) target;
      synchronized (set)
      {
      if (set.values == null)
        {
         set.providers.add(provider);
      }
      else
         {
         set.values.add(provider.get());
      }
}
}

   /**
    * Kind 12: reads the listener under the holder's lock and, if one is set, passes it the task's
    * exception. checkNotNull throws when the task has no exception, so this kind is for failed
    * tasks.
    */
   private final void dispatchFailure() {
      synchronized (((ChipGroupHolder) target).lock)
      {
         ChipGroupHolder exchange = (ChipGroupHolder) target;
         Object temp = exchange.listener;
         OnFailureListener result = (OnFailureListener) temp;
         if (result != null) {
            Exception exception = ((Task) arg).getException();
            Preconditions.checkNotNull(exception);
            result.onFailure(exception);
         }
      }
   }

   /**
    * Kind 11: calls the completion listener with the task under the holder's lock. Unlike kinds 12
    * and 13 there is no null check, so the holder's listener must be set before this runs.
    */
   private final void dispatchSuccess() {
      synchronized (((ChipGroupHolder) target).lock)
      {
         ChipGroupHolder exchange = (ChipGroupHolder) target;
         Object temp = exchange.listener;
         OnCompleteListener result = (OnCompleteListener) temp;
         result.onComplete((Task) arg);
         return;
      }
   }

   /**
    * Kind 13: delivers the task's getResult to the success listener when one is set, locking on
    * the same holder object as the other two dispatch methods.
    */
   private final void dispatchValue() {
      synchronized (((ChipGroupHolder) target).lock)
      {
         ChipGroupHolder exchange = (ChipGroupHolder) target;
         Object nickname = exchange.listener;
         OnSuccessListener listener = (OnSuccessListener) nickname;
         if (nickname != null) {
            listener.onSuccess(((Task) arg).getResult());
         }
      }
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0: {
            // Kind 0: getDone checks that the future is done, and addCallbackOn registers this
            // task as the future's listener. A failure reaches onFailure unwrapped to its cause
            // where there is one.
            FutureCallback callback = (FutureCallback) target;

            Object result;

            try {
               result = Futures.getDone((ObservableFuture) arg);
            } catch (ExecutionException e) {
               Throwable cause = e.getCause();
               // An ExecutionException without a cause is passed on itself, so onFailure is not
               // given null.
               if (cause == null) {
                  callback.onFailure(e);
               } else {
                  callback.onFailure(cause);
               }
               return;
            } catch (RuntimeException e) {
               callback.onFailure(e);
               return;
            } catch (Error e) {
               // Errors are reported to the callback as well, instead of escaping into the
               // executor.
               callback.onFailure(e);
               return;
            }

            // Reached only when getDone returned normally.
            callback.onSuccess(result);
            return;
         }
         case 1: {
            // Kind 1: installs the resolved provider into the deferred one, once; any delegate
            // other than EMPTY means this has already happened and triggers the exception.
            DeferredProvider provider = (DeferredProvider) arg;
            ValueProvider result = (ValueProvider) target;
            if (provider.delegate != EmptyProviders.EMPTY)
               throw new IllegalStateException("provide() can be called only once.");
            DeferredHandler handler;

            // The handler is taken out and the delegate set in one synchronized block, so code
            // synchronizing on the provider sees both changes together.
            synchronized (provider) {
               handler = provider.handler;
               provider.handler = null;
               provider.delegate = result;
            }

            // The detached handler must be non-null, or this throws after the delegate has already
            // been replaced.
            Objects.requireNonNull(handler);
            return;
         }
         case 2: {
            addResult();
            return;
         }
         case 3:
            try {
               // Kind 3: copies the input future's outcome into the transform's completer, when
               // one is attached, and getUninterruptibly may block until the input finishes.
               // Cancellation of the input cancels the transform without interrupting it, and
               // inputFuture is cleared on every path.
               ChainingFuture future = (TransformFuture) target;
               Object result = Futures.getUninterruptibly((ObservableFuture) this.arg);
               Completer callback = future.completer;
               if (callback != null) callback.set(result);
            } catch (CancellationException ce) {
               ((TransformFuture) target).cancel(false);
            } catch (ExecutionException ee) {
               // On failure the completer receives the cause rather than the wrapping
               // ExecutionException.
               ChainingFuture future = (TransformFuture) target;
               Throwable cause = ee.getCause();
               Completer callback = future.completer;
               if (callback != null) callback.setException(cause);
            } finally {
               ((TransformFuture) target).inputFuture = null;
            }
            return;
         case 4: {
            // Kind 4: for each key buffered under the aggregated barcode event, the key's
            // latencies are sorted and summarized, and one aggregate event is logged on the
            // background executor. The whole bucket is removed afterwards.
            final EventLogger logger = (EventLogger) this.arg;
            final HashMap pendingEvents = logger.pendingEvents;
            final EventName eventName = EventName.AGGREGATED_ON_DEVICE_BARCODE_DETECTION;
            final EventMultimap multimap = (EventMultimap) pendingEvents.get(eventName);
            if (multimap != null) {
               for (Object key : (KeyView) multimap.keys()) {
                  Collection values = (Collection) multimap.map.get(key);
                  if (values == null) {
                     values = new ArrayList(3);
                  }
                  List list = (List) values;
                  // The stored list is wrapped in a view chosen by whether it supports fast random
                  // access, then copied into a new ArrayList, so sorting reorders the copy and not
                  // the stored values.
                  ArrayList latencies = new ArrayList<>(list instanceof RandomAccess
                          ? new RandomAccessWrappedList(multimap, key, list, null)
                          : new WrappedList(multimap, key, list, null));
                  Collections.sort(latencies);

                  // mean, maximum, quartiles and minimum of the sorted values
                  SlotHolder statsBuilder = new SlotHolder();
                  long total = 0L;
                  for (Long latency : (ArrayList<Long>) latencies) {
                     total += latency;
                  }
                  // The mean uses integer division and needs at least one latency; for example, 3,
                  // 5 and 10 give 18 / 3 = 6. Each statistic is masked with 0x7fffffffffffffff,
                  // which clears the sign bit.
                  statsBuilder.alpha = total / latencies.size() & 0x7fffffffffffffffL;
                  // Percentiles 100, 75, 50, 25 and 0 fill the remaining slots from maximum down
                  // to minimum, all computed on the sorted copy.
                  statsBuilder.beta = EventLogger.percentile(latencies, 100.0) & 0x7fffffffffffffffL;
                  statsBuilder.gamma = EventLogger.percentile(latencies, 75.0) & 0x7fffffffffffffffL;
                  statsBuilder.delta = EventLogger.percentile(latencies, 50.0) & 0x7fffffffffffffffL;
                  statsBuilder.epsilon = EventLogger.percentile(latencies, 25.0) & 0x7fffffffffffffffL;
                  statsBuilder.zeta = 0x7fffffffffffffffL & EventLogger.percentile(latencies, 0.0);
                  StatsSummary stats = new StatsSummary(statsBuilder);

                  int size = latencies.size();
                  KindedCallback options = (KindedCallback) this.target;
                  AggregateKey aggregateKey = (AggregateKey) key;
                  SlotHolder eventBuilder = new SlotHolder();
                  // The detector type follows the options' thickMode flag.
                  eventBuilder.alpha = ((DetectorOptions) options.value).thickMode ? DetectorType.TYPE_THICK : DetectorType.TYPE_THIN;
                  AggregateRecord record = new AggregateRecord();
                  // The count is the number of latencies for this key, masked to a non-negative
                  // int.
                  record.count = size & 0x7fffffff;
                  record.key = aggregateKey;
                  record.stats = stats;
                  eventBuilder.gamma = new AggregateEvent(record);
                  EventEnvelope envelope = new EventEnvelope(eventBuilder, 0);
                  String label = logger.getLabel();
                  // Logging runs off this thread, with the logger's label read now.
                  BackgroundExecutor.INSTANCE.execute(new LogEventTask(logger, envelope, eventName, label, 0));
               }

               // Removing the bucket after the loop keeps a later run from aggregating the same
               // samples again.
               pendingEvents.remove(eventName);
            }

            return;
         }
         case 5: {
            ResponseUiTask task = (ResponseUiTask) this.arg;
            // Kind 5 passes the UI task to the handler's static handle method.
            ResponseHandler.handle((ResponseHandler) this.target, task);
            return;
         }
         case 6:
            try {
               // Kind 6: calls the callable to get a task and adds a ResultCallback built with 11
               // and this task, run on the main thread when the task completes. If the call
               // throws, the completion source in target is failed with that exception.
               Task task = (Task) ((TaskCallable) arg).call();
               ResultCallback callback = new ResultCallback(11, this);
               ((TaskImpl) task).addOnCompleteListener(TaskExecutors.MAIN_THREAD, callback);
            } catch (Exception e) {
               ((TaskCompletionSource) this.target).setException(e);
            }
            return;
         case 7: {
            // CrashShieldHandler can disable this task. Any throwable goes to CrashShieldHandler instead of
            // propagating.
            if (!CrashShieldHandler.isObjectCrashing(this)) {
               try {
                  // Kind 7 runs on the UI thread after case 8: target is the kind 8 task, whose
                  // target is the button, and arg holds the settings fetched there.
                  final LoginButton loginButton = (LoginButton) ((DispatchTask) this.target).target;
                  final x_2 settings = (x_2) this.arg;
                  int ignored = LoginButton.p0;
                  Objects.requireNonNull(loginButton);
                  // The button has its own crash-shield check, so a throwable inside this block is
                  // charged to the button and not to this task.
                  if (!CrashShieldHandler.isObjectCrashing(loginButton)) {
                     try {
                        // The settings apply only when they were found, their c flag is set and
                        // the button is visible.
                        if (settings != null && settings.c && loginButton.getVisibility() == View.VISIBLE) {
                           loginButton.f(settings.b);
                        }
                     } catch (Throwable th) {
                        CrashShieldHandler.handleThrowable(th, loginButton);
                     }

                  }
               } catch (Throwable th) {
                  CrashShieldHandler.handleThrowable(th, this);
               }
            }
            return;
         }
         case 8: {
            if (!CrashShieldHandler.isObjectCrashing(this)) {
               try {
                  // Kind 8 fetches settings for the string in arg with A_2.f, then posts a kind 7
                  // task to the activity's UI thread. Passing this task as the new task's target
                  // is how kind 7 reaches the button.
                  x_2 payload = A_2.f((String) this.arg, false);
                  LoginButton button = (LoginButton) this.target;
                  int ignored = LoginButton.p0;

                  button.getActivity().runOnUiThread(new DispatchTask(this, payload, 7, false));
               } catch (Throwable th) {
                  CrashShieldHandler.handleThrowable(th, this);
               }
            }
            return;
         }
         case 9: {
            Object result;
            // Kind 9: a canceled antecedent cancels the result; otherwise the continuation's
            // return value becomes the result.
            if (((TaskImpl) this.arg).canceled) {
               ((ContinuationListener) this.target).result.setCanceled();
            } else {
               ContinuationListener listener = (ContinuationListener) this.target;
               try {
                  result = listener.continuation.then((Task) this.arg);
               } catch (RuntimeExecutionException e) {
                  // A RuntimeExecutionException whose cause is an Exception is unwrapped so the
                  // result holds the original; any other cause keeps the wrapper.
                  if (e.getCause() instanceof Exception) {
                     listener.result.setException((Exception) e.getCause());
                  } else {
                     listener.result.setException(e);
                  }
                  return;
               } catch (Exception e) {
                  listener.result.setException(e);
                  return;
               }

               listener.result.setResult(result);
            }
            return;
         }
         case 10: {
            // Kind 10: the continuation returns another task, and the result follows that task's
            // outcome, because the listener is registered for its success, failure and
            // cancellation on the direct executor.
            ContinuationListener listener = (ContinuationListener) target;
            Task task;
            try {
               task = (Task) listener.continuation.then((Task) this.arg);
            } catch (RuntimeExecutionException e) {
                  if (e.getCause() instanceof Exception) {
                     listener.result.setException((Exception) e.getCause());
                  } else {
                     listener.result.setException(e);
                  }
                  return;
            } catch (Exception e) {
               listener.result.setException(e);
               return;
            }
            if (task == null) {
               // A null task is reported as a failure, so the result does not stay pending.
               listener.onFailure(new NullPointerException("Continuation returned null"));
            } else {
               DirectExecutor executor = TaskExecutors.DIRECT;
               task.addOnSuccessListener(executor, listener);
               task.addOnFailureListener(executor, listener);
               TaskImpl taskImpl = (TaskImpl) task;
               ChipGroupHolder holder = new ChipGroupHolder(executor, (OnCanceledListener) listener);
               // The cancellation holder is appended to listeners directly, and flushIfComplete is
               // then called so that an inner task that has already finished is handled too.
               taskImpl.listeners.add(holder);
               taskImpl.flushIfComplete();
            }
            return;
         }
         case 11: {
            dispatchSuccess();
            return;
         }
         case 12: {
            dispatchFailure();
            return;
         }
         case 13: {
            dispatchValue();
            return;
         }
         case 14: {
            // Kind 14: holder.lock holds the success continuation, which is applied to the
            // antecedent's result. As in kind 10, the returned task is chained, but a
            // CancellationException cancels instead of failing.
            final ChipGroupHolder holder = (ChipGroupHolder) target;
            TaskImpl next;
            try {
               next = ((SuccessContinuation) holder.lock).then(((Task) arg).getResult());
            } catch (RuntimeExecutionException d) {
               if (d.getCause() instanceof Exception) {
                  holder.onFailure((Exception) d.getCause());
               } else {
                  holder.onFailure(d);
               }
               return;
            } catch (CancellationException d) {
               holder.onCanceled();
               return;
            } catch (Exception e) {
               holder.onFailure(e);
               return;
            }
            if (next == null) {
               holder.onFailure(new NullPointerException("Continuation returned null"));
            } else {
               DirectExecutor executor4 = TaskExecutors.DIRECT;
               next.addOnSuccessListener(executor4, holder);
               next.addOnFailureListener(executor4, holder);
               ChipGroupHolder cancelHolder = new ChipGroupHolder(executor4, (OnCanceledListener) holder);
               next.listeners.add(cancelHolder);
               next.flushIfComplete();
            }
            return;
         }
         case 15: {
            TaskImpl task = (TaskImpl) arg;
            try {
               // Kind 15 runs the callable and completes the task with its value. A Throwable that
               // is not an Exception is wrapped in a RuntimeException, so the task still completes
               // with a failure.
               Callable callable = (Callable) target;
               task.setResult(callable.call());
            } catch (Exception e) {
               task.setException(e);
            } catch (Throwable th) {
               task.setException(new RuntimeException(th));
            }
            return;
         }
         case 16: {

            // Kind 16 waits on a recover animation. While the view is attached, the animation is
            // not overridden and its holder still has an adapter position, this task reposts
            // itself until no item animator is running and every recover animation has ended.
            final ConfigToken animation1 = (ConfigToken) this.target;
            final RecyclerView recyclerView = animation1.recyclerView;
            if (recyclerView != null) {
               if (recyclerView.isAttachedToWindow()) {
                  final SmoothScroller animation = (SmoothScroller) this.arg;
                  if (!animation.overridden && animation.viewHolder.getAdapterPosition() != -1) {
                     final ItemAnimator itemAnimator = animation1.recyclerView.getItemAnimator();
                     if (itemAnimator == null || !itemAnimator.isRunning()) {
                        final ArrayList recoverAnimations = animation1.recoverAnimations;
                        int size = recoverAnimations.size();
                        int i = 0;
                        // stop only when every pending animation has ended
                        while (true) {
                           // The loop reaching the end means all animations have ended, so the
                           // task stops without reposting.
                           if (i >= size) {
                              Objects.requireNonNull(animation1.callback);
                              return;
                           }
                           if (!((SmoothScroller) recoverAnimations.get(i)).ended) {
                              // Any unfinished animation breaks out of the loop and leads to a
                              // repost.
                              break;
                           }
                           i++;
                        }
                     }
                     // Also reached when the item animator is still running.
                     animation1.recyclerView.post(this);
                  }
               }
            }
            return;
         }
         case 17: {
            final JobInfoSchedulerService jobService = (JobInfoSchedulerService) this.arg;
            final JobParameters job = (JobParameters) this.target;
            // Kind 17 reports the job as finished; false asks for no reschedule.
            jobService.jobFinished(job, false);
            return;
         }
         case 18: {

            final androidx.core.app.f lifecycleCallbacks = (androidx.core.app.f) this.arg;
            lifecycleCallbacks.f = this.target;
            return;
         }
         case 19: {


            final Application application = (Application) this.arg;
            final androidx.core.app.f lifecycleCallbacks2 = (androidx.core.app.f) this.target;
            // Kind 19 unregisters the callbacks object from the application.
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks2);
            return;
         }
         case 20: {
            try {
               // Kind 20 calls the stop method by reflection: the three-argument form with a
               // reason string when d is non-null, otherwise e with two arguments.
               final Method performStop = androidx.core.app.g_2.d;
               final Object token = this.target;
               final Object argObject = this.arg;
               if (performStop != null) {
                  performStop.invoke(argObject, token, Boolean.FALSE, "AppCompat recreation");
                  return;
               }
               androidx.core.app.g_2.e.invoke(argObject, token, Boolean.FALSE);
            } catch (RuntimeException e) {
               // only the framework's own "Unable to stop" failure is propagated
               if (e.getClass() == RuntimeException.class && e.getMessage() != null
                       && e.getMessage().startsWith("Unable to stop")) {
                  throw e;
               }
            } catch (Throwable th) {
               // Other throwables are logged, and a RuntimeException that does not match is
               // dropped without logging.
               Log.e("ActivityRecreator", "Exception while invoking performStopActivity", th);
            }

            return;
         }
         case 21:
            try {
               // Kinds 21 and 22 store the response string as the activity's search text, then
               // post reloadTask or callbackHelper to its handler so the work runs on that
               // handler's thread. Exceptions are printed.
               final CandidatarRadioActivity radioActivity = ((ServerPostTask) this.target).activity;
               radioActivity.searchText = (String) this.arg;
               radioActivity.handler.post(radioActivity.reloadTask);
            }
            catch (Exception e) {
               e.printStackTrace();
            }
            return;
         case 22:
            try {
               final CandidatarRadioActivity radioActivity = ((ServerPostTask) this.target).activity;
               radioActivity.searchText = (String) this.arg;
               radioActivity.handler.post(radioActivity.callbackHelper);
            }
            catch (Exception e) {
               e.printStackTrace();
            }
            return;

         case 23:
            try {
               // Kind 23 follows the same pattern for ConfirmarEmailActivity, posting
               // exitRunnable.
               final ConfirmarEmailActivity confirmarEmailActivity = (ConfirmarEmailActivity) ((HttpRequestTask) this.target).target;
               confirmarEmailActivity.pendingMessage = (String) this.arg;
               confirmarEmailActivity.handler.post(confirmarEmailActivity.exitRunnable);
            }
            catch (Exception e) {
               e.printStackTrace();
            }
            return;

         case 24:
            try {
               // Kind 24 stores the string as the email and posts resetRunnable.
               final EsqueciSenhaActivity esqueceuSenhaActivity = (EsqueciSenhaActivity) ((br.com.midemex.HttpRequestTask) this.target).target;
               esqueceuSenhaActivity.email = (String) this.arg;
               esqueceuSenhaActivity.handler.post(esqueceuSenhaActivity.resetRunnable);
            }
            catch (Exception e) {
               e.printStackTrace();
            }
            return;

         case 25:
            try {
               // Kinds 25 and 26 differ only in which listener is posted after pendingMessage is
               // set.
               final LoginActivity loginActivity = ((br.com.midemex.LoginTask2) this.target).activity;
               loginActivity.pendingMessage = (String) this.arg;
               loginActivity.handler.post(loginActivity.secondaryClickListener);
            }
            catch (Exception e) {
               e.printStackTrace();
            }
            return;

         case 26:
            try {
               final LoginActivity loginActivity = ((LoginTask2) this.target).activity;
               loginActivity.pendingMessage = (String) this.arg;
               loginActivity.handler.post(loginActivity.primaryClickListener);
            }
            catch (Exception e) {
               e.printStackTrace();
            }
            return;
         case 27: {

            // Kind 27 is created by kind 28: target is that kind 28 task, and its target is the
            // receiver.
            final PasQtrsEChamadosReceiver r = (PasQtrsEChamadosReceiver) ((DispatchTask) this.target).target;
            try {
               r.activity.updateDistances((String) this.arg);
            }
            catch (Exception e) {
               Log.e("PasQtrsEChamAberto", "499: " + e.getMessage());
            }
            finally {
               // active is set back to true even when the update throws, which releases the wait
               // in kind 28.
               r.activity.active = true;
            }
            return;
         }
         case 28: {

            final PasQtrsEChamadosEmAbertoActivity activity = ((PasQtrsEChamadosReceiver) this.target).activity;
            // waits until the previous update has finished; an interruption ends the wait
            try {
               // Polls every 500 ms.
               while (!activity.active) {
                  Thread.sleep(500L);
               }
            } catch (Exception e) {
            }
            // Claims the activity before posting, so another kind 28 task waits until this update
            // has finished.
            activity.active = false;

            final DispatchTask t = new DispatchTask(27, this);
            t.arg = (String) this.arg;
            // The new task is kept on the activity as pendingCallback and posted to its second
            // handler.
            activity.pendingCallback = t;
            activity.secondHandler.post(t);
            return;
         }

         default:
            try {
               // Any other kind hands the string to the activity's handleResponse; failures are
               // ignored.
               final PasQtrsEChamadosEmAbertoActivity activity = ((PasQtrsEChamadosEmAbertoActivity) ((HttpRequestTask) this.target).target);
               activity.handleResponse((String) this.arg);

            }
            catch (Exception e) {
            }
            return;
      }
   }

   @Override
   public String toString() {
      // Kind 0 includes the callback in its description; other kinds use the default Object form.
      switch (kind) {
         default:
            return super.toString();
         case 0:
            return getClass().getSimpleName() + "," + (FutureCallback) target;
      }
   }
}
