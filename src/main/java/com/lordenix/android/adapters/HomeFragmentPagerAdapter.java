/*
 * Backs a ViewPager with a replaceable list of fragments through FragmentStatePagerAdapter.
 * appendList and setFragments each swap the whole list and call notifyDataSetChanged. Because
 * getItemPosition reports every page as gone, the pager then rebuilds its pages from the new list.
 * setFragments also removes the old fragments from the FragmentManager first. getItem and
 * instantiateItem map positions past the end back onto the list.
 */
package com.lordenix.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.lordenix.android.models.ChannelItem;
import com.lordenix.android.utils.L;

import java.util.ArrayList;

public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ArrayList<ChannelItem> subTitles = new ArrayList<ChannelItem>();
    private final FragmentManager fm;

    public HomeFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }


    public void appendList(ArrayList<Fragment> fragment, ArrayList<ChannelItem> subTitles) {
        fragments.clear();
        this.subTitles.clear();
        // The list was cleared just above, so containsAll is false for any non-empty argument. In
        // effect, the new fragments are added whenever the argument is non-empty.
        if (!fragments.containsAll(fragment) && fragment.size() > 0) {//  过滤已加入的数据
            fragments.addAll(fragment);
        }
        this.subTitles.addAll(subTitles);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {

        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position > fragments.size() - 1) {
            return fragments.get(fragments.size() - 1);
        } else {
            return fragments.get(position);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat each existing page as removed on
        // notifyDataSetChanged, which lets a swapped list take effect.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * 改变fragment集合数据
     * @param fragments
     */
    public void setFragments(ArrayList<Fragment> fragments, ArrayList<ChannelItem> subTitles) {
        this.subTitles.clear();
        if (this.fragments != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : this.fragments) {
                ft.remove(f);
            }
            try {
                // Allowing state loss lets the removal commit even after the host has saved its
                // state. executePendingTransactions then applies it at once, before the list is
                // refilled.
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            fm.executePendingTransactions();
        }
        this.fragments.clear();
        this.fragments.addAll(fragments);
        if (subTitles != null && subTitles.size() > 0) {
            this.subTitles.addAll(subTitles);
        }

        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        L.e("destroyItem");
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position at or past the end wraps around: with 3 fragments, position 4 maps to 1.
        Object obj = super.instantiateItem(container, fragments.size() <= position ? position % fragments.size() : position);
        return obj;
    }
}
