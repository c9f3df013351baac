// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package compat;

public class MessageHolder {
    public Object positiveButton;
    public android.os.Message positiveMessage;
    public Object negativeButton;
    public android.os.Message negativeMessage;
    public Object neutralButton;
    public android.os.Message neutralMessage;
    public Object value;
    public android.os.Handler handler;
}
