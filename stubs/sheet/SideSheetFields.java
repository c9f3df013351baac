// Stand-in for SideSheetBehavior's private range fields (library internal): m = child size, l = parent offset.
package sheet;

public class SideSheetFields {
    public int m;
    public int l;
}
