// Stand-in for gson's ObjectConstructor (library internal, minified m4.m_2).
package m4;

public interface m_2 {
    Object t();
}
