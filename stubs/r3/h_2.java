// Stand-in for a material internal holder (library internal, minified r3.h_2) reached by ClickDispatcher's library branch.
package r3;

public class h_2 extends g_2 {
}
