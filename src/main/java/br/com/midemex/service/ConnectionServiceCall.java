/*
 * Declares the operations a bound client calls on the connection service: sending messages to
 * servers and branches, reporting positions, login and status, and stopped-time tracking. Each is
 * declared to throw RemoteException, as binder calls do. The service implements them by extending
 * Stub, whose constructor registers it under DESCRIPTOR. A client turns the IBinder it receives
 * into this interface with asInterface, which tries the local lookup first, then a direct cast,
 * and otherwise yields null.
 */
package br.com.midemex.service;

import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of MideMexConnectionService, in the form AIDL generates. The service runs in
 * the app's own process, so Stub.asInterface hands back the local object and no proxy is needed.
 */
public interface ConnectionServiceCall extends IInterface {

    void addEntry(String user, String name, List<String> groups) throws RemoteException;

    void atualizaTempoParado(String cdChamado, double kmPercorrido) throws RemoteException;

    void callAction(String action) throws RemoteException;

    void callStartBluetoothThread() throws RemoteException;

    void confirmaConexao() throws RemoteException;

    void connect(String server, String user, String password) throws RemoteException;

    void disconnect() throws RemoteException;

    boolean EhCoordenadaAtualValida() throws RemoteException;

    boolean EhHoraParada() throws RemoteException;

    void enviaPosicaoClienteTD(String cliente, String lat, String lng) throws RemoteException;

    void Finalizar() throws RemoteException;

    void forcarChecagemConexaoBluetooth() throws RemoteException;

    void getAvatar(String user) throws RemoteException;

    Rect getConSQL() throws RemoteException;

    String GetDataHoraStr() throws RemoteException;

    String GetLatLngAtual() throws RemoteException;

    String getTempoParado(String cdChamado, String dataReferencia) throws RemoteException;

    void gpsDesabilitado() throws RemoteException;

    void iniciarHPAuto(String cdChamado) throws RemoteException;

    void iniciaTempoParado(String cdChamado) throws RemoteException;

    boolean isIni() throws RemoteException;

    boolean isLoggedIn() throws RemoteException;

    void login() throws RemoteException;

    void logOff() throws RemoteException;

    boolean mensagemFilaNaFila(int nrSequence, int cdFilial) throws RemoteException;

    void notificaUsuario(String action, String extra, String detail) throws RemoteException;

    void notificaUsuarioComMsg(String action, String extra, String detail, String message) throws RemoteException;

    void pausarHPAuto(String cdChamado) throws RemoteException;

    void receiverMessage(String message) throws RemoteException;

    void registraTxVirtualCorridaDespesa(String xml) throws RemoteException;

    void requisitaPosicaoPassageiro(String content) throws RemoteException;

    void sendMessage(String destination, String message, String stTD) throws RemoteException;

    int sendMessageComp(String cdFilial, String destination, String message, String stProtocolo, String stTD) throws RemoteException;

    int sendMessageServer(String message) throws RemoteException;

    int sendMessageServerFilial(String cdFilial, String message) throws RemoteException;

    void sendMessageServers(List<String> servers, String message) throws RemoteException;

    void sendMessageServerTD(String message) throws RemoteException;

    void setIni() throws RemoteException;

    void setStatus(String state, String mode, String text) throws RemoteException;

    void zeraPosicaoContador() throws RemoteException;

    abstract class Stub extends Binder implements ConnectionServiceCall {
        /**
         * The key that attachInterface registers under and that queryLocalInterface searches by.
         */
        private static final String DESCRIPTOR = "br.com.midemex.service.ConnectionServiceCall";

        public Stub() {
            // Registers this object so that queryLocalInterface(DESCRIPTOR) on it returns the
            // object itself.
            attachInterface(this, DESCRIPTOR);
        }

        public static ConnectionServiceCall asInterface(IBinder binder) {
            // A null binder gives null rather than an exception.
            if (binder == null) {
                return null;
            }
            // Within the same process this finds the stub instance registered in its constructor.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ConnectionServiceCall) {
                return (ConnectionServiceCall) iin;
            }
            // Any binder that neither registered the descriptor nor implements the interface, such
            // as a proxy from another process, yields null, so callers must check the result.
            return binder instanceof ConnectionServiceCall ? (ConnectionServiceCall) binder : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so the object that implements the calls is also the
            // IBinder that gets passed around.
            return this;
        }
    }
}
