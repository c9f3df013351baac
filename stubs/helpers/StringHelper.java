// Stand-in for R8's string-builder outline (library internal): appends two parts to the builder and returns its text.
package helpers;

public class StringHelper {
    public static String appendAndBuild(java.lang.StringBuilder a0, java.lang.String a1, java.lang.String a2) {
        return a0.append(a1).append(a2).toString();
    }
}
