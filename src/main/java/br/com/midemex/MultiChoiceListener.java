/*
 * Keeps a list of selected strings in step with checkbox clicks in a multi-choice dialog. Mode 0
 * treats the target as ConsultaGeral and edits its selectedPAs; any other mode treats it as
 * QueueFragment and edits its pendingList. Checking adds the clicked item if absent, and
 * unchecking removes it where present.
 */
package br.com.midemex;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.calls.QueueFragment;

public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener
{

    public final Object target;
    public final CharSequence[] items;
    public final int mode;

    /**
     * The target's type must match the mode, or the first click throws ClassCastException.
     */
    public MultiChoiceListener(Object targetActivity, CharSequence[] items, int mode)
    {
        this.mode = mode;
        target = targetActivity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean b)
    {
        boolean encontrado = false;
        switch(mode)
        {
            case 0:
                String selectedItem = (String) items[i];
                // The loop scans a copy of the list while removals act on the live list. Example:
                // items A and B, selectedPAs [A]; checking B finds no match and adds it, giving
                // [A, B]; unchecking A finds it at 0 and removes it, giving [B]. Checking an item
                // already present adds nothing.
                ArrayList<String> checkList = new ArrayList<>(((ConsultaGeral)target).selectedPAs);
                    
                for (int j = 0; j < checkList.size(); j++)
                {
                    if (checkList.get(j).equals(selectedItem))
                    {
                        if (!b)
                            ((ConsultaGeral)target).selectedPAs.remove(j);
                        encontrado = true;
                    }
                }
                if (!encontrado)
                    if (b)
                        ((ConsultaGeral)target).selectedPAs.add(selectedItem);
                break;
            default:
                String userOption = (String) items[i];
                ArrayList<String> verificaLista = new ArrayList<>(((QueueFragment)target).pendingList);
                    
                for (int j = 0; j < verificaLista.size(); j++)
                {
                    if (verificaLista.get(j).equals(userOption))
                    {
                        if (!b)
                            ((QueueFragment)target).pendingList.remove(j);
                        encontrado = true;
                    }
                }
                if (!encontrado)
                    if (b)
                        ((QueueFragment)target).pendingList.add(userOption);
                break;
        }
    }
}
