// Stand-in for a font-loading callback (library internal).
package font;

import android.graphics.Typeface;

public interface TypefaceListener {
    void onTypefaceLoaded(Typeface typeface);
}
