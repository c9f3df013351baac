/*
 * On a long press, toggles the stored dsTema between "D" and "N" (any value other than "D", unset
 * included, becomes "D"), rebuilds MideMex's menu buttons and opens its options menu.
 */
package br.com.midemex;

import android.view.View;

public final class MideMexLongClickListener implements View.OnLongClickListener {
  public final MideMex self;

  public MideMexLongClickListener(MideMex midemex) {
    self = midemex;
  }

  @Override
  public final boolean onLongClick(View view) {

    if (self.preferences.getString("dsTema", "").equals("D"))
      self.preferencesHelper.setPreference("dsTema", "N");
    else
      self.preferencesHelper.setPreference("dsTema", "D");

    self.buildMenuButtons();
    self.openOptionsMenu();
    return false;
  }
}
