// Stand-in for RootBeer's com.scottyab.rootbeer.util.QLog (library not served): logs nothing.
package app.device;

public class RootLog {
    public static void alert(Object message) {
    }

    public static void log(Object message) {
    }
}
