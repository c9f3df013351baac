// Stand-in for appcompat's MenuItemHoverListener (library internal, minified l.E0_2).
package l;

public interface E0_2 {
    void j(k.k_2 menu, k.m_2 item);

    void b(k.k_2 menu, k.m_2 item);
}
