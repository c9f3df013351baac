// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package H;

public class m_2 {
    public Object i;
    public Object f;
}
