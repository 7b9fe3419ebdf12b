package com.ralnorix.jz.floatbar;

/**
 * 悬浮球展开菜单的功能id<br>
 * 与BeeSdkBaseTransit的BEESDK_MEAN_*一致<br>
 */
public interface BeeMenuInterface {
	/** 切换账号 */
	int MENU_SWITCH_ACCOUNT = 1;
	/** 账号安全 */
	int MENU_USER_CENTER = 2;
	/** 客服中心 */
	int MENU_CUSTOM_SERVICE = 3;
	/** 礼包（没有页面，不显示） */
	int MENU_GET_BAG = 4;
}
