package br.com.midemex.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

/**
 * Waits for a screen's named web-service loads ("listaEstado", "listaCidades", ...): each load
 * calls start(name) before and stop(name) after. When the last running load stops, the callback
 * runs on the main thread, so the screen can fill its fields with the loaded lists.
 */
public final class FieldValidator {
    private final Job callback;
    private final HashSet<String> emAndamento = new HashSet<>();

    public FieldValidator(Job callback) {
        this.callback = callback;
    }

    public synchronized void start(String operacao) {
        emAndamento.add(operacao);
    }

    public void stop(String operacao) {
        synchronized (this) {
            if (!emAndamento.remove(operacao) || !emAndamento.isEmpty()) {
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(callback::run);
    }
}
