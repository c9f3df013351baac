package pill;

/**
 * How a pill (componentes.TextPill) is drawn: filled with its colour or outlined in it.
 */
public enum PillStyle {
    FILL,
    OUTLINE
}
