// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.device;

public class RandomAccessWrappedList extends java.util.ArrayList {
    public RandomAccessWrappedList() {
    }
    public RandomAccessWrappedList(app.device.EventMultimap a0, java.lang.Object a1, java.util.List a2, Object a3) {
    }
}
