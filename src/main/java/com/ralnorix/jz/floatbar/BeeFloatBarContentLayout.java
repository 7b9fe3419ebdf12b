/*
 * The expanded menu beside the floating ball. An inner translucent dark layout holds a
 * BeeHorizontalListView of text buttons, one per allowed menu id. Padding on one side of that
 * inner layout reserves room for the ball, and the two align methods switch which side.
 * setMeanVisibility filters the ids, refreshes the list and remeasures so contentWidth matches the
 * buttons. A click first hides the menu through FloatBarManager, then logs out, opens binding, or
 * opens the FAQ page.
 */
package com.ralnorix.jz.floatbar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnorix.jz.net.BeeStaticContent;
import com.ralnorix.jz.platform.BeeSdkBasePlatform;
import com.ralnorix.jz.utils.DisplayUtils;
import com.ralnorix.jz.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮球展开菜单<br>
 * 悬浮球压在菜单的一端，另一端排列功能按钮<br>
 */
public class BeeFloatBarContentLayout extends LinearLayout {
	/** 展开菜单的宽度 */
	public int contentWidth;
	/** 展开菜单的高度，也是悬浮球占去的宽度 */
	private int contentHeight;
	/** 显示的功能id */
	private List<Integer> menuIds = new ArrayList<Integer>();
	/** 菜单内容，悬浮窗的根View不执行View动画，动画交给它执行 */
	private LinearLayout content;
	/**
	 * Its adapter reads menuIds directly, so changes to that list appear only after
	 * notifyDataSetChanged.
	 */
	private BeeHorizontalListView listView;

	public BeeFloatBarContentLayout(Context context, int width, int height) {
		super(context);
		contentWidth = width;
		contentHeight = height;
		content = new LinearLayout(context);
		// The 0xCC alpha makes the grey about 80 percent opaque.
		content.setBackgroundColor(0xCC333333);
		listView = new BeeHorizontalListView(context);
		listView.setAdapter(new MenuAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMenuClick(menuIds.get(position));
			}
		});
		// The list and its wrapper both get the fixed height and wrap their width, so the measured
		// width comes from the buttons plus the ball padding.
		content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
		addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
		// By default the ball sits on the left.
		alignForRightExpand();
	}

	/**
	 * 设置功能按钮的可见列表，只显示有页面的功能<br>
	 */
	public void setMeanVisibility(List<Integer> list) {
		// Ids other than the three that have pages are dropped, so MENU_GET_BAG never shows; a
		// duplicate in the input gives a repeated button.
		menuIds.clear();
		for (Integer id : list) {
			if (id == BeeMenuInterface.MENU_SWITCH_ACCOUNT || id == BeeMenuInterface.MENU_USER_CENTER
					|| id == BeeMenuInterface.MENU_CUSTOM_SERVICE) {
				menuIds.add(id);
			}
		}
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		// Measuring right away relies on BeeHorizontalListView rebuilding its children inside
		// onMeasure.
		measureContentWidth();
	}

	/** 按功能按钮测量菜单宽度 */
	public void measureContentWidth() {
		// An unspecified width lets the buttons take their natural width, and an exact height pins
		// it to contentHeight; for example, three 80 px buttons plus 150 px of ball padding give
		// contentWidth 390.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
		contentWidth = getMeasuredWidth();
	}

	/** 菜单朝右展开：悬浮球在左端 */
	public void alignForRightExpand() {
		// The left padding equals contentHeight, which leaves a square gap for the ball on the
		// left.
		content.setPadding(contentHeight, 0, 0, 0);
	}

	/** 菜单朝左展开：悬浮球在右端 */
	public void alignForLeftExpand() {
		content.setPadding(0, 0, contentHeight, 0);
	}

	@Override
	public void startAnimation(Animation animation) {
		// Only the inner layout animates, not this root view.
		content.startAnimation(animation);
	}

	private void onMenuClick(int id) {
		Context context = getContext();
		// Hiding comes first, so the menu is closed before any logout or new screen starts.
		FloatBarManager.getInstance(context).hideFloatContent();
		if (id == BeeMenuInterface.MENU_SWITCH_ACCOUNT) {
			BeeSdkBasePlatform.getInstance().logout(context);
		} else if (id == BeeMenuInterface.MENU_USER_CENTER) {
			BeeSdkBasePlatform.getInstance().bindings(context);
		} else if (id == BeeMenuInterface.MENU_CUSTOM_SERVICE) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BeeStaticContent.FAQ_URL));
			// NEW_TASK lets the view's context start an activity even when that context is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/** 功能按钮：每个功能一个文字按钮 */
	private class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return menuIds.size();
		}

		@Override
		public Object getItem(int position) {
			return menuIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The menu id doubles as the item id that is reported on click.
			return menuIds.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built on every call and convertView is ignored; any id other than
			// the first two gets the custom service label.
			Context context = getContext();
			int id = menuIds.get(position);
			String name = id == BeeMenuInterface.MENU_SWITCH_ACCOUNT ? "floatbar_switch_account"
					: id == BeeMenuInterface.MENU_USER_CENTER ? "floatbar_user_center" : "floatbar_custom_service";
			TextView item = new TextView(context);
			item.setText(ResourceHelper.getStringId(context, name));
			item.setTextColor(Color.WHITE);
			item.setGravity(Gravity.CENTER);
			int padding = DisplayUtils.dpToPx(context, 10f);
			item.setPadding(padding, 0, padding, 0);
			return item;
		}
	}
}
