/*
 * Shows the calls that share a ride in a full-screen dialog with two tabs, "Lista" and "Mapa",
 * backed by a ViewPager. onCreateView reads the shared-call codes from the arguments and wires the
 * pager to the tab strip. onViewCreated then creates the list and map fragments with those codes
 * and adds them to the adapter. Because the pages are added only after the adapter is attached,
 * notifyDataSetChanged is needed for them to appear.
 */
package app.ui2;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.calls.CorridaListFragment;
import app.calls.SharedCallsMapFragment;

import br.com.midemex.R;
import br.com.midemex.MideMex;

import com.google.android.material.tabs.TabLayout;

public class TaxiTabsFragment extends DialogFragment {
    public MideMex SelectBudgetFragment;
    /**
     * Shared-call codes read from the arguments in onCreateView and passed on to both tab
     * fragments in onViewCreated.
     */
    public String cdsChamadoCompartilhadoCurrent;
    public TabLayout tabLayout;
    public ViewPager viewPagerTwo;
    public ScreenPagerAdapter viewPagerAdapter;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_taxi_tabs, viewGroup, false);
        // requireDialog throws IllegalStateException when the fragment is not showing as a dialog,
        // which stops the getDialog() call below from hitting null.
        requireDialog();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        PreferenceManager.getDefaultSharedPreferences(this.SelectBudgetFragment);
        // getArguments() must be non-null here, or these reads throw a NullPointerException.
        getArguments().getString("cdChamado");
        getArguments().getString("cdStatus");
        this.cdsChamadoCompartilhadoCurrent = getArguments().getString("cdsChamadoCompartilhado");
        this.tabLayout = (TabLayout) inflate.findViewById(R.id.tabs);
        this.viewPagerTwo = (ViewPager) inflate.findViewById(R.id.viewpager2);
        ScreenPagerAdapter screenPagerAdapter = new ScreenPagerAdapter(getChildFragmentManager());
        this.viewPagerAdapter = screenPagerAdapter;
        this.viewPagerTwo.setAdapter(screenPagerAdapter);
        // Tab titles come from the adapter's page titles, which are empty until onViewCreated adds
        // the pages.
        this.tabLayout.setupWithViewPager(this.viewPagerTwo);
        return inflate;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // A single Bundle instance is shared by both child fragments.
        Bundle args = new Bundle();
        args.putString("cdsChamadoCompartilhado", this.cdsChamadoCompartilhadoCurrent);
        Fragment appCorridaListFragment = new CorridaListFragment();
        appCorridaListFragment.setArguments(args);
        this.viewPagerAdapter.addFragment(appCorridaListFragment, "Lista");
        Fragment appSharedCallsMapFragment = new SharedCallsMapFragment();
        appSharedCallsMapFragment.setArguments(args);
        this.viewPagerAdapter.addFragment(appSharedCallsMapFragment, "Mapa");
        // Without this call, the pager and tabs keep showing the empty adapter.
        this.viewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public final int getTheme() {
        return R.style.DialogThemeFullScreen;
    }
}
