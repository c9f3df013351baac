// Stand-in for the Facebook SDK's codeless event matcher (library not served): no event is matched here.
package app.tracking;

public final class EventTracker {
    public static void processEvent(String text, String buttonText, float[] dense) {
    }

    public static boolean queryHistory(String pathId, String text) {
        return false;
    }
}
