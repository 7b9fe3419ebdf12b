/*
 * Builder for runtime permission requests: with() wraps an activity, permission() collects names,
 * and request() either reports success at once or adds a headless PermissionFragment that asks the
 * system. Success is reported at once only when every named permission is already held. The
 * fragment sorts the system's answer into granted and denied lists and removes itself. It then
 * calls hasPermission only when nothing was denied, and noPermission otherwise.
 */
package com.ralnorix.jz.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * @Desc   运行时权限申请：已全部授予时立即回调，否则通过无界面 Fragment 向系统申请
 */
public final class XXPermissions {
	private final Activity activity;
	private List<String> permissions = new ArrayList<String>();

	private XXPermissions(Activity activity) {
		this.activity = activity;
	}

	public static boolean isHasPermission(Context context, String permission) {
		// The overlay permission is not granted through the request dialog, so it is checked with
		// canDrawOverlays instead.
		if ("android.permission.SYSTEM_ALERT_WINDOW".equals(permission)) {
			return Settings.canDrawOverlays(context);
		}
		// Context.checkSelfPermission and Settings.canDrawOverlays exist only from API 23.
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static XXPermissions with(Activity activity) {
		return new XXPermissions(activity);
	}

	public XXPermissions permission(String... permissions) {
		// Calls add up, and duplicates are kept.
		this.permissions.addAll(Arrays.asList(permissions));
		return this;
	}

	public void request(OnPermission callback) {
		for (String permission : permissions) {
			// A single missing permission is enough to request the whole list again, including
			// permissions already held.
			if (!isHasPermission(activity, permission)) {
				PermissionFragment fragment = new PermissionFragment();
				fragment.permissions = permissions.toArray(new String[0]);
				fragment.callback = callback;
				activity.getFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
				return;
			}
		}
		// An empty list skips the loop and reports success with that empty list.
		callback.hasPermission(permissions, true);
	}

	/*
	 * 接收系统权限申请结果的无界面 Fragment
	 */
	public static final class PermissionFragment extends Fragment {
		String[] permissions;
		OnPermission callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The request starts as soon as the fragment is created, always with request code 1.
			requestPermissions(permissions, 1);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			List<String> granted = new ArrayList<String>();
			List<String> denied = new ArrayList<String>();
			boolean quick = false;
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					granted.add(permissions[i]);
				} else {
					denied.add(permissions[i]);
					// quick becomes true if any denied permission no longer shows a rationale.
					quick |= !shouldShowRequestPermissionRationale(permissions[i]);
				}
			}
			// The fragment removes itself before calling back, so each instance handles a single
			// result.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			if (denied.isEmpty()) {
				callback.hasPermission(granted, true);
			} else {
				callback.noPermission(denied, quick);
			}
		}
	}
}
