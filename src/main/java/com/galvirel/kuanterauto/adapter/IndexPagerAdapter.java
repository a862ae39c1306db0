/*
 * Feeds banner data to a ViewPager, creating one IndexFragment per banner and passing that banner
 * as its "data" argument.
 */
package com.galvirel.kuanterauto.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvirel.kuanterauto.fragment.IndexFragment;
import com.galvirel.kuanterauto.model.BannerInfo;

import java.util.List;

public class IndexPagerAdapter extends FragmentPagerAdapter {
	
    private List<BannerInfo> mIndexDataList;
	
	public IndexPagerAdapter(FragmentManager fm,List<BannerInfo> pIndexDataList) {
		super(fm);
		this.mIndexDataList = pIndexDataList;
	}

	@Override
	public Fragment getItem(int position) {
		// With no list the fragment gets no arguments; getCount then returns 0, so the pager has
		// no page to request.
		IndexFragment indexFragment = new IndexFragment();
		if(mIndexDataList != null){
			Bundle args = new Bundle();
			args.putSerializable("data", mIndexDataList.get(position));
			indexFragment.setArguments(args);
		}
		
		return indexFragment;
	}

	@Override
	public int getCount() {
		return mIndexDataList != null ? mIndexDataList.size() : 0;
	}
	
	/**
	 * FragmentPagerAdapter reuses fragments it has already created, so those keep their old
	 * banner; only pages built afterwards read the new list.
	 */
	public void setDataList(List<BannerInfo> mIndexDataList) {
		this.mIndexDataList = mIndexDataList;
	}

}
