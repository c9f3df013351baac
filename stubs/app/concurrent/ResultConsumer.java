// Stand-in for the library consumer of a ResultCallable's result (library internal): DelayedTask 28 hands it the result.
package app.concurrent;

public interface ResultConsumer extends callback.Holder {
}
