package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

public final class FontSizeDialog extends Dialog {
    public TextView messageText;
    public TextView headerText;
    public Button confirmButton;
    public Button cancelButton;
    public SharedPreferences preferences;
    public int fontSize;
    public int theme;
    public float pinchStartDistance;
    public float pinchScaleBase;

    public FontSizeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Distance in pixels between pointers 0 and 1. Each axis is truncated to int before squaring;
     * dx 3.9 and dy 4.2 become 3 and 4, giving 5. The event must carry at least two pointers.
     */
    public static int pinchDistance(FontSizeDialog dialog, MotionEvent event) {
        int dx = (int)(event.getX(0) - event.getX(1));
        int dy = (int)(event.getY(0) - event.getY(1));
        return (int)Math.sqrt(dy * dy + dx * dx);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(2131492924);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        this.headerText = (TextView)this.findViewById(2131297560);
        this.messageText = (TextView)this.findViewById(2131297557);
        this.confirmButton = (Button)this.findViewById(2131296537);
        this.cancelButton = (Button)this.findViewById(2131296532);
        // "1", an empty string or any other value keeps 21, as on the other screens.
        this.fontSize = 21;
        String fontSizePref = this.preferences.getString("prefFontSizeKey", "");
        if (fontSizePref.equals("0")) {
            this.fontSize = 18;
        }

        if (fontSizePref.equals("2")) {
            this.fontSize = 26;
        }

        if (fontSizePref.equals("3")) {
            this.fontSize = 29;
        }

        this.messageText = (TextView)this.findViewById(2131297557);
        this.messageText.setMovementMethod(new PinchZoomMovementMethod(this));
        this.messageText.setTextSize(this.fontSize);
        // Header and buttons are 3 sp smaller than the message. A preference of "2" gives 26 for
        // the message and 23 for the rest.
        this.headerText.setTextSize(this.fontSize - 3);
        this.confirmButton.setTextSize(this.fontSize - 3);
        this.cancelButton.setTextSize(this.fontSize - 3);
    }
}
