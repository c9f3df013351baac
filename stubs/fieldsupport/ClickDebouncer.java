// Stand-in for a Material dropdown end-icon delegate internal (focus and popup state); only library code builds it.
package fieldsupport;

public class ClickDebouncer {
    public boolean focused;
    public boolean dirty;

    public void refreshState() {
    }

    public void setActive(boolean active) {
    }
}
