// Stand-in for the Facebook SDK's FacebookException (unserved library; UiTask kinds 2/3).
package errors;

public class LoginException extends Exception {
}
