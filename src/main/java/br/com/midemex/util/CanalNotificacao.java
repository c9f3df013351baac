/*
 * Holds string constants used as identifiers, so every place that refers to one by name gets the
 * same value; editing a value here changes it everywhere the constant is referenced.
 */
package br.com.midemex.util;

public class CanalNotificacao {
    public static final String MSG_NOVO_CHAMADO = "idMsgNovoChamado";
    public static final String MSG_NOVO_CHAMADO_PRORAMADO = "idMsgNovoChamadoProg";
    public static final String MSG_OFERECE_QRV = "idMsgOfereceQRV";
    public static final String MSG_ALERTA_QRV = "idMsgAlertaQRV";
    public static final String MSG_PERGUNTA = "idMsgPergunta";
    public static final String MSG_VARIADA = "idMsgVariada";
    public static final String TD_SERVICE_DESCONECTOU = "idServiceDesc";
    public static final String SINAL_GPS = "idSinalGps";
    public static final String PUSH_FIREBASE = "pushFirebase";
    public static final String NOTIFICA_INICIO = "idNotifIni";
}
