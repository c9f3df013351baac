/*
 * Drives ten kinds of RecyclerView list from one class. The viewType field, fixed at construction
 * as 0 to 8 or any other value for the default branch, picks the layout, the holder and the
 * binding; the type argument of onCreateViewHolder is ignored. Each constructor stores an item
 * list and a source object. onCreateViewHolder casts source to the callback its branch's holder
 * needs, and onBindViewHolder casts holder and item to that branch's types, so the list contents
 * and the source must match viewType. Holders read the public items list directly to resolve their
 * clicks by adapter position.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.ActivityAction;
import app.calls.CorridaListFragment;
import br.com.midemex.util.LayoutUtil;
import br.com.midemex.componentes.TextPill.PillType;
import br.com.midemex.AdapterCallback;
import strings.StringUtils2;
import factory.ItemFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.midemex.AppHelpers;
import br.com.midemex.CandidatarRadioActivity;
import br.com.midemex.DashboardFrotaActivity;
import br.com.midemex.DispatchingWrapper;
import br.com.midemex.R;
import br.com.midemex.model.AjusteDispositivoModel;
import br.com.midemex.model.BaseSincronizada;
import br.com.midemex.model.CaixaEntradaAppMensagemItem;
import br.com.midemex.model.Candidatura;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.ChamadoAtividade;
import br.com.midemex.model.Documento;
import br.com.midemex.model.PillItem;
import br.com.midemex.model.RadioTaxi;
import br.com.midemex.model.StatusUnidade;
import br.com.midemex.util.XmlUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public final class MultiTypeAdapter extends RecyclerView.Adapter {
   /**
    * Backing list shared with the holders, which index it by adapter position; the three-argument
    * constructor keeps the caller's own list, so changes the caller makes to it are seen here.
    */
   public final ArrayList items;
   /**
    * Callback object for the holders, typed Object and cast in onCreateViewHolder to the type the
    * current viewType needs; a wrong type throws ClassCastException there.
    */
   public final Object source;
   /**
    * Selects the branch in every switch below; it does not vary per item.
    */
   public final int viewType;

   /**
    * Device-settings list (type 0), starting empty.
    */
   public MultiTypeAdapter(AdapterCallback callback) {
      this.viewType = 0;
      this.items = new ArrayList();
      this.source = callback;
   }

   /**
    * Inbox-message list (type 1), starting empty.
    */
   public MultiTypeAdapter(DispatchingWrapper wrapper) {
      this.viewType = 1;
      this.items = new ArrayList();
      this.source = wrapper;
   }

   /**
    * The caller chooses list, source and type; any type above 8 or below 0 falls to the
    * status-unit default branch.
    */
   public MultiTypeAdapter(ArrayList items, Object source, int viewType) {
      this.viewType = viewType;
      this.items = items;
      this.source = source;
   }

   /**
    * Status-unit list (type 9, the default branch), starting empty.
    */
   public MultiTypeAdapter(ItemFactory factory) {
      this.viewType = 9;
      this.items = new ArrayList();
      this.source = factory;
   }

   /**
    * Every branch returns the list size, so the count is the same whatever viewType holds.
    */
   public final int getItemCount() {
      switch (this.viewType) {
         case 0:
            return this.items.size();
         case 1:
            return this.items.size();
         case 2:
            return this.items.size();
         case 3:
            return this.items.size();
         case 4:
            return this.items.size();
         case 5:
            return this.items.size();
         case 6:
            return this.items.size();
         case 7:
            return this.items.size();
         case 8:
            return this.items.size();
         default:
            return this.items.size();
      }
   }

   /**
    * Binding assumes the holder came from onCreateViewHolder under the same viewType, since each
    * branch casts holder and item without checks. Each branch sets both states of any view it
    * toggles, because holders are recycled across positions.
    */
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      switch (this.viewType) {
         case 0:
            DeviceSettingViewHolder settingHolder = (DeviceSettingViewHolder)holder;
            AjusteDispositivoModel setting = (AjusteDispositivoModel)this.items.get(position);
            // A settled setting shows the blue oval and hides its action; a pending one shows the
            // pending icon and the action.
            if (setting.getStOk()) {
               settingHolder.statusIcon.setImageDrawable(settingHolder.itemView.getResources().getDrawable(R.drawable.ic_oval_blue));
               settingHolder.actionView.setVisibility(View.GONE);
            } else {
               settingHolder.statusIcon.setImageDrawable(settingHolder.itemView.getResources().getDrawable(R.drawable.ic_device_setting_pending));
               settingHolder.actionView.setVisibility(View.VISIBLE);
            }

            settingHolder.titleView.setText(setting.getTitulo());
            settingHolder.descriptionView.setText(setting.getDescricao());
            break;
         case 1:
            InboxMessageViewHolder messageHolder = (InboxMessageViewHolder)holder;
            CaixaEntradaAppMensagemItem message = (CaixaEntradaAppMensagemItem)this.items.get(position);
            String title = message.getDsTitulo();
            messageHolder.titleView.setText(title);
            String operationDate = message.getDtOperacao();

            long days;
            Date date;
            try {
               // operationDate must match "yyyy-MM-dd HH:mm:ss"; a parse failure is caught and
               // rethrown from the bind as a RuntimeException.
               date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(operationDate);
               Date day = new SimpleDateFormat("yyyy-MM-dd").parse(operationDate);
               Date now = new Date();
               // The day count runs from midnight of the message day to now, made absolute and
               // truncated to whole days, so a future time counts the same as a past one.
               days = TimeUnit.DAYS.convert(Math.abs(now.getTime() - day.getTime()), TimeUnit.MILLISECONDS);
            } catch (Exception exception) {
               throw new RuntimeException(exception);
            }

            String timeLabel;
            // Example: a message from 23:00 yesterday viewed at 10:00 today is 34 hours past its
            // midnight, which gives 1 day and the "yesterday" string; any message from today gives
            // 0 and shows its HH:mm time; two or more days shows the full date.
            if (days < 1L) {
               timeLabel = (new SimpleDateFormat("HH:mm")).format(date);
            } else if (days == 1L) {
               timeLabel = messageHolder.itemView.getContext().getString(R.string.yesterday);
            } else {
               timeLabel = (new SimpleDateFormat("dd/MM/yyyy")).format(date);
            }

            messageHolder.timeView.setText(timeLabel);
            String summary = message.getDsResumo();
            TextView summaryView = messageHolder.summaryView;
            // A null or empty summary hides the view rather than showing blank text.
            if (summary != null && !message.getDsResumo().isEmpty()) {
               summaryView.setText(message.getDsResumo());
               summaryView.setVisibility(View.VISIBLE);
            } else {
               summaryView.setVisibility(View.GONE);
            }

            // Read messages clear the indicator to transparent (0); unread ones get the dark grey.
            if (message.isStLido()) {
               messageHolder.readIndicator.setBackgroundColor(0);
            } else {
               messageHolder.readIndicator.setBackgroundColor(Color.parseColor("#333333"));
            }
            break;
         case 2:
            DocumentHolder documentHolder = (DocumentHolder)holder;
            // BitmapFactory.decodeFile returns null when the path cannot be decoded, which leaves
            // the image view with no picture.
            Bitmap documentBitmap = BitmapFactory.decodeFile(((Documento)this.items.get(position)).getPathDocumento());
            documentHolder.documentImage.setImageBitmap(documentBitmap);
            break;
         case 3:
            SimpleMessageHolder activityHolder = (SimpleMessageHolder)holder;
            ChamadoAtividade activity = (ChamadoAtividade)this.items.get(position);
            String activityStatus = "Status: " + activity.getObStatus().getDsStatus();
            activityHolder.messageText.setText(activityStatus);
            activityHolder.dateText.setText(activity.getHrOperacao());
            // The observation text is rendered from HTML but hidden only when the raw string is
            // exactly empty; a whitespace-only string still shows the view.
            Spanned observation = XmlUtils.fromHtml(activity.getDsObs());
            TextView observationView = activityHolder.senderText;
            observationView.setText(observation);
            if (activity.getDsObs().equals("")) {
               observationView.setVisibility(View.GONE);
            } else {
               observationView.setVisibility(View.VISIBLE);
            }
            break;
         case 4:
            SyncedBaseHolder baseHolder = (SyncedBaseHolder)holder;
            BaseSincronizada base = (BaseSincronizada)this.items.get(position);
            String baseText = "Status: " + base.getStatus().getDsStatus();
            baseHolder.titleText.setText(baseText);
            // The subtitle joins the two code values with a dot.
            baseText = base.getDsSiglaFilial() + "." + base.getDsSiglaVeiculo();
            baseHolder.subtitleText.setText(baseText);
            // The position part is appended only when getNrPosicao() is non-empty: with "3" the
            // text is the getDsPA() value followed by " - 3", and with "" it is the getDsPA()
            // value alone.
            String detail = AppHelpers.newStringBuilder(base.getDsPA())
                  .append(!base.getNrPosicao().equals("") ? " - " + base.getNrPosicao() : "")
                  .toString();

            baseHolder.detailText.setText(detail);
            // LayoutUtil picks the icon resource from the numeric status code.
            int iconRes = LayoutUtil.getImgStatus(base.getStatus().getCdStatus());
            baseHolder.iconImage.setImageResource(iconRes);
            break;
         case 5:
            CandidaturaHolder candidaturaHolder = (CandidaturaHolder)holder;
            Candidatura candidatura = (Candidatura)this.items.get(position);
            // The title has the form "(code) name", built from getDsCodiNome() and
            // getDsNomeFantasia().
            String radioName = AppHelpers.newStringBuilder("(" + candidatura.getRadioTaxi().getDsCodiNome() + ") ")
                  .append(candidatura.getRadioTaxi().getDsNomeFantasia())
                  .toString();
            // The fields are filled crosswise: statusText gets the radio title, nameText gets
            // getDtCandidatura(), and dateText gets the status description.
            candidaturaHolder.statusText.setText(radioName);
            candidaturaHolder.nameText.setText(candidatura.getDtCandidatura());
            String candidaturaStatus = candidatura.getStatus().getDsStatus();
            candidaturaHolder.dateText.setText(candidaturaStatus);
            candidaturaHolder.fieldText.setVisibility(View.GONE);
            TextView contactText = candidaturaHolder.contactText;
            // contactText is hidden on every bind, though its text is still picked by the sync
            // flag.
            contactText.setVisibility(View.GONE);
            if (candidatura.getStSincronizado()) {
               contactText.setText(R.string.contact_restaurant);
            } else {
               contactText.setText(R.string.contact_radio_taxi);
            }

            // Field, reason and phone views are reset to GONE before the status switch, so a
            // recycled holder does not keep the extras of an earlier item; the switch then reveals
            // at most one extra and always sets the button background.
            candidaturaHolder.reasonText.setVisibility(View.GONE);
            candidaturaHolder.phoneText.setVisibility(View.GONE);
            // Example: status 57 gives the ic_red background and shows only the phone view; 25 or
            // 58 shows the reason; 60 shows the field; any other code only sets oval_red.
            switch (candidatura.getStatus().getCdStatus()) {
               case 25:
               case 58:
                  candidaturaHolder.actionButton.setBackgroundResource(R.drawable.bg_candidatura_with_reason);
                  candidaturaHolder.reasonText.setVisibility(View.VISIBLE);
                  break;
               case 57:
                  candidaturaHolder.actionButton.setBackgroundResource(R.drawable.ic_red);
                  candidaturaHolder.phoneText.setVisibility(View.VISIBLE);
                  break;
               case 60:
                  candidaturaHolder.actionButton.setBackgroundResource(R.drawable.ic_red);
                  candidaturaHolder.fieldText.setVisibility(View.VISIBLE);
                  break;
               default:
                  candidaturaHolder.actionButton.setBackgroundResource(R.drawable.oval_red);
            }
            break;
         case 6:
            ChamadoViewHolder callHolder = (ChamadoViewHolder)holder;
            Chamado call = (Chamado)this.items.get(position);
            // Collection calls get the blue highlight; others reset to transparent because the
            // container may still carry the previous item's color.
            if (ChamadoViewHolder.isColeta(call)) {
               int highlight = Color.parseColor("#FF2196F3");
               callHolder.container.setBackgroundColor(highlight);
            } else {
               callHolder.container.setBackgroundColor(0);
            }

            // The icon shows only for status codes 5, 217 and 301.
            if (call.getCdStatus() != 5 && call.getCdStatus() != 217 && call.getCdStatus() != 301) {
               callHolder.iconView.setVisibility(View.GONE);
            } else {
               callHolder.iconView.setVisibility(View.VISIBLE);
            }

            String callNumber = call.getNrChamado();
            String callTitle;
            if (ChamadoViewHolder.isColeta(call)) {
               callTitle = StringUtils2.concat(callNumber, " - Coletar em:");
            } else {
               callTitle = StringUtils2.concat(callNumber, " - Entregar em:");
            }

            callHolder.titleText.setText(callTitle);
            String destination = call.getDsLogradouroDestino();
            String address = destination;
            // A collection call shows its origin street; any other call shows its destination.
            if (ChamadoViewHolder.isColeta(call)) {
               address = call.getDsLogradouroOrigem();
            }

            callHolder.dateText.setText(address);
            break;
         case 7:
            RideViewHolder rideHolder = (RideViewHolder)holder;
            Chamado ride = (Chamado)this.items.get(position);
            // The title reads "QRU <number> - <date>".
            String rideNumber = "QRU " + ride.getNrChamado();
            String rideTitle = rideNumber + " - " + ride.getDtChamado();
            rideHolder.titleText.setText(rideTitle);
            rideHolder.nameText.setText(ride.getDsCategoria());
            float value = XmlUtils.toFloat(ride.getVlChamado());
            String currencySymbol;
            // An empty currency symbol falls back to "R$".
            if (ride.getDsSimboloMonetario().equals("")) {
               currencySymbol = "R$";
            } else {
               currencySymbol = ride.getDsSimboloMonetario();
            }

            String valueFormat = StringUtils2.concat(currencySymbol, " %,.2f");
            // The pattern groups thousands and keeps two decimals in the default locale, so 1234.5
            // becomes "R$ 1,234.50" under an English locale.
            String formattedValue = String.format(valueFormat, value);
            rideHolder.dateText.setText(formattedValue);
            rideHolder.statusText.setText(ride.getDsLogradouroOrigem());
            rideHolder.valueText.setText(ride.getDsLogradouroDestino());
            rideHolder.descText.setText(ride.getDsStatus());
            ArrayList pills = new ArrayList();
            // Pill colors are derived from the text's hash so the same text always gets the same hue.
            if (ride.getFormaPagamento() != null && ride.getFormaPagamento().getDsCodigoPagamento() != null && !ride.getFormaPagamento().getDsCodigoPagamento().trim().isEmpty()) {
               // The payment code becomes one filled pill, added before any preference pills and
               // only when it is non-blank; the untrimmed code serves as both the text and the
               // seed.
               String paymentCode = ride.getFormaPagamento().getDsCodigoPagamento();
               long paymentSeed = ride.getFormaPagamento().getDsCodigoPagamento().hashCode();
               // Seeding Random with the hash and taking its first nextInt(360) gives a hue from 0
               // to 359; saturation 0.65 and value 0.85 are the same for every pill.
               int paymentColor = Color.HSVToColor(new float[]{(float)(new Random(paymentSeed)).nextInt(360), 0.65F, 0.85F});
               PillType fillStyle = PillType.FILL;
               pills.add(new PillItem(paymentCode, paymentColor, fillStyle));
            }

            if (ride.getDsPreferencia() != null && !ride.getDsPreferencia().trim().isEmpty()) {
               // Each comma-separated piece becomes an outline pill without trimming, so "a, b"
               // yields "a" and " b", and " b" hashes differently from "b"; "a,,b" yields an empty
               // middle pill, while split drops trailing empty pieces.
               String[] preferences = ride.getDsPreferencia().split(",");

               for(String preference : preferences) {
                  long preferenceSeed = preference.hashCode();
                  int preferenceColor = Color.HSVToColor(new float[]{(float)(new Random(preferenceSeed)).nextInt(360), 0.65F, 0.85F});
                  PillType outlineStyle = PillType.OUTLINE;
                  pills.add(new PillItem(preference, preferenceColor, outlineStyle));
               }
            }

            // The pill list is hidden when empty but still gets a fresh PillAdapter below, so no
            // old pills linger.
            if (pills.isEmpty()) {
               rideHolder.pillList.setVisibility(View.GONE);
            } else {
               rideHolder.pillList.setVisibility(View.VISIBLE);
            }

            rideHolder.pillList.setAdapter(new PillAdapter(pills));
            Context context = rideHolder.itemView.getContext();
            String priority = ride.getNrDespachoPrioridade();
            ImageView priorityView = rideHolder.iconView;
            // The priority must contain an underscore: for "2_abc" the level is 2, and "abc" goes
            // to XmlUtils.loadImage together with 20. A non-numeric prefix makes Integer.parseInt
            // throw NumberFormatException.
            if (priority != null && !ride.getNrDespachoPrioridade().isEmpty() && ride.getNrDespachoPrioridade().contains("_")) {
               priorityView.setVisibility(View.VISIBLE);
               String dispatchPriority = ride.getNrDespachoPrioridade();
               String level = dispatchPriority.substring(0, dispatchPriority.indexOf("_"));
               Bitmap badge = XmlUtils.loadImage(context, Integer.parseInt(level), ride.getNrDespachoPrioridade().substring(dispatchPriority.indexOf("_") + 1), 20);
               priorityView.setImageBitmap(badge);
            } else {
               priorityView.setVisibility(View.GONE);
            }
            break;
         case 8:
            CandidatarViewHolder radioHolder = (CandidatarViewHolder)holder;
            RadioTaxi radioTaxi = (RadioTaxi)this.items.get(position);
            // Same "(code) name" title format as the application branch.
            String radioTitle = AppHelpers.newStringBuilder("(" + radioTaxi.getDsCodiNome() + ") ")
                  .append(radioTaxi.getDsNomeFantasia())
                  .toString();
            radioHolder.titleText.setText(radioTitle);
            break;
         default:
            StatusUnidadeViewHolder unitHolder = (StatusUnidadeViewHolder)holder;
            StatusUnidade unit = (StatusUnidade)this.items.get(position);
            // -16777216 is opaque black (0xFF000000), the fallback when getDsCor() cannot be
            // parsed as a color.
            int black = -16777216;

            int unitColor;
            try {
               unitColor = Color.parseColor(unit.getDsCor());
            } catch (Exception ignored) {
               unitColor = -16777216;
            }

            TextView unitName = unitHolder.nameText;
            unitName.setBackgroundColor(unitColor);
            unitName.setText(unit.getDsStatus());
            // Dark backgrounds get white text, light ones black.
            if (androidx.core.graphics.ColorUtils.calculateLuminance(unitColor) < 0.4D) {
               unitName.setTextColor(-1);
            } else {
               unitName.setTextColor(black);
            }
      }

   }

   /**
    * The type argument is ignored; viewType alone picks the layout and the holder, and source is
    * cast to that holder's callback type.
    */
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
      switch (this.viewType) {
         case 0:
            View settingView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ajuste_dispositivo, parent, false);
            return new DeviceSettingViewHolder(this, settingView, (AdapterCallback)this.source);
         case 1:
            View messageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            return new InboxMessageViewHolder(this, messageView, (DispatchingWrapper)this.source);
         case 2:
            View documentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imagem_documento, parent, false);
            // DocumentHolder and SimpleMessageHolder get their host and views assigned after
            // construction, and the row listener is set last, once those fields are filled.
            DocumentHolder documentHolder = new DocumentHolder(documentView);
            documentHolder.host = (AdapterCallback)this.source;
            documentHolder.documentImage = (ImageView)documentView.findViewById(R.id.img_foto_documento);
            documentView.setOnClickListener(documentHolder);
            return documentHolder;
         case 3:
            View activityView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_simple, parent, false);
            SimpleMessageHolder activityHolder = new SimpleMessageHolder(activityView);
            activityHolder.actionHandler = (ActivityAction)this.source;
            activityHolder.messageText = (TextView)activityView.findViewById(R.id.messageText);
            activityHolder.dateText = (TextView)activityView.findViewById(R.id.dateText);
            activityHolder.senderText = (TextView)activityView.findViewById(R.id.senderText);
            activityView.setOnClickListener(activityHolder);
            return activityHolder;
         case 4:
            View baseView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_base_sincronizada, parent, false);
            return new SyncedBaseHolder(this, baseView, (DispatchingWrapper)this.source);
         case 5:
            View candidaturaView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_candidatura, parent, false);
            return new CandidaturaHolder(this, candidaturaView, (DashboardFrotaActivity)this.source);
         case 6:
            View callView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_atendimento, parent, false);
            return new ChamadoViewHolder(this, callView, (CorridaListFragment)this.source);
         case 7:
            View rideView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chamado, parent, false);
            return new RideViewHolder(this, rideView, (OnItemClickListener)this.source);
         case 8:
            View radioView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_candidatura_radio, parent, false);
            // Same pattern here: the activity and the title view are assigned before the row is
            // wired to the holder's click handling.
            CandidatarViewHolder radioHolder = new CandidatarViewHolder(radioView);
            radioHolder.activity = (CandidatarRadioActivity)this.source;
            radioHolder.titleText = (TextView)radioView.findViewById(R.id.radio_taxi_text);
            radioView.setOnClickListener(radioHolder);
            return radioHolder;
         default:
            View unitView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_base_sincronizada_unidade, parent, false);
            // The default branch serves type 9 and any other value outside 0 to 8.
            return new StatusUnidadeViewHolder(this, unitView, (ItemFactory)this.source);
      }
   }
}
