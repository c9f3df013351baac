/*
 * Contract for a form step: validate it, fill it, and move forward or back.
 */
package br.com.midemex.interfaces;

public interface FormularioCandidaturaInterface {
    boolean formularioIsValid();
    void preencheFormulario();
    void proximo();
    void voltar();
}
