package br.com.midemex;

/**
 * Callback sem argumentos
 */
public interface ActionCallback {
    void onComplete();
}
