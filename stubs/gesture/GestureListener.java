// Stand-in for a library gesture listener handed to GestureDetector (library internal).
package gesture;

import android.view.GestureDetector;

public interface GestureListener extends GestureDetector.OnGestureListener {
}
