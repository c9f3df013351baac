// Stand-in for a library view whose visibility the merged view callback sets (library internal).
package state;

public class ViewState {
    public int visibility;

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
