// Stand-in for appcompat's AlertController.AlertParams (library internal; s = mCheckedItems), read by the merged list adapter's dialog branch.
package e;

public class f {
    public boolean[] s;
}
