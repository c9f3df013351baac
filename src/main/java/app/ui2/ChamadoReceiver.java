/*
 * Handles local broadcasts for the ride tab dialog, and the action fixed at construction chooses
 * what onReceive does. Actions 0, 1, 2 and 4 look up the tab for a chamado id taken from the
 * intent, then select it, queue work on that tab's RideDetailFragment, or notify it. Action 3
 * shows a message dialog built from dsMsg. Any other action value writes an updated authorization
 * into TbChamadoAutorizacao and, when a row changed, broadcasts MOSTRA_CHAMADO for the selected
 * ride. Lookups go through the owner's corridaIds, tabEntries and pagerAdapter, which are indexed
 * by the same tab position.
 */
package app.ui2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.w3c.dom.Element;

import br.com.midemex.AppHelpers;
import br.com.midemex.DismissDialogClickListener;
import br.com.midemex.R;
import br.com.midemex.util.XmlTagUtils;
import br.com.midemex.util.XmlUtils;

/**
 * BroadcastReceiver genérico para ouvir ações relacionadas a chamados/corridas.
 * Pode disparar diferentes ações do fragmento principal dependendo do campo salvo.
 */
public final class ChamadoReceiver extends BroadcastReceiver {
    public static final int BASE_ACTION;
    public final CorridaDetTabDialog owner;   // referência ao fragmento principal
    /**
     * Values 0 to 4 have their own cases in onReceive. Every other value falls through to the
     * default branch.
     */
    public final int action;                  // define qual ação este receiver deve executar

    static {
        BASE_ACTION = 0;
    }

    public ChamadoReceiver(CorridaDetTabDialog owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (action) {
            case 0: // mostra um chamado específico
                CorridaDetTabDialog fragment0 = owner;
                // Any exception in this case is recorded with Crashlytics, and onReceive returns
                // normally.
                try {
                    String cdChamado = intent.getStringExtra("cdChamado");
                    // stFocar defaults to true, so the tab is selected unless the sender passes
                    // false.
                    boolean focar = intent.getBooleanExtra("stFocar", true);

                    if ((cdChamado == null) || (cdChamado.isEmpty())) return;

                    // indexOf compares with equals and returns -1 when no open tab has this id,
                    // which ends the handling.
                    int position = fragment0.corridaIds.indexOf(cdChamado);
                    if (position == -1) return;

                    if (focar) {
                        fragment0.selectTab(position);
                    }

                    // The fragments list is read at the tab position and may hold null there,
                    // which is checked next.
                    RideDetailFragment corridaFragment = (RideDetailFragment) fragment0.pagerAdapter.fragments.get(position);

                    if (corridaFragment != null) {
                        // Hands a TaskRunnable built with code 2 to the fragment's runWhenReady.
                        corridaFragment.runWhenReady(new TaskRunnable(corridaFragment, 2));
                    }
                    // Tab icons are refreshed even when the fragment at that position was null.
                    fragment0.refreshTabIcons("");
                } catch (Exception e) {
                    // Loga exceção, mas não quebra o fluxo
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;

            case 1: // seleciona a aba do chamado e agenda a tarefa no fragmento
                String cdChamado1 = intent.getStringExtra("cdChamado");
                // Only the first tab whose chamadoId equals the extra is handled, because of the
                // return. With no match the loop ends and nothing happens.
                for (int i = 0; i < owner.tabEntries.size(); i++) {
                    if (owner.tabEntries.get(i).chamadoId.equals(cdChamado1)) {
                        owner.selectTab(i);
                        // Unlike case 0, the fragment comes from pagerAdapter.getFragment rather
                        // than the fragments list.
                        RideDetailFragment iniciaFragment = (RideDetailFragment) owner.pagerAdapter.getFragment(i);
                        if (iniciaFragment != null) {
                            iniciaFragment.runWhenReady(new TaskRunnable(iniciaFragment, 3));
                        }
                        return;
                    }
                }
                break;

            case 2: // avisa o fragmento do chamado
                String cdChamado2 = intent.getStringExtra("cdChamado");
                for (int i = 0; i < owner.tabEntries.size(); i++) {
                    if (owner.tabEntries.get(i).chamadoId.equals(cdChamado2)) {
                        RideDetailFragment chegadaFragment = (RideDetailFragment) owner.pagerAdapter.getFragment(i);
                        if (chegadaFragment != null) {
                            // This case notifies the fragment without changing the selected tab.
                            chegadaFragment.notifyArrival();
                        }
                        return;
                    }
                }
                break;

            case 3: // exibe o diálogo padrão de mensagens
                CorridaDetTabDialog fragment3 = owner;
                // The dialog is built only while the owner is attached. Its strings come from the
                // receiver's context.
                if (fragment3.getContext() != null) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment3.getContext());
                    String msg = intent.getStringExtra("dsMsg");
                    builder.setMessage(msg);
                    builder.setNeutralButton(context.getResources().getString(R.string.ok_alerta),
                            new DismissDialogClickListener(7));
                    builder.setTitle(context.getResources().getString(R.string.atencao));
                    builder.show();
                }
                break;

            case 4: // recebe dados de autorização atualizada
                // The first two c elements give the chamado id and the new authorization text,
                // with "" passed as the fallback.
                Element xml = XmlUtils.parseXml(intent.getStringExtra("xml"));
                String cdChamado3 = XmlTagUtils.getElementText(xml, "c", 0, "");
                String dsAutorizacao = XmlTagUtils.getElementText(xml, "c", 1, "");
                for (int i = 0; i < owner.tabEntries.size(); i++) {
                    if (owner.tabEntries.get(i).chamadoId.equals(cdChamado3)) {
                        owner.selectTab(i);
                        RideDetailFragment autorFragment = (RideDetailFragment) owner.pagerAdapter.getFragment(i);
                        if (autorFragment != null) {
                            // Both parsed values go to the fragment in a single MultiTaskRunnable.
                            autorFragment.runWhenReady(new MultiTaskRunnable(autorFragment, cdChamado3, dsAutorizacao));
                        }
                        return;
                    }
                }
                break;

            default: // atualiza o status de autorização no banco e envia broadcast
                CorridaDetTabDialog fragmentDefault = owner;
                if (fragmentDefault.getContext() != null) {
                    String xmlStr = intent.getStringExtra("xml");
                    // A null or empty xml extra skips the update entirely.
                    if ((xmlStr != null) && (!xmlStr.isEmpty())) {
                        Element xmlDocument = XmlUtils.parseXml(xmlStr);
                        String cdCorridaAutorizacao = XmlTagUtils.getElementText(xmlDocument, "c", 0, "");
                        String dsAutorizacaoNova = XmlTagUtils.getElementText(xmlDocument, "c", 1, "");
                        ContentValues values = new ContentValues();
                        values.put("dsAutorizacao", dsAutorizacaoNova);
                        values.put("stPreencheuPDA", 1);
                        // Rows are matched on cdCorridaAutorizacao against the first c value. The
                        // return is the number of rows changed.
                        int linesUpdated = fragmentDefault.database.update(
                                "TbChamadoAutorizacao",
                                values,
                                "cdCorridaAutorizacao=?",
                                new String[]{cdCorridaAutorizacao}
                        );
                        // A broadcast is sent only when a row changed, so an unknown id sends
                        // nothing.
                        if (linesUpdated > 0) {
                            Log.d("CorridaDetTabDialog", "onResultadoEditaAutorizacao");
                            Intent intentUpdate = new Intent("br.com.midemex.MOSTRA_CHAMADO");
                            // The payload is the dialog's selected ride id, not the authorization
                            // id parsed above.
                            intentUpdate.putExtra("cdChamado", fragmentDefault.selectedCorridaId);
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragmentDefault.getContext()).sendBroadcast(intentUpdate);
                        }
                    }
                }
                break;
        }
    }
}
