/*
 * Supplies a ViewPager's fragments from a list and titles each page with the name of the module at
 * the same index. The two lists are paired by position only.
 */
package cn.alvarel.alvarel2s.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import cn.alvarel.alvarel2s.response.ModuleModel;

/**
 * Pages of fragments, each titled by the module at the same position.
 */
public class TabLayoutAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final List<ModuleModel.ListEntity> modules;

    public TabLayoutAdapter(FragmentManager fm, List<Fragment> fragments, List<ModuleModel.ListEntity> modules) {
        super(fm);
        this.fragments = fragments;
        this.modules = modules;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page count comes from the fragment list alone, so the module list needs at least as
        // many entries, or a title request throws IndexOutOfBoundsException.
        return modules.get(position).getName();
    }
}
