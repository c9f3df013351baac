/*
 * Dialog whose text sizes come from the saved font-size preference, with a message text that uses
 * PinchZoomMovementMethod. onCreate maps the preference to a base size, gives the message that
 * size and the header and both buttons 3 less. pinchDistance measures the distance between the
 * first two pointers of a touch event.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import br.com.midemex.R;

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
     * Truncates each coordinate difference to int, then takes the Euclidean length: pointers at
     * (0,0) and (30,40) give 50. The event must carry at least two pointers.
     */
    public static int pinchDistance(FontSizeDialog dialog, MotionEvent event) {
        int dx = (int)(event.getX(0) - event.getX(1));
        int dy = (int)(event.getY(0) - event.getY(1));
        return (int)Math.sqrt(dy * dy + dx * dx);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_font_size);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        this.headerText = (TextView)this.findViewById(R.id.headerText);
        this.messageText = (TextView)this.findViewById(R.id.messageText);
        this.confirmButton = (Button)this.findViewById(R.id.fontSizeConfirmButton);
        this.cancelButton = (Button)this.findViewById(R.id.fontSizeCancelButton);
        // "1", an empty string or any other value keeps 21, as on the other screens.
        this.fontSize = 21;
        // Keys "0", "2" and "3" choose 18, 26 and 29.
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

        this.messageText = (TextView)this.findViewById(R.id.messageText);
        this.messageText.setMovementMethod(new PinchZoomMovementMethod(this));
        this.messageText.setTextSize(this.fontSize);
        // With the default of 21, the header and the buttons get 18.
        this.headerText.setTextSize(this.fontSize - 3);
        this.confirmButton.setTextSize(this.fontSize - 3);
        this.cancelButton.setTextSize(this.fontSize - 3);
    }
}
