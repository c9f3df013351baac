// Stand-in for a library marker interface (library internal, minified r0.a_2).
package r0;

public interface a_2 {
}
