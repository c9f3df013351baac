// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package tasks;

public class ContinuationListener implements OnSuccessListener, OnFailureListener, OnCanceledListener {
    public TaskImpl result;
    public Continuation continuation;

    public interface Continuation {
        Object then(Task task) throws Exception;
    }

    public void onSuccess(Object value) {
    }

    public void onFailure(Exception e) {
    }

    public void onCanceled() {
    }
}
