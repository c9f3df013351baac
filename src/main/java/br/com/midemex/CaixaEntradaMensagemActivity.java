/*
 * Builds a two-tab message inbox and keeps both tabs pointed at the same requested message.
 * onCreate reads an optional message id from the launch intent and looks up the establishment
 * name. That name is stored under the current branch code, so the same key can hold different
 * names per branch. It then gives each of two InboxFragment instances a "tipo" and "idMensagem"
 * bundle and adds them to the pager adapter in a fixed order. onNewIntent writes a new id straight
 * into those same fragment instances and asks each to open it. setTabBadge maps a type string onto
 * that fixed tab order.
 */
package br.com.midemex;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.badge.BadgeDrawable;
import androidx.appcompat.app.AppCompatActivity;
import app.calls.InboxFragment;
import app.ui2.ScreenPagerAdapter;

import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;

import com.google.android.material.tabs.TabLayout;

/**
 * Inbox with two tabs. Position 0 is estabelecimento and position 1 is midemex; setTabBadge
 * relies on this order.
 */
public class CaixaEntradaMensagemActivity extends AppCompatActivity {

    //region Fields
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ScreenPagerAdapter pagerAdapter;
    public SharedPreferencesHelper preferencesHelper;
    public String estabelecimentoName = "";
    public String idMensagem = "";
    /**
     * Both fragments are final and created with the activity, so onNewIntent reaches the very
     * instances that got their arguments in onCreate.
     */
    public final InboxFragment estabelecimentoFragment = new InboxFragment();
    public final InboxFragment midemexFragment = new InboxFragment();
    //endregion

    //region Lifecycle

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caixa_entrada_mensagem);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getIntent().getExtras() != null) {
            // A missing key yields the empty-string default, so idMensagem is never null when
            // passed to the fragments.
            idMensagem = getIntent().getExtras().getString("idMensagem", "");
        }

        preferencesHelper = new SharedPreferencesHelper(PreferenceManager.getDefaultSharedPreferences(this));
        SharedPreferencesHelper helper = new SharedPreferencesHelper(DbSharedPreference.getHelper(this.getApplicationContext()).getWritableDatabase());
        // Two helpers are involved: the default-preferences one supplies the current branch code,
        // and the database-backed one holds per-branch values read under that code, defaulting to
        // "".
        estabelecimentoName = helper.getPreference(preferencesHelper.getCdFilialAtual(), "prefDsNomeEstabelecimento", "");

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Configura o adapter
        pagerAdapter = new ScreenPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // Estabelecimento
        Bundle bundleEstabelecimento = new Bundle();
        // With no stored name for the branch, the tab title falls back to the string resource.
        if (estabelecimentoName.isEmpty()) {
            estabelecimentoName = getString(R.string.mensagens_texto_estabelecimento);
        }
        bundleEstabelecimento.putString("tipo", "estabelecimento");
        bundleEstabelecimento.putString("idMensagem", idMensagem);
        estabelecimentoFragment.setArguments(bundleEstabelecimento);
        // Tabs take the order fragments are added, so this one becomes position 0.
        pagerAdapter.addFragment(estabelecimentoFragment, estabelecimentoName);

        // Midemex
        Bundle bundleMidemex = new Bundle();
        bundleMidemex.putString("tipo", "midemex");
        bundleMidemex.putString("idMensagem", idMensagem);
        midemexFragment.setArguments(bundleMidemex);
        pagerAdapter.addFragment(midemexFragment, getString(R.string.mensagens_texto_midemex));

        // Both fragments are added before notifying, so the tab layout already bound to the pager
        // ends up with both tabs; getTabAt(0) and getTabAt(1) below depend on that.
        pagerAdapter.notifyDataSetChanged();

        tabLayout.getTabAt(0).setIcon(getResources().getDrawable(R.drawable.bg_tablayout_selected));
        tabLayout.getTabAt(1).setIcon(getResources().getDrawable(R.drawable.bg_tablayout_unselected));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Without extras the previous id is kept and neither fragment is told to reopen anything.
        if (intent.getExtras() != null) {
            idMensagem = intent.getExtras().getString("idMensagem", "");
            // The fragments already exist, so the id is set on their fields rather than through
            // new argument bundles.
            estabelecimentoFragment.idMensagem = idMensagem;
            midemexFragment.idMensagem = idMensagem;

            estabelecimentoFragment.openRequestedMessage();
            midemexFragment.openRequestedMessage();
        }
    }

    //endregion

    //region Public

    public final void setTabBadge(int value, String type) {
        // Any string other than exactly "estabelecimento" maps to position 1; for example
        // "midemex" or "outro" both badge the second tab.
        int tabPosition = type.equals("estabelecimento") ? 0 : 1;

        if (tabLayout.getTabAt(tabPosition) == null) {
            return;
        }

        BadgeDrawable tabBadge = tabLayout.getTabAt(tabPosition).getOrCreateBadge();

        tabBadge.setBackgroundColor(getResources().getColor(R.color.tabBadgeColor));
        tabBadge.setBadgeTextColor(getResources().getColor(R.color.white));

        // For value 3 the badge is shown with 3; for 0 or any negative value it is hidden but kept
        // on the tab for later calls.
        if (value >= 1) {
            tabBadge.setVisible(true);
            tabBadge.setNumber(value);
        } else {
            tabBadge.setVisible(false);
        }
    }

    //endregion

    @Override
    public final void onBackPressed() {
        // Back closes this screen directly.
        finish();
    }
}
