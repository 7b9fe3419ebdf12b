/*
 * Builds a screen with a result log above a column of buttons, each of which calls the channel. It
 * registers a UniSdkListener with UniListenerManager and only then calls init2. Each init, login,
 * logout or pay result the listener receives is appended to the log as one line holding the kind,
 * the code and the message.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvetro.unisdk.channel.beeimpl.BeeSdkChannel;
import com.melvetro.unisdk.data.UniGameData;
import com.melvetro.unisdk.platform.UniListenerManager;
import com.melvetro.unisdk.platform.UniSdkListener;
import com.ralnorix.jz.platform.BeeSdkBasePlatform;

// 示例游戏：注册统一回调，调用 init2，提供渠道的各个调用，把收到的每个结果按行显示
public class ExampleGameActivity extends Activity {
	/**
	 * Package-private so that the runner can leave it out when printing a page. Each result line
	 * ends in a newline, and the runner splits on that.
	 */
	TextView log;
	private LinearLayout root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		log = new TextView(this);
		root.addView(log);
		BeeSdkChannel sdk = BeeSdkChannel.getInstance();
		button("登录", sdk::runOnMainThread);
		button("支付", () -> {
			UniGameData role = new UniGameData();
			role.setRoleId("role1");
			role.setServerId("s1");
			sdk.pay2(6, "gem60", "60钻石", "60颗钻石", "extra", role);
		});
		button("注销", BeeSdkChannel::logout2);
		button("显示悬浮窗", BeeSdkChannel::showFloatBtn2);
		button("隐藏悬浮窗", BeeSdkChannel::hideFloatBtn2);
		button("账号安全", () -> BeeSdkBasePlatform.getInstance().bindings(this));
		button("退出", sdk::showExitDialog);
		setContentView(root);
		// The listener is registered before init2 below, so an init result reported during that
		// call reaches a listener instead of a null one.
		UniListenerManager.getInstance().setListener(new UniSdkListener() {
			public void onInitResult(String msg, int code) { show("init", code, msg); }
			public void onLoginResult(String msg, int code) { show("login", code, msg); }
			public void onLogoutResult(String msg, int code) { show("logout", code, msg); }
			public void onPayResult(String msg, int code) { show("pay", code, msg); }
		});
		sdk.init2(this);
	}

	private void button(String text, Runnable action) {
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(v -> action.run());
		root.addView(b);
	}

	private void show(String kind, int code, String msg) {
		log.append(kind + " " + code + " " + msg + "\n");
	}
}
