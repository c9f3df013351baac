// Stand-in for appcompat's internal MenuPresenter.Callback (library internal).
package menu;

public interface MenuCallback {
    boolean onSubMenuSelected(MenuBuilder subMenu);

    void onMenuClosed(MenuBuilder menu, boolean allMenusAreClosing);
}
