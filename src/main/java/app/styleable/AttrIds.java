package app.styleable;

/* Attribute id arrays used for styled attribute lookups. */
public abstract class AttrIds {
    /**
     * Each array is kept in ascending id order.
     */
    public static final int[] styleableAttrs = {2130969232, 2130969634};
    public static final int[] styleableAttrsExtra = {16842931, 2130969247, 2130969248, 2130969249, 2130969294, 2130969303, 2130969304};
}
