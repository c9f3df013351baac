package app.tabs;

import br.com.midemex.model.ChatTabItem;

import java.util.ArrayList;

/**
 * The tabs of the chat screen (one per branch, or per branch and ride), the one shown, and the
 * unread counts of the others.
 */
public final class ChatTabs {
    public final ArrayList<ChatTabItem> tabs = new ArrayList<>();
    public int selectedIndex = 0;

    /** A ride number as shown on a tab: never null, without surrounding blanks. */
    public static String normalizeFilial(String value) {
        return value == null ? "" : value.trim();
    }

    /** "SIGLA (123)", or only the sigla when the tab has no ride number. */
    public static String buildLabel(String sigla, String nrChamado) {
        String label = sigla == null ? "" : sigla.trim();
        String number = normalizeFilial(nrChamado);
        return number.isEmpty() ? label : label + " (" + number + ")";
    }

    public ChatTabItem getTab(int index) {
        return index >= 0 && index < this.tabs.size() ? this.tabs.get(index) : null;
    }

    public int indexOfFilial(String cdFilial) {
        for (int i = 0; i < this.tabs.size(); i++) {
            if (this.tabs.get(i).getCdFilial().equalsIgnoreCase(cdFilial)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfFilialChamado(String cdFilial, String cdChamado) {
        for (int i = 0; i < this.tabs.size(); i++) {
            ChatTabItem tab = this.tabs.get(i);
            if (tab.getCdFilial().equalsIgnoreCase(cdFilial) && tab.getCdChamado().equalsIgnoreCase(cdChamado)) {
                return i;
            }
        }
        return -1;
    }

    /** Shows the tab at index; its messages count as read. */
    public void selectTab(int index) {
        ChatTabItem tab = getTab(index);
        if (tab != null) {
            this.selectedIndex = index;
            tab.resetUnread();
        }
    }

    /**
     * Counts a new message for its tab: the tab's new unread count when it is not the one shown,
     * -1 when it is the one shown, and -2 when no tab holds it.
     */
    public int incrementUnread(String cdFilial, String cdChamado) {
        int index = cdChamado != null ? indexOfFilialChamado(cdFilial, cdChamado) : indexOfFilial(cdFilial);
        if (index == -1) {
            return -2;
        }
        if (index == this.selectedIndex) {
            return -1;
        }
        return this.tabs.get(index).incrementUnread();
    }
}
