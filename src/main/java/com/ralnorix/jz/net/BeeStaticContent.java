/*
 * Shared constants for the network code: client-side error codes, task ids that tag WebTask2
 * requests so one callback can tell results apart, server return codes and result-key names, and
 * notification and intent-extra keys.
 */
package com.ralnorix.jz.net;

public class BeeStaticContent {
	// 网络连接出错返回的code
	public static final int BEE_CODE_ERROR_NETWORK_DOWN = -3321;
	/**
	 * These are negative so they cannot clash with the HTTP status codes or the 102 that WebTask2
	 * also stores in errorCode; WebTask2 uses TIMEOUT for connect and socket timeouts.
	 */
	public static final int BEE_CODE_ERROR_NETWORK_TIMEOUT = -3322;

	// custom the handler flag to distinguish wx pay
	public static final int HANDLER_WX_PAY = 10;

	/**
	 * The task ids are non-final, so any code can reassign them. Each is passed to WebTask2 as
	 * taskId and echoed back in onWebTaskFinish.
	 */
	public static int REGISTER_TASK_ID = 1001;
	public static int LOGIN_TASK_ID = 1002;
	public static int GUEST_LOGIN_ID = 1003;
	public static int LOGOUT_TASK_ID = 1004;
	public static int GET_VERIFY_CODE_TASK_ID = 1005;
	public static int UPGRADE_GUEST_TASK_ID = 1006;
	public static int CHANGE_PASS_TASK_ID = 1007;
	public static int GET_ORDER_TASK_ID = 1008;
	public static int GET_WX_ORDER_TASK_ID = 1009;
	public static int GET_ORDER_LIST_TASK_ID = 1010;
	public static int BINDING_PHONE_TASK_ID = 1011;

	/**
	 * Non-final, so the server address can be replaced at runtime.
	 */
	public static String BASE_URL = "http://sdk.example/";

	public static String FAQ_URL = "http://sdk.example/faq/faq.html";

	public static String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
	public static String CHAR_SET = "UTF-8";
	public static final String RET_KEY_UID = "uid";
	public static final String RET_KEY_GAME_ID = "game_id";
	public static final String RET_KEY_SERVER_ID = "server_id";
	public static final String RET_KEY_GAME_ROLE_ID = "game_role_id";
	public static final String RET_KEY_PRODUCT_NAME = "product_name";
	public static final String RET_KEY_ORDER_ID = "order_id";
	public static final String RET_KEY_PRODUCT_ID = "product_id";
	public static final String RET_KEY_AMOUNT = "amount";
	public static final String RET_KEY_PAY_STATUS = "pay_status";
	/**
	 * The server codes are not contiguous: they cover 0–2, 4–6, 10–14 and 20–27.
	 */
	public static final int RET_CODE_SUCCESS = 0;
	public static final int RET_CODE_FAILED = 1;
	public static final int RET_CODE_PARAM_EROR = 2;
	public static final int RET_CODE_SID_ERROR = 4;
	public static final int RET_CODE_SESSION_ERROR = 5;
	public static final int RET_CODE_SESSION_EXPIRE = 6;
	public static final int RET_CODE_ACCOUNT_ERROR = 10;
	public static final int RET_CODE_ACCOUNT_EXSIT = 20;
	public static final int RET_CODE_ACCOUNT_INFO_ERROR = 22;
	public static final int RET_CODE_ALREADY_BIND_PHONE = 23;
	public static final int RET_CODE_GUEST_INFO_ERROR = 24;
	public static final int RET_CODE_GUEST_ALREADY_UPDATE = 25;
	public static final int RET_CODE_PHONE_ALREADY_EXIST = 26;
	public static final int RET_CODE_ACCOUNT_OR_PASSWROD_ERROR = 21;
	public static final int RET_CODE_GUEST_ERROR = 11;
	public static final int RET_CODE_PHONE_NO_INFO = 27;
	public static final int RET_CODE_PHONE_NUM_ERROR = 12;
	public static final int RET_CODE_PHONE_VERIFY_ERROR = 13;
	public static final int RET_CODE_CODE_EXPIRE_ERROR = 14;

	/**
	 * Uses the same 0 and 1 as RET_CODE_SUCCESS and RET_CODE_FAILED.
	 */
	public static final int CALLBACK_SUCCESS = 0;
	public static final int CALLBACK_FAILED = 1;

	public static final String NOTIFICATION_ENTRY_FLAG = "notification";
	public static final String NOTIFICATION_QUICKLOGIN_FLAG = "quicklogin";

	public static final int NOTIFICATION_TYPE_WELCOME = 2000;
	public static final int NOTIFICATION_TYPE_NEW_MESSAGE = 2001;
	public static final int NOTIFICATION_TYPE_ERR_TIPS = 2002;

	/**
	 * Key names for values passed in Intent extras.
	 */
	public static final String INTENT_BUNDLE_GUEST_RETURN_STRING = "guestReturnString";
	public static final String INTENT_BUNDLE_IS_GUEST = "isGuest";

}
