// Stand-in for appcompat's ActionMenuPresenter (library internal, minified l.j_2): h() = isOverflowMenuShowing.
package l;

public class j_2 {
    public boolean h() {
        return false;
    }
}
