/*
 * Holds a name, a value and a text; a null name becomes an empty string and the text is passed
 * through ChatTabs.normalizeFilial.
 */
package app.ui2;

import app.tabs.ChatTabs;

public final class EncodedField {
    public final String encodedText;
    public final String name;
    public final String value;

    public EncodedField(String name, String value, String encodedText) {
        this.name = name == null ? "" : name;
        this.value = value;
        this.encodedText = ChatTabs.normalizeFilial(encodedText);
    }
}
