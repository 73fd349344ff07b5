package com.zenviria.workshop.newui.laboratory.bmi;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the item views shown in a wheel. getItem may return null when a position has no item.
 * convertView lets an earlier view be reused instead of building a new one. Registered observers
 * are told when the data changes and keep being notified until unregistered.
 */
public interface WheelViewAdapter {

	/**
	 * Gets items count
	 * 获取项目数
	 * @return the count of wheel items
	 * 轮子项目的数量
	 */
	int getItemsCount();

	/**
	 * Get a View that displays an item from a specified position.
	 * 获取一个View显示的项目从指定的位置。
	 * Or returns null when there is no item on this position.
	 * Or null当这个位置没有项目。
	 * @param index the position from which to get item
	 * 从哪个位置得到项目
	 * @param convertView an old view to reuse if possible
	 * 重用旧的view，如果可能
	 * @param parent the parent that this view will eventually be attached to
	 * 父视图，最终附加视图
	 * @return the wheel item View
	 * 轮子项目视图
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Get a View that displays the empty item from a specified position
	 * 获取一个视图显示指定位置的空项
	 * @param convertView an old view to reuse if possible
	 * 重用旧的view，如果可能
	 * @param parent the parent that this view will eventually be attached to
	 * 父视图，最终附加视图
	 * @return the empty item View
	 * 空的item View
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * 注册一个观察者呼吁时改变数据使用这个适配器。
	 * @param observer the object that gets notified when the data set changes.
	 * 接受通知
	 */
	void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer that has previously been registered
	 * 注销先前注册的观察者
	 * @param observer the object to unregister.
	 * 接受注销
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
	
}
