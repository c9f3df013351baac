/*
 * A preference whose summary starts as "Toque padrão", set by both the three-argument and the
 * two-argument constructor; it adds nothing else to Preference.
 */
package br.com.midemex;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class RingtonePreferenceCompat extends Preference {

    public RingtonePreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setSummary("Toque padrão");
    }

    public RingtonePreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSummary("Toque padrão");
    }
}
