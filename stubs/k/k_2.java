// Stand-in for appcompat's MenuBuilder (library internal, minified k.k_2).
package k;

public class k_2 {
}
