/*
 * Applies a system configuration that arrives as XML text to the app's local stores. Those stores
 * are the default SharedPreferences (through prefsHelper), a per-filial preference store backed by
 * the DbSharedPreference database (prefsHelperDB), and the TbPA table in the DbConnector database.
 * ConfiguraSistemaByXML and setXmlConfiguracaoSistema both parse the XML with DOCTYPE refused,
 * take the filial code from the "cf" element, copy the recognised elements into per-filial
 * preferences through preencherPreferencias, and hand a restart flag to a callback.
 * ConfiguraSistemaByXML also marks that filial as current, seeds the default notification sounds
 * once, and rebuilds the TbPA rows. The remaining methods turn Candidatura lists into
 * pipe-separated preferences, reset a per-filial login flag and return the synchronised filial
 * list.
 */
package br.com.midemex.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Candidatura;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

public class MideMexUtils {

    /**
     * Starts empty and is assigned only in preencherPreferencias when it is called with
     * filialAtual true, which is the ConfiguraSistemaByXML path; setXmlConfiguracaoSistema never
     * changes it.
     */
    String cdFilialAtual = "";

    /**
     * Read directly for stDefSoundDefault and edited directly to store the notification sound set;
     * prefsHelper wraps this same instance for the other plain preferences.
     */
    private final SharedPreferences prefs;
    private final SharedPreferencesHelper prefsHelper;
    /**
     * Wraps the DbSharedPreference database; its values are keyed by filial code plus name and
     * carry a type tag ("string", "int" or "boolean") alongside the text value.
     */
    private final SharedPreferencesHelper prefsHelperDB;
    /**
     * The DbConnector database, used here only for the TbPA delete and inserts.
     */
    private final SQLiteDatabase db;

    public MideMexUtils(Context context){

        // Both databases are opened writable here, so every instance holds these handles from
        // construction on and every method can write without opening anything itself.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsHelper = new SharedPreferencesHelper(prefs);
        DbConnector dbHelper = DbConnector.getHelper(context);
        db = dbHelper.getWritableDatabase();
        DbSharedPreference dataHelper = DbSharedPreference.getHelper(context);
        // This local db shadows the field inside the constructor: it is the DbSharedPreference
        // database and goes only into prefsHelperDB, while the field keeps the DbConnector
        // database assigned above.
        SQLiteDatabase db = dataHelper.getWritableDatabase();
        this.prefsHelperDB = new SharedPreferencesHelper(db);
    }

    // Refuses DOCTYPE declarations where the parser supports it, so no external entities are resolved
    private static void desabilitarDoctype(DocumentBuilderFactory factory) {
        try {
            // setFeature throws ParserConfigurationException when the parser does not know this
            // feature; the exception is swallowed so parsing still goes ahead with the factory's
            // defaults.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) { }
    }

    //region ConfiguraSistemaByXML
    public void ConfiguraSistemaByXML(String XML, final ConfiguraSistemaByXmlCallback callback){

        // Defaults to "1", so an XML without stReinicia sets prefReiniciarApp to true and the
        // callback receives "1".
        String stReiniciar = "1";
        String cdFilial;


        DocumentBuilderFactory dbFactory;
        DocumentBuilder dBuilder;
        Element doc;
        // First stage: a parse error, a missing cf element, or a cf element with no child text
        // node throws here. The method then logs and returns without calling the callback, and
        // nothing after this block runs.
        try {
            dbFactory = DocumentBuilderFactory.newInstance();
            desabilitarDoctype(dbFactory);
            dBuilder = dbFactory.newDocumentBuilder();
            // getBytes() encodes with the platform default charset (UTF-8 on Android), and the
            // parser reads those bytes back; getDocumentElement gives the root element, which
            // every lookup below searches.
            doc = dBuilder.parse(new ByteArrayInputStream(XML.getBytes())).getDocumentElement();

            // Runs before cf is read on the next line. When cf is missing it stores every value
            // under the empty filial code "", and the next line then throws because item(0)
            // returns null.
            preencherPreferencias(doc, true);

            // Every element is read the same way: the first child node of the first element with
            // that tag, anywhere under the root. An empty element such as <cf/> has no child, so
            // item(0) is null and the call throws.
            cdFilial = doc.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();
        } catch (Exception ex) {
            Log.e("MideMexUtils", ex.getMessage());
            return;
        }

        try {
            // Sound defaults are seeded only when the XML carries prefUiPessoa and
            // stDefSoundDefault is still 0. Setting it to 1 at the end of the block makes every
            // later call skip this block, so a value the user changes is not overwritten on the
            // next configuration.
            if (doc.getElementsByTagName("prefUiPessoa").getLength() > 0 && prefs.getInt("stDefSoundDefault", 0) == 0) {
                SharedPreferences.Editor editor = prefs.edit();
                // Each sound element whose text is exactly "1" adds its key to the set, and all
                // others stay out. For example, prefSoundIni=1 and prefSoundAlertaQRV=0 gives
                // {"prefSoundNotifIniKey"}. Five element names map to keys with a different stem,
                // such as prefSoundNovoChamado to prefSoundMsgNovoChamadoKey.
                Set<String> prefSounds = new HashSet<String>();

                if (doc.getElementsByTagName("prefSoundMsgVariada").getLength() > 0 && doc.getElementsByTagName("prefSoundMsgVariada").item(0).getChildNodes().item(0).getNodeValue().equals("1")) {
                    prefSounds.add("prefSoundMsgVariadaKey");
                }

                if (doc.getElementsByTagName("prefSoundMsgPergunta").getLength() > 0 && doc.getElementsByTagName("prefSoundMsgPergunta").item(0).getChildNodes().item(0).getNodeValue().equals("1")) {
                    prefSounds.add("prefSoundMsgPerguntaKey");
                }

                if (doc.getElementsByTagName("prefSoundNovoChamado").getLength() > 0 && doc.getElementsByTagName("prefSoundNovoChamado").item(0).getChildNodes().item(0).getNodeValue().equals("1")) {
                    prefSounds.add("prefSoundMsgNovoChamadoKey");
                }

                if (doc.getElementsByTagName("prefSoundOfereceQRV").getLength() > 0 && doc.getElementsByTagName("prefSoundOfereceQRV").item(0).getChildNodes().item(0).getNodeValue().equals("1")) {
                    prefSounds.add("prefSoundMsgOfereceQRVKey");
                }

                if (doc.getElementsByTagName("prefSoundAlertaQRV").getLength() > 0 && doc.getElementsByTagName("prefSoundAlertaQRV").item(0).getChildNodes().item(0).getNodeValue().equals("1")) {
                    prefSounds.add("prefSoundMsgAlertaQRVKey");
                }

                if (doc.getElementsByTagName("prefSoundConfirmaChamado").getLength() > 0 && doc.getElementsByTagName("prefSoundConfirmaChamado").item(0).getChildNodes().item(0).getNodeValue().equals("1")) {
                    prefSounds.add("prefSoundMsgConfirmaChamadoKey");
                }

                if (doc.getElementsByTagName("prefSoundIni").getLength() > 0 && doc.getElementsByTagName("prefSoundIni").item(0).getChildNodes().item(0).getNodeValue().equals("1")) {
                    prefSounds.add("prefSoundNotifIniKey");
                }

                // putStringSet replaces any set already stored under this key, so a sound that is
                // not listed as "1" ends up off. apply() writes to disk asynchronously.
                editor.putStringSet("prefNotifSoundDefaultKey", prefSounds);
                editor.apply();

                // A failure anywhere in this block is logged and the method returns before TbPA,
                // the restart flag, cdSinc, the menu or the callback are touched.
                prefsHelper.setPreference("stDefSoundDefault", 1);
            }
        } catch (Exception ex) {
            Log.e("MideMexUtils", ex.getMessage());
            return;
        }


        try{
            //Se possuir pontos de apoio
            if(doc.getElementsByTagName("prefPAs").getLength() > 0){
                // The text is ';'-separated entries of the form "cdPA,dsCodigo,nrOrdem[,lat+lng]".
                // Text of length 0 or 1 leaves TbPA as it was, with no delete.
                String PAs = doc.getElementsByTagName("prefPAs").item(0).getChildNodes().item(0).getNodeValue();
                if(PAs.length() > 1 ){
                    db.beginTransaction();
                    try {
                        // TbPA is emptied before the loop and rows are inserted one at a time inside
                        // a transaction. The delete takes no cdFilial filter, so rows for every
                        // filial go. An entry with fewer than three comma fields throws, the catch
                        // below logs it, and the transaction is rolled back.
                        db.delete("TbPA", null, null);
                        for(String p : PAs.split(";")){
                            String[] pa = p.split(",");
                            String cdPA = pa[0];
                            String dsCodigo = pa[1];
                            String nrOrdem = pa[2];
                            float nrLat = 0;
                            float nrLng = 0;
                            // Coordinates are optional. A bad fourth field is swallowed, and any
                            // value not yet parsed stays 0. For example, "-23.5" with no '+' keeps
                            // nrLat -23.5 and leaves nrLng 0.
                            if (pa.length > 3) {
                                try {
                                    String[] cordenadas = pa[3].split("\\+");
                                    nrLat = Float.parseFloat(cordenadas[0]);
                                    nrLng = Float.parseFloat(cordenadas[1]);
                                } catch (Exception e) { }
                            }

                            // Every ordinary space in the code becomes U+00A0 (no-break space)
                            // before storing, so stored dsCodigo values never contain a plain
                            // space.
                            if (dsCodigo.contains(" ")) {
                                dsCodigo = dsCodigo.replace(" ", "\u00A0");
                            }

                            ContentValues values = new ContentValues();
                            values.put("cdPA", cdPA);
                            // Each row gets the filial code of this XML, whatever filial the rows
                            // held before the delete.
                            values.put("cdFilial", cdFilial);
                            values.put("dsCodigo", dsCodigo);
                            values.put("nrOrdem", nrOrdem);
                            values.put("nrLat", nrLat);
                            values.put("nrLng", nrLng);

                            // SQLiteDatabase.insert reports failure by returning -1 instead of
                            // throwing, so a row that fails this way is skipped without rolling
                            // back the transaction.
                            db.insert("TbPA", null, values);
                            values.clear();
                        }
                        // Reached only when every entry went through the loop. Otherwise
                        // endTransaction in the finally rolls back everything, the delete
                        // included, so the old TbPA rows remain.
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        // This catch stays inside the outer try, so a TbPA failure is only logged
                        // and the method still goes on to the restart flag, cdSinc, the menu and
                        // the callback.
                        Log.e("MideMexUtils", e.getMessage());
                    } finally {
                        db.endTransaction();
                    }
                }
            }

            if(doc.getElementsByTagName("stReinicia").getLength() > 0){
                stReiniciar = doc.getElementsByTagName("stReinicia").item(0).getChildNodes().item(0).getNodeValue();
            }

            // Only the exact text "1" gives true. "0" or any other value gives false, and a
            // missing element keeps the default "1" and gives true.
            prefsHelper.setPreference("prefReiniciarApp", stReiniciar.equals("1"));

            String cdSinc = "1";
            if(doc.getElementsByTagName("cdSinc").getLength() > 0){
                cdSinc = doc.getElementsByTagName("cdSinc").item(0).getChildNodes().item(0).getNodeValue();
            }
            // Stored for this XML's filial with the "int" tag; when the element is absent, "1" is
            // written anyway, so every call overwrites cdSinc.
            prefsHelperDB.setPreference(cdFilial, "cdSinc", "int", cdSinc);



            // The menu is taken from the raw string, not from the DOM, so markup nested inside it
            // is kept as text. For example, "<r><prefDsXMLMenu><m/></prefDsXMLMenu></r>" yields
            // "<m/>". If the name appears only without the exact opening tag, index [1] throws and
            // the catch below logs it.
            if(XML.contains("prefDsXMLMenu")){
                String dsXMLMenu = XML.split("\\<prefDsXMLMenu>")[1].split("\\</prefDsXMLMenu>")[0];
                prefsHelperDB.setPreference(cdFilial, "prefDsXMLMenu", "string", dsXMLMenu);
            }

            // The callback runs only when every step of this block succeeded. Unlike
            // setXmlConfiguracaoSistema there is no null check, so callback must be non-null here
            // or the call throws into the catch below.
            callback.callback(stReiniciar);
        }catch (Exception ex){
            Log.e("MideMexUtils", ex.getMessage());
        }
    }
    //endregion

    //region SetXmlConfiguracaoSistema
    public void setXmlConfiguracaoSistema(String xmlString, final ConfiguraSistemaByXmlCallback callback){
        DocumentBuilderFactory doc;
        DocumentBuilder dBuilder;
        Element docEle;

        try {
            doc = DocumentBuilderFactory.newInstance();
            desabilitarDoctype(doc);
            dBuilder = doc.newDocumentBuilder();
            docEle = dBuilder.parse(new ByteArrayInputStream(xmlString.getBytes())).getDocumentElement();

            // cf stays "" when the element is absent. In that case nothing is stored, not even the
            // preferences handled by preencherPreferencias, and the callback still runs with "0".
            String cf = "";
            if(docEle.getElementsByTagName("cf").getLength() > 0){
                cf = docEle.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();
            }

            // Defaults to "0", unlike the "1" in ConfiguraSistemaByXML. The value goes into the
            // per-filial stReinicia entry as an int and never into prefReiniciarApp.
            String stReinicia = "0";
            if(!cf.equals("")){
                if(docEle.getElementsByTagName("stReinicia").getLength() > 0){
                    stReinicia = docEle.getElementsByTagName("stReinicia").item(0).getChildNodes().item(0).getNodeValue();
                    prefsHelperDB.setPreference(cf, "stReinicia", "int", stReinicia);
                }

                // Unlike ConfiguraSistemaByXML, cdSinc is written only when the element is
                // present, so a missing cdSinc keeps the filial's earlier value.
                if(docEle.getElementsByTagName("cdSinc").getLength() > 0){
                    String cdSinc = docEle.getElementsByTagName("cdSinc").item(0).getChildNodes().item(0).getNodeValue();
                    prefsHelperDB.setPreference(cf, "cdSinc", "int", cdSinc);
                }

                // false keeps prefCdFilialAtual and cdFilialAtual unchanged, so this path can
                // configure a filial other than the current one. The method reads cf from the
                // element again by itself.
                preencherPreferencias(docEle, false);

                if(xmlString.contains("prefDsXMLMenu")){
                    String dsXMLMenu = xmlString.split("\\<prefDsXMLMenu>")[1].split("\\</prefDsXMLMenu>")[0];
                    prefsHelperDB.setPreference(cf, "prefDsXMLMenu", "string", dsXMLMenu);
                }
            }

            // The callback is optional on this path, and a null callback simply skips the
            // notification.
            if(callback != null)
                callback.callback(stReinicia);

        } catch (Exception e) {
            // Any failure, including an empty element or a missing closing menu tag, prints the
            // stack trace and skips the callback. Writes done before the failure stay stored.
            e.printStackTrace();
        }
    }
    //endregion

    //region Preencher Preferencias
    void preencherPreferencias(Element docEle, boolean filialAtual){
        // dsTemaCorrida is removed from the plain preferences on every call, before any element is
        // read and even when cf is absent.
        prefsHelper.deletePreference("dsTemaCorrida");
        // When there is no cf element, every value below is stored under the filial code "" and
        // the current filial is not changed.
        String cf = "";

        if(docEle.getElementsByTagName("cf").getLength() > 0){
            cf = docEle.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();
            // Only the ConfiguraSistemaByXML path passes true, writing the filial both to
            // prefCdFilialAtual and to the cdFilialAtual field.
            if(filialAtual){
                prefsHelper.setPreference("prefCdFilialAtual", cf);
                this.cdFilialAtual = cf;
            }
        }

        // Every block below follows one rule: an element that is present overwrites the filial's
        // value under the given type tag, and an absent element leaves the stored value untouched.
        // An empty element makes item(0) null and throws out of this method into the caller's
        // catch, and the values written before it stay stored.
        if(docEle.getElementsByTagName("prefUiPessoa").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefUiPessoa", "string",  docEle.getElementsByTagName("prefUiPessoa").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefCdPessoa").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefCdPessoa", "int", docEle.getElementsByTagName("prefCdPessoa").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDsSiglaUsuario").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDsSiglaUsuario", "string", docEle.getElementsByTagName("prefDsSiglaUsuario").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefHostTD").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefHostTD", "string", docEle.getElementsByTagName("prefHostTD").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefPortaTD").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefPortaTD","int",docEle.getElementsByTagName("prefPortaTD").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefServerTD").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefServerTD", "string",docEle.getElementsByTagName("prefServerTD").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefServerIDTD").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefServerIDTD", "string",docEle.getElementsByTagName("prefServerIDTD").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefTempoPosTD").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefTempoPosTD", "int", docEle.getElementsByTagName("prefTempoPosTD").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("dsPDAMenuCor").getLength() > 0){
            prefsHelperDB.setPreference(cf, "dsPDAMenuCor", "string", docEle.getElementsByTagName("dsPDAMenuCor").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefCdPessoaQID").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefCdPessoaQID", "string", docEle.getElementsByTagName("prefCdPessoaQID").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDsSiglaQID").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDsSiglaQID", "string", docEle.getElementsByTagName("prefDsSiglaQID").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefTPLogin").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefTPLogin", "string", docEle.getElementsByTagName("prefTPLogin").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefPDATrackMotoSpy").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefPDATrackMotoSpy", "string", docEle.getElementsByTagName("prefPDATrackMotoSpy").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefStAutoStart").getLength() > 0){
            // The text goes in unconverted; "boolean" is only the type tag given to the store
            // along with the raw element text.
            prefsHelperDB.setPreference(cf, "prefStAutoStart", "boolean", docEle.getElementsByTagName("prefStAutoStart").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefPDAGPSOffTrocaMsg").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefPDAGPSOffTrocaMsg", "string", docEle.getElementsByTagName("prefPDAGPSOffTrocaMsg").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefCdTipoVeiculo").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefCdTipoVeiculo", "int",  docEle.getElementsByTagName("prefCdTipoVeiculo").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("dsSistemaDNS").getLength() > 0){
            prefsHelperDB.setPreference(cf, "dsSistemaDNS", "string",docEle.getElementsByTagName("dsSistemaDNS").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("dsDiretorioVirtual").getLength() > 0){
            prefsHelperDB.setPreference(cf, "dsDiretorioVirtual", "string", docEle.getElementsByTagName("dsDiretorioVirtual").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefPDAQRURejChaAsk").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefPDAQRURejChaAsk", "string", docEle.getElementsByTagName("prefPDAQRURejChaAsk").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDespPDAFactTP").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDespPDAFactTP", "string", docEle.getElementsByTagName("prefDespPDAFactTP").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDespPDAQRUComuBaseHide").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDespPDAQRUComuBaseHide", "string", docEle.getElementsByTagName("prefDespPDAQRUComuBaseHide").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDsSiglaFilial").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDsSiglaFilial", "string", docEle.getElementsByTagName("prefDsSiglaFilial").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDsJabberID").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDsJabberID", "string", docEle.getElementsByTagName("prefDsJabberID").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDsJabberSenha").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDsJabberSenha", "string", docEle.getElementsByTagName("prefDsJabberSenha").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDsJabberIDServer").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDsJabberIDServer", "string", docEle.getElementsByTagName("prefDsJabberIDServer").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDsServidorPrincipal").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDsServidorPrincipal", "string", docEle.getElementsByTagName("prefDsServidorPrincipal").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDsServidorSecundario").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDsServidorSecundario", "string", docEle.getElementsByTagName("prefDsServidorSecundario").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefNrPortaAcesso").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefNrPortaAcesso", "int",docEle.getElementsByTagName("prefNrPortaAcesso").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefNrTempoNotificaCorrida").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefNrTempoNotificaCorrida", "int", docEle.getElementsByTagName("prefNrTempoNotificaCorrida").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefNrIntervaloEnvioPosicao").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefNrIntervaloEnvioPosicao", "int", docEle.getElementsByTagName("prefNrIntervaloEnvioPosicao").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefNrDistMinPosicao").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefNrDistMinPosicao","int",  docEle.getElementsByTagName("prefNrDistMinPosicao").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefNrIntervaloEnvioMaxPosicao").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefNrIntervaloEnvioMaxPosicao","int",  docEle.getElementsByTagName("prefNrIntervaloEnvioMaxPosicao").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefPDAVisuQTRDadoMoto").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefPDAVisuQTRDadoMoto", "int", docEle.getElementsByTagName("prefPDAVisuQTRDadoMoto").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefTrocaStConf").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefTrocaStConf", "int", docEle.getElementsByTagName("prefTrocaStConf").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefNrIntervaloConfirmaConexao").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefNrIntervaloConfirmaConexao","int",  docEle.getElementsByTagName("prefNrIntervaloConfirmaConexao").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefStLoginSistema").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefStLoginSistema", "int", docEle.getElementsByTagName("prefStLoginSistema").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefPackBlock").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefPackBlock", "string", docEle.getElementsByTagName("prefPackBlock").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDespPDAVisuQTRUNPA").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDespPDAVisuQTRUNPA", "string", docEle.getElementsByTagName("prefDespPDAVisuQTRUNPA").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDespPDAVisuQTRTP").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDespPDAVisuQTRTP", "string", docEle.getElementsByTagName("prefDespPDAVisuQTRTP").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDespPDAVisuQTREsp").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDespPDAVisuQTREsp", "string", docEle.getElementsByTagName("prefDespPDAVisuQTREsp").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDespPDATipoExibicaoTel").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDespPDATipoExibicaoTel", "string", docEle.getElementsByTagName("prefDespPDATipoExibicaoTel").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefMotivoCancelamento").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefMotivoCancelamento", "string", docEle.getElementsByTagName("prefMotivoCancelamento").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefChaTempo").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefChaTempo", "string", docEle.getElementsByTagName("prefChaTempo").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefStChecaSimulaPosicao").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefStChecaSimulaPosicao", "string", docEle.getElementsByTagName("prefStChecaSimulaPosicao").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefMsgComuBase").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefMsgComuBase", "string", docEle.getElementsByTagName("prefMsgComuBase").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefMsgComuChamado").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefMsgComuChamado", "string", docEle.getElementsByTagName("prefMsgComuChamado").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefSenhaTerminal").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefSenhaTerminal", "string", docEle.getElementsByTagName("prefSenhaTerminal").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefBluetoothMacAddress").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefBluetoothMacAddress", "string", docEle.getElementsByTagName("prefBluetoothMacAddress").item(0).getChildNodes().item(0).getNodeValue());
        }

        // The element name and the stored key differ here: stBTConfirmQRU is saved as
        // prefBluetoothConfirmQRU.
        if(docEle.getElementsByTagName("stBTConfirmQRU").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefBluetoothConfirmQRU", "string", docEle.getElementsByTagName("stBTConfirmQRU").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("cdTipoDispositivo").getLength() > 0){
            prefsHelperDB.setPreference(cf, "cdTipoDispositivo", "string", docEle.getElementsByTagName("cdTipoDispositivo").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefBluetoothPolaridade").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefBluetoothPolaridade", "string", docEle.getElementsByTagName("prefBluetoothPolaridade").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefBluetoothMod").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefBluetoothMod", "string", docEle.getElementsByTagName("prefBluetoothMod").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefBluetoothLog").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefBluetoothLog", "string", docEle.getElementsByTagName("prefBluetoothLog").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefMsgResposta").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefMsgResposta", "string", docEle.getElementsByTagName("prefMsgResposta").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefVisuQTRDescTempo").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefVisuQTRDescTempo", "string", docEle.getElementsByTagName("prefVisuQTRDescTempo").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefVisuQTRNrTempo").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefVisuQTRNrTempo", "string", docEle.getElementsByTagName("prefVisuQTRNrTempo").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefStatus").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefStatus", "string", docEle.getElementsByTagName("prefStatus").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefFuncao").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefFuncao", "string", docEle.getElementsByTagName("prefFuncao").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefStatusRelac").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefStatusRelac", "string", docEle.getElementsByTagName("prefStatusRelac").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefStatusFuncao").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefStatusFuncao", "string", docEle.getElementsByTagName("prefStatusFuncao").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefCdPais").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefCdPais", "string", docEle.getElementsByTagName("prefCdPais").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefFinalCampofoco").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefFinalCampofoco", "string", docEle.getElementsByTagName("prefFinalCampofoco").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefTmRetMsgConf").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefTmRetMsgConf", "int", docEle.getElementsByTagName("prefTmRetMsgConf").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefVisuQtdQrv").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefVisuQtdQrv", "string", docEle.getElementsByTagName("prefVisuQtdQrv").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefVisuQtdProg").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefVisuQtdProg", "string", docEle.getElementsByTagName("prefVisuQtdProg").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefListaStUN").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefListaStUN", "string", docEle.getElementsByTagName("prefListaStUN").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefDsNomeEstabelecimento").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefDsNomeEstabelecimento", "string", docEle.getElementsByTagName("prefDsNomeEstabelecimento").item(0).getChildNodes().item(0).getNodeValue());
        }

        if(docEle.getElementsByTagName("prefNrDistMinPosPassageiro").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefNrDistMinPosPassageiro", "string", docEle.getElementsByTagName("prefNrDistMinPosPassageiro").item(0).getChildNodes().item(0).getNodeValue());
        }

        // This is the last element copied. Elements not listed in this method, such as stReinicia
        // and cdSinc, are handled by the callers themselves.
        if(docEle.getElementsByTagName("prefNrDDD").getLength() > 0){
            prefsHelperDB.setPreference(cf, "prefNrDDD", "string", docEle.getElementsByTagName("prefNrDDD").item(0).getChildNodes().item(0).getNodeValue());
        }
    }
    //endregion

    //region Rescursos Para Separar Filiais
    public void gerarRecursoCandidaturas(List<Candidatura> candidaturas){
        // Builds "codiNome.sigla" pairs separated by '|' with no trailing separator. For example,
        // two candidaturas give "RT1.AB|RT2.CD", and an empty list stores "".
        StringBuilder stringCandidaturas = new StringBuilder();

        for (int i = 0; i < candidaturas.size(); i++){
            stringCandidaturas.append(candidaturas.get(i).getRadioTaxi().getDsCodiNome()).append(".").append(candidaturas.get(i).getDsSigla());

            if(i < (candidaturas.size() - 1))
                stringCandidaturas.append("|");
        }

        // Overwrites the previous list entirely, with no merging with earlier values.
        prefsHelper.setPreference("recursoCandidaturas", stringCandidaturas.toString());
    }

    /**
     * Same format as gerarRecursoCandidaturas, but the first candidatura is left out whenever the
     * list has more than one entry.
     */
    public void gerarRecursoTodasCandidaturas(List<Candidatura> candidaturas){
        StringBuilder stringCandidaturas = new StringBuilder();

        // The start index is 1 only when size > 1: [A,B,C] gives "B|C", [A] gives "A", and an
        // empty list gives "". Testing against size - 1 keeps '|' off the last item in every case.
        for (int i = (candidaturas.size() > 1 ? 1 : 0); i < candidaturas.size(); i++){
            stringCandidaturas.append(candidaturas.get(i).getRadioTaxi().getDsCodiNome()).append(".").append(candidaturas.get(i).getDsSigla());

            if(i < (candidaturas.size() - 1))
                stringCandidaturas.append("|");
        }

        prefsHelper.setPreference("recursoTodasCandidaturas", stringCandidaturas.toString());
    }

    /**
     * Stores each candidatura's radio filial code separated by '|', for example "3|7"; an empty
     * list stores "".
     */
    public void preencherFiliaisRadiosSincronizadas(List<Candidatura> candidaturas){
        StringBuilder stringCandidaturas = new StringBuilder();

        for (int i = 0; i < candidaturas.size(); i++){
            stringCandidaturas.append(candidaturas.get(i).getRadioTaxi().getCdFilial());

            if(i < (candidaturas.size() - 1))
                stringCandidaturas.append("|");
        }

        prefsHelper.setPreference("filiaisRadiosSincronizadas", stringCandidaturas.toString());
    }
    //endregion

    public void limparLoginsRealizados() {
        // Sets prefLogou to 0 (int) for each filial the DB store knows; an empty list makes this a
        // no-op, and filiais it does not list keep their prefLogou value.
        List<String> filiais = prefsHelperDB.getFiliaisSincronizacoes();

        for(int i = 0; i < filiais.size(); i++){
            prefsHelperDB.setPreference(filiais.get(i), "prefLogou", "int", "0");
        }
    }

    /**
     * Prefers the list kept in the plain preferences and falls back to the DB store's filiais only
     * when that list is empty. addAll writes into the list the helper returned, so that list must
     * be mutable.
     */
    public List<String> getFiliaisRadiosSincronizadas(){
        List<String> filiaisRadios = prefsHelper.getFiliaisRadiosSincronizadas();

        if(filiaisRadios.isEmpty())
            filiaisRadios.addAll(prefsHelperDB.getFiliaisSincronizacoes());

        return filiaisRadios;
    }

    /**
     * Called on the caller's thread once the configuration has been applied. ConfiguraSistemaByXML
     * passes the stReinicia text or "1", and setXmlConfiguracaoSistema passes it or "0".
     */
    public interface ConfiguraSistemaByXmlCallback {
        void callback(String stReinicia);
    }
}
