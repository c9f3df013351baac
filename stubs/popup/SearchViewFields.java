// Stand-in for appcompat SearchView's private suggestion click handler (library internal): p(position).
package popup;

public class SearchViewFields {
    public boolean p(int position) {
        return false;
    }
}
