/*
 * Lazily created singleton holding a list of activities, which finishAll finishes together and
 * then forgets.
 */
package com.ralnorix.jz.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/*
 * @Desc   记录支付流程中打开的页面，支付结束时一起关闭
 */
public class BeeCloseActivityUtils {
	private static BeeCloseActivityUtils instance = null;
	private List<Activity> activities = new ArrayList<Activity>();

	public static BeeCloseActivityUtils getInstance() {
		if (instance == null) {
			instance = new BeeCloseActivityUtils();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// The list keeps a reference to each added activity until finishAll runs.
		activities.add(activity);
	}

	public void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// The list is cleared after the loop rather than during it, so the iteration never sees
		// the list change.
		activities.clear();
	}
}
