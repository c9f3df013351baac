/*
 * Single-method callback that hands the receiver an Android Bundle.
 */
package app.barcode.callback;

import android.os.Bundle;

public interface BundleCallback {
    void handleBundle(Bundle bundle);
}
