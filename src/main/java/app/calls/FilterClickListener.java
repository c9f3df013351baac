package app.calls;

import android.view.View;

import app.ui2.DateRangeDialogFragment;

/**
 * Trata os cliques dos botões do filtro de datas das corridas concluídas.
 */
public final class FilterClickListener implements View.OnClickListener {

    public final int mode;
    public final CompletedCallsFragment fragment;

    public FilterClickListener(CompletedCallsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 syncs the title with the dialog's current dates and opens the picker; every other
        // mode fetches rides for those dates.
        switch (mode) {
            case 0: {
                // atualiza o titulo com as datas atuais e abre o seletor de datas
                DateRangeDialogFragment dialog = fragment.dialog;
                if (dialog != null) {
                    fragment.setTitleText(
                        dialog.getStartDate(),
                        fragment.dialog.getEndDate()
                    );
                }

                fragment.dialog.show(
                    fragment.getParentFragmentManager(),
                    "DateRangePickerDialog" // tag fragment
                );
                return;
            }
            default: {
                // busca as corridas do intervalo selecionado
                fragment.loadCompletedCalls(
                    fragment.dialog.getStartDate(),
                    fragment.dialog.getEndDate()
                );
                return;
            }
        }
    }
}
