/*
 * Text view drawn as a rounded pill whose background is rebuilt whenever its color or style
 * changes. Every constructor sets the default color and FILL first. init then reads any XML
 * attributes, applies 12 by 6 dp padding and builds the first background; the setters rebuild it
 * the same way. FILL paints the color and picks black or white text by luminance. OUTLINE draws a
 * 1 dp border in the color and uses the color for the text.
 */
package br.com.midemex.componentes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import br.com.midemex.ThemeAttributes;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;

public class TextPill extends AppCompatTextView {
    public enum PillType { FILL, OUTLINE }

    private int pillColor;
    private PillType pillType;

    public TextPill(Context context) {
        super(context, null);
        // The defaults are set before init, so they stay in effect when attrs is null or when an
        // attribute is absent.
        this.pillColor = -7829368;
        this.pillType = PillType.FILL;
        init(null);
    }

    public TextPill(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pillColor = -7829368;
        this.pillType = PillType.FILL;
        init(attrs);
    }

    public TextPill(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.pillColor = -7829368;
        this.pillType = PillType.FILL;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // The indexes refer to positions in ThemeAttributes.attributes. Index 0 gives the
            // color; index 1 gives the style, where 0 means FILL and any other value means
            // OUTLINE.
            TypedArray a = getContext().obtainStyledAttributes(attrs, ThemeAttributes.attributes);
            this.pillColor = a.getColor(0, -7829368);
            int i = a.getInt(1, 0);
            this.pillType = i == 0 ? PillType.FILL : PillType.OUTLINE;
            // recycle must come after both reads, because the TypedArray is not used after it.
            a.recycle();
        }
        int px12 = dpToPx(12);
        int px6 = dpToPx(6);
        setPadding(px12, px6, px12, px6);
        atualizarEstilo();
    }

    public void setPillColor(int color) {
        this.pillColor = color;
        atualizarEstilo();
    }

    public void setPillType(PillType type) {
        this.pillType = type;
        atualizarEstilo();
    }

    private void atualizarEstilo() {
        GradientDrawable background = new GradientDrawable();
        // A 999 dp radius is far more than half the height of a text row, so the ends are drawn as
        // half circles at any size.
        background.setCornerRadius(dpToPx(999));
        
        if (this.pillType == PillType.FILL) {
            // Pure white has luminance 1.0, above 0.5, so the text turns black. A mid gray sits
            // below 0.5 and gets white text.
            background.setColor(this.pillColor);
            // dark text on light fill, white text on dark fill
            setTextColor(ColorUtils.calculateLuminance(this.pillColor) > 0.5d ? -16777216 : -1);
        } else {
            // Color 0 is fully transparent, so only the stroke shows.
            background.setColor(0);
            background.setStroke(dpToPx(1), this.pillColor);
            setTextColor(this.pillColor);
        }
        
        setBackground(background);
    }

    private int dpToPx(int dp) {
        // The cast truncates toward zero. For example, 12 dp at density 1.5 gives 18 px, and 1 dp
        // at density 0.75 gives 0 px.
        return (int)(dp * getResources().getDisplayMetrics().density);
    }
}
