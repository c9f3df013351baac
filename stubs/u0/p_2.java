// Stand-in for androidx.core's OnApplyWindowInsetsListener as R8 left it (library internal, minified u0.p_2).
package u0;

import android.view.View;

public interface p_2 {
    o0_2 q(View view, o0_2 insets);
}
