/*
 * Applies a server sync reply, given as XML text, to local storage and reports the outcome through
 * a three-string callback. processSyncXml parses the reply and may wipe cached tables and base
 * settings. It then hands most per-filial settings to saveConfigValues before it handles the cf
 * code, notification sounds, TbPA rows, the restart flag, cdSinc and the raw menu markup. Global
 * keys go through preferencesHelper over the default SharedPreferences. Keys scoped to a filial go
 * through dbPreferencesHelper, with the cf code as first argument. The other methods store
 * candidature lists as joined strings, list synced filials and reset the per-filial login flag.
 */
package br.com.midemex.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.midemex.AppHelpers;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Candidatura;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All fields are final and set once in the constructor; the methods keep nothing between calls and
 * read and write only through these handles and locals.
 */
public final class ChatScreen {

    public final SharedPreferences preferences;
    public final SQLiteDatabase database;
    /**
     * Wraps the default SharedPreferences and holds global keys such as prefCdFilialAtual,
     * recursoCandidaturas and prefReiniciarApp.
     */
    public final SharedPreferencesHelper preferencesHelper;
    /**
     * Wraps a separate database; its setPreference calls take a filial code first, so the same key
     * can hold one value per filial.
     */
    public final SharedPreferencesHelper dbPreferencesHelper;
    /**
     * Resolved from resources at construction, so the failure path of processSyncXml needs no
     * Context.
     */
    public final String syncErrorMessage;

    public ChatScreen(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesHelper = new SharedPreferencesHelper(preferences);
        database = DbConnector.getHelper(context).getWritableDatabase();
        dbPreferencesHelper = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());
        syncErrorMessage = context.getString(R.string.textSincronizacaoErro);
    }

    /**
     * selectedFilials holds the XML text of the sync reply. The listener is called at most once
     * per call: with (status, msg, "1") when status is "0", with (status, msg, stReinicia) on
     * success, or with ("0", syncErrorMessage, "1") when something throws before it was called.
     * Because notified is set before each call, a listener that throws is not called a second time
     * from the catch.
     */
    public final void processSyncXml(String selectedFilials, TripleStringCallback listener) {
        SharedPreferencesHelper prefsHelper = preferencesHelper;
        SQLiteDatabase db = database;
        SharedPreferencesHelper dbPrefs = dbPreferencesHelper;
        SharedPreferences prefs = preferences;

        // Defaults used when the reply lacks status, msg or cdSinc; cdSincValue also stays "1" as
        // the third callback value on the early and failure paths.
        String statusValue = "1";
        String msgValue = "Sucesso";
        String cdSincValue = "1";
        boolean notified = false;

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // reject DOCTYPE declarations so that no external entities are resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // the parser does not support this feature
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // A reply that is not well-formed makes parse throw, so the outer catch reports status
            // "0" and nothing has been written yet.
            Document doc = builder.parse(new ByteArrayInputStream(selectedFilials.getBytes()));
            Element root = doc.getDocumentElement();

            String status = XmlTagUtils.getElementText(root, "status", 0, statusValue);
            String msg = XmlTagUtils.getElementText(root, "msg", 0, msgValue);
            String cdSinc = XmlTagUtils.getElementText(root, "cdSinc", 0, cdSincValue);

            // A server status of "0" stops before any write; the callback gets the server's msg
            // and the default "1", not the parsed cdSinc.
            if (status.equals("0")) {
                notified = true;
                listener.onValues(status, msg, cdSincValue);
                return;
            }

            // cdSinc "1" together with the IMEI-login flag wipes four cached tables and the base
            // preferences. This runs before saveConfigValues, which writes prefCdFilialAtual again
            // whenever the reply has a cf element, so the "0" set here survives only when cf is
            // absent.
            if (cdSinc.equals("1") && prefsHelper.getStLogouComImei()) {
                Log.i("30072026", "Apagou dados");
                dbPrefs.apagarTodasPreferenciasBases();
                db.delete("TbConsultaGeral", null, null);
                db.delete("TbChamadoEmAberto", null, null);
                db.delete("TbPA", null, null);
                db.delete("TbPAPerimetro", null, null);
                prefsHelper.setPreference("recursoCandidaturas", "");
                prefsHelper.setPreference("prefCdFilialAtual", "0");
            }

            // Passing true makes saveConfigValues also record cf as the current filial in the
            // global preferences.
            saveConfigValues(root, true);

            Node node;
            String cf = "", prefPAs = "", stReinicia = "";
            // cf is required. A missing or empty cf element makes item(0) return null, and the
            // NullPointerException lands in the outer catch. The listener then receives status "0",
            // although saveConfigValues has already stored its values.
            node = root.getElementsByTagName("cf").item(0);
            node = node.getChildNodes().item(0);
            cf = node.getNodeValue();

            // Sound defaults are seeded only when the reply carries prefUiPessoa and
            // stDefSoundDefault still reads 0; setting it to 1 afterwards makes later syncs skip
            // this block. isCf is reused here as a plain flag for each tag check.
            boolean isCf = root.getElementsByTagName("prefUiPessoa").getLength() > 0;
            if (isCf) {
                int stDefSoundDefault = prefs.getInt("stDefSoundDefault", 0);
                if (stDefSoundDefault == 0) {
                    // Each sound tag whose first text is exactly "1" adds its key to the set,
                    // while an absent tag or any other text leaves it out. A tag that is present
                    // but empty throws and ends the sync in the outer catch. Stored keys do not
                    // always echo the tag names; for example, prefSoundIni adds
                    // prefSoundNotifIniKey and prefSoundNovoChamado adds
                    // prefSoundMsgNovoChamadoKey.
                    Set<String> sons = new HashSet<>();
                    SharedPreferences.Editor edit = prefs.edit();

                    isCf = root.getElementsByTagName("prefSoundMsgVariada").getLength() > 0;
                    if (isCf) {
                        isCf = root.getElementsByTagName("prefSoundMsgVariada").item(0).getChildNodes().item(0).getNodeValue().equals("1");
                        if (isCf) {
                            sons.add("prefSoundMsgVariadaKey");
                        }
                    }

                    isCf = root.getElementsByTagName("prefSoundMsgPergunta").getLength() > 0;
                    if (isCf) {
                        isCf = root.getElementsByTagName("prefSoundMsgPergunta").item(0).getChildNodes().item(0).getNodeValue().equals("1");
                        if (isCf) {
                            sons.add("prefSoundMsgPerguntaKey");
                        }
                    }

                    isCf = root.getElementsByTagName("prefSoundNovoChamado").getLength() > 0;
                    if (isCf) {
                        isCf = root.getElementsByTagName("prefSoundNovoChamado").item(0).getChildNodes().item(0).getNodeValue().equals("1");
                        if (isCf) {
                            sons.add("prefSoundMsgNovoChamadoKey");
                        }
                    }

                    isCf = root.getElementsByTagName("prefSoundOfereceQRV").getLength() > 0;
                    if (isCf) {
                        isCf = root.getElementsByTagName("prefSoundOfereceQRV").item(0).getChildNodes().item(0).getNodeValue().equals("1");
                        if (isCf) {
                            sons.add("prefSoundMsgOfereceQRVKey");
                        }
                    }

                    isCf = root.getElementsByTagName("prefSoundAlertaQRV").getLength() > 0;
                    if (isCf) {
                        isCf = root.getElementsByTagName("prefSoundAlertaQRV").item(0).getChildNodes().item(0).getNodeValue().equals("1");
                        if (isCf) {
                            sons.add("prefSoundMsgAlertaQRVKey");
                        }
                    }

                    isCf = root.getElementsByTagName("prefSoundConfirmaChamado").getLength() > 0;
                    if (isCf) {
                        isCf = root.getElementsByTagName("prefSoundConfirmaChamado").item(0).getChildNodes().item(0).getNodeValue().equals("1");
                        if (isCf) {
                            sons.add("prefSoundMsgConfirmaChamadoKey");
                        }
                    }

                    isCf = root.getElementsByTagName("prefSoundIni").getLength() > 0;
                    if (isCf) {
                        isCf = root.getElementsByTagName("prefSoundIni").item(0).getChildNodes().item(0).getNodeValue().equals("1");
                        if (isCf) {
                            sons.add("prefSoundNotifIniKey");
                        }
                    }

                    // The whole set replaces any earlier value, and an empty set is stored when no
                    // tag is "1"; apply updates memory at once and writes to disk in the
                    // background.
                    edit.putStringSet("prefNotifSoundDefaultKey", sons);
                    edit.apply();

                    prefsHelper.setPreference("stDefSoundDefault", 1);
                }
            }

            isCf = root.getElementsByTagName("prefPAs").getLength() > 0;
            if (isCf) {
                NodeList paNodes = root.getElementsByTagName("prefPAs");
                node = paNodes.item(0).getChildNodes().item(0);
                prefPAs = node.getNodeValue();
                // A value of length 0 or 1 leaves TbPA untouched.
                if (prefPAs.length() > 1) {
                    db.beginTransaction();
                    try {
                        // The delete and the inserts share a transaction. If an entry throws, it is
                        // rolled back, TbPA keeps the rows it had, and the sync continues after
                        // the inner catch.
                        db.delete("TbPA", null, null);

                        String cdPA, dsCodigo, nrOrdem;

                        // entries separated by ';', each "cdPA,dsCodigo,nrOrdem[,lat+lng]"
                        for (String pas : prefPAs.split(";")) {
                            // An entry with fewer than three fields, including the empty one
                            // produced by ";;", throws on the index below and rolls back the whole
                            // batch. A trailing ";" is harmless because split drops trailing empty
                            // parts.
                            String[] uPas = pas.split(",");
                            cdPA = uPas[0];
                            dsCodigo = uPas[1];
                            nrOrdem = uPas[2];
                            float lat = 0, lng = 0;
                            // Coordinates are optional. A bad latitude leaves both at 0 and the
                            // longitude is never tried, while a missing or bad longitude leaves
                            // only lng at 0 and keeps lat. Example: "12,A 1,3,-23.5+-46.6" gives
                            // lat -23.5 and lng -46.6.
                            if (uPas.length > 3) {
                                String[] posLatLng = uPas[3].split("\\+");
                                try {
                                    lat = Float.parseFloat(posLatLng[0]);
                                    try {
                                        lng = Float.parseFloat(posLatLng[1]);
                                    } catch (Exception ignored) {

                                    }
                                } catch (Exception ignored) {

                                }
                            }
                            dsCodigo = dsCodigo.replace(" ", "\u00A0");
                            ContentValues cv = new ContentValues();
                            cv.put("cdPA", cdPA);
                            // Every row is tagged with the cf read above, so all PA entries in one
                            // reply belong to that single filial.
                            cv.put("cdFilial", cf);
                            cv.put("dsCodigo", dsCodigo);
                            cv.put("nrOrdem", nrOrdem);
                            cv.put("nrLat", lat);
                            cv.put("nrLng", lng);
                            // insert reports a failed row by returning -1 rather than throwing, so
                            // such a row is dropped without rolling back the others.
                            db.insert("TbPA", null, cv);
                            cv.clear();
                        }
                        // Reached only when the loop finishes; without it, endTransaction rolls
                        // back the delete and every insert.
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        Log.e("MideMexUtils", e.getMessage());
                    } finally {
                        db.endTransaction();
                    }
                }
            }

            // A missing stReinicia counts as "1", so prefReiniciarApp becomes true unless the
            // reply sends another value.
            if (root.getElementsByTagName("stReinicia").getLength() > 0) {
                NodeList list = root.getElementsByTagName("stReinicia");
                node = list.item(0).getChildNodes().item(0);
                stReinicia = node.getNodeValue();
            } else {
                stReinicia = "1";
            }

            prefsHelper.setPreference("prefReiniciarApp", stReinicia.equals("1"));
            // cdSinc is stored under cf with type "int". When the tag is missing, the fallback is
            // the value read earlier, which is then the default "1".
            dbPrefs.setPreference(cf, "cdSinc", "int", root.getElementsByTagName("cdSinc").getLength() > 0 ? root.getElementsByTagName("cdSinc").item(0).getChildNodes().item(0).getNodeValue() : cdSinc);

            // The menu is cut from the raw text rather than taken from the DOM, so nested markup
            // inside it is kept verbatim: "<r><prefDsXMLMenu><m/></prefDsXMLMenu></r>" stores
            // "<m/>". If the name appears without the "<prefDsXMLMenu>" opening tag, for example
            // only as a self-closing element, the split yields one part and [1] throws into the
            // outer catch.
            if (selectedFilials.contains("prefDsXMLMenu")) {
                String prefDsXMLMenu = selectedFilials.split("\\<prefDsXMLMenu>")[1].split("\\</prefDsXMLMenu>")[0];
                dbPrefs.setPreference(cf, "prefDsXMLMenu", "string", prefDsXMLMenu);
            }

            notified = true;
            // Success passes stReinicia as the third value, where the early and failure paths pass
            // cdSincValue.
            listener.onValues(status, msg, stReinicia);

        } catch (Exception e) {
            // Any failure ends the sync here. Writes already made stay in place and, unless it was
            // already called, the listener receives status "0".
            if (!notified) {
                listener.onValues("0", syncErrorMessage, cdSincValue);
            }
            Log.e("MideMexUtils", e.getMessage());
        }
    }

    /**
     * Joins each candidature as "dsCodiNome.dsSigla" with "|" between entries and none after the
     * last. For example, two entries give "X.A|Y.B", and an empty list stores an empty string.
     * processSyncXml also clears this key when it wipes data.
     */
    public final void saveCandidaturas(ArrayList<Candidatura> candidaturas) {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < candidaturas.size(); i++) {
            value.append(candidaturas.get(i).getRadioTaxi().getDsCodiNome());
            value.append(".").append(candidaturas.get(i).getDsSigla());
            if (i < (candidaturas.size() - 1)) {
                value.append("|");
            }
        }

        preferencesHelper.setPreference("recursoCandidaturas", value.toString());
    }

    /**
     * Same format as saveCandidaturas, but the first entry is skipped whenever the list has more
     * than one. With X.A, Y.B and Z.C it stores "Y.B|Z.C", while a single X.A is still stored as
     * "X.A".
     */
    public final void saveAllCandidaturas(ArrayList<Candidatura> candidaturas) {
        StringBuilder value = new StringBuilder();
        int start = 0;
        if (candidaturas.size() > 1) {
            start = 1;
        }
        for (int i = start; i < candidaturas.size(); i++) {
            value.append(candidaturas.get(i).getRadioTaxi().getDsCodiNome());
            value.append(".").append(candidaturas.get(i).getDsSigla());
            if (i < (candidaturas.size() - 1)) {
                value.append("|");
            }
        }

        preferencesHelper.setPreference("recursoTodasCandidaturas", value.toString());
    }

    /**
     * Prefers the list from the global preferences. Only when it is empty are the filials from
     * dbPreferencesHelper appended to that same list, so the returned object is always the one
     * getFiliaisRadiosSincronizadas gave, and addAll needs it to accept additions.
     */
    public final List getFiliais() {
        List<String> usuarios = preferencesHelper.getFiliaisRadiosSincronizadas();
        if (usuarios.isEmpty()) {
            usuarios.addAll(dbPreferencesHelper.getFiliaisSincronizacoes());
        }
        return usuarios;
    }

    /**
     * Writes prefLogou "0" for every filial code listed by dbPreferencesHelper; with none listed,
     * nothing is written.
     */
    public final void resetLoginStatus() {
        SharedPreferencesHelper dbPrefs = dbPreferencesHelper;
        List<String> filiais = dbPrefs.getFiliaisSincronizacoes();
        for (int i = 0; i < filiais.size(); i++) {
            dbPrefs.setPreference(filiais.get(i), "prefLogou", "int", "0");
        }
    }

    /**
     * Copies each known tag found in the reply into dbPreferencesHelper under the cf code, with a
     * type name per key; an absent tag leaves any earlier value as it was. dsTemaCorrida is
     * removed at the start and ultimoDsPackBlockApps emptied at the end of every call that
     * completes, whatever the reply holds.
     */
    public final void saveConfigValues(Element root, boolean isCf) {
        SharedPreferencesHelper prefs = preferencesHelper;
        prefs.deletePreference("dsTemaCorrida");
        SharedPreferencesHelper dbPrefs = dbPreferencesHelper;
        String cf = "";
        // Without a cf element, cf keeps its initial value, and every setting below is stored
        // under that value instead of a filial code.
        if (root.getElementsByTagName("cf").getLength() > 0) {
            cf = AppHelpers.getChildNodeValue(root, "cf", 0, 0);
            if (isCf) {
                prefs.setPreference("prefCdFilialAtual", cf);
            }
        }
        if (root.getElementsByTagName("prefUiPessoa").getLength() > 0) {
            // Each value is the first child's text of the first matching element, passed as a
            // string together with the type name "string", "int" or "boolean".
            dbPrefs.setPreference(cf, "prefUiPessoa", "string", AppHelpers.getChildNodeValue(root, "prefUiPessoa", 0, 0));
        }
        if (root.getElementsByTagName("prefCdPessoa").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefCdPessoa", "int", AppHelpers.getChildNodeValue(root, "prefCdPessoa", 0, 0));
        }
        if (root.getElementsByTagName("prefDsSiglaUsuario").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDsSiglaUsuario", "string", AppHelpers.getChildNodeValue(root, "prefDsSiglaUsuario", 0, 0));
        }
        if (root.getElementsByTagName("prefHostTD").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefHostTD", "string", AppHelpers.getChildNodeValue(root, "prefHostTD", 0, 0));
        }
        if (root.getElementsByTagName("prefPortaTD").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefPortaTD", "int", AppHelpers.getChildNodeValue(root, "prefPortaTD", 0, 0));
        }
        if (root.getElementsByTagName("prefServerTD").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefServerTD", "string", AppHelpers.getChildNodeValue(root, "prefServerTD", 0, 0));
        }
        if (root.getElementsByTagName("prefServerIDTD").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefServerIDTD", "string", AppHelpers.getChildNodeValue(root, "prefServerIDTD", 0, 0));
        }
        if (root.getElementsByTagName("prefTempoPosTD").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefTempoPosTD", "int", AppHelpers.getChildNodeValue(root, "prefTempoPosTD", 0, 0));
        }
        if (root.getElementsByTagName("dsPDAMenuCor").getLength() > 0) {
            dbPrefs.setPreference(cf, "dsPDAMenuCor", "string", AppHelpers.getChildNodeValue(root, "dsPDAMenuCor", 0, 0));
        }
        if (root.getElementsByTagName("prefCdPessoaQID").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefCdPessoaQID", "string", AppHelpers.getChildNodeValue(root, "prefCdPessoaQID", 0, 0));
        }
        if (root.getElementsByTagName("prefDsSiglaQID").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDsSiglaQID", "string", AppHelpers.getChildNodeValue(root, "prefDsSiglaQID", 0, 0));
        }
        if (root.getElementsByTagName("prefTPLogin").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefTPLogin", "string", AppHelpers.getChildNodeValue(root, "prefTPLogin", 0, 0));
        }
        if (root.getElementsByTagName("prefPDATrackMotoSpy").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefPDATrackMotoSpy", "string", AppHelpers.getChildNodeValue(root, "prefPDATrackMotoSpy", 0, 0));
        }
        if (root.getElementsByTagName("prefStAutoStart").getLength() > 0) {
            // The only key stored with the type name "boolean".
            dbPrefs.setPreference(cf, "prefStAutoStart", "boolean", AppHelpers.getChildNodeValue(root, "prefStAutoStart", 0, 0));
        }
        if (root.getElementsByTagName("prefPDAGPSOffTrocaMsg").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefPDAGPSOffTrocaMsg", "string", AppHelpers.getChildNodeValue(root, "prefPDAGPSOffTrocaMsg", 0, 0));
        }
        if (root.getElementsByTagName("prefCdTipoVeiculo").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefCdTipoVeiculo", "int", AppHelpers.getChildNodeValue(root, "prefCdTipoVeiculo", 0, 0));
        }
        if (root.getElementsByTagName("dsSistemaDNS").getLength() > 0) {
            dbPrefs.setPreference(cf, "dsSistemaDNS", "string", AppHelpers.getChildNodeValue(root, "dsSistemaDNS", 0, 0));
        }
        if (root.getElementsByTagName("dsDiretorioVirtual").getLength() > 0) {
            dbPrefs.setPreference(cf, "dsDiretorioVirtual", "string", AppHelpers.getChildNodeValue(root, "dsDiretorioVirtual", 0, 0));
        }
        if (root.getElementsByTagName("prefPDAQRURejChaAsk").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefPDAQRURejChaAsk", "string", AppHelpers.getChildNodeValue(root, "prefPDAQRURejChaAsk", 0, 0));
        }
        if (root.getElementsByTagName("prefDespPDAFactTP").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDespPDAFactTP", "string", AppHelpers.getChildNodeValue(root, "prefDespPDAFactTP", 0, 0));
        }
        if (root.getElementsByTagName("prefDespPDAQRUComuBaseHide").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDespPDAQRUComuBaseHide", "string", AppHelpers.getChildNodeValue(root, "prefDespPDAQRUComuBaseHide", 0, 0));
        }
        if (root.getElementsByTagName("prefDsSiglaFilial").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDsSiglaFilial", "string", AppHelpers.getChildNodeValue(root, "prefDsSiglaFilial", 0, 0));
        }
        if (root.getElementsByTagName("prefDsJabberID").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDsJabberID", "string", AppHelpers.getChildNodeValue(root, "prefDsJabberID", 0, 0));
        }
        if (root.getElementsByTagName("prefDsJabberSenha").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDsJabberSenha", "string", AppHelpers.getChildNodeValue(root, "prefDsJabberSenha", 0, 0));
        }
        if (root.getElementsByTagName("prefDsJabberIDServer").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDsJabberIDServer", "string", AppHelpers.getChildNodeValue(root, "prefDsJabberIDServer", 0, 0));
        }
        if (root.getElementsByTagName("prefDsServidorPrincipal").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDsServidorPrincipal", "string", AppHelpers.getChildNodeValue(root, "prefDsServidorPrincipal", 0, 0));
        }
        if (root.getElementsByTagName("prefDsServidorSecundario").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDsServidorSecundario", "string", AppHelpers.getChildNodeValue(root, "prefDsServidorSecundario", 0, 0));
        }
        if (root.getElementsByTagName("prefNrPortaAcesso").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefNrPortaAcesso", "int", AppHelpers.getChildNodeValue(root, "prefNrPortaAcesso", 0, 0));
        }
        if (root.getElementsByTagName("prefNrTempoNotificaCorrida").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefNrTempoNotificaCorrida", "int", AppHelpers.getChildNodeValue(root, "prefNrTempoNotificaCorrida", 0, 0));
        }
        if (root.getElementsByTagName("prefNrIntervaloEnvioPosicao").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefNrIntervaloEnvioPosicao", "int", AppHelpers.getChildNodeValue(root, "prefNrIntervaloEnvioPosicao", 0, 0));
        }
        if (root.getElementsByTagName("prefNrDistMinPosicao").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefNrDistMinPosicao", "int", AppHelpers.getChildNodeValue(root, "prefNrDistMinPosicao", 0, 0));
        }
        if (root.getElementsByTagName("prefNrIntervaloEnvioMaxPosicao").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefNrIntervaloEnvioMaxPosicao", "int", AppHelpers.getChildNodeValue(root, "prefNrIntervaloEnvioMaxPosicao", 0, 0));
        }
        if (root.getElementsByTagName("prefPDAVisuQTRDadoMoto").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefPDAVisuQTRDadoMoto", "int", AppHelpers.getChildNodeValue(root, "prefPDAVisuQTRDadoMoto", 0, 0));
        }
        if (root.getElementsByTagName("prefTrocaStConf").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefTrocaStConf", "int", AppHelpers.getChildNodeValue(root, "prefTrocaStConf", 0, 0));
        }
        if (root.getElementsByTagName("prefNrIntervaloConfirmaConexao").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefNrIntervaloConfirmaConexao", "int", AppHelpers.getChildNodeValue(root, "prefNrIntervaloConfirmaConexao", 0, 0));
        }
        if (root.getElementsByTagName("prefStLoginSistema").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefStLoginSistema", "int", AppHelpers.getChildNodeValue(root, "prefStLoginSistema", 0, 0));
        }
        if (root.getElementsByTagName("prefPackBlock").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefPackBlock", "string", AppHelpers.getChildNodeValue(root, "prefPackBlock", 0, 0));
        }
        if (root.getElementsByTagName("prefDespPDAVisuQTRUNPA").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDespPDAVisuQTRUNPA", "string", AppHelpers.getChildNodeValue(root, "prefDespPDAVisuQTRUNPA", 0, 0));
        }
        if (root.getElementsByTagName("prefDespPDAVisuQTRTP").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDespPDAVisuQTRTP", "string", AppHelpers.getChildNodeValue(root, "prefDespPDAVisuQTRTP", 0, 0));
        }
        if (root.getElementsByTagName("prefDespPDAVisuQTREsp").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDespPDAVisuQTREsp", "string", AppHelpers.getChildNodeValue(root, "prefDespPDAVisuQTREsp", 0, 0));
        }
        if (root.getElementsByTagName("prefDespPDATipoExibicaoTel").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDespPDATipoExibicaoTel", "string", AppHelpers.getChildNodeValue(root, "prefDespPDATipoExibicaoTel", 0, 0));
        }
        if (root.getElementsByTagName("prefMotivoCancelamento").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefMotivoCancelamento", "string", AppHelpers.getChildNodeValue(root, "prefMotivoCancelamento", 0, 0));
        }
        if (root.getElementsByTagName("prefChaTempo").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefChaTempo", "string", AppHelpers.getChildNodeValue(root, "prefChaTempo", 0, 0));
        }
        if (root.getElementsByTagName("prefStChecaSimulaPosicao").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefStChecaSimulaPosicao", "string", AppHelpers.getChildNodeValue(root, "prefStChecaSimulaPosicao", 0, 0));
        }
        if (root.getElementsByTagName("prefMsgComuBase").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefMsgComuBase", "string", AppHelpers.getChildNodeValue(root, "prefMsgComuBase", 0, 0));
        }
        if (root.getElementsByTagName("prefMsgComuChamado").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefMsgComuChamado", "string", AppHelpers.getChildNodeValue(root, "prefMsgComuChamado", 0, 0));
        }
        if (root.getElementsByTagName("prefSenhaTerminal").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefSenhaTerminal", "string", AppHelpers.getChildNodeValue(root, "prefSenhaTerminal", 0, 0));
        }
        if (root.getElementsByTagName("prefBluetoothMacAddress").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefBluetoothMacAddress", "string", AppHelpers.getChildNodeValue(root, "prefBluetoothMacAddress", 0, 0));
        }
        // The tag stBTConfirmQRU is stored under the different key prefBluetoothConfirmQRU, so
        // readers must use the key name, not the tag name.
        if (root.getElementsByTagName("stBTConfirmQRU").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefBluetoothConfirmQRU", "string", AppHelpers.getChildNodeValue(root, "stBTConfirmQRU", 0, 0));
        }
        if (root.getElementsByTagName("cdTipoDispositivo").getLength() > 0) {
            dbPrefs.setPreference(cf, "cdTipoDispositivo", "string", AppHelpers.getChildNodeValue(root, "cdTipoDispositivo", 0, 0));
        }
        if (root.getElementsByTagName("prefBluetoothPolaridade").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefBluetoothPolaridade", "string", AppHelpers.getChildNodeValue(root, "prefBluetoothPolaridade", 0, 0));
        }
        if (root.getElementsByTagName("prefBluetoothMod").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefBluetoothMod", "string", AppHelpers.getChildNodeValue(root, "prefBluetoothMod", 0, 0));
        }
        if (root.getElementsByTagName("prefBluetoothLog").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefBluetoothLog", "string", AppHelpers.getChildNodeValue(root, "prefBluetoothLog", 0, 0));
        }
        if (root.getElementsByTagName("prefMsgResposta").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefMsgResposta", "string", AppHelpers.getChildNodeValue(root, "prefMsgResposta", 0, 0));
        }
        if (root.getElementsByTagName("prefVisuQTRDescTempo").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefVisuQTRDescTempo", "string", AppHelpers.getChildNodeValue(root, "prefVisuQTRDescTempo", 0, 0));
        }
        if (root.getElementsByTagName("prefVisuQTRNrTempo").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefVisuQTRNrTempo", "string", AppHelpers.getChildNodeValue(root, "prefVisuQTRNrTempo", 0, 0));
        }
        if (root.getElementsByTagName("prefStatus").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefStatus", "string", AppHelpers.getChildNodeValue(root, "prefStatus", 0, 0));
        }
        if (root.getElementsByTagName("prefFuncao").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefFuncao", "string", AppHelpers.getChildNodeValue(root, "prefFuncao", 0, 0));
        }
        if (root.getElementsByTagName("prefStatusRelac").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefStatusRelac", "string", AppHelpers.getChildNodeValue(root, "prefStatusRelac", 0, 0));
        }
        if (root.getElementsByTagName("prefStatusFuncao").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefStatusFuncao", "string", AppHelpers.getChildNodeValue(root, "prefStatusFuncao", 0, 0));
        }
        if (root.getElementsByTagName("prefCdPais").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefCdPais", "string", AppHelpers.getChildNodeValue(root, "prefCdPais", 0, 0));
        }
        if (root.getElementsByTagName("prefFinalCampofoco").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefFinalCampofoco", "string", AppHelpers.getChildNodeValue(root, "prefFinalCampofoco", 0, 0));
        }
        if (root.getElementsByTagName("prefTmRetMsgConf").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefTmRetMsgConf", "int", AppHelpers.getChildNodeValue(root, "prefTmRetMsgConf", 0, 0));
        }
        if (root.getElementsByTagName("prefVisuQtdQrv").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefVisuQtdQrv", "string", AppHelpers.getChildNodeValue(root, "prefVisuQtdQrv", 0, 0));
        }
        if (root.getElementsByTagName("prefVisuQtdProg").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefVisuQtdProg", "string", AppHelpers.getChildNodeValue(root, "prefVisuQtdProg", 0, 0));
        }
        if (root.getElementsByTagName("prefListaStUN").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefListaStUN", "string", AppHelpers.getChildNodeValue(root, "prefListaStUN", 0, 0));
        }
        if (root.getElementsByTagName("prefDsNomeEstabelecimento").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefDsNomeEstabelecimento", "string", AppHelpers.getChildNodeValue(root, "prefDsNomeEstabelecimento", 0, 0));
        }
        if (root.getElementsByTagName("prefNrDistMinPosPassageiro").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefNrDistMinPosPassageiro", "string", AppHelpers.getChildNodeValue(root, "prefNrDistMinPosPassageiro", 0, 0));
        }
        if (root.getElementsByTagName("prefNrDDD").getLength() > 0) {
            dbPrefs.setPreference(cf, "prefNrDDD", "string", AppHelpers.getChildNodeValue(root, "prefNrDDD", 0, 0));
        }

        // Runs only after every setting above is stored. An exception from any lookup above skips
        // it and reaches the caller, which for processSyncXml is its outer catch.
        prefs.setPreference("ultimoDsPackBlockApps", "");
    }
}
