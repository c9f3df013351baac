// Stand-in for gms cloudmessaging's request exception (library internal).
package ipc;

public class RequestFailure extends Exception {
    public RequestFailure(String message) {
        super(message);
    }
}
