// Stand-in for androidx.core's AutoScrollHelper.ClampedScroller (library internal): the ramp timing.
package app.dispatch;

public class ScrollCurve {
    public long startTime;
    public long stopTime;
    public long lastTickTime;
    public float stopValue;
    public long rampDownDuration;
    public float velocity;

    public float valueAt(long timeMillis) {
        return 0f;
    }
}
