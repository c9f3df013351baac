/*
 * Shows a full-screen tabbed dialog with one RideDetailFragment page per ride, titled by position
 * so that a shared ride appears as a sub-number of its parent. onViewCreated reads the ride ids
 * from the arguments, looks up each status in TbChamado into tabItems, and sets up the ViewPager
 * and TabLayout. It also binds to MideMexConnectionService and registers six local broadcast
 * receivers, each tagged with its own index. Pages are added only by loadCorrida, and
 * refreshTabIcons later re-reads statuses to set icons and select a ride. corridaIds, filialIds
 * and tabEntries grow together in page order, and unregisterReceivers tears the receivers and the
 * binding down.
 */
package app.ui2;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.MideMexUtils;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import core.DialogState;

public class CorridaDetTabDialog extends DialogFragment implements View.OnClickListener {
    public DialogState dialogState;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public Intent serviceIntent;
    public ConnectionServiceCall serviceCall;
    public ChamadoReceiver infoReceiver;
    public ChamadoReceiver localReceiver;
    public ChamadoReceiver startReceiver;
    public ChamadoReceiver messageReceiver;
    public ChamadoReceiver finalReceiver;
    public ChamadoReceiver editReceiver;
    public ScreenPagerAdapter pagerAdapter;
    /**
     * Number of non-blank ids in the cdsChamado argument, set once in onViewCreated; pages added
     * later do not change it.
     */
    public int tabCount = 0;
    public SQLiteDatabase database;
    public boolean loaded = false;
    /**
     * Created once and kept, so a later onViewCreated reuses the same connection object for both
     * binding and unbinding.
     */
    public RideServiceConnection2 serviceConnection = null;
    public IntentFilter filter;
    /**
     * Ride ids in the order their pages were added; refreshTabIcons treats an id's index here as
     * its tab index, and loadCorrida uses the list to avoid a second page for the same ride.
     */
    public final ArrayList corridaIds = new ArrayList();
    /**
     * Branch id of each page, kept parallel to corridaIds.
     */
    public final ArrayList filialIds = new ArrayList();
    /**
     * Numbering entries behind the tab titles: top-level rides get the next position, and shared
     * rides reuse their parent's position with a sub-position.
     */
    public final ArrayList<DialogData> tabEntries = new ArrayList<>();
    public String filialAtual = "";
    public SharedPreferences preferences;
    public SharedPreferencesHelper preferencesHelper;
    public MideMexUtils filialHelper;
    public String selectedCorridaId = "";
    public String selectedStatus = "";
    /**
     * Id and status pairs from the cdsChamado argument, in argument order; refreshTabIcons updates
     * each status by tab index.
     */
    public final ArrayList tabItems = new ArrayList();
    public boolean pendingReload = false;
    public String lastQuery = "";

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        requireDialog();
        // The title feature must be dropped before the dialog window gets its content view, so it
        // is done while inflating.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return inflater.inflate(R.layout.dialog_corrida_det_tab, viewGroup, false);
    }

    @Override
    public final void onDestroy() {
        // Runs after onDestroyView has already done the same. LocalBroadcastManager ignores
        // receivers it no longer holds, and unregisterReceivers swallows the exception from the
        // second unbind.
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        // Stops the receivers and the service binding when the view goes away, so broadcasts no
        // longer reach the torn-down views.
        unregisterReceivers();
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {

        this.database = DbConnector.getHelper(getContext()).getReadableDatabase();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        new SharedPreferencesHelper(this.preferences);
        // This helper reads from the DbSharedPreference database and supplies per-branch values,
        // such as the branch abbreviation used in tab titles.
        this.preferencesHelper = new SharedPreferencesHelper(
                DbSharedPreference.getHelper(getContext()).getWritableDatabase());
        this.filialHelper = new MideMexUtils(getContext());

        this.filialAtual = this.preferences.getString("prefCdFilialAtual", "");
        Bundle arguments = this.getArguments();
        // The dialog must be created with arguments holding cdChamadoSelecionado,
        // cdStatusChamadoSelecionado and cdsChamado; without arguments this line throws.
        this.selectedCorridaId = arguments.getString("cdChamadoSelecionado");
        this.selectedStatus = arguments.getString("cdStatusChamadoSelecionado");
        // cdsChamado is a comma-separated id list. Blank pieces are skipped, so "10,,12" yields
        // two ids and a missing argument yields none.
        String[] split = arguments.getString("cdsChamado", "").split(",");
        for (String str : split) {
            if (!str.trim().isEmpty()) {
                Cursor query = this.database.query("TbChamado", new String[]{"cdsChamadoCompartilhado", "cdChamado", "cdStatus", "cdFilial"}, "cdChamado = ?", new String[]{str}, null, null, null);
                // Status stays 0 when the ride has no row; when there are several rows, the last
                // one read wins.
                int cdStatus = 0;
                try {
                    Cursor cursor = query;
                    while (cursor.moveToNext()) {
                        cursor.getString(0);
                        cdStatus = cursor.getInt(2);
                        cursor.getString(3);
                    }
                } catch (Throwable error) {
                    if (query != null) {
                        try {
                            query.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                    }
                    throw error;
                }
                // On the normal path the cursor is closed once all rows are read.
                query.close();
                TextNumberPair textNumberPair = new TextNumberPair();
                textNumberPair.text = str;
                textNumberPair.number = cdStatus;
                this.tabItems.add(textNumberPair);
            }
        }

        this.tabCount = this.tabItems.size();
        this.tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        this.viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        this.pagerAdapter = new ScreenPagerAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // setupWithViewPager creates one tab per adapter page, so tabs appear as loadCorrida adds
        // fragments.
        this.tabLayout.setupWithViewPager(this.viewPager);

        TabLayout tabLayout = this.tabLayout;
        TabSelectionListener onTabSelectedListener = new TabSelectionListener(1, this);
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);

        this.loaded = true;
        String selectedId = this.selectedCorridaId;
        this.serviceIntent = new Intent(getContext(), MideMexConnectionService.class);
        // The tabs connection is given the selected ride id, and RideServiceConnection2 wraps it.
        com.facebook.internal.RideTabsConnection conn = new com.facebook.internal.RideTabsConnection(this, selectedId);

        if (this.serviceConnection == null) {
            this.serviceConnection = new RideServiceConnection2(this, conn);
        }

        // Each receiver gets its own IntentFilter with a single action and a distinct index passed
        // to ChamadoReceiver; the filter field is reassigned each time and ends up holding the
        // last one.
        this.infoReceiver = new ChamadoReceiver(this, 0);
        this.filter = new IntentFilter();
        this.filter.setPriority(10);
        this.filter.addAction("br.com.midemex.CORRIDADET_TAB_RELOAD");

        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if needed; binding starts
        // before any receiver is registered.
        getContext().bindService(this.serviceIntent, this.serviceConnection, 1);

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.infoReceiver, this.filter);

        this.startReceiver = new ChamadoReceiver(this, 1);
        this.filter = new IntentFilter();
        this.filter.setPriority(10);
        this.filter.addAction("br.com.midemex.ABRE_CORRIDA_INICIO");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.startReceiver, this.filter);

        this.localReceiver = new ChamadoReceiver(this, 2);
        this.filter = new IntentFilter();
        this.filter.setPriority(10);
        this.filter.addAction("br.com.midemex.ABRE_CORRIDA_LOCAL");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.localReceiver, this.filter);

        this.messageReceiver = new ChamadoReceiver(this, 3);
        this.filter = new IntentFilter();
        this.filter.setPriority(10);
        this.filter.addAction("br.com.midemex.CORRIDA_MSG");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.messageReceiver, this.filter);

        this.finalReceiver = new ChamadoReceiver(this, 4);
        this.filter = new IntentFilter();
        this.filter.setPriority(10);
        this.filter.addAction("br.com.midemex.FINAL_SEM_SENHA_OK");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.finalReceiver, this.filter);

        this.editReceiver = new ChamadoReceiver(this, 5);
        this.filter = new IntentFilter();
        // Unlike the other five filters, this one sets no priority.
        this.filter.addAction("br.com.midemex.RESULTADO_EDITA_AUTORIZACAO");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.editReceiver, this.filter);
    }

    @Override
    public final int getTheme() {
        return R.style.DialogThemeFullScreen;
    }

    /**
     * Queries the rows for the pair's ride id and appends one page for each ride not shown yet,
     * computing its title from tabEntries. A failure before the loop or on any row shows a toast
     * and returns, and pages already added stay in place.
     */
    public final void loadCorrida(TextNumberPair pair) {
        Cursor query = this.database.query("TbChamado", new String[]{"cdChamado", "cdStatus", "cdsChamadoCompartilhado", "cdFilial"}, "cdChamado=?", new String[]{pair.text}, null, null, null);
        boolean multipleFiliais = false;
        try {
            query.moveToFirst();
            // More than one synchronized branch makes every title added by this call carry its
            // branch abbreviation.
            if (filialHelper.getFiliaisRadiosSincronizadas().size() > 1) {
                multipleFiliais = true;
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), "Não possível carregar as informações das corridas selecionadas, tente novente", Toast.LENGTH_SHORT).show();
            Log.e("CorridaDetTabDialog", "", e);
            return;
        }
        // An empty result counts as being after the last row, so no page is added.
        while (!query.isAfterLast()) {
            try {
                String cdChamado = query.getString(0);
                int cdStatus = query.getInt(1);
                String cdsChamadoCompartilhado = query.getString(2);
                String cdFilial = query.getString(3);
                // parentId "0" marks a top-level ride. When cdsChamadoCompartilhado starts with a
                // different id, that first id is the parent: row 12 with "10,12" gets parent 10,
                // while row 10 with the same list stays top-level.
                String parentId = "0";
                if (!cdsChamadoCompartilhado.equalsIgnoreCase("")) {
                    ArrayList parts = new ArrayList(Arrays.asList(cdsChamadoCompartilhado.split(",")));
                    if (!parts.isEmpty() && !cdChamado.equalsIgnoreCase((String) parts.get(0))) {
                        parentId = (String) parts.remove(0);
                    }
                }
                // Rides that already have a page are skipped entirely, including their numbering.
                if (!this.corridaIds.contains(cdChamado)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("cdChamado", cdChamado);
                    bundle.putString("cdFilial", cdFilial);
                    // The selected ride uses the status passed in the arguments when one was
                    // given; every other ride uses its stored status.
                    if (this.selectedCorridaId.equals(cdChamado) && !TextUtils.isEmpty(this.selectedStatus)) {
                        bundle.putString("cdStatus", this.selectedStatus);
                    } else {
                        bundle.putString("cdStatus", Integer.toString(cdStatus));
                    }
                    final RideDetailFragment rideDetailFragment = new RideDetailFragment();
                    ConnectionServiceCall connectionServiceCall = this.serviceCall;
                    // The service interface is handed to the page only when the service is already
                    // connected.
                    if (connectionServiceCall != null) {
                        rideDetailFragment.serviceCall = connectionServiceCall;
                    }
                    rideDetailFragment.setArguments(bundle);
                    rideDetailFragment.runWhenReady(new TabClickListener(1, this));
                    // Both lists are appended together, so corridaIds and filialIds stay aligned
                    // with page order.
                    this.corridaIds.add(cdChamado);
                    this.filialIds.add(cdFilial);

                    final ArrayList entries = this.tabEntries;
                    if (parentId.equalsIgnoreCase("0")) {
                        // A top-level ride takes the last entry's position plus one, or 1 when it
                        // is the first entry: entries at positions 1 and 2 make the next one 3.
                        final int lastPosition = (!entries.isEmpty() ? ((DialogData) entries.get(entries.size() - 1)).position : -1);
                        final DialogData newEntry = new DialogData();
                        newEntry.chamadoId = cdChamado;
                        newEntry.parentId = parentId;
                        newEntry.subPosition = 0;
                        newEntry.position = lastPosition == -1 ? 1 : lastPosition + 1;
                        entries.add(newEntry);
                    } else {
                        int siblingCount = 0;
                        int parentPosition = 1;
                        int parentIndex = -1;
                        DialogData lastSibling = null;
                        // One pass finds the parent's entry, with its position and index, and
                        // counts the rides that share the same parent, remembering the last of
                        // them.
                        for (int index = 0; index < entries.size(); index++) {
                            DialogData entry = (DialogData) entries.get(index);
                            if (entry.chamadoId.equalsIgnoreCase(parentId)) {
                                parentPosition = ((DialogData) entries.get(index)).position;
                                parentIndex = index;
                            } else if (entry.parentId.equalsIgnoreCase(parentId)) {
                                siblingCount++;
                                lastSibling = entry;
                            }
                        }
                        DialogData newEntry = new DialogData();
                        newEntry.chamadoId = cdChamado;
                        newEntry.parentId = parentId;
                        // A child shares its parent's position; with no parent entry it takes the
                        // last position plus one, or stays at 1 when there are no entries.
                        newEntry.position = parentPosition;
                        if (parentIndex == -1 && !entries.isEmpty()) {
                            newEntry.position = 1 + ((DialogData) entries.get(entries.size() - 1)).position;
                        }
                        // The first child of a present parent gets sub-position 1, and each later
                        // child gets the last sibling's sub-position plus one, so parent 1 yields
                        // tabs 1.1 and then 1.2. A child with no parent entry and no siblings gets
                        // 0, so its title shows no suffix.
                        if (siblingCount == 0) {
                            newEntry.subPosition = parentIndex > -1 ? 1 : 0;
                        } else if (parentIndex > -1) {
                            newEntry.subPosition = ++lastSibling.subPosition;
                        }
                        entries.add(newEntry);
                    }
                    // The entry just appended supplies the title: its position, then "." and the
                    // sub-position when that is above 0, then the branch abbreviation in
                    // parentheses when several branches are synchronized.
                    final DialogData lastEntry = (DialogData) entries.get(entries.size() - 1);
                    String title;
                    if (lastEntry == null) {
                        title = "N/D";
                    } else {
                        title = "" + lastEntry.position;
                        if (lastEntry.subPosition > 0) {
                            title = title + "." + lastEntry.subPosition;
                        }
                        if (multipleFiliais) {
                            title = title + " (" + this.preferencesHelper.getPreference(cdFilial, "prefDsSiglaFilial", "") + ")";
                        }
                    }
                    // Appending to the adapter adds both the page and, through setupWithViewPager,
                    // its tab.
                    this.pagerAdapter.addFragment(rideDetailFragment, title);
                }
                // Advancing inside the try means a failing row ends the load through the catch.
                query.moveToNext();
            } catch (Exception e) {
                Toast.makeText(getContext(), "Não possível carregar as informações das corridas selecionadas, tente novente", Toast.LENGTH_SHORT).show();
                Log.e("CorridaDetTabDialog", "", e);
                query.close();
                return;
            }
        }
        query.close();
    }

    /**
     * Walks corridaIds in page order, so the loop counter is the tab index. For each ride it reads
     * the current status, sets the matching icon, copies the status into tabItems and selects the
     * tab whose id equals cdChamadoSelecionado. Any exception is printed and stops the walk,
     * leaving later tabs unchanged.
     */
    public final void refreshTabIcons(String cdChamadoSelecionado) {
        try {
            Iterator it = this.corridaIds.iterator();
            int tabIndex = 0;
            while (it.hasNext()) {
                String cdChamado = (String) it.next();
                Cursor query = this.database.query("TbChamado", new String[]{"cdChamado", "cdStatus"}, "cdChamado = ?", new String[]{cdChamado}, null, null, null);
                // A ride with no row keeps status 0, which falls through to the default icon.
                int cdStatus = 0;
                if (query.getCount() > 0) {
                    query.moveToFirst();
                    cdStatus = query.getInt(1);
                }
                query.close();
                Drawable drawable = getResources().getDrawable(R.drawable.ic_ride_status_default);
                // Each listed status code picks its own drawable; every other code keeps the
                // default.
                if (cdStatus == 22 || cdStatus == 3) {
                    drawable = getResources().getDrawable(R.drawable.ic_ride_status_started);
                } else if (cdStatus == 4) {
                    drawable = getResources().getDrawable(R.drawable.ic_ride_status_on_board);
                } else if (cdStatus == 5 || cdStatus == 217) {
                    drawable = getResources().getDrawable(R.drawable.ic_ride_status_finished);
                } else if (cdStatus == 216) {
                    drawable = getResources().getDrawable(R.drawable.ic_ride_status_not_received);
                } else if (cdStatus == 158) {
                    drawable = getResources().getDrawable(R.drawable.ic_ride_status_in_trip);
                } else if (cdStatus == 159) {
                    drawable = getResources().getDrawable(R.drawable.ic_ride_status_paused);
                }
                // Bounds are fixed at 80 by 80 pixels for every status.
                drawable.setBounds(0, 0, 80, 80);
                TabLayout.Tab tab = this.tabLayout.getTabAt(tabIndex);
                ArrayList arrayList = this.tabItems;
                // tabItems comes from the arguments and can be shorter than the page list, hence
                // the size check.
                if (tabIndex < arrayList.size()) {
                    ((TextNumberPair) arrayList.get(tabIndex)).number = cdStatus;
                }
                if (tab != null) {
                    tab.setIcon(drawable);
                }
                // A null or empty id only refreshes the icons and selects nothing.
                if (cdChamadoSelecionado != null && !cdChamadoSelecionado.isEmpty()) {
                    boolean equals = cdChamado.equals(cdChamadoSelecionado);
                    if (equals) {
                        selectTab(tabIndex);
                    }
                }
                tabIndex++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
    }

    /**
     * Ignores positions outside the adapter's pages. The pager jumps without smooth scrolling, and
     * the tab strip's update is posted as a TaskRunner so it runs on a later pass of the UI queue.
     */
    public final void selectTab(int position) {
        if (position < 0 || this.pagerAdapter == null || position >= this.pagerAdapter.fragments.size()) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(position, false);
        }
        if (this.tabLayout != null) {
            this.tabLayout.post(new TaskRunner(position, this, 0));
        }
    }

    public final void unregisterReceivers() {
        // Without a context, as after detach, the receivers are left as they are, but the service
        // is still unbound below.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.infoReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.startReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.localReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.messageReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.editReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(this.finalReceiver);
        }
        // unbindService throws when the connection is no longer bound, as on the second call from
        // onDestroy, and getActivity may be null by then; the catch swallows both cases.
        if (this.serviceConnection != null) {
            try {
                getActivity().unbindService(this.serviceConnection);
            } catch (Exception unused) {
            }
        }
    }
}
