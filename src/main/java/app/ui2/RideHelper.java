package app.ui2;

/**
 * Helper slot of the ride screen; the screen only clears it when it is created.
 */
public final class RideHelper {
}
