/*
 * Task IDs and endpoint URLs for the channel's login check and order requests; the IDs let
 * onWebTaskFinish tell the two replies apart.
 */
package com.melvetro.unisdk.channel.beeimpl;

public final class BeeChannelConstants {

	public static int LOGIN_TASK_ID = 100;
	public static int ORDER_TASK_ID = 101;
	public static String LOGIN_URL = "https://sdk.service.example/json.php?_c=login&_f=check";// 验证登录
	public static String ORDER_URL = "https://sdk.service.example/json.php?_c=pay&_f=order";// 获取订单号接口
	
	
}
