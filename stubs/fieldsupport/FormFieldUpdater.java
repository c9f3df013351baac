// Stand-in for a Material text-field end-icon delegate internal (state recomputed on focus); only library code builds it.
package fieldsupport;

public class FormFieldUpdater {
    public boolean computeState() {
        return false;
    }

    public void applyState(boolean state) {
    }
}
