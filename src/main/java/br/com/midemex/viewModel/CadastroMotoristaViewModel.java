/*
 * Holds the state of a driver registration screen as observable values: an action string, an
 * address and eight document slots. Each slot is a private MutableLiveData. A getter returns it
 * typed as LiveData, so observers read through the getter and changes go through the matching
 * setter. Because the class is a ViewModel, the values outlive configuration changes for as long
 * as the owner's scope lives.
 */
package br.com.midemex.viewModel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import br.com.midemex.model.Documento;
import br.com.midemex.model.Endereco;

public class CadastroMotoristaViewModel extends ViewModel {

    /**
     * Every field starts with no value, so observers receive nothing until the first setter call.
     */
    private final MutableLiveData<String> action = new MutableLiveData<>();
    private final MutableLiveData<Endereco> endereco = new MutableLiveData<>();
    private final MutableLiveData<Documento> cpf = new MutableLiveData<>();
    private final MutableLiveData<Documento> cnh = new MutableLiveData<>();
    private final MutableLiveData<Documento> rg = new MutableLiveData<>();
    private final MutableLiveData<Documento> renavam = new MutableLiveData<>();
    private final MutableLiveData<Documento> apoliceSeguro = new MutableLiveData<>();
    private final MutableLiveData<Documento> antecedentesPenais = new MutableLiveData<>();
    private final MutableLiveData<Documento> cursoEquidadeGenero = new MutableLiveData<>();
    private final MutableLiveData<Documento> exameToxicologico = new MutableLiveData<>();

    public LiveData<String> getAction() { return action; }
    public LiveData<Endereco> getEndereco() { return endereco; }
    public LiveData<Documento> getCpf() { return cpf; }
    public LiveData<Documento> getCnh() { return cnh; }
    public LiveData<Documento> getRg() { return rg; }
    public LiveData<Documento> getRenavam() { return renavam; }
    public LiveData<Documento> getApoliceSeguro() { return apoliceSeguro; }
    public LiveData<Documento> getAntecedentesPenais() { return antecedentesPenais; }
    public LiveData<Documento> getCursoEquidadeGenero() { return cursoEquidadeGenero; }
    public LiveData<Documento> getExameToxicologico() { return exameToxicologico; }

    /**
     * Every setter passes its argument, null included, to the same setValue call on its MutableLiveData.
     * No setter checks or converts the value.
     */
    public void setAction(String a) { this.action.setValue(a); }
    /**
     * LiveData.setValue must run on the main thread, and it notifies active observers even when
     * the new value equals the old one.
     */
    public void setEndereco(Endereco e) { this.endereco.setValue(e); }
    public void setCpf(Documento d) { this.cpf.setValue(d); }
    public void setCnh(Documento d) { this.cnh.setValue(d); }
    public void setRg(Documento d) { this.rg.setValue(d); }
    public void setRenavam(Documento d) { this.renavam.setValue(d); }
    public void setApoliceSeguro(Documento d) { this.apoliceSeguro.setValue(d); }
    public void setAntecedentesPenais(Documento d) { this.antecedentesPenais.setValue(d); }
    public void setCursoEquidadeGenero(Documento d) { this.cursoEquidadeGenero.setValue(d); }
    public void setExameToxicologico(Documento d) { this.exameToxicologico.setValue(d); }
}
