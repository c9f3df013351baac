// Stand-in for an androidx internal index callback (package l0) reached by TaskRunner's library branch.
package l0;

public interface IndexListener {
    void onIndex(int index);
}
