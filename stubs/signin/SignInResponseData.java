// Stand-in for gms' sign-in response (library internal).
package signin;

public class SignInResponseData {
}
