/*
 * Item click listener shared by three pickers of UsuarioCnhActivity: kind 0 stores the clicked
 * estado, kind 1 the cidade, and any other kind the órgão emissor, each read by position from the
 * activity's matching list.
 */
package br.com.midemex;

import android.view.View;
import android.widget.AdapterView;

import br.com.midemex.model.Cidade;
import br.com.midemex.model.Estado;
import br.com.midemex.model.OrgaoEmissorCNH;

public final class UsuarioCnhItemClickListener implements AdapterView.OnItemClickListener {
   public final int kind;
   public final UsuarioCnhActivity activity;

   public UsuarioCnhItemClickListener(UsuarioCnhActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      switch(this.kind) {
         case 0:
            // The position must index the same list the adapter shows, or get throws
            // IndexOutOfBoundsException.
            this.activity.selectedEstado = this.activity.estados.get(position);
            break;
         case 1:
            this.activity.selectedCidade = this.activity.cidades.get(position);
            break;
         default:
            this.activity.selectedOrgaoEmissor = this.activity.orgaos.get(position);
      }
   }
}
