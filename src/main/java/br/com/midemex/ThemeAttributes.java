/*
 * Attribute ids read by index: 0 is the item background and 1 the icon resource.
 */
package br.com.midemex;

public abstract class ThemeAttributes {
    public static final int[] attributes = new int[]{R.attr.app_item_background, R.attr.app_icon_resource};
}
