// Stand-in host for the base's XMPP server: Apache Vysper (Maven Central) embedded, on a loopback port, no TLS,
// SASL PLAIN, in-memory accounts (the driver's, added when the base hands out the branch settings, and the base's).
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilterAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.server.Endpoint;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.XMPPServer;

final class ServidorXmpp {
    static final String DOMINIO = "xmpp.example";

    private final MemoryStorageProviderRegistry registro = new MemoryStorageProviderRegistry();
    final int porta;

    ServidorXmpp() throws Exception {
        XMPPServer servidor = new XMPPServer(DOMINIO);
        Loopback endpoint = new Loopback();
        servidor.addEndpoint(endpoint);
        servidor.setStorageProviderRegistry(registro);
        // No TLS is offered to the app (it connects with security disabled); Vysper still wants a key store: an empty one.
        KeyStore vazio = KeyStore.getInstance("JKS");
        vazio.load(null, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        vazio.store(bytes, "standin".toCharArray());
        servidor.setTLSCertificateInfo(new ByteArrayInputStream(bytes.toByteArray()), "standin");
        servidor.start();
        servidor.getServerRuntimeContext().getServerFeatures().setStartTLSRequired(false);
        porta = endpoint.acceptor.getLocalAddress().getPort();
    }

    /** Adds the account usuario@xmpp.example, or sets its password when it exists. */
    synchronized void conta(String usuario, String senha) throws Exception {
        AccountManagement contas = (AccountManagement) registro.retrieve(AccountManagement.class);
        EntityImpl jid = EntityImpl.parse(usuario + "@" + DOMINIO);
        if (contas.verifyAccountExists(jid)) {
            contas.changePassword(jid, senha);
        } else {
            contas.addUser(jid, senha);
        }
    }

    // Vysper's TCPEndpoint, on 127.0.0.1 and a free port. Vysper 0.7 offers SASL only on an encrypted stream; the app
    // logs in without TLS (SASL PLAIN in the clear, as prosody's allow_unencrypted_plain_auth), so each new stream is
    // taken as past that step.
    private static final class Loopback implements Endpoint {
        private ServerRuntimeContext contexto;
        NioSocketAcceptor acceptor;

        @Override
        public void setServerRuntimeContext(ServerRuntimeContext contexto) {
            this.contexto = contexto;
        }

        @Override
        public void start() throws java.io.IOException {
            acceptor = new NioSocketAcceptor();
            DefaultIoFilterChainBuilder filtros = new DefaultIoFilterChainBuilder();
            filtros.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
            filtros.addLast("semTls", new IoFilterAdapter() {
                @Override
                public void messageReceived(NextFilter proximo, IoSession sessao, Object msg) throws Exception {
                    Object estado = sessao.getAttribute(XmppIoHandlerAdapter.ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER);
                    if (estado instanceof SessionStateHolder && ((SessionStateHolder) estado).getState() == SessionState.INITIATED) {
                        ((SessionStateHolder) estado).setState(SessionState.ENCRYPTED);
                    }
                    proximo.messageReceived(sessao, msg);
                }
            });
            acceptor.setFilterChainBuilder(filtros);
            XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter();
            handler.setServerRuntimeContext(contexto);
            acceptor.setHandler(handler);
            acceptor.setReuseAddress(true);
            acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void stop() {
            acceptor.unbind();
            acceptor.dispose();
        }
    }
}
