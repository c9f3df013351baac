package br.com.midemex.service;

import broadcast.LocalBroadcaster;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.RemoteException;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.MideMexUtils;
import br.com.midemex.util.XmlUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.w3c.dom.Element;

import text.XmlMessageFormatter;

public class MideMexConnectionService extends Service {
	
	SQLiteDatabase db;
	SharedPreferencesHelper prefsHelperDB;
	SharedPreferences prefs;
	private PacketListener msgListener, presenceListener;
	private ConnectionConfiguration cc;
	private final AtomicInteger connectionCounter = new AtomicInteger(0);
	private int connectionId = 0;
	private volatile boolean _stTentativaConexaoEmAndamento = false;
	private boolean _stConexaoEmAndamento = false;
	MideMexUtils mideMexUtils;
	@SuppressLint("NewApi")
	final ConnectionServiceCall.Stub binder;
	
	public void checaServicosEmAndamentoPDA() {
		try {
			if( !binder.isLoggedIn() ) {
			    return;
			}
    	}
    	catch(RemoteException e) {
    		return;
    	}		
		HashMap<String, ArrayList<String[]>> mapCorridasEmAndamento = getCorridasEmAndamento();
		String cdfiliallogada;
		
		for(String cdFilial: mideMexUtils.getFiliais()) {
			cdfiliallogada = cdFilial;
			
			String cdStatus = prefsHelperDB.getPreference(cdFilial, "prefCdStatusAtual", "");
	        final ArrayList<String[]> listCorridasEmAndamento = mapCorridasEmAndamento.get(cdFilial);
            StringBuilder sbIdsCorridasEmAndamento = new StringBuilder();
            StringBuilder sbIdsChamadosEmAndamento = new StringBuilder();
            
            if( listCorridasEmAndamento != null ) {
            	for( String[] itemChamadoCorridaRec : listCorridasEmAndamento ) {
            		if( sbIdsCorridasEmAndamento.length() > 0 ) {
            			sbIdsCorridasEmAndamento.append(",");
            			sbIdsChamadosEmAndamento.append(",");
            		}            			
            		sbIdsCorridasEmAndamento.append( itemChamadoCorridaRec[0] );
            		sbIdsChamadosEmAndamento.append( itemChamadoCorridaRec[1] );
            	} // for interno
            }
            
            String ids = "";
            if( sbIdsCorridasEmAndamento.length() > 0 ) {
            	ids = sbIdsCorridasEmAndamento + "|" + sbIdsChamadosEmAndamento;
            }
            
	        // Status do PDA
			final String xmlST = XmlMessageFormatter.concat(
					"<msg><ref>@ref@</ref>"
					+ "<st>336</st>"
					+ "<cp>@cp@</cp>"
					+ "<dt>@dt@</dt>"
					+ "<ce>1</ce><c>",
					ids, "</c><c>", cdStatus, "</c></msg>");
				
			try {
				binder.sendMessageServerFilial(cdfiliallogada, xmlST);
			} catch (RemoteException e) {
				continue;
			}
	    }
	}
	
	private XMPPConnection con;
	private Roster roster;	
	final Handler mHandler;
	private long currentDelayMsgSemRetorno;
	private final Runnable doEnviaMsgsSemRetorno;
	
	public void connectToServer(final String usuario, final String senha, final String cadastroUnitario) {		
		// Recupera filial
		final String cdFilialSelecionada;
		List<String> listCdFiliaisIntegradas = mideMexUtils.getFiliais();
		if( !listCdFiliaisIntegradas.isEmpty() ) {
			cdFilialSelecionada = listCdFiliaisIntegradas.get(0);
		}
		else {
			cdFilialSelecionada = prefs.getString("prefCdFilialAtual", "0");
		}
		
		SmackConfiguration.setPacketReplyTimeout(15000);
		
		// Se estiver tentando conectar, pula
		if (_stConexaoEmAndamento) {
			return;
		}
		// Se estiver tentando conectar, pula
		if (_stTentativaConexaoEmAndamento) {
			return;
		}
		_stConexaoEmAndamento = true;
		_stTentativaConexaoEmAndamento = true;
		
		// Le os dados de conexão
		final String jabberId = prefsHelperDB.getPreference(cdFilialSelecionada, "prefDsJabberID", "").toLowerCase();
		final String jabberSenha = prefsHelperDB.getPreference(cdFilialSelecionada, "prefDsJabberSenha", "");

		final int portaAcesso = Integer.parseInt(prefsHelperDB.getPreference(cdFilialSelecionada, "prefNrPortaAcesso", "5222"));
		final String dsServidorPrincipal = prefsHelperDB.getPreference(cdFilialSelecionada, "prefDsServidorPrincipal", "").trim();

		String dsServidor = dsServidorPrincipal;
		String dsServidorSecundario = prefs.getString("prefDsServidorSecundario", "").trim();
		if (prefs.getString("prefNrLink", "").equals("2")) {
			dsServidor = dsServidorSecundario;
		}
		final String jabberResource = StringUtils.parseServer(jabberId);
		
		// Configura a conexão
		connectionId = connectionCounter.incrementAndGet();
		cc = new ConnectionConfiguration(dsServidor, portaAcesso, jabberResource);
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cc.setReconnectionAllowed(false);
		
		if (con != null) {
			try {
				if (con.isConnected()) {
					_stConexaoEmAndamento = false;
					return;
				}
				con.disconnect();
			} catch (Exception e) {
				// Ignora qualquer erro
			}
			con = null;
		}
		// Cria uma variável local para a conexão, para que tentativas futuras não sobrescrevam
		final XMPPConnection connection = new XMPPConnection(cc);
		final int connHash = System.identityHashCode(connection);
		
		// Inicia thread de conexão
		final Thread threadConexao = new Thread("ThreadConnectToServer") {
			@Override
			public void run() {
				// Efetua a conexão
				try {
					connection.connect();
				} catch (Exception e) {
					_stTentativaConexaoEmAndamento = false;
					_stConexaoEmAndamento = false;
					try {
						connection.disconnect();
					} catch (Exception ignore) { }
					con = null;
					roster = null;
					Intent intent;
					intent = new Intent("br.com.midemex.CONNECTION_FAILED");
					LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
					MensagemNotificacao();
					return;
				}
								
				// Adiciona listeners
				try {
					connection.addPacketListener(msgListener, new PacketTypeFilter(Message.class));
					connection.addPacketListener(presenceListener, new PacketTypeFilter(Presence.class));
					connection.addConnectionListener(new ConnectionListener() {
						@Override
						public void connectionClosed() {
							_stConexaoEmAndamento = false;
							_stTentativaConexaoEmAndamento = false;
							con = null;
							roster = null;
							Intent intent = new Intent("br.com.midemex.CONNECTION_CLOSED");
							LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
						}
						@Override
						public void connectionClosedOnError(Exception e) {
							if (e.getMessage() != null && e.getMessage().contains("stream:error (conflict)")) {
								con = null;
								roster = null;
							}
							// Define o status
							_stConexaoEmAndamento = false;
							_stTentativaConexaoEmAndamento = false;
							// Obtem a descrição do erro
							e.getMessage();
							Throwable e2 = e.getCause();
							while (e2 != null) {
								e2.getMessage();
								e2 = e2.getCause();
							}
							// Notifica que a conexão foi fechada
							Intent intent = new Intent("br.com.midemex.CONNECTION_CLOSED");
							LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
						}

						@Override
						public void reconnectingIn(int seconds) { }
						@Override
						public void reconnectionFailed(Exception e) { }
						@Override
						public void reconnectionSuccessful() { }
					});
				} catch (IllegalStateException e) {
					_stTentativaConexaoEmAndamento = false;
					_stConexaoEmAndamento = false;
					e.getLocalizedMessage();
					return;
				}
				
				// Loga
				try {							
					// Verifica e obtém o Resource para o login
					String loginSenha = jabberSenha;
					String idJabberRecurso = jabberId.substring(0, jabberId.indexOf("@")).toLowerCase();

					// Pega o Jabber ID Parceiro
					String parceiro = prefs.getString("recursoCandidaturas", "");
					if (parceiro.isEmpty()) {
						// O recurso não vem preenchido, deve montar o próprio
						List<String> filiais = mideMexUtils.getFiliais();
						if (filiais.size() > 1) {
							// Parseia para o formato do jabber
							for (int i = 0; i < filiais.size(); i++) {
								String codigoFilial = filiais.get(i);
								String jabber = prefsHelperDB.getPreference(codigoFilial, "prefDsJabberID", "").toLowerCase();
								if (jabber.contains("@")) {
									String resource = jabber.substring(0, jabber.indexOf("@")).toLowerCase();
									parceiro += (resource.toLowerCase().equals(idJabberRecurso) ? "" : (parceiro.isEmpty() ? "" : "|") + resource);
								}
							}
						}
					}

					String recurso = (parceiro.isEmpty() ? GetRecurso(cdFilialSelecionada) : "sinc:" + parceiro);
					
					// Efetua o login
					connection.login(idJabberRecurso, loginSenha, recurso);
					if (!connection.isAuthenticated()) {
						throw new XMPPException("Login não autenticado.");
					}
					// Mantém a conexão devido ao login OK
					con = connection;
					
					// Dados da conexão
					connection.isConnected();
					connection.isAuthenticated();
					connection.getUser();
				} catch (Exception e) {
					_stTentativaConexaoEmAndamento = false;
					_stConexaoEmAndamento = false;
					try {
						connection.disconnect();
					} catch (Exception ignore) { }
					con = null;
					roster = null;
					Intent intent = new Intent("br.com.midemex.CONNECTION_FAILED");
					LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
					MensagemNotificacao();
					return;
				}
				
				// Carrega contatos etc...
				try {
					// Obtém o objeto Roster
					roster = connection.getRoster();
					roster.addRosterListener(new RosterListener() {
						@Override
						public void entriesAdded(Collection<String> addresses) { }
						@Override
						public void entriesUpdated(Collection<String> addresses) { }
						@Override
						public void entriesDeleted(Collection<String> addresses) { }
						@Override
						public void presenceChanged(Presence presence) { }
					});
					
				    OfflineMessageManager offlineMessageManager = new OfflineMessageManager(connection);
				    try {
				    	offlineMessageManager.deleteMessages();
				    } catch(XMPPException e1) {
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
								
				// Se chegou até aqui, é porque a conexão foi estabelecida...
				// libera novas tentativas
				_stTentativaConexaoEmAndamento = false;
				_stConexaoEmAndamento = false;
				
				// Reagenda o envio das mensagens sem retorno
				try {
					mHandler.removeCallbacks(doEnviaMsgsSemRetorno);
					currentDelayMsgSemRetorno = 400L;
					mHandler.post(doEnviaMsgsSemRetorno);
				} catch (Exception ignore) { }			
				
				// Conexão OK
				Intent intent;
				intent = new Intent("br.com.midemex.LOGGED_IN");
				LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
				
				// Envia notificação pro usuário
				MensagemNotificacao();
			}
		};
		threadConexao.start();
	}
	
	public void deletarChamadoOcorrenciaImagem(int id) {
		db.delete("TbChamadoOcorrenciaDocumento", XmlMessageFormatter.concatNumber("id = '", id, "'"), null);
	}
	
	public void disconnectFromServer() {
		Thread disconnectThread = new Thread() {
			@Override
			public void run() {
				if ( con != null ) {
					try {
						con.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		disconnectThread.start();
	}

	int nrTxTempoMinSegundo;
	public void doReceiverValorTaximetroVirtual(String data) {
		String dsErrorFromTaximetro = getResources().getString(2131886783);
		if ( !data.equals("") ) {
			try {
				Element rootElement = XmlUtils.parseXml(data);
				ContentValues valores = new ContentValues();
				String stlivre = rootElement.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
				String dsMsg = rootElement.getElementsByTagName("msg").item(0).getChildNodes().item(0).getNodeValue();
				if( stlivre.equals("1") ) {
					try {
						binder.registraTxVirtualCorridaDespesa(data);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String cdCorrida = rootElement.getElementsByTagName("cdCorrida").item(0).getChildNodes().item(0).getNodeValue();
					String cdChamado = rootElement.getElementsByTagName("cdChamado").item(0).getChildNodes().item(0).getNodeValue();
					String vlTaximetro = rootElement.getElementsByTagName("vlCorrida").item(0).getChildNodes().item(0).getNodeValue();
					String vlTaximetroKM = rootElement.getElementsByTagName("vlKM").item(0).getChildNodes().item(0).getNodeValue();
					String vlTaximetroFinal = rootElement.getElementsByTagName("vlCorridaFinal").item(0).getChildNodes().item(0).getNodeValue();
					String dsTaximetroHoraParada = rootElement.getElementsByTagName("dsTempoHoraParada").item(0).getChildNodes().item(0).getNodeValue();
					String nrTxTempoMin = rootElement.getElementsByTagName("nrTempoMin").item(0).getChildNodes().item(0).getNodeValue();
					String cdTipoTaximetroBandeira = rootElement.getElementsByTagName("cdTipoTaximetroBandeira").item(0).getChildNodes().item(0).getNodeValue();
					try {
						nrTxTempoMinSegundo = Integer.parseInt(nrTxTempoMin);
					} catch (Exception ignore) { };
					Intent intent = new Intent("br.com.midemex.TAXIMETRO_VIRTUAL_VALORES");
					intent.putExtra("cdChamado", cdChamado);
					intent.putExtra("cdCorrida", cdCorrida);
					intent.putExtra("vlCorridaFinal", vlTaximetroFinal);
					intent.putExtra("vlKM", vlTaximetroKM);
					intent.putExtra("dsTempoHoraParada", dsTaximetroHoraParada);
					intent.putExtra("cdTipoTaximetroBandeira", cdTipoTaximetroBandeira);
					LocalBroadcaster.getInstance(getApplicationContext()).sendBroadcast(intent);
				}
			} catch (Exception ignore) {
			}
		}
	}
}
