/*
 * Callbacks through which a host receives five distinct requests, each carrying a Fragment
 * argument.
 */
package com.dorratra.hybsc.fragment;

import android.app.Fragment;

public interface OnShouyeListener{
	public void onGoods(Fragment fragment);
	public void onTruck(Fragment fragment);
	public void onPairGoods(Fragment fragment);
	public void onPairTruck(Fragment fragment);
	public void onService(Fragment fragment);
}
