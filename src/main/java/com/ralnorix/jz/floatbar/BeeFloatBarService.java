/*
 * On each start command, shows the floating ball through FloatBarManager, using the activity saved
 * by BeeUtils.init; onBind returns null, so the service cannot be bound.
 */
package com.ralnorix.jz.floatbar;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralnorix.jz.utils.BeeUtils;

/**
 * 悬浮球服务，启动时显示悬浮球<br>
 */
public class BeeFloatBarService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// currentActivity stays null until BeeUtils.init runs.
		FloatBarManager.getInstance(BeeUtils.currentActivity).show();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
