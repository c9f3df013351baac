/*
 * One chat message: its content fields are fixed at construction, while the reply text and the
 * respondida flag can change later. The two shorter constructors delegate to the seven-argument
 * one, passing empty strings for what they omit, and that constructor turns null codes and null
 * reply text into empty strings, so those getters do not return null. data, mensagem, tipoMensagem
 * and remetente are stored exactly as given, null included.
 */
package br.com.midemex.model;

public class MensagemChat {
    private final String data;
    private final String mensagem;
    private final String tipoMensagem;
    private final String remetente;
    private final String cdMensagem;
    private final String cdMensagemRespondida;

    private String mensagemRespondida;
    private boolean respondida;

    /**
     * cdMensagem, mensagemRespondida and cdMensagemRespondida all become empty strings.
     */
    public MensagemChat(String data, String mensagem, String tipoMensagem, String remetente) {
        this(data, mensagem, tipoMensagem, remetente, "", "", "");
    }

    public MensagemChat(String data, String mensagem, String tipoMensagem, String remetente, String cdMensagem, String mensagemRespondida) {
        this(data, mensagem, tipoMensagem, remetente, cdMensagem, mensagemRespondida, "");
    }


    public MensagemChat(String data, String mensagem, String tipoMensagem, String remetente, String cdMensagem, String mensagemRespondida, String cdMensagemRespondida) {
        this.data = data;
        this.mensagem = mensagem;
        this.tipoMensagem = tipoMensagem;
        this.remetente = remetente;
        this.cdMensagem = cdMensagem == null ? "" : cdMensagem;
        this.mensagemRespondida = mensagemRespondida == null ? "" : mensagemRespondida;
        this.cdMensagemRespondida = cdMensagemRespondida == null ? "" : cdMensagemRespondida;
        // respondida starts false whichever constructor is used.
        this.respondida = false;
    }

    public String getCdMensagem() {
        return cdMensagem;
    }

    public String getCdMensagemRespondida() {
        return cdMensagemRespondida;
    }

    public String getData() {
        return data;
    }

    public String getMensagem() {
        return mensagem;
    }

    public String getMensagemRespondida() {
        return mensagemRespondida;
    }

    public String getRemetente() {
        return remetente;
    }

    public String getTipoMensagem() {
        return tipoMensagem;
    }

    /**
     * True only for a non-empty remetente other than "passageiro" or "base", ignoring case; e.g.
     * "BASE", "" or null give false, any other name gives true.
     */
    public boolean isEnviadaPeloUsuario() {
        return !(remetente == null || remetente.isEmpty() || remetente.equalsIgnoreCase("passageiro") || remetente.equalsIgnoreCase("base"));
    }

    public boolean isRespondida() {
        return respondida;
    }

    /**
     * Applies the constructor's rule again, so null is stored as "".
     */
    public void setMensagemRespondida(String mensagemRespondida) {
        this.mensagemRespondida = mensagemRespondida == null ? "" : mensagemRespondida;
    }

    public void setRespondida(boolean respondida) {
        this.respondida = respondida;
    }
}
