/*
 * Toggles whether MideMex's password field shows its text, following a compound button's checked
 * state. Checked shows the text through HideReturnsTransformationMethod; unchecked masks it with
 * PasswordTransformationMethod. The kind given at construction selects a switch branch, but all
 * four branches run the same code on passwordField, so every kind behaves alike.
 */
package br.com.midemex;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

public final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final MideMex digital;

    public PasswordVisibilityListener(MideMex mideMex, int kind) {
        this.kind = kind;
        this.digital = mideMex;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        MideMex mideMex;
        switch (this.kind) {
            case 0:
                mideMex = this.digital;
                if (isChecked) {
                    // HideReturnsTransformationMethod only turns carriage returns into spaces, so
                    // the typed characters become readable. Setting a transformation method
                    // replaces the previous one; it does not stack.
                    mideMex.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    return;
                } else {
                    // Masking only changes how the field is displayed; getText still returns the
                    // typed characters.
                    mideMex.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    return;
                }
            case 1:
                mideMex = this.digital;
                if (isChecked) {
                    mideMex.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    return;
                } else {
                    mideMex.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    return;
                }
            case 2:
                mideMex = this.digital;
                if (isChecked) {
                    mideMex.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    return;
                } else {
                    mideMex.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    return;
                }
            default:
                mideMex = this.digital;
                if (isChecked) {
                    mideMex.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    return;
                } else {
                    mideMex.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    return;
                }
        }
    }
}
