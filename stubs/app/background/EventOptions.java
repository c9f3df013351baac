// Stand-in for an ML Kit event-logging internal merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package app.background;

public class EventOptions {
    public String label;
}
