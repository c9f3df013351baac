/*
 * Single-method callback that receives one string.
 */
package app.ui2;

public interface PermissionDialogListener {
    void accept(String str);
}
