/*
 * Holds one device-setting row: it caches the icon, title, subtitle and action text views and
 * routes taps. A tap on the row runs onClick, which fetches the AjusteDispositivoModel at this
 * holder's adapter position from the adapter's list and requires a non-null callback. The action
 * text instead goes to a MultiActionClickListener built with 3, this holder and the callback.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.midemex.MultiActionClickListener;
import br.com.midemex.R;
import br.com.midemex.model.AjusteDispositivoModel;

import java.util.ArrayList;
import java.util.Objects;

import br.com.midemex.AdapterCallback;

public final class DeviceSettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   public final TextView actionView;
   public final MultiTypeAdapter adapter;
   public final AdapterCallback callback;
   public final TextView descriptionView;
   public final ImageView statusIcon;
   public final TextView titleView;

   public DeviceSettingViewHolder(MultiTypeAdapter adapter, View view, AdapterCallback callback) {
      super(view);
      this.adapter = adapter;
      this.callback = callback;
      this.statusIcon = (ImageView)view.findViewById(R.id.iconImage);
      this.titleView = (TextView)view.findViewById(R.id.titleText);
      this.descriptionView = (TextView)view.findViewById(R.id.subtitleText);
      this.actionView = (TextView)view.findViewById(R.id.actionText);
      view.setOnClickListener(this);
      TextView action = this.actionView;
      // The action text has its own listener, so a tap on it does not reach this holder's onClick.
      action.setOnClickListener(new MultiActionClickListener(3, this, callback));
   }

   public final void onClick(View view) {
      AdapterCallback callback = this.callback;
      ArrayList items = this.adapter.items;
      // The int from getAdapterPosition() indexes adapter.items directly. getClass() below throws
      // NullPointerException when callback is null.
      AjusteDispositivoModel setting = (AjusteDispositivoModel)items.get(this.getAdapterPosition());
      Objects.requireNonNull(callback);
   }
}
