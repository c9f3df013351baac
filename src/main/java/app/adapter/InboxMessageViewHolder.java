/*
 * Holds one inbox message row. The adapter's bind fills the cached title, time, summary and
 * read-indicator views. A tap on the row looks up the CaixaEntradaAppMensagemItem at this adapter
 * position, wraps the listener, position and item in a MessageReadListener, and asks the
 * InboxFragment held in listener.target to show the message dialog with it.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.calls.InboxFragment;
import app.calls.MessageReadListener;

import br.com.midemex.DispatchingWrapper;
import br.com.midemex.R;
import br.com.midemex.model.CaixaEntradaAppMensagemItem;

import java.util.ArrayList;
import java.util.Objects;

public final class InboxMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   public final MultiTypeAdapter adapter;
   public final DispatchingWrapper listener;
   public final LinearLayoutCompat readIndicator;
   public final TextView summaryView;
   public final TextView timeView;
   public final TextView titleView;

   public InboxMessageViewHolder(MultiTypeAdapter adapter, View view, DispatchingWrapper listener) {
      super(view);
      this.adapter = adapter;
      this.listener = listener;
      this.titleView = (TextView)view.findViewById(R.id.tv_titulo_message);
      this.timeView = (TextView)view.findViewById(R.id.tv_hora_message);
      this.summaryView = (TextView)view.findViewById(R.id.tv_resumo_message);
      this.readIndicator = (LinearLayoutCompat)view.findViewById(R.id.divider_leitura);
      view.setOnClickListener(this);
   }

   public final void onClick(View view) {
      // While the holder has no position, getAdapterPosition returns RecyclerView.NO_POSITION
      // (-1), and items.get(-1) throws IndexOutOfBoundsException.
      int position = this.getAdapterPosition();
      DispatchingWrapper listener = this.listener;
      ArrayList items = this.adapter.items;
      // getAdapterPosition() is read twice. The first value fetches the item, and the second is what
      // MessageReadListener receives.
      CaixaEntradaAppMensagemItem item = (CaixaEntradaAppMensagemItem)items.get(position);
      position = this.getAdapterPosition();
      // A null listener throws NullPointerException here, before the read listener or the dialog
      // is built.
      Objects.requireNonNull(listener);
      MessageReadListener readListener = new MessageReadListener(listener, position, item);
      ((InboxFragment)listener.target).showMessageDialog(item, readListener);
   }
}
