// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.reports;

public class ErrorReport {
    public ErrorReport() {
    }
    public ErrorReport(java.lang.String a0) {
    }
    public String message;
    public Long timestamp;
    public Object fileName;
}
