// Stand-in for the Facebook SDK's LoginClient.Request (unserved library; UiTask kinds 2/3).
package app.login;

public class LoginRequest {
}
