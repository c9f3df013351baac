/*
 * Reacts to tab changes for one of three owners. For a chat screen it switches the active
 * conversation: on unselect it saves the draft of the tab being left, and on select it updates
 * chatTabs, the branch and call codes, the badge, the toolbar, the input text and the message
 * list. For CorridaDetTabDialog it may store the chosen tab's call as the current one in
 * preferences. For a ViewPager it only moves the pager to the tab's position.
 */
package app.ui2;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import br.com.midemex.Enums.TipoChat;
import br.com.midemex.model.ChatTabItem;
import br.com.midemex.model.MensagemChat;

import app.adapter.ChatAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * Kind decides what target is cast to: 0 a ChatDialog, 1 a CorridaDetTabDialog, any other a ViewPager. A
 * target of the wrong type throws ClassCastException on the first callback.
 */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final int kind;
    public final Object target;

    public TabSelectionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void onTabReselectedChat(TabLayout.Tab tab) {}

    private final void onTabReselectedDefault(TabLayout.Tab tab) {}

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        if (this.kind == 0) {
            onTabReselectedChat(tab);
        } else {
            onTabReselectedDefault(tab);
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        switch (this.kind) {
            case 0: {
                int pos = tab.getPosition();
                ChatDialog chatScreen = (ChatDialog)this.target;
                if (chatScreen.chatTabs != null) {
                    // selectTab updates selectedIndex, which is then used to fetch the item for
                    // the new tab.
                    chatScreen.chatTabs.selectTab(pos);
                    ChatTabItem item = chatScreen.chatTabs.getTab(chatScreen.chatTabs.selectedIndex);
                    if (item != null) {
                        // cdFilial always follows the tab; cdChamado follows it only in passenger
                        // chats.
                        chatScreen.cdFilial = item.getCdFilial();
                        if (chatScreen.chatType == TipoChat.PASSAGEIRO) {
                            chatScreen.cdChamado = item.getCdChamado();
                        }
                        if (chatScreen.tabLayout != null) {
                            TabLayout.Tab selectedTab = chatScreen.tabLayout.getTabAt(pos);
                            if (selectedTab != null) {
                                // Clears the unread badge of the chosen tab, then posts
                                // TabSelectRunnable to run later on the UI thread.
                                selectedTab.removeBadge();
                            }
                            chatScreen.tabLayout.post(new TabSelectRunnable(chatScreen, pos, 0));
                        }
                        chatScreen.updateToolbarTitle();
                        if (chatScreen.messageInput != null) {
                            // Restores the draft saved by onTabUnselected and puts the cursor at
                            // its end; a tab without a draft gets an empty field.
                            String draft = item.getDraftMessage();
                            chatScreen.messageInput.setText(draft != null ? draft : "");
                            if (draft != null && !draft.isEmpty()) {
                                chatScreen.messageInput.setSelection(draft.length());
                            }
                        }
                        chatScreen.loadMessages();
                        ArrayList<MensagemChat> messages = chatScreen.loadMessages();
                        ChatAdapter adapter = chatScreen.messageAdapter;
                        // Refills the adapter's list in place and sets lastAnimatedPosition to the
                        // last index, for example 5 for 6 messages.
                        ArrayList chats = adapter.chats;
                        chats.clear();
                        chats.addAll(messages);
                        adapter.lastAnimatedPosition = chats.size() - 1;
                        adapter.notifyDataSetChanged();
                        // An empty conversation shows emptyText instead of the list; otherwise
                        // ViewActionRunnable 2 is posted to run after the list is laid out.
                        if (messages.isEmpty()) {
                            chatScreen.emptyText.setVisibility(View.VISIBLE);
                            chatScreen.messageList.setVisibility(View.GONE);
                        } else {
                            chatScreen.emptyText.setVisibility(View.GONE);
                            chatScreen.messageList.setVisibility(View.VISIBLE);
                            chatScreen.messageList.post(new ViewActionRunnable(chatScreen, 2));
                        }
                    }
                }
                return;
            }
            case 1: {
                int pos2 = tab.getPosition();
                CorridaDetTabDialog historyScreen = (CorridaDetTabDialog)this.target;
                // The three per-tab lists are indexed by tab position, so each must hold an entry
                // for every tab.
                String cdChamado = (String)historyScreen.corridaIds.get(pos2);
                String cdFilial = (String)historyScreen.filialIds.get(pos2);
                int tabAction = ((TextNumberPair)historyScreen.tabItems.get(pos2)).number;
                // The current call is saved only when the screen is not yet loaded, the tab's
                // number is neither 158 nor 159, and the last query was not "historico". It is
                // saved with type "int" under the tab's branch code.
                if (!historyScreen.loaded && tabAction != 158 && tabAction != 159
                        && !historyScreen.lastQuery.equalsIgnoreCase("historico")) {
                    historyScreen.preferencesHelper.setPreference(cdFilial, "prefCdChamadoAtual", "int", cdChamado);
                }
                return;
            }
            // Any other kind keeps a ViewPager on the same page as the selected tab.
            default: {
                ((ViewPager)this.target).setCurrentItem(tab.getPosition());
                return;
            }
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        switch (this.kind) {
            case 0: {
                ChatDialog chatScreen = (ChatDialog)this.target;
                if (chatScreen.chatTabs != null) {
                    // Stores the text typed for the tab being left under that tab's position, so a
                    // later onTabSelected can restore it.
                    if (chatScreen.messageInput != null && chatScreen.messageInput.getText() != null) {
                        ChatTabItem item = chatScreen.chatTabs.getTab(tab.getPosition());
                        if (item != null) {
                            item.setDraftMessage(chatScreen.messageInput.getText().toString());
                        }
                    }
                }
                return;
            }
            default: {
                return;
            }
        }
    }
}
