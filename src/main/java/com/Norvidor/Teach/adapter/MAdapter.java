/*
 * Gives a ViewPager one page per Fragment from the given list, in list order; the list is read
 * directly, so its size is the page count.
 */
package com.Norvidor.Teach.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面适配器，一页一个 Fragment
 */
public class MAdapter extends FragmentPagerAdapter {
	private List<Fragment> list;

	public MAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
