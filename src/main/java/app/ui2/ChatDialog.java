/*
 * Shows a full-screen chat dialog for one of two conversation kinds, PASSAGEIRO or BASE. It loads
 * earlier messages from the TbMensagem table, sends new ones through the bound
 * MideMexConnectionService, and stores each sent message locally. onCreate reads the arguments and
 * binds the service. onViewCreated builds the tabs, picks the active cdFilial and cdChamado from
 * the selected tab, and fills the adapter. sendMessage and incoming traffic both go through
 * appendMessages, which either adds rows to the visible list or puts an unread badge on another
 * tab. In BASE mode a message can be answered: replyingTo holds it between respondToMessage and
 * the next send or cancel.
 */
package app.ui2;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ChatAdapter;
import app.callbacks.CallbackAdapter2;
import app.sorting.SwitchingComparator;
import app.tabs.ChatTabs;
import app.tracking.TaskRunnable;
import com.google.android.material.badge.BadgeDrawable;

import br.com.midemex.DismissDialogClickListener;
import br.com.midemex.Enums.TipoChat;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ChatTabItem;
import br.com.midemex.model.MensagemChat;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.XmlUtils;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Its state lives in public fields, and every listener, runnable and callback created here
 * receives this instance.
 */
public class ChatDialog extends DialogFragment {
	/**
	 * Comes from the "cdChamado" argument. In PASSAGEIRO mode, onViewCreated replaces it with the
	 * selected tab's chamado when it is empty or "0". It goes into the outgoing payload and into
	 * each stored row.
	 */
	public String cdChamado;
	/**
	 * Starts as the "cdFilial" argument but is overwritten by the selected tab. It scopes the
	 * message query, the send target and the stored rows.
	 */
	public String cdFilial;
	/**
	 * Optional BASE-mode cdMensagem whose reply bar should open as soon as the messages load; null
	 * when absent.
	 */
	public String cdMensagemResponder;
	/**
	 * Opened through DbConnector's getReadableDatabase. sendMessage also uses it for the insert
	 * into TbMensagem.
	 */
	public SQLiteDatabase database;
	/**
	 * Backed by the DbSharedPreference database. It is read per filial for prefCdChamadoAtual and
	 * prefDsSiglaFilial.
	 */
	public SharedPreferencesHelper preferencesHelper;
	public RecyclerView messageList;
	public ChatAdapter messageAdapter;
	public TextView emptyText;
	public TextInputEditText messageInput;
	public ImageButton scrollDownButton;
	public Button sendButton;
	public View replyBar;
	public TextView replyAuthorText;
	public TextView replyMessageText;
	public ImageButton cancelReplyButton;
	public MaterialToolbar toolbar;
	public TabLayout tabLayout;
	public ChatTabs chatTabs;
	public ConnectionServiceCall connectionService;
	/**
	 * Handed to ChatAdapter at construction. The loaded messages are then copied into
	 * adapter.chats.
	 */
	public final ArrayList<MensagemChat> messages = new ArrayList<>();
	/**
	 * The BASE message being answered, or null when no reply is pending. sendMessage reads it to
	 * build the reply payload.
	 */
	public MensagemChat replyingTo = null;
	/**
	 * Clears the pending reply whether or not the bar is showing. The bar fades out and slides
	 * 30px down over 150 ms only when it is currently visible. The end action is delegated to
	 * ViewActionRunnable with code 0.
	 */
	public final void hideReplyBar() {
		replyingTo = null;
		if (replyBar != null && replyBar.getVisibility() == View.VISIBLE) {
			replyBar.animate()
					.alpha(0f)
					.translationY(30f)
					.setDuration(150L)
					.setInterpolator(new AccelerateInterpolator())
					.withEndAction(new ViewActionRunnable(this, 0))
					.start();
		}
	}
	/**
	 * Overwritten from the "tipoChat" argument whenever arguments exist. A missing key therefore
	 * yields null, and every BASE check then takes its non-BASE branch.
	 */
	public TipoChat chatType = TipoChat.PASSAGEIRO;
	/**
	 * Non-null from onCreate until onDestroy, marking that a bind was requested. The same object
	 * is reused if onCreate runs again before it is cleared.
	 */
	public ChatServiceConnection serviceConnection = null;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing ids default to the empty string, while cdMensagemResponder defaults to null.
		if (getArguments() != null) {
			cdChamado = getArguments().getString("cdChamado", "");
			cdFilial = getArguments().getString("cdFilial", "");
			chatType = (TipoChat) getArguments().getSerializable("tipoChat");
			cdMensagemResponder = getArguments().getString("cdMensagemResponder", null);
			Log.d("DebugChat", "ChatDialog > tipoChat: " + this.chatType);
		}
		Intent serviceIntent = new Intent(requireContext(), MideMexConnectionService.class);
		if (serviceConnection == null) {
			serviceConnection = new ChatServiceConnection(this);
		}
		// BIND_AUTO_CREATE starts the service if needed. The binding lasts until onDestroy unbinds
		// it.
		requireContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Throws IllegalStateException when the fragment is used without a dialog, so embedding it
		// as a plain fragment fails here.
		requireDialog();
		return inflater.inflate(R.layout.dialog_chat, container, false);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		if (serviceConnection != null) {
			// unbindService throws if the connection is no longer registered, and requireContext
			// throws once the fragment is detached. Both are swallowed so the reference is still
			// cleared.
			try {
				requireContext().unbindService(serviceConnection);
			} catch (Exception ignored) {
			}
			serviceConnection = null;
		}
		connectionService = null;
	}

	@Override
	public final void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null && dialog.getWindow() != null) {
			Window window = dialog.getWindow();
			// The window exists by onStart. Stretching it to match_parent with a transparent
			// background lets the dialog_chat layout draw the whole screen itself.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {

		View rootLayout = view.findViewById(R.id.chatRootLayout);
		View inputLayout = view.findViewById(R.id.rlInput);
		// CallbackAdapter2 (code 11) receives the root layout's window insets together with the
		// input layout. requestApplyInsets forces the first dispatch so insets apply before any
		// system change.
		ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new CallbackAdapter2(11, this, inputLayout));
		ViewCompat.requestApplyInsets(rootLayout);
		database = DbConnector.getHelper(requireContext()).getReadableDatabase();
		SQLiteDatabase sharedDatabase = DbSharedPreference.getHelper(requireContext()).getWritableDatabase();
		this.preferencesHelper = new SharedPreferencesHelper(sharedDatabase);
		toolbar = view.findViewById(R.id.toolbar);
		tabLayout = view.findViewById(R.id.tabLayout);
		messageList = view.findViewById(R.id.messageList);
		CircularProgressIndicator loadingIndicator = view.findViewById(R.id.loadingIndicator);
		emptyText = view.findViewById(R.id.emptyText);
		messageInput = view.findViewById(R.id.messageInput);
		scrollDownButton = view.findViewById(R.id.scrollDownButton);
		sendButton = view.findViewById(R.id.sendButton);
		replyBar = view.findViewById(R.id.replyBar);
		replyAuthorText = view.findViewById(R.id.replyAuthorText);
		replyMessageText = view.findViewById(R.id.replyMessageText);
		cancelReplyButton = view.findViewById(R.id.cancelReplyButton);
		// Tabs are built only when the layout has a TabLayout. Otherwise chatTabs stays null,
		// which changes how updateToolbarTitle and appendMessages behave.
		if (tabLayout != null && getContext() != null) {
			Context context = requireContext();

			SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferencesHelper defaultPreferencesHelper = new SharedPreferencesHelper(defaultSharedPreferences);

			SQLiteDatabase chatDatabase = DbConnector.getHelper(context).getWritableDatabase();

			SQLiteDatabase dbSharedPreferencesHelper = DbSharedPreference.getHelper(context).getWritableDatabase();

			SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(dbSharedPreferencesHelper);

			java.util.List<String> filiaisRadiosSincronizadas = defaultPreferencesHelper.getFiliaisRadiosSincronizadas();

			// When the default preferences list no synced filiais, the DB-backed preference list
			// is used instead. addAll mutates the returned list in place.
			if (filiaisRadiosSincronizadas.isEmpty()) {
				filiaisRadiosSincronizadas.addAll(sharedPreferencesHelper.getFiliaisSincronizacoes());
			}

			// A blank or null sigla from the resolver always falls back to the raw cdFilial code,
			// so no tab ever has an empty title.
			FilialResolver filialResolver = new FilialResolver(this);

			// BASE mode gets one tab per synced filial, with chamado "0", an empty nrChamado and
			// the sigla as its title. For example, filiais ["12","34"], where only 12 resolves (to
			// "ABC"), give tabs "ABC" and "34". With no synced filiais, only the session filial
			// gets a tab.
			if (chatType == TipoChat.BASE) {
				String sessionCdFilial = cdFilial;
				chatTabs = new ChatTabs();

				if (!filiaisRadiosSincronizadas.isEmpty()) {
					for (String f : filiaisRadiosSincronizadas) {
						String sigla = filialResolver.resolveSigla(f);
						if (sigla == null || sigla.trim().isEmpty()) sigla = f;
						chatTabs.tabs.add(new ChatTabItem(
								f,
								sigla.trim(),
								"0",
								"",
								sigla.trim()
						));
					}
				} else if (sessionCdFilial != null && !sessionCdFilial.isEmpty()) {
					String sigla = filialResolver.resolveSigla(sessionCdFilial);
					if (sigla == null || sigla.trim().isEmpty()) sigla = sessionCdFilial;
					chatTabs.tabs.add(new ChatTabItem(
							sessionCdFilial,
							sigla.trim(),
							"0",
							"",
							sigla.trim()
					));
				}
				// The session filial is selected only if it has a tab. Otherwise the selection
				// chatTabs already holds is kept.
				if (sessionCdFilial != null && !sessionCdFilial.isEmpty()) {
					int selectedIndex = chatTabs.indexOfFilial(sessionCdFilial);
					if (selectedIndex != -1) {
						chatTabs.selectTab(selectedIndex);
					}
				}
			} else {
				// PASSAGEIRO tabs start from distinct (cdFilial, cdChamado) pairs in TbChamado,
				// compared case-insensitively. Rows with an empty id or chamado "0" are skipped.
				// EncodedField keeps filial in name, chamado in value and the normalized nrChamado
				// in encodedText. Any query failure leaves whatever was collected so far.
				ArrayList<EncodedField> persistedTabs = new ArrayList<>();
				try {
					Cursor cursor = database.query(
							"TbChamado",
							new String[]{"cdFilial", "cdChamado", "nrChamado"},
							null,
							null,
							null,
							null,
							null
					);
					if (cursor != null) {
						try (cursor){
							int cdFilialIndex = cursor.getColumnIndex("cdFilial");
							int cdChamadoIndex = cursor.getColumnIndex("cdChamado");
							int nrChamadoIndex = cursor.getColumnIndex("nrChamado");
							while (cursor.moveToNext()) {
								String cdFilial = cdFilialIndex != -1 ? cursor.getString(cdFilialIndex) : "";
								String cdChamado = cdChamadoIndex != -1 ? cursor.getString(cdChamadoIndex) : "";
								String nrChamado = nrChamadoIndex != -1 ? cursor.getString(nrChamadoIndex) : "";
								if (cdFilial.isEmpty() || cdChamado.isEmpty()) continue;
								if ("0".equals(cdChamado)) continue;
								boolean exists = false;
								for (EncodedField tab : persistedTabs) {
									if (cdFilial.equalsIgnoreCase(tab.name) && cdChamado.equalsIgnoreCase(tab.value)) {
										exists = true;
										break;
									}
								}
								if (!exists) {
									persistedTabs.add(new EncodedField(cdFilial, cdChamado, ChatTabs.normalizeFilial(nrChamado)));
								}
							}
						} catch (Exception ignored) {
						}
					}
				} catch (Exception ignored) {
				}
				// Each synced filial's current chamado from preferences is added as a tab when it
				// is set, not "0", and not already present. It has no nrChamado.
				for (String f : filiaisRadiosSincronizadas) {
					String cdChamadoAtual = preferencesHelper != null ? preferencesHelper.getPreference(f, "prefCdChamadoAtual", "").trim() : "";
					if (!cdChamadoAtual.isEmpty() && !"0".equals(cdChamadoAtual)) {
						boolean exists = false;
						for (EncodedField tab : persistedTabs) {
							if (f.equalsIgnoreCase(tab.name) && cdChamadoAtual.equalsIgnoreCase(tab.value)) {
								exists = true;
								break;
							}
						}
						if (exists) continue;
						persistedTabs.add(new EncodedField(f, cdChamadoAtual, ""));
					}
				}
				String sessionCdFilial = cdFilial;
				String sessionCdChamado = cdChamado;
				chatTabs = new ChatTabs();
				if (!persistedTabs.isEmpty()) {
					ArrayList<EncodedField> sortedTabs = new ArrayList<>(persistedTabs);
					// The pairs are sorted by SwitchingComparator in mode 1 with the resolver
					// before the tabs are created, so tab order follows that comparator.
					Collections.sort(sortedTabs, new SwitchingComparator(1, filialResolver));
					for (EncodedField tab : sortedTabs) {
						String sigla = filialResolver.resolveSigla(tab.name);
						if (sigla == null || sigla.trim().isEmpty()) sigla = tab.name;
						String nrChamado = ChatTabs.normalizeFilial(tab.encodedText);
						String titulo = ChatTabs.buildLabel(sigla, nrChamado);
						chatTabs.tabs.add(new ChatTabItem(
								tab.name,
								sigla.trim(),
								tab.value,
								nrChamado,
								titulo
						));
					}
				} else if (sessionCdFilial != null && !sessionCdFilial.isEmpty()) {
					String sigla = filialResolver.resolveSigla(sessionCdFilial);
					if (sigla == null || sigla.trim().isEmpty()) sigla = sessionCdFilial;
					String titulo = ChatTabs.buildLabel(sigla, "");
					chatTabs.tabs.add(new ChatTabItem(
							sessionCdFilial,
							sigla.trim(),
							sessionCdChamado != null ? sessionCdChamado : "0",
							"",
							titulo
					));
				}
				if (sessionCdFilial != null && !sessionCdFilial.isEmpty()) {
					// PASSAGEIRO selection needs both filial and chamado to match, because one
					// filial can appear in several tabs.
					int selectedIndex = chatTabs.indexOfFilialChamado(sessionCdFilial, sessionCdChamado);
					if (selectedIndex != -1) {
						chatTabs.selectTab(selectedIndex);
					}
				}
			}
			// The tab strip is shown only for two or more tabs. With one tab, updateToolbarTitle
			// puts the sigla and number in the title instead.
			tabLayout.removeAllTabs();
			if (chatTabs.tabs.size() > 1) {
				tabLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < chatTabs.tabs.size(); i++) {
					ChatTabItem tabItem = chatTabs.getTab(i);
					TabLayout.Tab tab = tabLayout.newTab();
					String tabTitle = tabItem.getTituloAba();
					if (TextUtils.isEmpty(null) && !TextUtils.isEmpty(tabTitle)) {
						tab.setContentDescription(tabTitle);
					}
					tab.setText(tabTitle);
					// Marking the tab selected during addTab happens before the selection listener
					// is registered, so building the tabs does not trigger a switch.
					tabLayout.addTab(tab, i == chatTabs.selectedIndex);
				}
				int initialIndex = chatTabs.selectedIndex;
				tabLayout.post(new TabSelectRunnable(this, initialIndex, 1));
			} else {
				tabLayout.setVisibility(View.GONE);
			}
			// The selected tab decides the active filial. In PASSAGEIRO mode the chamado is taken
			// from it only when the argument gave none or "0".
			ChatTabItem selectedTab = chatTabs.getTab(chatTabs.selectedIndex);
			if (selectedTab != null) {
				cdFilial = selectedTab.getCdFilial();
				if (chatType == TipoChat.PASSAGEIRO
						&& (cdChamado == null || cdChamado.isEmpty() || "0".equals(cdChamado))) {
					cdChamado = selectedTab.getCdChamado();
				}
			}
			tabLayout.addOnTabSelectedListener(new TabSelectionListener(0, this));
		}
		// Only BASE mode gives the adapter a FilialResolver.
		messageAdapter = new ChatAdapter(messages, chatType == TipoChat.BASE ? new FilialResolver(this) : null);
		// fails early when the fragment has no context
		requireContext();
		// Orientation 1 is vertical, not reversed, so the oldest row is at the top, matching the
		// "id ASC" query order.
		messageList.setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
		messageList.setAdapter(messageAdapter);
		if (chatType == TipoChat.BASE) {
			// Swipe-to-reply distances are given in dp and converted to pixels. At density 2.0 the
			// threshold is 144px and the offset is 96px.
			float density = getResources().getDisplayMetrics().density;
			float swipeThreshold = 72f * density;
			float horizontalOffset = 48f * density;
			ChatSwipeCallback callback = new ChatSwipeCallback(this, swipeThreshold, horizontalOffset);
			ItemTouchHelper swipeToReplyHelper = new ItemTouchHelper(callback);
			// attach the swipe helper to the message list, detaching it from any previous list
			swipeToReplyHelper.attachToRecyclerView(messageList);
		}
		scrollDownButton.setOnClickListener(new MessageActionClickListener(this, 2));
		sendButton.setOnClickListener(new MessageActionClickListener(this, 3));
		cancelReplyButton.setOnClickListener(new MessageActionClickListener(this, 0));
		if (toolbar != null) {
			updateToolbarTitle();
			toolbar.setNavigationOnClickListener(new MessageActionClickListener(this, 1));
		}
		// The loaded rows replace the adapter contents in full. lastAnimatedPosition is set to the
		// last index, or -1 when nothing loaded.
		ArrayList<MensagemChat> loaded = loadMessages();
		ChatAdapter adapter = messageAdapter;
		ArrayList<MensagemChat> adapterMessages = adapter.chats;
		adapterMessages.clear();
		adapterMessages.addAll(loaded);
		adapter.lastAnimatedPosition = adapterMessages.size() - 1;
		adapter.notifyDataSetChanged();
		// The empty text and the list are toggled as a pair. The TaskRunnable (code 29) is posted
		// so it runs after the list has laid out the loaded rows.
		if (loaded.isEmpty()) {
			emptyText.setVisibility(View.VISIBLE);
			messageList.setVisibility(View.GONE);
		} else {
			emptyText.setVisibility(View.GONE);
			messageList.setVisibility(View.VISIBLE);
			messageList.post(new TaskRunnable(29, this, loaded));
		}
		// The reply target is picked by scanning BASE messages sent by "base" and not by the user.
		// An exact cdMensagem match wins and stops the scan. Otherwise the last unanswered one
		// seen is used. For example, with no match among A(answered), B and C, the bar opens for
		// C.
		if (chatType == TipoChat.BASE && cdMensagemResponder != null && !cdMensagemResponder.isEmpty()) {
			MensagemChat targetMessage = null;
			MensagemChat fallbackMessage = null;
			for (MensagemChat message : loaded) {
				if (!"base".equalsIgnoreCase(message.getRemetente()) || message.isEnviadaPeloUsuario()) {
					continue;
				}
				if (cdMensagemResponder.equals(message.getCdMensagem())) {
					targetMessage = message;
					break;
				}
				if (!message.isRespondida()) {
					fallbackMessage = message;
				}
			}
			MensagemChat replyTarget = targetMessage != null ? targetMessage : fallbackMessage;
			// An exact match may already be answered. In that case no bar opens and no toast is
			// shown either, because respondToMessage is never reached.
			if (replyTarget != null && !replyTarget.isRespondida()) {
				String replyAuthor = ChatAdapter.formatSenderLabel(requireContext(), replyTarget);
				respondToMessage(replyTarget, replyAuthor);
			}
		}
		messageInput.post(new ViewActionRunnable(this, 3));
	}

	public final String getCdChamado() {
		return cdChamado;
	}

	public final String getCdFilial() {
		return cdFilial;
	}

	public final void sendMessage() {
		// Blank or whitespace-only input returns at once. The input and any pending reply are left
		// untouched.
		String text = messageInput.getText() != null ? messageInput.getText().toString().trim() : "";
		if (text.isEmpty()) return;
		String cdMensagemRespondida = "";
		if (chatType == TipoChat.BASE && replyingTo != null) {
			cdMensagemRespondida = replyingTo.getCdMensagem();
		}
		String mensagemRespondida = "";
		if (chatType == TipoChat.BASE && replyingTo != null) {
			mensagemRespondida = replyingTo.getMensagem();
		}
		// htmlEncode escapes markup characters such as < and &, so user text cannot close the
		// surrounding tags.
		String encodedText = TextUtils.htmlEncode(text);
		// The PASSAGEIRO payload (st 330) carries cdChamado, then the text. @ref@, @cp@ and @dt@
		// stay as literal placeholders here.
		String simpleMessage = "<msg><ref>@ref@</ref><st>330</st><cp>@cp@</cp><dt>@dt@</dt><ce>0</ce><c>"
				+ cdChamado + "</c>" +
				"<c>" + encodedText + "</c></msg>";
		String replyMessage = "<msg><ref>@ref@</ref><st>24</st><cp>@cp@</cp><dt>@dt@</dt><ce>0</ce><c>" +
				encodedText + "</c></msg>";

		// A BASE reply switches to st 43 and puts the answered cdMensagem before the text. A BASE
		// message without a reply stays st 24.
		if (chatType == TipoChat.BASE && cdMensagemRespondida != null && !cdMensagemRespondida.isEmpty()) {
			replyMessage = "<msg><ref>@ref@</ref><st>43</st><cp>@cp@</cp><dt>@dt@</dt><ce>0</ce><c>"
					+ cdMensagemRespondida + "</c>" +
					"<c>" + encodedText + "</c></msg>";
		}
		String message = (chatType == TipoChat.BASE) ? replyMessage : simpleMessage;
		try {
			String timestamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
			// The network send comes before anything is stored. If it throws, including when
			// connectionService is still null, nothing is saved, the input and reply bar stay as
			// they were, and the failure alert is shown.
			connectionService.sendMessageServerFilial(cdFilial, message);
			// Local copies are marked sender "eu" with type "pass" or "base". That matches what
			// loadMessages later selects for each mode.
			MensagemChat sentMessage = new MensagemChat(
					timestamp,
					text,
					chatType == TipoChat.PASSAGEIRO ? "pass" : "base",
					"eu",
					"",
					mensagemRespondida,
					cdMensagemRespondida
			);
			ContentValues cv = new ContentValues();
			cv.put("date", sentMessage.getData());
			cv.put("message", sentMessage.getMensagem());
			cv.put("cdChamado", this.cdChamado);
			cv.put("cdFilial", this.cdFilial);
			cv.put("cdTipoMensagem", sentMessage.getTipoMensagem());
			cv.put("dsRemetente", "eu");
			cv.put("cdMensagemRespondida", cdMensagemRespondida);
			database.insert("TbMensagem", null, cv);
			Log.d("DebugChat", "1 inseriu: " + sentMessage.getTipoMensagem());
			cv.clear();
			// The answered row is refreshed in place only when it is in the adapter's list.
			// Otherwise only its flag is set.
			if (replyingTo != null && messageAdapter != null) {
				int index = messageAdapter.chats.indexOf(replyingTo);
				if (index != -1) {
					replyingTo.setRespondida(true);
					messageAdapter.notifyItemRangeChanged(index, 1, null);
				}
			} else if (replyingTo != null) {
				replyingTo.setRespondida(true);
			}
			messageInput.setText("");
			// Must run after the respondida update above, because hideReplyBar nulls replyingTo.
			hideReplyBar();
			ArrayList<MensagemChat> appended = new ArrayList<>();
			appended.add(sentMessage);
			// The sent message goes through the same path as incoming ones, using the active
			// filial and chamado.
			appendMessages(this.cdFilial, this.cdChamado, chatType, appended);
		} catch (Exception ex) {
            XmlUtils.showAlert(requireActivity(), getString(R.string.ok), "Falha ao enviar mensagem", new DismissDialogClickListener(6));
		}
	}

	public final void updateToolbarTitle() {
		if (toolbar == null || !isAdded()) {
			return;
		}
		// The base title depends on the chat type. Details are appended only when the tab strip is
		// hidden.
		String title = getString(chatType == TipoChat.PASSAGEIRO ? R.string.chatComPassageiro : R.string.chatComBase);
		String cdFilialLocal = cdFilial;
		String siglaFromPrefs = "";
		if (preferencesHelper != null && cdFilialLocal != null) {
			siglaFromPrefs = preferencesHelper.getPreference(cdFilialLocal, "prefDsSiglaFilial", "").trim();
		}
		if (chatTabs != null) {
			if (chatTabs.tabs.size() <= 1) {
				ChatTabItem selectedTab = chatTabs.getTab(chatTabs.selectedIndex);
				String prefix = "";
				String detail = "";
				if (selectedTab != null) {
					// The tab's sigla is trimmed, and the preference sigla is used only when it is
					// empty. nrChamado may be null and is then treated as empty.
					String sigla = !selectedTab.getDsSiglaFilial().trim().isEmpty() ? selectedTab.getDsSiglaFilial().trim() : "";
					String nrChamado = selectedTab.getNrChamado() != null ? selectedTab.getNrChamado().trim() : "";
					prefix = sigla;
					detail = nrChamado;
				}

				if (prefix.isEmpty() && siglaFromPrefs != null && !siglaFromPrefs.trim().isEmpty()) {
					prefix = siglaFromPrefs.trim();
				}

				if (!prefix.isEmpty()) {
					// A tab title containing "(" marks one built with a number. Sigla "ABC" and
					// number "12" give "… (ABC - 12)". An empty or "-" normalized number shows as
					// "(ABC - -)". Otherwise only "(ABC)" is appended.
					if (selectedTab != null && selectedTab.getTituloAba() != null && selectedTab.getTituloAba().contains("(")) {
						String normalizedDetail = ChatTabs.normalizeFilial(detail);
						if (normalizedDetail.isEmpty() || "-".equals(normalizedDetail)) {
							normalizedDetail = "-";
						}
						title += " (" + prefix + " - " + normalizedDetail + ")";
					} else {
						title += " (" + prefix + ")";
					}
				}
			}
		} else {
			// Without tabs, the preference sigla alone is appended in parentheses when non-empty.
			title = new StringBuilder(title)
					.append(siglaFromPrefs != null && !siglaFromPrefs.isEmpty() ? " (" + siglaFromPrefs + ")" : "")
					.toString();
		}
		toolbar.setTitle(title);
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		Bundle result = new Bundle();
		result.putBoolean("dismissed", true);

		// The parent fragment manager delivers "chat_dialog_result" with dismissed=true to any
		// listener registered for that key.
		getParentFragmentManager().setFragmentResult("chat_dialog_result", result);
	}

	public final void appendMessages(String newMessageCdFilial, String newMessageCdChamado, TipoChat newMessageChatType, java.util.ArrayList<MensagemChat> novas) {
		// Messages arriving after detach, for the other chat type, or in an empty batch are
		// dropped.
		if (!isAdded() || getContext() == null) return;
		if (newMessageChatType != chatType || novas.isEmpty()) return;
		if (chatTabs != null && newMessageCdFilial != null && !newMessageCdFilial.isEmpty()) {
			int unreadCount = -1;
			if (newMessageChatType == TipoChat.PASSAGEIRO && newMessageCdChamado != null && !newMessageCdChamado.isEmpty()) {
				// Unread counts are kept per filial and chamado in PASSAGEIRO mode and per filial
				// otherwise.
				unreadCount = chatTabs.incrementUnread(newMessageCdFilial, newMessageCdChamado);
			} else {
				unreadCount = chatTabs.incrementUnread(newMessageCdFilial, null);
			}
			// A positive count means the batch belongs to a tab whose messages are not shown. Only
			// that tab's badge is updated to the new count, and nothing is added to the list.
			if (unreadCount > 0) {
				int index = -1;
				if (newMessageChatType == TipoChat.PASSAGEIRO && newMessageCdChamado != null && !newMessageCdChamado.isEmpty()) {
					index = chatTabs.indexOfFilialChamado(newMessageCdFilial, newMessageCdChamado);
				} else {
					index = chatTabs.indexOfFilial(newMessageCdFilial);
				}
				if (index != -1 && tabLayout != null) {
					TabLayout.Tab tab = tabLayout.getTabAt(index);
					if (tab != null) {
						BadgeDrawable badge = tab.getOrCreateBadge();
						badge.setBackgroundColor(getResources().getColor(R.color.blue_unread_background));
						badge.setBadgeTextColor(getResources().getColor(R.color.white));
						badge.setNumber(unreadCount);
						badge.setVisible(true);
					}
				}
				return;
			}
			// -2 lets the batch through only for the active filial, and in PASSAGEIRO mode also
			// the active chamado. Any other non-positive result, or having no tabs, appends
			// directly.
			if (unreadCount == -2) {
				if (!newMessageCdFilial.equalsIgnoreCase(cdFilial)) {
					return;
				}
				if (newMessageChatType == TipoChat.PASSAGEIRO && newMessageCdChamado != null && !newMessageCdChamado.isEmpty()) {
					if (!newMessageCdChamado.equalsIgnoreCase(cdChamado)) {
						return;
					}
				}
			}
		}
		ChatAdapter adapter = messageAdapter;
		ArrayList<MensagemChat> adapterMessages = adapter.chats;
		int previousSize = adapterMessages.size();
		adapterMessages.addAll(novas);
		// An empty list gets a full refresh. Otherwise only the new range is announced: 5 existing
		// rows plus 2 new gives notifyItemRangeInserted(5, 2).
		if (previousSize == 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyItemRangeInserted(previousSize, novas.size());
		}

		if (messageAdapter.chats.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
			messageList.setVisibility(View.GONE);
		} else {
			emptyText.setVisibility(View.GONE);
			messageList.setVisibility(View.VISIBLE);
			// Posted so ViewActionRunnable code 4 runs after the inserted rows are laid out.
			messageList.post(new ViewActionRunnable(this, 4));
		}
	}

	public final ArrayList<MensagemChat> loadMessages() {
		boolean isBase = (chatType == TipoChat.BASE);
		ArrayList<MensagemChat> list = new ArrayList<>();
		if (isBase) {
			// BASE mode loads, for the active filial and in any chamado, rows sent by "base", rows
			// typed "base", and the user's own rows not typed "pass", in insertion order.
			String selectBase = "(dsRemetente = ? OR cdTipoMensagem = ? OR (dsRemetente = ? AND cdTipoMensagem <> ?)) AND cdFilial = ?";
			String[] args = new String[]{"base", "base", "eu", "pass", cdFilial};
			Cursor cursor = database.query("TbMensagem", null, selectBase, args, null, null, "id ASC");
			try (cursor) {
				java.util.Map<String, MensagemChat> baseMessages = new java.util.HashMap<>();
				// Required columns throw IllegalArgumentException if absent. The optional
				// cdMensagem columns default to the empty string.
				int colData = cursor.getColumnIndexOrThrow("date");
				int colMsg = cursor.getColumnIndexOrThrow("message");
				int colTipo = cursor.getColumnIndexOrThrow("cdTipoMensagem");
				int colRemetente = cursor.getColumnIndexOrThrow("dsRemetente");
				int colCdMensagem = cursor.getColumnIndex("cdMensagem");
				int colCdMensagemRespondida = cursor.getColumnIndex("cdMensagemRespondida");

				while (cursor.moveToNext()) {
					String data = cursor.getString(colData);
					String msg = cursor.getString(colMsg);
					String tipo = cursor.getString(colTipo);
					String remetente = cursor.getString(colRemetente);
					String cdMensagem = colCdMensagem != -1 ? cursor.getString(colCdMensagem) : "";
					String cdMensagemRespondida = colCdMensagemRespondida != -1 ? cursor.getString(colCdMensagemRespondida) : "";
					MensagemChat chat = new MensagemChat(data, msg, tipo, remetente, cdMensagem, "", cdMensagemRespondida);

					// Base messages are indexed by cdMensagem. A repeated id keeps the later row.
					if ("base".equalsIgnoreCase(remetente)
							&& cdMensagem != null
							&& !cdMensagem.isEmpty()) {
						baseMessages.put(cdMensagem, chat);
					}

					list.add(chat);
				}

				// A second pass over the full list marks each answered original and fills in the
				// quoted text the row lacks, whatever the rows' relative order.
				for (MensagemChat message : list) {
					if (!message.isEnviadaPeloUsuario() || message.getCdMensagemRespondida().isEmpty()) {
						continue;
					}
					MensagemChat original = baseMessages.get(message.getCdMensagemRespondida());
					if (original != null) {
						original.setRespondida(true);
						if (message.getMensagemRespondida().isEmpty()) {
							message.setMensagemRespondida(original.getMensagem());
						}
					}
				}
			}
			return list;
		}
		// PASSAGEIRO mode loads only "pass"-typed rows of the active chamado and filial. Quoted
		// text is not resolved.
		String select = "cdTipoMensagem = ? AND cdChamado = ? AND cdFilial = ?";
		String[] args = new String[]{"pass", cdChamado, cdFilial};
		Cursor cursor = database.query("TbMensagem", null, select, args, null, null, "id ASC");
		try (cursor){
			int colData = cursor.getColumnIndexOrThrow("date");
			int colMsg = cursor.getColumnIndexOrThrow("message");
			int colTipo = cursor.getColumnIndexOrThrow("cdTipoMensagem");
			int colRemetente = cursor.getColumnIndexOrThrow("dsRemetente");
			int colCdMensagem = cursor.getColumnIndex("cdMensagem");
			int colCdMensagemRespondida = cursor.getColumnIndex("cdMensagemRespondida");

			while (cursor.moveToNext()) {
				MensagemChat chat = new MensagemChat(
						cursor.getString(colData),
						cursor.getString(colMsg),
						cursor.getString(colTipo),
						cursor.getString(colRemetente),
						colCdMensagem != -1 ? cursor.getString(colCdMensagem) : "",
						"",
						colCdMensagemRespondida != -1 ? cursor.getString(colCdMensagemRespondida) : ""
				);
				list.add(chat);
			}
		}
		return list;
	}

	public final void respondToMessage(MensagemChat message, String authorName) {
		// Only messages sent by "base" can be answered, and only in BASE mode. Other calls return
		// silently.
		if (chatType != TipoChat.BASE || message.isEnviadaPeloUsuario() || !"base".equalsIgnoreCase(message.getRemetente())) {
			return;
		}
		// An already answered message shows a toast and leaves any current reply in place.
		if (message.isRespondida()) {
			Toast.makeText(requireContext(), getString(R.string.mensagemJaRespondida), Toast.LENGTH_SHORT).show();
			return;
		}

		replyingTo = message;
		replyAuthorText.setText(authorName);
		replyMessageText.setText(message.getMensagem());

		// The bar animates in from 30px below at zero alpha over 180 ms only when it is hidden.
		// When it is already showing, just its texts change to the new target.
		if (replyBar.getVisibility() != View.VISIBLE) {
			replyBar.setVisibility(View.VISIBLE);
			replyBar.setAlpha(0f);
			replyBar.setTranslationY(30f);
			replyBar.animate()
					.alpha(1f)
					.translationY(0f)
					.setDuration(180L)
					.setInterpolator(new DecelerateInterpolator())
					.start();
		}
		// Focus moves to the input before the keyboard is requested, because showSoftInput needs
		// the focused view.
		messageInput.requestFocus();
		InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
