/*
 * Holds identifiers fixed at construction, with null turned into empty text, plus an unread count
 * and a draft message that change afterwards. The class implements Serializable.
 */
package br.com.midemex.model;

import app.tabs.ChatTabs;

import java.io.Serializable;

public class ChatTabItem implements Serializable {

    private final String cdFilial;
    private final String dsSiglaFilial;
    private final String cdChamado;
    private final String nrChamado;
    private final String tituloAba;

    private int unreadCount;
    private String draftMessage;

    public ChatTabItem(String cdFilial, String dsSiglaFilial, String cdChamado) {
        // The short constructor passes an empty nrChamado and reuses dsSiglaFilial as the title.
        this(cdFilial, dsSiglaFilial, cdChamado, "", dsSiglaFilial);
    }

    public ChatTabItem(String cdFilial, String dsSiglaFilial, String cdChamado, String nrChamado,
                       String tituloAba) {
        this.cdFilial = cdFilial != null ? cdFilial : "";
        this.dsSiglaFilial = dsSiglaFilial != null ? dsSiglaFilial : "";
        this.cdChamado = cdChamado != null ? cdChamado : "";
        // Unlike the other identifiers, nrChamado is not null-defaulted here but is handed to
        // ChatTabs.normalizeFilial.
        this.nrChamado = ChatTabs.normalizeFilial(nrChamado);
        // A null or all-whitespace title such as "  " falls back to the sigla, which is already ""
        // if it was null.
        this.tituloAba = (tituloAba == null || tituloAba.trim().isEmpty())
                ? this.dsSiglaFilial : tituloAba;
        this.unreadCount = 0;
        this.draftMessage = "";
    }

    public String getCdFilial() {
        return cdFilial;
    }

    public String getDsSiglaFilial() {
        return dsSiglaFilial;
    }

    public String getCdChamado() {
        return cdChamado;
    }

    public String getNrChamado() {
        return nrChamado;
    }

    public String getTituloAba() {
        return tituloAba;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        // Clamps negatives, so setUnreadCount(-3) stores 0.
        this.unreadCount = Math.max(0, unreadCount);
    }

    public int incrementUnread() {
        unreadCount++;
        return unreadCount;
    }

    public void resetUnread() {
        unreadCount = 0;
    }

    public String getDraftMessage() {
        return draftMessage;
    }

    public void setDraftMessage(String draftMessage) {
        this.draftMessage = draftMessage != null ? draftMessage : "";
    }
}
