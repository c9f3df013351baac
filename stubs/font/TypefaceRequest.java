// Stand-in for a font-loading request (library internal): the listener told when the typeface is ready.
package font;

public class TypefaceRequest {
    public Object listener;
}
