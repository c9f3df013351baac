package br.com.midemex.model;

import org.w3c.dom.Element;

/**
 * Callback pair: onSuccess receives an org.w3c.dom Element, onError receives the Exception.
 */
public interface MyLTRegistraChamadoCallback {
    void onError(Exception e);
    void onSuccess(Element registroElement);
}
