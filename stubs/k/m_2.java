// Stand-in for appcompat's MenuItemImpl (library internal, minified k.m_2).
package k;

public class m_2 {
}
