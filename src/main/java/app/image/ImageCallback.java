package app.image;

/**
 * Receives the value typed in a masked document field (digits and letters without the mask's
 * punctuation), as the forms' photo callbacks and the masked text watcher hand it on.
 */
public interface ImageCallback {
    void onValueReady(String value);
}
