/*
 * Plain mutable holder for two positions and two id strings, with no behaviour.
 */
package app.ui2;

public final class DialogData {
    public int position;
    public int subPosition;
    public String chamadoId;
    public String parentId;
}
