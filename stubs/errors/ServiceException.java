// Stand-in for the Facebook SDK's FacebookServiceException (unserved library; UiTask kind 3).
package errors;

public class ServiceException extends Exception {
    public RequestError requestError;
}
