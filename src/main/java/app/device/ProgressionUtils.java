/*
 * Finds the last value a progression from start towards end with the given step actually reaches,
 * using modular arithmetic instead of a loop. A zero step is rejected, and an empty progression
 * returns end.
 */
package app.device;

public abstract class ProgressionUtils {
    public static final int getProgressionLastElement(int start, int end, int step) {
        int result;
        if (step > 0) {
            if (start >= end) {
                return end;
            }
            // Java's % keeps the dividend's sign, so each remainder is moved into 0..step-1. For
            // start 1, end 10, step 4: endMod 2, startMod 1, diff 1, result 9, the last of 1, 5
            // and 9.
            int endMod = end % step;
            if (endMod < 0) {
                endMod += step;
            }
            int startMod = start % step;
            if (startMod < 0) {
                startMod += step;
            }
            int diff = (endMod - startMod) % step;
            if (diff < 0) {
                diff += step;
            }
            result = end - diff;
        } else if (step >= 0) {
            throw new IllegalArgumentException("Step is zero.");
        } else {
            if (start <= end) {
                return end;
            }
            // For start 10, end 1, step -4: absStep 4, startMod 2, endMod 1, diff 1, result 2, the
            // last of 10, 6 and 2.
            int absStep = -step;
            int startMod = start % absStep;
            if (startMod < 0) {
                startMod += absStep;
            }
            int endMod = end % absStep;
            if (endMod < 0) {
                endMod += absStep;
            }
            int diff = (startMod - endMod) % absStep;
            if (diff < 0) {
                diff += absStep;
            }
            result = end + diff;
        }
        return result;
    }
}
