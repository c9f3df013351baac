// Stand-in for the Facebook SDK's WebLoginMethodHandler (unserved library; UiTask kind 2).
package login;

public class WebLoginHandler {
    public void parseResult(app.login.LoginRequest request, android.os.Bundle values) throws errors.LoginException {
    }

    public void onComplete(app.login.LoginRequest request, android.os.Bundle values, errors.LoginException error) {
    }
}
