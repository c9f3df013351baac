// Stand-in for hdodenhof's CircleImageView (library not served): a plain ImageView, the image is not cut to a circle.
package de.hdodenhof.circleimageview;

import android.content.Context;
import android.util.AttributeSet;

public class CircleImageView extends android.widget.ImageView {
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
