// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package handler;

public class ResponseHandler {
    public static <T> T handle(handler.ResponseHandler a0, response.ResponseUiTask a1) {
        return null;
    }
}
