package br.com.midemex.util;

/**
 * A message kept in TimedValueCache under its dataId, with the time it was stored.
 */
public final class TimedValue {
    public final String dataId;
    public final String value;
    public final long dtCriacao;

    public TimedValue(String dataId, String value) {
        this.dataId = dataId;
        this.value = value;
        this.dtCriacao = System.currentTimeMillis();
    }
}
