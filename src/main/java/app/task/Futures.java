package app.task;

import app.device.Checks;
import app.device.ExecutorSource;
import app.device.FutureAdapter;

import callback.KindedCallback;
import concurrent.Completer;
import concurrent.CompletionFuture;
import exec.DirectExecutor;
import future.ObservableFuture;
import relay.ForwardingTask;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class Futures {

	/**
	 * Returns the result of a {@code future} that is expected to be done already.
	 *
	 * @throws ExecutionException if the future completed with a failure
	 */
	public static Object getDone(final ObservableFuture future) throws ExecutionException {
		boolean done = future.isDone();
		// The state check comes before the get, so callers must pass a future whose isDone() is
		// already true.
		Checks.checkState("Future was expected to be done, " + future, done);
		return getUninterruptibly(future);
	}

	/**
	 * Waits for a {@link Future} to complete and returns its result, uninterruptibly. If this
	 * thread is interrupted while waiting, it keeps waiting until the {@code future} completes,
	 * after which it restores the interrupt and returns the result or rethrows the failure.
	 *
	 * @param future a future to wait for
	 * @return the result of the {@code future}
	 * @throws ExecutionException if the future computed an exception
	 */
	public static Object getUninterruptibly(final Future future) throws ExecutionException {
		boolean interrupted = false;

		while(true)
		{
         Object result;
         try
         {
            result = future.get();
         }
         catch (InterruptedException e)
         {
            // An interrupt is remembered and the wait resumes; the future's outcome still decides
            // what is returned.
            interrupted = true;
            continue;
         }
         catch (Throwable e)
         {
            // The interrupt flag is restored before rethrowing as well as before returning, so
            // callers still see it.
            if (interrupted) Thread.currentThread().interrupt();
            throw e;
         }
         if (interrupted) Thread.currentThread().interrupt();
         return result;
      }
   }

	/**
	 * Creates a {@link FutureResult} object that is already completed with the given value.
	 *
	 * @param value a value we want to "wrap"
	 * @return an immediate {@link FutureResult} with the given value, or the shared empty one for {@code null}
	 */
	public static FutureResult immediateFuture(final Object value) {
		return value == null ? FutureResult.NULL_RESULT : new FutureResult(0, value);
	}

	/**
	 * Returns {@code completionStep} itself when it is already done, otherwise a new future
	 * that follows its outcome.
	 *
	 * @param completionStep the future to wrap
	 * @return a future with the same outcome as {@code completionStep}
	 */
	public static ObservableFuture wrapCancellable(final ObservableFuture completionStep) {
		// Fails with NullPointerException on a null future before anything else happens.
		Objects.requireNonNull(completionStep);
		if (!completionStep.isDone()) {
			return FutureAdapter.getFuture(new FutureForwarder(completionStep, 0));
		}
		return completionStep;
	}

	/**
	 * Forwards the outcome of {@code future} to {@code completer}, using the direct executor.
	 *
	 * @param future the future to attach the callback to
	 *
	 * @param completer the completer that receives the result or the failure
	 */
	public static void addCallback(final ObservableFuture future, final Completer completer) {
		addCallbackOn(true, future, completer, ExecutorSource.direct());
	}

	/**
	 * Forwards the outcome of {@code future} to {@code completer}. The callback is run on
	 * {@code aExecutor}.
	 *
	 * @param cancellable whether cancelling the completer's future is passed back to {@code future}
	 *
	 * @param future the future to attach the callback to
	 *
	 * @param completer the completer that receives the result or the failure
	 *
	 * @param aExecutor the executor to run the callback when the future completes
	 */
	public static void addCallbackOn(
			final boolean cancellable, final ObservableFuture future, final Completer completer,
			final DirectExecutor aExecutor) {
		// All three arguments are null-checked before any listener is attached, so a null argument
		// fails without side effects.
		Objects.requireNonNull(future);
		Objects.requireNonNull(completer);
		Objects.requireNonNull(aExecutor);

		KindedCallback fb = new KindedCallback(8, completer);
		// When the future completes, kind 0 reads the future from arg and the callback from
		// target.
		future.addListener(new DispatchTask(0, future, fb), aExecutor);

		// A ForwardingTask is tied back to future only when cancellable is true and the completer
		// has a future.
		if (cancellable) {
			ForwardingTask task = new ForwardingTask(5, future);
			DirectExecutor the_executor = ExecutorSource.direct();
			CompletionFuture completionFuture = completer.future;
			if (completionFuture != null) {
				completionFuture.addListener(task, the_executor);
			}
		}
	}

	/**
	 * Returns a new {@code Future} whose result is derived from the result of the given
	 * {@code Future} by {@code futureSource}; it runs as a listener of {@code future} on
	 * {@code executor}.
	 *
	 * @param future       The future to transform
	 * @param futureSource Source of the transformation.
	 * @param executor     Executor to run the transformation in.
	 * @return A future that holds result of the transformation.
	 */
	public static TransformFuture transform(
			final ObservableFuture future,
			final FutureSource futureSource,
			final Executor executor) {
		final TransformFuture transformFuture = new TransformFuture(futureSource, future);
		// The transform itself is the listener, and it is returned without waiting for future.
		future.addListener(transformFuture, executor);
		return transformFuture;
	}
}
