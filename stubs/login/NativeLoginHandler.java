// Stand-in for the Facebook SDK's NativeAppLoginMethodHandler (unserved library; UiTask kind 3).
package login;

public class NativeLoginHandler {
    public void processResult(app.login.LoginRequest request, android.os.Bundle values) throws errors.ServiceException, errors.LoginException {
    }

    public void onSuccess(app.login.LoginRequest request, android.os.Bundle values) {
    }

    public void onFailure(app.login.LoginRequest request, String errorType, String message, String code) {
    }
}
