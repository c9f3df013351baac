// Stand-in for appcompat's internal MenuBuilder as the merged menu callbacks receive it (library internal).
package menu;

public class MenuBuilder {
}
