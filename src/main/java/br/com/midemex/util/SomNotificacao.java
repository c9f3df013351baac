/*
 * Holds ten string constants whose values all start with prefSound and end with Key, naming sound
 * settings: the first three are for GPS and service events, and the rest are for message kinds.
 */
package br.com.midemex.util;

public class SomNotificacao {

    public static final String SINAL_GPS = "prefSoundSinalGpsKey";
    public static final String NOTIFICA_INICIO = "prefSoundNotifIniKey";
    public static final String TD_SERVICE_DESCONECTOU = "prefSoundTdServiceDescKey";

    /**
     * Every key from here down starts with prefSoundMsg.
     */
    public static final String MSG_NOVO_CHAMADO = "prefSoundMsgNovoChamadoKey";
    public static final String MSG_NOVO_CHAMADO_PROGRAMADO = "prefSoundMsgNovoChamadoProgKey";
    public static final String MSG_PERGUNTA = "prefSoundMsgPerguntaKey";
    public static final String MSG_ALERTA_QRV = "prefSoundMsgAlertaQRVKey";
    public static final String MSG_OFERECE_QRV = "prefSoundMsgOfereceQRVKey";
    public static final String MSG_CONFIRMA_CHAMADO = "prefSoundMsgConfirmaChamadoKey";
    public static final String MSG_VARIADA = "prefSoundMsgVariadaKey";
}
