/*
 * Stores app settings in two places: the device's SharedPreferences for global keys, and a SQLite
 * table TbSharedPreferences that holds one value per (cdFilial, preferenceId) pair. Each instance
 * is backed by one store only, so global getters need the SharedPreferences constructor and
 * per-branch methods need the database constructor. Per-branch writes go through setPreference,
 * which checks for an existing row and then updates it or inserts one. Several getters decode
 * values packed into one string (pipe- and semicolon-separated lists, or an XML login record).
 */
package br.com.midemex.data;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.midemex.Enums.TipoCondutor;
import br.com.midemex.AppHelpers;
import br.com.midemex.model.StatusUnidade;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class SharedPreferencesHelper {

    /**
     * Set only by the first constructor; the per-branch methods read _db instead.
     */
    private SharedPreferences _prefs;
    /**
     * Set only by the second constructor; the global getters and setters read _prefs instead.
     */
    private SQLiteDatabase _db;
    /**
     * Cache filled on the first call to getFiliaisSincronizacoes and returned unchanged by later
     * calls on this instance.
     */
    private List<String> filiais;

    public SharedPreferencesHelper(SharedPreferences prefs) {
        _prefs = prefs;
    }


    public SharedPreferencesHelper(SQLiteDatabase db) {
        _db = db;
    }

    /**
     * Rejects only an empty branch here, so "0" is still queried; insert and update then skip "0"
     * themselves.
     */
    private boolean checkPreferencia(String cdFilial, String preferenceId) {
        if(cdFilial.equals(""))
            return false;

        Cursor c = _db.query("TbSharedPreferences", new String[]{"value"}, "cdFilial=? and preferenceId=?", new String[]{cdFilial, String.valueOf(preferenceId)}, null, null, null);
        // A row counts as present if the query yields at least one row, whatever its value.
        boolean ret = (c.getCount() > 0 ? true : false);
        c.close();
        return ret;
    }

    private void insertPreferencia(String cdFilial, String preferenceId, String type, String value) {

        if(cdFilial.equals(""))
            return;

        // Branch "0", like the empty branch, is never written, so a setPreference call for it
        // changes nothing.
        if(cdFilial.equals("0"))
            return;

        ContentValues cv = new ContentValues();
        cv.put("cdFilial", cdFilial);
        cv.put("preferenceId", preferenceId);
        cv.put("type", type);
        cv.put("value", value);

        _db.insert("TbSharedPreferences", null, cv);

        cv.clear();
    }

    private void updatePreferencia(String cdFilial, String preferenceId, String type, String value) {

        if(cdFilial.equals(""))
            return;

        if(cdFilial.equals("0"))
            return;

        ContentValues cv = new ContentValues();
        cv.put("cdFilial", cdFilial);
        cv.put("preferenceId", preferenceId);
        cv.put("type", type);
        cv.put("value", value);

        _db.update("TbSharedPreferences", cv, "cdFilial=? and preferenceId=?", new String[]{cdFilial, String.valueOf(preferenceId)});

        cv.clear();
    }

    public void deletePreference(String key) {
        _prefs.edit().remove(key).apply();
    }

    public void deletePreferencia(String cdFilial, String preferenceId) {
        if(cdFilial.equals(""))
            return;

        if(cdFilial.equals("0"))
            return;

        // Same guards as the writers: empty and "0" branches are never deleted here.
        _db.delete("TbSharedPreferences", "cdFilial=? and preferenceId=?", new String[]{cdFilial, String.valueOf(preferenceId)});
    }

    public void apagarPreferenciasBase(String cdFilial) {
        // No guard, unlike deletePreferencia: this removes every row of the given branch,
        // including "" or "0" if passed.
        _db.delete("TbSharedPreferences", "cdFilial = ?", new String[]{String.valueOf(cdFilial)});
    }

    public void apagarTodasPreferenciasBases() {
        // Removes rows of every branch except the one stored as '-1', which survives a full wipe.
        _db.delete("TbSharedPreferences", "cdFilial <> '-1'" , null);

    }

    public String getCnpjCandidatura() {
        return _prefs.getString("jsonCnpjCandidatura", "");
    }

    public String getCpfCandidatura() {
        return _prefs.getString("jsonCpfCandidatura", "");
    }

    public String getRgCandidatura() {
        return _prefs.getString("jsonRgCandidatura", "");
    }

    public String getRenavamCandidatura() {
        return _prefs.getString("jsonRenavamCandidatura", "");
    }

    public String getAntecedentesPenaisCandidatura() {
        return _prefs.getString("jsonAntecedentesPenaisCandidatura", "");
    }

    public String getEnderecoCandidatura() {
        return _prefs.getString("jsonEnderecoCandidatura", "");
    }

    public String getDadoAdicionalCandidatura() {
        return _prefs.getString("jsonDadoAdicionalCandidatura", "");
    }

    public String getDadoAdicionalVeiculo() {
        return _prefs.getString("jsonDadosAdicionaisVeiculo", "");
    }

    public String getRegistroCondutorCandidatura() {
        return _prefs.getString("jsonRegistroCondutorCandidatura", "");
    }

    public String getApoliceSeguroCandidatura() {
        return _prefs.getString("jsonApoliceSeguroCandidatura", "");
    }

    public String getDimensaoVeiculoCandidatura() {
        return _prefs.getString("jsonDimensaoVeiculoCandidatura", "");
    }

    public String getEquidadeGeneroCandidatura() {
        return _prefs.getString("jsonEquidadeGeneroCandidatura", "");
    }

    public String getAutorizacaoTrafegoCandidatura() {
        return _prefs.getString("jsonAutorizacaoTrafegoCandidatura", "");
    }

    public String getAnttCandidatura() {
        return _prefs.getString("jsonAnttCandidatura", "");
    }

    public String getExameToxicologicoCandidatura() {
        return _prefs.getString("jsonExameToxicologicoCandidatura", "");
    }

    public String getCnhCandidatura() {
        return _prefs.getString("jsonCnhCandidatura", "");
    }

    public String getCandidaturaSelecionada() {
        return _prefs.getString("jsonCandidaturaSelecionada", "");
    }

    public String getUserId() {
        return _prefs.getString("prefUserId", "");
    }

    public String getDadosUsuario() {
        return _prefs.getString("jsonDadosUsuario", "");
    }

    public boolean getStReiniciarApp() {
        boolean reiniciar = false;
        // getBoolean throws if the key holds a non-boolean value; that case falls back to false.
        try {
            reiniciar = _prefs.getBoolean("prefReiniciarApp", false);
        } catch (Exception ex) {}
        return reiniciar;
    }

    public String getPreference(String key) {
        return _prefs.getString(key, "");
    }

    /**
     * Only String, Integer, Boolean and Long are stored; any other type leaves the key untouched,
     * though commit still runs synchronously.
     */
    public void setPreference(String key, Object value) {
        SharedPreferences.Editor editor = _prefs.edit();

        if(value instanceof String)
            editor.putString(key, String.valueOf(value));
        else if(value instanceof Integer)
            editor.putInt(key, Integer.parseInt(String.valueOf(value)));
        else if(value instanceof Boolean)
            editor.putBoolean(key, Boolean.parseBoolean(String.valueOf(value)));
        else if(value instanceof Long)
            editor.putLong(key, Long.parseLong(String.valueOf(value)));

        editor.commit();
    }

    /**
     * Returns "" for the empty or "0" branch or when no row matches; otherwise the value of the
     * first matching row.
     */
    public String getPreference(String cdFilial, String preferenceId) {
        if(!cdFilial.equals("") && !cdFilial.equals("0")) {
            Cursor c = _db.query("TbSharedPreferences", new String[]{"value"}, "cdFilial=? and preferenceId=?", new String[]{cdFilial, String.valueOf(preferenceId)}, null, null, null);
            if(c.getCount() > 0) {
                c.moveToFirst();
                String ret = c.getString(0);
                c.close();
                return ret;
            }
            c.close();
        }

        return "";
    }

    /**
     * Same lookup as the two-argument overload, but a miss returns defaultValue instead of "".
     */
    public String getPreference(String cdFilial, String preferenceId, String defaultValue) {
        if(!cdFilial.equals("") && !cdFilial.equals("0")) {
            Cursor c = _db.query("TbSharedPreferences", new String[]{"value"}, "cdFilial=? and preferenceId=?", new String[]{cdFilial, String.valueOf(preferenceId)}, null, null, null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                String ret = c.getString(0);
                c.close();
                return ret;
            }
            c.close();
        }

        return defaultValue;
    }

    public boolean getPerguntarLocalizacao() {
        // The flag is stored as text; parseBoolean yields true only for "true" in any case, and an
        // absent key defaults to true.
        return Boolean.parseBoolean(_prefs.getString("prefPerguntarLocalizacao", "true"));
    }

    public boolean getStLogouComImei() {
        return _prefs.getBoolean("prefStLogouComImei", true);
    }

    /**
     * Upsert: if a row for the pair exists it is rewritten, otherwise a new row is inserted.
     */
    public void setPreference(String cdFilial, String preferenceId, String type, String value) {
        if(checkPreferencia(cdFilial, preferenceId)) {
            updatePreferencia(cdFilial, preferenceId, type, value);
        }
        else {
            insertPreferencia(cdFilial, preferenceId, type, value);
        }
    }

    @Deprecated
    public List<String> getFiliaisSincronizacoes() {

        // Once cached, the list ignores later inserts or deletes in the table for the life of this
        // instance.
        if(filiais != null)
            return filiais;

        Cursor c = _db.rawQuery("SELECT DISTINCT cdFilial FROM TbSharedPreferences", null);
        List<String> filiais = new ArrayList<>();

        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Empty and "0" branches are skipped, matching the branches the writers refuse to
            // store.
            if(!c.getString(0).equals("") && !c.getString(0).equals("0"))
                filiais.add(c.getString(0));

            c.moveToNext();
        }
        c.close();

        this.filiais = filiais;
        return filiais;
    }

    public void apagarFiliaisRadiosSincronizadas() {
        // Storing an empty string makes getFiliaisRadiosSincronizadas return an empty list.
        setPreference("filiaisRadiosSincronizadas", "");
    }

    public List<String> getFiliaisRadiosSincronizadas() {
        String filiais = _prefs.getString("filiaisRadiosSincronizadas", "");
        if(filiais.isEmpty())
            return new ArrayList<>();

        // Branches are pipe-separated; for example "12|34" gives a mutable list ["12", "34"].
        return new ArrayList<>(Arrays.asList(filiais.split("\\|")));
    }

    public int getTipoCondutor() {
        int tipoCondutor = TipoCondutor.PROPRIETARIO.getId();
        try {
            // An absent key yields -1, replacing the PROPRIETARIO value set above; a stored
            // non-int throws and keeps that value.
            tipoCondutor = _prefs.getInt("cdTipoCondutor", -1);
        } catch (Exception ex) {
            Log.e("SharedPrefs", ex.getMessage());
        } finally {
            return tipoCondutor;
        }
    }

    /**
     * Retorna se a chave do usuário logado está ativada
     *
     * @return true se o usuário logado está ativado e false caso o contrário
     */
    public boolean getUsuarioLogado() {
        return Boolean.parseBoolean(_prefs.getString("prefUsuarioLogado", "false"));
    }

    /**
     * Retorna o CdFilial atual
     *
     * @return O CdFilial atual
     */
    public String getCdFilialAtual() {
        return _prefs.getString("prefCdFilialAtual", "");
    }

    public int getUltimoChamadoSelecionado() {
        return _prefs.getInt("prefUltimoChamadoSelecionado", -1);
    }

    public boolean getIgnorarDashboard() {
        return Boolean.parseBoolean(_prefs.getString("prefIgnorarDashboardFrota", "false"));
    }

    public ArrayList<StatusUnidade> getListaStatusFilial(String cdFilial) {
        // Entries are pipe-separated and each has the form "code;description;colour", e.g.
        // "1;Livre;#00FF00|2;Ocupado;#FF0000" gives two statuses with codes 1 and 2.
        String listaStatus = getPreference(cdFilial, "prefListaStUN", "");
        ArrayList<StatusUnidade> statusUnidades = new ArrayList<>();

        if(!listaStatus.equals("")) {
            String status[] = listaStatus.split("\\|");

            for(String s : status) {
                // Each entry needs at least three fields with an integer first, or parsing throws.
                String[] statuss = s.split(";");
                StatusUnidade statusUnidade = new StatusUnidade.StatusUnidadeBuilder()
                        .setCdStatus(Integer.parseInt(statuss[0]))
                        .setDsStatus(statuss[1])
                        .setDsCor(statuss[2])
                        .build();
                statusUnidades.add(statusUnidade);
            }
        }

        return statusUnidades;
    }

    public ArrayList<String> getCamposCandidatura() {
        String camposCandidatura = _prefs.getString("prefCamposCandidatura", "");

        // An absent key still gives a one-element list holding "", because splitting an empty
        // string returns one empty piece.
        return new ArrayList<>(Arrays.asList(camposCandidatura.split(",")));
    }

    public Map<String, String> getDadosLogin() {
        Map<String, String> dadosLogin = new HashMap<>();
        String dadosLoginJson = _prefs.getString("prefDadosLogin", "");

        if (!dadosLoginJson.equals("")) {
            // The stored value is parsed as XML; each of the six tags below must be present, since
            // item(0) of a missing tag is dereferenced.
            Element dados = XmlUtils.parseXml(dadosLoginJson);

            // A tag that is present but has no child node maps to "" instead of its text.
            String cdPaisIdioma = dados.getElementsByTagName("CdPaisIdioma").item(0).getChildNodes().item(0) != null ?
                    AppHelpers.getChildNodeValue(dados, "CdPaisIdioma", 0, 0) : "";
            String dsLogin = dados.getElementsByTagName("DsLogin").item(0).getChildNodes().item(0) != null ?
                    AppHelpers.getChildNodeValue(dados, "DsLogin", 0, 0) : "";
            String dsNome = dados.getElementsByTagName("DsNome").item(0).getChildNodes().item(0) != null ?
                    AppHelpers.getChildNodeValue(dados, "DsNome", 0, 0) : "";
            String nrCelular = dados.getElementsByTagName("NrCelular").item(0).getChildNodes().item(0) != null ?
                    AppHelpers.getChildNodeValue(dados, "NrCelular", 0, 0) : "";
            String stEmailReciboEletronico = dados.getElementsByTagName("StEmailReciboEletronico").item(0).getChildNodes().item(0) != null ?
                    AppHelpers.getChildNodeValue(dados, "StEmailReciboEletronico", 0, 0) : "";
            String cdPerfil = dados.getElementsByTagName("CdPerfil").item(0).getChildNodes().item(0) != null ?
                    AppHelpers.getChildNodeValue(dados, "CdPerfil", 0, 0) : "";

            // Map keys are the tag names with a lowercase first letter; an empty stored value
            // returns an empty map.
            dadosLogin.put("cdPaisIdioma", cdPaisIdioma);
            dadosLogin.put("dsLogin", dsLogin);
            dadosLogin.put("dsNome", dsNome);
            dadosLogin.put("nrCelular", nrCelular);
            dadosLogin.put("stEmailReciboEletronico", stEmailReciboEletronico);
            dadosLogin.put("cdPerfil", cdPerfil);
        }

        return dadosLogin;
    }
}
