/*
 * Holds titles and fragments in two parallel lists that always grow and clear together, so one
 * position indexes both. After clearTabs, new tabs get ids past those of the old ones.
 */
package br.com.midemex.dialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the tab dialogs: one fragment per tab, titled, in the order they were added.
 */
public class CustomAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titulos = new ArrayList<>();
    private long baseId = 0;

    public CustomAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(String titulo, Fragment fragment) {
        titulos.add(titulo);
        fragments.add(fragment);
    }

    public void clearTabs() {
        // FragmentPagerAdapter finds fragments it already made by item id. Shifting the base by
        // the cleared count (3 tabs cleared means the next tab 0 gets id 3) forces new fragments
        // instead of reusing the old ones.
        baseId += fragments.size();
        titulos.clear();
        fragments.clear();
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return baseId + position;
    }

    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        // A fragment no longer in the list gets POSITION_NONE, so after notifyDataSetChanged the
        // pager removes it.
        return position >= 0 ? position : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titulos.get(position);
    }
}
