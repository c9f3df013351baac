// Stand-in for gms' R8-merged options builder (kind 18 builds SignInOptions).
package holder;

public final class ScreenHolderAlt {
    public Object serverAuth;
    public Object accountName;

    public ScreenHolderAlt(int kind, boolean flag) {
    }
}
