/*
 * Supplies the five pages of an intro pager; each page is an IntroFragment given its index and the
 * launcher flag.
 */
package com.galvirel.kuanterauto.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvirel.kuanterauto.fragment.IntroFragment;

public class IntroFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Read in getItem, so a change affects only pages created after it.
	 */
	private boolean isLauncher = true;
	public IntroFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		IntroFragment ifrage = new IntroFragment();
		ifrage.setLauncher(isLauncher);
		Bundle args = new Bundle();  
        args.putInt("index", position);
        ifrage.setArguments(args); 
		return ifrage;
	}

	@Override
	public int getCount() {
		// The page count is fixed at five, so the indexes passed to getItem run from 0 to 4.
		return 5;
	}

	public boolean isLauncher() {
		return isLauncher;
	}

	public void setLauncher(boolean isLauncher) {
		this.isLauncher = isLauncher;
	}
}
