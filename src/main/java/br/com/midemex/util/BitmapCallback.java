/*
 * Callback that receives a processed Bitmap together with an error message.
 */
package br.com.midemex.util;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapProcessed(Bitmap bitmap, String errorMessage);
}
