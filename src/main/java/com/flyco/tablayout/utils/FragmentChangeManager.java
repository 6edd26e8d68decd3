/*
 * Shows the fragment at one index, hides every other fragment in the managed list, and records
 * that index as the current tab.
 */
package com.flyco.tablayout.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;

public class FragmentChangeManager {
	private FragmentManager fragmentManager;//fragment管理器
	private ArrayList<Fragment> fragments;//管理的fragment
	private int currentTab;//当前位置下标
	public void setFragments(int index){
		int i=0;
		int size = fragments.size();
		//每个fragment单独一个事务：选中位置调用show，其余调用hide
		for (; i < size; i++) {
			// Each fragment gets its own transaction and commit, so the show and the hides are
			// scheduled separately rather than as one unit.
			FragmentTransaction transaction=this.fragmentManager.beginTransaction();
			Fragment fragment = fragments.get(i);
			if(i==index){
				transaction.show(fragment);
			}else{
				transaction.hide(fragment);
			}
			transaction.commit();
		}
		currentTab = index;
	}
}
