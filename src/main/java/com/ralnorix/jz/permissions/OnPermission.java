package com.ralnorix.jz.permissions;

import java.util.List;

/*
 * @Desc   权限申请结果回调
 */
public interface OnPermission {

	// all：申请的权限是否全部授予
	public void hasPermission(List<String> granted, boolean all);

	// quick：是否有权限被永久拒绝（系统不再弹框）
	public void noPermission(List<String> denied, boolean quick);
}
