/*
 * Supplies a pager with exactly one page, a FindToolsFragment built from the whole tool list.
 */
package com.lordenix.android.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lordenix.android.activities.fragments.FindToolsFragment;
import com.lordenix.android.models.Tool;

import java.util.List;

public class FindToolsAdapter extends FragmentPagerAdapter {

    private List<Tool> tools;
    private final int num = 4;
    private int count;
    private int offSet;


    public FindToolsAdapter(FragmentManager fragmentManager, List<Tool> tools) {
        super(fragmentManager);
        this.tools = tools;
    }


    /**
     * The position is ignored, and each call builds a new fragment from the same list.
     */
    @Override
    public Fragment getItem(int i) {
        return FindToolsFragment.newInstance(tools);
    }

    @Override
    public int getCount() {
        return 1;
    }
}
