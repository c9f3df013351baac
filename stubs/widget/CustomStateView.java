// Stand-in for a library view that re-reads its drawable state after a pending reset (library internal).
package widget;

import android.content.Context;
import android.view.View;

public class CustomStateView extends View {
    public Object pendingReset;

    public CustomStateView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
