// Stand-in for the Facebook SDK's AppEventCollection (the app-events store MultiTaskRunnable's library branch reaches).
package o1;

public class AppEventCollection {
    public r_2 find(b_2 pair) {
        return null;
    }

    public int size() {
        return 0;
    }
}
