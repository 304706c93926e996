/*
 * Static factory that passes a native handle and an Android context to Navigation.createInstance
 * and returns the result.
 */
package com.torrerio.mapping;

import android.content.Context;

import com.torrerio.navi.Navigation;

/**
 *	导航工厂类
 *  该类继承自导航包中的Navigation类。
 */
class NavigationFactory extends Navigation {
	public static Navigation createNavigation(long handle, Context context){
	   return Navigation.createInstance(handle, context);
	}
}
