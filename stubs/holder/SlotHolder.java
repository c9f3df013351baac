// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package holder;

public class SlotHolder {
    public Object alpha;
    public long beta;
    public Object gamma;
    public long delta;
    public long epsilon;
    public long zeta;
}
