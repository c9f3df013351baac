// Stand-in for a gms TaskCompletionSource (library internal).
package tasks;

public interface IntentPayload {
    void setResult(Object result);

    void setException(Exception e);
}
