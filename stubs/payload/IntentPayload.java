// Stand-in for a gms TaskCompletionSource (library internal).
package payload;

public class IntentPayload {
    public Object result;

    public void complete(Object value) {
        this.result = value;
    }
}
