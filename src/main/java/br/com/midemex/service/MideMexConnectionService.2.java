package br.com.midemex.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import br.com.midemex.AppHelpers;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.XmlTagUtils;
import br.com.midemex.util.XmlUtils;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import org.w3c.dom.Element;

public class MideMexConnectionService extends Service {
    SharedPreferencesHelper prefsHelperDB;

    SQLiteDatabase db;
    SharedPreferences prefs;

    int _nrCheckTempoParado;
    String dsJabberIDServerTD;

    int _nrTempoSegToleranciaMinHP;
    int _cdTipoHoraParadaCalculo;

    boolean ctrSimular;
    private float _vlVelocidadeTransicao;

    final Handler mHandler;

    private Runnable doEnviaPosicaoClienteTD;

    @SuppressLint("NewApi")
    final ConnectionServiceCall.Stub binder;

    private int GetChamadoIntervaloPosicao(String jabberID) {
        int result = 0;
        try {
            String cdChamadoAtual = prefsHelperDB.getPreference(jabberID, "prefCdChamadoAtual", "");

            Cursor cur = db.query("TbChamado",
                    new String[]{"nrPosicaoIntervalo", "cdStatus", "cdTipoCalculoDistanciaPrecoFechado", "vlVelocidadeTransicao", "nrTempoSegToleranciaMinHP", "cdTipoHoraParadaCalculo", "stHoraParadaStatus"}, "cdChamado=? and not cdStatus in (18,52,53,56,220,158,159,5,0)",
                    new String[]{cdChamadoAtual}, null, null, "dtAgendamento desc");
            cur.moveToFirst();
            if (!cur.isAfterLast()) {
                result = cur.getInt(0);

                if (cur.getInt(1) == 4) {
                    String cdCalculoTemp = cur.getString(2);
                    if (cdCalculoTemp.equals("6") || cdCalculoTemp.equals("7")) {
                        _vlVelocidadeTransicao = cur.getFloat(3);
                        _nrTempoSegToleranciaMinHP = cur.getInt(4);
                        _cdTipoHoraParadaCalculo = cur.getInt(5);
                        int stHoraParadaStatus = cur.getInt(6);

                        if (_cdTipoHoraParadaCalculo != 2 && stHoraParadaStatus == 1) {
                            _nrCheckTempoParado = 1;
                        }
                    }
                }
            }
            cur.close();
        } catch (Exception e) {
            String s = e.getMessage();
        }

        return result;
    }

    final void EnviaPosicaoClienteTD(String jabberID, String strPosicao, String xmlString) {
        int cdTipoVeiculo = 1;
        try {
            cdTipoVeiculo = Integer.parseInt(prefsHelperDB.getPreference(jabberID, "prefCdTipoVeiculo", ""));
        } catch (Exception e) {
        }
        String msg
                = "[{st:\"" + xmlString + "\",cp:\"@cp@\",cf:\"@cf@\",dt:\"@dt@\",lt:\"@lat@\",lg:\"@lng@\","
                + "cs:\"@course@\",fx:\"@fix@\",ac:\"@acurrance@\",sd:\"@speed@\",sv:\""
                + prefsHelperDB.getPreference(jabberID, "prefCdStatusAtual", "14")
                + "\",tv:\"" + cdTipoVeiculo
                + "\",px:\"" + prefsHelperDB.getPreference(jabberID, "prefDsSiglaUsuario", "") + "\"}]";
        try {
			binder.sendMessageComp(jabberID, strPosicao, msg, "0", "1");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }

    private void InformaPosicaoClienteTD(String jabberID, String xmlString) {
        Element element = XmlUtils.parseDocument(xmlString);

        String dsJabberIDCliente = "";
        if (element.getElementsByTagName("c").getLength() > 0) {
            dsJabberIDCliente = AppHelpers.getChildNodeValue(element, "c", 0, 0);
        }

        int nrQTD = 0;
        if (element.getElementsByTagName("c").getLength() > 1) {
            nrQTD = Integer.parseInt(element.getElementsByTagName("c").item(1).getChildNodes().item(0).getNodeValue());
        }

        int nrTempoTotal = 0;
        if (element.getElementsByTagName("c").getLength() > 2) {
            nrTempoTotal = Integer.parseInt(element.getElementsByTagName("c").item(2).getChildNodes().item(0).getNodeValue());
        }

        int cdFilialMotorista = 0;
        if (element.getElementsByTagName("c").getLength() > 5) {
            cdFilialMotorista = Integer.parseInt(element.getElementsByTagName("c").item(5).getChildNodes().item(0).getNodeValue());
        }

        try {
            db.delete("TbPosicaoCliTD", "dsJabberID=?", new String[]{dsJabberIDCliente});

            ContentValues values = new ContentValues();
            values.put("dsJabberID", dsJabberIDCliente);
            values.put("nrQTD", nrQTD);
            values.put("nrTempoTotal", nrTempoTotal);
            values.put("nrTempoCorrente", nrTempoTotal);
            values.put("cdFilialMotorista", cdFilialMotorista);
            db.insert("TbPosicaoCliTD", null, values);
            values.clear();

        } catch (Exception e) {
        } finally {
            try {
                mHandler.removeCallbacks(doEnviaPosicaoClienteTD);
            } catch (Exception e) {
            }
            mHandler.post(doEnviaPosicaoClienteTD);
        }
    }

    final void RegistraDespesa(String cdChamado, String cdTipoPDAFinal, String dsTipoPDAFinal,
                               String tpCampo, String nrOrdem, String stEditavel,
                               String dsValorFixo, String vlMin, String vlMax,
                               String dsConteudo, String stOculto) {
        String strNrOrdem = nrOrdem;

        Cursor cs = db.query(
                "TbChamadoDespesa",
                new String[]{"dsTipoPDAFinal", "nrOrdem"},
                "cdTipoPDAFinal=? and cdChamado=?",
                new String[]{cdTipoPDAFinal, cdChamado},
                null,
                null,
                null);

        ContentValues values = new ContentValues();

        cs.moveToFirst();
        Boolean registroEncontrado = false;
        if (!cs.isAfterLast()) {
            registroEncontrado = true;
            dsTipoPDAFinal = cs.getString(0);
            int iNrOrdem = cs.getInt(1);
            strNrOrdem = iNrOrdem != 0 ? String.valueOf(iNrOrdem) : nrOrdem;
        }
        cs.close();

        values.clear();
        values.put("cdChamado", cdChamado);
        values.put("cdTipoPDAFinal", cdTipoPDAFinal);
        values.put("dsTipoPDAFinal", dsTipoPDAFinal);
        values.put("tpCampo", tpCampo);
        values.put("nrOrdem", strNrOrdem);
        values.put("stEditavel", stEditavel);
        values.put("dsValorFixo", dsValorFixo);
        values.put("vlMin", vlMin);
        values.put("vlMax", vlMax);
        values.put("dsConteudo", dsConteudo);
        values.put("stOculto", stOculto);

        if (registroEncontrado) {
            db.update("TbChamadoDespesa", values, "cdTipoPDAFinal=? and cdChamado=?", new String[]{cdTipoPDAFinal, cdChamado});
        } else {
            db.insert("TbChamadoDespesa", null, values);
            values.clear();
        }
    }

    final void AtualizaHoraParadaFim(String cdChamado, double vlDistanciaParc) {
        String cdFilial = prefs.getString("prefCdFilialAtual", "0");

        String strLatLng = "";
		try {
			strLatLng = binder.GetLatLngAtual();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
        
        String LatLng[] = strLatLng.split("\\,");
        String nrLat = "";
        String nrLng = "";
        if (LatLng.length > 0) {
            nrLat = LatLng[0];
        }
        if (LatLng.length > 1) {
            nrLng = LatLng[1];
        }

        try {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = GetDataHora(cdFilial);
            String dtFim = df.format(date);

            String sql = "SELECT id,dtInicio,nrLatInicio,nrLngInicio FROM TbHoraParada "
                    + "where id = (SELECT MAX(id) id FROM TbHoraParada where cdChamado = ?)";
            Cursor cHora = db.rawQuery(sql, new String[]{cdChamado});
            cHora.moveToFirst();
            if (!cHora.isAfterLast()) {
                sql = "UPDATE TbHoraParada SET kmPercorrido = kmPercorrido + ? " +
                        ",dtFim = ? " +
                        ",nrLatFim = ? " +
                        ",nrLngFim = ? " +
                        "WHERE id = ?";
                db.execSQL(sql, new Object[]{vlDistanciaParc, dtFim, nrLat, nrLng, cHora.getString(0)});
            }
            cHora.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final Date GetDataHora(String paramcdFilial) {
        String cdFilial = paramcdFilial;

        if (cdFilial.equals("") || cdFilial.equals("0")) {
            cdFilial = prefs.getString("prefCdFilialAtual", "0");
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        // Offset in seconds configured for the branch, used to keep the clock in sync
        int sincroniaSegundos = 0;
        try {
            String strSQL = "SELECT nrSincSegundos FROM TbConfig WHERE cdFilial=?";
            Cursor cs = db.rawQuery(strSQL, new String[]{cdFilial});
            cs.moveToFirst();
            sincroniaSegundos = Integer.parseInt(cs.getString(0));
            cs.close();
        } catch (Exception localException) {
            String str = localException.getMessage();
        }

        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        cal.add(Calendar.SECOND, sincroniaSegundos);
        Date datTmp = cal.getTime();

        return datTmp;
    }

    private void RegistraRecebimentoTD(String jabberID, String xml) {
        String ref = "";
        int ce = 0, st = -1;
        if (xml.indexOf("<msg>") > -1) {
            Element element = XmlUtils.parseDocument(xml);

            if (element.getElementsByTagName("st").getLength() > 0) {
                if (AppHelpers.getChildNodeCount(element, "st", 0) > 0) {
                    st = Integer.parseInt(element.getElementsByTagName("st").item(0).getChildNodes().item(0).getNodeValue());
                }
            }

            if (element.getElementsByTagName("ref").getLength() > 0) {
                if (AppHelpers.getChildNodeCount(element, "ref", 0) > 0) {
                    ref = AppHelpers.getChildNodeValue(element, "ref", 0, 0);
                    if (element.getElementsByTagName("ce").getLength() > 0) {
                        if (AppHelpers.getChildNodeCount(element, "ce", 0) > 0) {
                            ce = Integer.parseInt(element.getElementsByTagName("ce").item(0).getChildNodes().item(0).getNodeValue());
                        }
                    }
                }
            }

            switch (st) {
                case 14: // Posição dos Clientes
                    InformaPosicaoClienteTD(jabberID, xml);
                    break;
                case 16: // Registra o JABBER ID do servidor TD
                    this.dsJabberIDServerTD = jabberID;
                    break;
            }

            if (ce == 1) {
				try {
					binder.sendMessageServerTD(ref);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
        }
    }

    final void RegistraRecebimento(String jabberID, String xml) {
        pararTimerRecebimentoMsg();

        HashSet filaPendente = XmlUtils.pendingMessages;
        String nrRef = "";

        // Messages separated by '*' are turned into a <msg> document, one tag per field
        String valorTags = (xml == null) ? "" : xml;
        StringBuilder bodyBuilder = new StringBuilder();
        try {
            if (!valorTags.isEmpty() && valorTags.contains("*")) {
                String[] conteudoTags = valorTags.split("\\*");
                long seqPacote = Integer.parseInt(conteudoTags[1]);
                String[] tagStructureOrder = XmlUtils.getTagNames();
                for (int i = 0; i < conteudoTags.length; i++) {
                    bodyBuilder.append("<" + tagStructureOrder[i] + ">" + conteudoTags[i]
                            + "</" + tagStructureOrder[i] + ">");
                }
                valorTags = "<msg>" + bodyBuilder.toString() + "</msg>";
            }
        } catch (Exception e) {
            valorTags = bodyBuilder.toString();
            e.printStackTrace();
        }
        xml = valorTags;

        if (xml.length() <= 9) {
            String strSQL = "";
            Cursor c = null;
            try {
                strSQL = "nrSequence=?";
                c = db.query("TbMensagemFila", new String[]{"dsMensagem"}, strSQL, new String[]{xml}, null, null, null);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    String strDsMensagem = c.getString(0);
                    MideMexConnectionService.this.RecebimentoAcao(strDsMensagem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
            try {
                strSQL = "nrSequence=?";
                db.delete("TbMensagemFila", strSQL, new String[]{xml});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (xml.contains("<msg>") || xml.contains("<data>")) {
            try {
                ContentValues values = new ContentValues();
                String xmlLimpo = XmlTagUtils.escapeCdata(xml);

                Element element = XmlUtils.parseDocument(xmlLimpo);
                if (element == null) {
                    return;
                }

                String cdFilial = "0";
                String str = "";

                if (!xml.contains("<data>")) {
                    nrRef = XmlTagUtils.getElementText(element, "ref", 0, "");
                    str = XmlTagUtils.getElementText(element, "st", 0, "");

                    cdFilial = XmlTagUtils.getElementText(element, "cf", 0, "0");
                }

                String strSQL = "nrRef=? and cdFilial=?";

                Cursor c = db.query("TbRefLog", new String[]{"nrRef"}, strSQL, new String[]{nrRef, cdFilial}, null, null, null);
                if (c.getCount() == 0) {
                    if (!nrRef.isEmpty()) {
                        Date date = new Date();
                        int ctr = date.getDay();

                        values.put("cdFilial", cdFilial);
                        values.put("nrRef", nrRef);
                        values.put("dsMsg", xml);
                        values.put("ctr", ctr);
                        db.insert("TbRefLog", null, values);
                        values.clear();
                    }

                    if (!str.equals("187") && !str.equals("188") && !jabberID.isEmpty()) {

                        prefsHelperDB.setPreference(cdFilial,
                                "dsJabberIDServer", "string", jabberID);
                    }

                    RecebimentoAcao(xml);
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!nrRef.isEmpty()) {
				try {
					binder.sendMessageServer(nrRef);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }

        }
    }

    public static void atualizarStatusChamado126(SQLiteDatabase db, String cdChamado, String statusValue) {
        if ((null == db) || (TextUtils.isEmpty(cdChamado)) || (TextUtils.isEmpty(statusValue)))
            return;
        try {
            String whereClause;
            ContentValues values = new ContentValues();

            values.put("cdStatus", statusValue);
            whereClause = "cdChamado=?";
            db.update("TbChamado", values, whereClause, new String[]{cdChamado});
            values.clear();

            if (statusValue.equals("158") || statusValue.equals("159")
                    || statusValue.equals("35") || statusValue.equals("22")
                    || statusValue.equals("3") || statusValue.equals("4")
                    || statusValue.equals("5") || statusValue.equals("217")) {
                ContentValues values1 = new ContentValues();
                values1.put("cdStatus", statusValue);
                whereClause = "cdChamado=?";
                db.update("TbChamadoAutorizacao", values1, whereClause, new String[]{cdChamado});
                values1.clear();
            }
        } catch (Exception e) {
        }
    }
}
