/*
 * Makes the floating button follow the activity stored in BeeUtils.currentActivity. When an
 * activity of that same class pauses or is destroyed, the button is hidden. When one resumes and
 * the stored float-bar flag is true, the button is shown again. Events from activities of any
 * other class are ignored.
 */
package com.ralnorix.jz.platform;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ralnorix.jz.utils.BeeUtils;

class BeeActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
	final BeeSdkBasePlatform platform;

	BeeActivityLifecycleCallbacks(BeeSdkBasePlatform platform) {
		this.platform = platform;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Classes are compared, not instances, so a new instance of the same activity class also
		// matches.
		if(activity.getClass() == BeeUtils.currentActivity.getClass()){
			BeeSdkBasePlatform.getInstance().hideFloatBtn(activity);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		
		if(activity.getClass() == BeeUtils.currentActivity.getClass()){
			BeeSdkBasePlatform.getInstance().hideFloatBtn(activity);
		}

	}

	@Override
	public void onActivityResumed(Activity activity) {
		// 取出存到SharedPreferences中的悬浮按钮是否显示标志
		boolean floatBarVisible = BeeUtils.getBoolean(BeeUtils.currentActivity, BeeUtils.floatBarKey);
		if(activity.getClass() != BeeUtils.currentActivity.getClass()){
			return;
		}
		if(floatBarVisible){
			BeeSdkBasePlatform.getInstance().showFloatBtn(BeeUtils.currentActivity);
		}

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

}
