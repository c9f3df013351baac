// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package X2;

public class BottomSheetController {
    public Object isPosted;
    public Object behavior;
    public Object targetState;
    public <T> T continueSettling(java.lang.Object a0) {
        return null;
    }
}
