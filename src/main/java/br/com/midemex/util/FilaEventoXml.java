/*
 * Keeps one shared table of XML payloads keyed by data id. adicionar replaces any event with the
 * same id, then drops entries older than sixty seconds; ler, remover and listarTodos never prune.
 */
package br.com.midemex.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FilaEventoXml {

    public static class EventoXml {
        private final String dataId;
        private final String xml;
        /**
         * Age starts at construction, not insertion, so an old event can be pruned by its own
         * adicionar call.
         */
        private final long dtCriacao;

        public EventoXml(String dataId, String xml) {
            this.dataId = dataId;
            this.xml = xml;
            this.dtCriacao = System.currentTimeMillis();
        }

        public String getDataId() {
            return dataId;
        }

        public String getXml() {
            return xml;
        }

        public long getDtCriacao() {
            return dtCriacao;
        }
    }

    private static final FilaEventoXml instance = new FilaEventoXml();

    private final ConcurrentHashMap<String, EventoXml> fila = new ConcurrentHashMap<>();

    private FilaEventoXml() {}

    public static FilaEventoXml getInstance() {
        return instance;
    }

    public void adicionar(EventoXml evento) {
        fila.put(evento.getDataId(), evento);
        limparEventosDeUmMinutoAtras();
    }

    private void limparEventosDeUmMinutoAtras() {
        long umMinutoAtras = System.currentTimeMillis() - 60_000;
        FilaEventoXml.getInstance().limparAntigos(umMinutoAtras);
    }

    public EventoXml ler(String dataId) {
        return fila.get(dataId);
    }

    public EventoXml remover(String dataId) {
        return fila.remove(dataId);
    }

    public List<EventoXml> listarTodos() {
        // Returns a copy, so callers can iterate while other threads change the table.
        return new ArrayList<>(fila.values());
    }

    private void limparAntigos(long timestampMaximo) {
        Iterator<Map.Entry<String, EventoXml>> it = fila.entrySet().iterator();
        while (it.hasNext()) {
            EventoXml evento = it.next().getValue();
            if (evento.getDtCriacao() < timestampMaximo) {
                it.remove();
            }
        }
    }
}
