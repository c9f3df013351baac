// Stand-in for appcompat's internal SubMenuBuilder/MenuItemImpl as the merged menu callbacks read it (library internal).
package menu;

public class MenuItemImpl extends MenuBuilder {
    public Info info = new Info();
    public Presenter presenter = new Presenter();

    public static class Info {
        public int id;
    }

    public static class Presenter {
        public Host getHost() {
            return new Host();
        }
    }

    public static class Host {
        public void setShown(boolean shown) {
        }
    }
}
