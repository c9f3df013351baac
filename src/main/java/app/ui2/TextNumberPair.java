/*
 * Mutable holder pairing a text with an int; both fields start unset.
 */
package app.ui2;

public final class TextNumberPair {
    public String text;
    public int number;
}
