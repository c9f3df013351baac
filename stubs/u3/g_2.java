// Stand-in for material's internal DropdownMenuEndIconDelegate (minified u3.g): the dropdown toggle reached by TouchListener's library branch.
package u3;

public class g_2 {
    public boolean m;
    public long o;

    public void u() {
    }
}
