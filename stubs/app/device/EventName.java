// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.device;

public class EventName {
    public static app.device.EventName UNKNOWN_EVENT;
    public static app.device.EventName AGGREGATED_ON_DEVICE_BARCODE_DETECTION;
}
