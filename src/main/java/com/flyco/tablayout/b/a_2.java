package com.flyco.tablayout.b;

import android.support.v4.b.k;
import android.support.v4.b.p;
import android.support.v4.b.u;

import java.util.ArrayList;

public class a_2 {
	private p a;//fragment管理器
	private ArrayList<k> b;//管理的fragment
	private int c;//当前位置下标
	public void a(int index){
		int i=0;
		int size = b.size();
		//每个fragment单独一个事务：选中位置调用b，其余调用a
		for (; i < size; i++) {
			u transaction=this.a.a();
			k fragment = b.get(i);
			if(i==index){
				transaction.b(fragment);
			}else{
				transaction.a(fragment);
			}
			transaction.a();
		}
		c = index;
	}
}
