package app.ui2;

/**
 * Told the code of a ride whose screen must be redone (the ride screen's host, after a theme switch).
 */
public interface StringCallback {
    void accept(String value);
}
