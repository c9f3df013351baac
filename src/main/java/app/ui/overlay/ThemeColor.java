/*
 * Two theme color choices, BLUE and BLACK, with no data or behavior.
 */
package app.ui.overlay;

public enum ThemeColor {
    BLUE,
    BLACK;

    private ThemeColor() {
    }
}
