// Stand-in for the Facebook SDK's FacebookRequestError (unserved library; UiTask kind 3).
package errors;

public class RequestError {
    public int errorCode;
    public String errorType;

    public String getErrorMessage() {
        return null;
    }
}
