/*
 * Builds IntRange values from an exclusive upper bound.
 */
package app.device;

import kotlin.ranges.IntRange;

public abstract class RangeFactory {
    // Half-open range [start, end)
    public static IntRange createRange(int start, int end) {
        // Keeps end - 1 from wrapping; e.g. (2, 5) gives 2..4.
        if (Integer.MIN_VALUE < end) {
            return new IntRange(start, end - 1);
        }
        return IntRange.Companion.getEMPTY();
    }
}
