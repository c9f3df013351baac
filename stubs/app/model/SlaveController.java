// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.model;

public class SlaveController {
    public Object version;
    public Object name;
    public java.lang.String ruleUrl;
}
