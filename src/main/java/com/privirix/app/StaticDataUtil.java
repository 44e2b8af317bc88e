/*
 * Holds app-wide static state: a list of running activities that can be finished together, a
 * ticket detail list, and a lazily built cache of seat drawables. desdroy simply delegates to
 * finishAllRunningActivitys, which finishes the listed activities in list order.
 * getSeatDrawableMap builds the drawable map on its first call and returns that same instance
 * until destorySeatDrawableMap empties and drops it. After that, the next call builds a new map
 * from whatever Context it is given.
 */
package com.privirix.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privirix.bean.MyTicketsBean;
import com.privirix.util.CCTools;
import com.dorvotix.ui.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StaticDataUtil {
	/**
	 * APPLICATION 全局 activity管理
	 */
	public volatile static LinkedList<Activity> runningActivities = new LinkedList<Activity>();
	
	/**
	 * 展示的票据详情列表
	 */
	public static List<MyTicketsBean.MyTicketBean> showTiketsDetailList = null;
	
	/**
	 * 关闭APPLICATION 全局 activity管理
	 */
	public static void finishAllRunningActivitys() {
		// Iterates in insertion order and skips null entries; this loop does not remove anything
		// from the list, so the finished activities stay in it.
		for (Activity temActivity : runningActivities) {
			if (temActivity != null)
				temActivity.finish();
		}
	}
	
	/**
	 * 销毁
	 */
	public static void desdroy(){
		// Only finishes the tracked activities; the seat drawable cache is released separately
		// through destorySeatDrawableMap.
		finishAllRunningActivitys();
	}
	
	

	/**
	 * 选座各区域可用图对应的drawable   使用static变量  清理时候要注意销毁
	 */
	private static Map<String, Drawable> drawableMap;
	/**
	 * Sets every value to null before dropping the map, so a caller still holding the map it was
	 * given sees null drawables rather than the old ones. Replacing the value of an existing key
	 * is not a structural change to a HashMap, so writing during the entrySet loop does not break
	 * the iteration. The next getSeatDrawableMap call rebuilds all 31 entries.
	 */
	public static void destorySeatDrawableMap() {
		if(null != drawableMap){
			for(Map.Entry<String, Drawable> entity:drawableMap.entrySet()){
				drawableMap.put(entity.getKey(), null);
			}
		}
		drawableMap = null;
	}
	
	/**
	 * Lazy cache that is built only while drawableMap is null, so the context matters only on the
	 * first call after creation or release; later calls return the existing map and ignore their
	 * context. Every drawable gets the same bounds, from (0,0) to dip2px(16) wide by dip2px(14)
	 * high, so all seat icons draw at one size.
	 */
	public static Map<String, Drawable> getSeatDrawableMap(Context context) {
		if(null == drawableMap){
			drawableMap = new HashMap<String, Drawable>();
			// The first 14 entries use the resource name without its off_ prefix as the key; for
			// example, R.drawable.off_ed1515 is stored under "ed1515".
			Drawable draw0 = context.getResources().getDrawable(R.drawable.off_ed1515);
			draw0.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("ed1515", draw0);  

			Drawable draw1 = context.getResources().getDrawable(R.drawable.off_ede515);
			draw1.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("ede515", draw1);  
			
			Drawable draw2 = context.getResources().getDrawable(R.drawable.off_fa9a04);
			draw2.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("fa9a04", draw2);  
			
			Drawable draw3 = context.getResources().getDrawable(R.drawable.off_4aac08);
			draw3.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("4aac08", draw3);  
			
			Drawable draw4 = context.getResources().getDrawable(R.drawable.off_1fcacc);
			draw4.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("1fcacc", draw4);  
			
			Drawable draw5 = context.getResources().getDrawable(R.drawable.off_2d97fa);
			draw5.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("2d97fa", draw5);  
			
			Drawable draw6 = context.getResources().getDrawable(R.drawable.off_9047f3);
			draw6.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("9047f3", draw6);  
			
			Drawable draw7 = context.getResources().getDrawable(R.drawable.off_802a2a);
			draw7.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("802a2a", draw7);  
			
			Drawable draw8 = context.getResources().getDrawable(R.drawable.off_c0c0c0);
			draw8.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("c0c0c0", draw8);  

			Drawable draw9 = context.getResources().getDrawable(R.drawable.off_ffc0cb);
			draw9.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("ffc0cb", draw9);  
			
			Drawable draw10 = context.getResources().getDrawable(R.drawable.off_0000ff);
			draw10.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("0000ff", draw10);  
			
			Drawable draw11 = context.getResources().getDrawable(R.drawable.off_d2b48c);
			draw11.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("d2b48c", draw11);  
			
			Drawable draw12 = context.getResources().getDrawable(R.drawable.off_9c661f);
			draw12.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("9c661f", draw12);  
			
			Drawable draw13 = context.getResources().getDrawable(R.drawable.off_90ee90);
			draw13.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("90ee90", draw13);  
			/////////////////////////////////////////////////////////////////////////////////////
			Drawable drawOn0 = context.getResources().getDrawable(R.drawable.on_ed1515);
			// The second group of 14 uses the same suffixes but keeps the on_ prefix in the key;
			// for example, R.drawable.on_ed1515 is stored under "on_ed1515", so the on and off
			// images for one suffix can both be looked up.
			drawOn0.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("on_ed1515", drawOn0);  

			Drawable drawOn1 = context.getResources().getDrawable(R.drawable.on_ede515);
			drawOn1.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("on_ede515", drawOn1);
			
			Drawable drawOn2 = context.getResources().getDrawable(R.drawable.on_fa9a04);
			drawOn2.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("on_fa9a04", drawOn2);  
			
			Drawable drawOn3 = context.getResources().getDrawable(R.drawable.on_4aac08);
			drawOn3.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("on_4aac08", drawOn3);  
			
			Drawable drawOn4 = context.getResources().getDrawable(R.drawable.on_1fcacc);
			drawOn4.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("on_1fcacc", drawOn4);  
			
			Drawable drawOn5 = context.getResources().getDrawable(R.drawable.on_2d97fa);
			drawOn5.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("on_2d97fa", drawOn5);  
			
			Drawable drawOn6 = context.getResources().getDrawable(R.drawable.on_9047f3);
			drawOn6.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("on_9047f3", drawOn6);  
			
			Drawable drawOn7 = context.getResources().getDrawable(R.drawable.on_802a2a);
			drawOn7.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("on_802a2a", drawOn7);  
			
			Drawable drawOn8 = context.getResources().getDrawable(R.drawable.on_c0c0c0);
			drawOn8.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("on_c0c0c0", drawOn8);  

			Drawable drawOn9 = context.getResources().getDrawable(R.drawable.on_ffc0cb);
			drawOn9.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("on_ffc0cb", drawOn9);  
			
			Drawable drawOn10 = context.getResources().getDrawable(R.drawable.on_0000ff);
			drawOn10.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("on_0000ff", drawOn10);  
			
			Drawable drawOn11 = context.getResources().getDrawable(R.drawable.on_d2b48c);
			drawOn11.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("on_d2b48c", drawOn11);  
			
			Drawable drawOn12 = context.getResources().getDrawable(R.drawable.on_9c661f);
			drawOn12.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("on_9c661f", drawOn12);  
			
			Drawable drawOn13 = context.getResources().getDrawable(R.drawable.on_90ee90);
			drawOn13.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("on_90ee90", drawOn13);  
			/////////////////////////////////////////////////////////////////////////////////////
			//以下为充图片
			Drawable drawOn14 = context.getResources().getDrawable(R.drawable.seat_lock);
			// The last three entries are keyed by their full resource names: seat_lock, seat_sold
			// and seat_package.
			drawOn14.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("seat_lock", drawOn14);  
			
			Drawable drawOn15 = context.getResources().getDrawable(R.drawable.seat_sold);
			drawOn15.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("seat_sold", drawOn15);  
			
			Drawable drawOn16 = context.getResources().getDrawable(R.drawable.seat_package);
			drawOn16.setBounds(0, 0, CCTools.dip2px(context, 16), CCTools.dip2px(context, 14));
			drawableMap.put("seat_package", drawOn16);  
			
		}
		// Returns the shared instance itself, so a change made by one caller is seen by all later
		// callers until the map is released.
		return drawableMap;
	}
}
