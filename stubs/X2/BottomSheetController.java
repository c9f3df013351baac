// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package X2;

public class BottomSheetController {
    public boolean isPosted;
    public Object behavior;
    public int targetState;

    public void continueSettling(int state) {
    }

    /** BottomSheetBehavior's private drag helper M, state L and setStateInternal B (library internal). */
    public static class BehaviorFields {
        public D0.e_2 M;
        public int L;

        public void B(int state) {
        }
    }
}
