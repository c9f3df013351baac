// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package compat;

public class MessageHolder {
    public Object positiveButton;
    public Object positiveMessage;
    public Object negativeButton;
    public Object negativeMessage;
    public Object neutralButton;
    public Object neutralMessage;
    public app.ui.tasks.DeferredValue value;
    public provider.DeferredHandler handler;
}
