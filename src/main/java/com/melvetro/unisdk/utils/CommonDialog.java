/*
 * Builds a dialog in code from a title, a content text and a row with a cancel button and a
 * confirm button. Builder gathers these parts, and create passes them to the private constructor.
 * Either button first dismisses the dialog and then calls the listener's cancel or confirm.
 */
package com.melvetro.unisdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题、内容、取消和确定按钮的通用对话框；点击按钮后关闭并回调
 */
public final class CommonDialog extends Dialog {

	public interface OnCommonDialogClickListener {
		public void cancel();

		public void confirm();
	}

	private CommonDialog(Activity activity, String title, String content, final OnCommonDialogClickListener listener) {
		super(activity);
		setTitle(title);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView contentText = new TextView(activity);
		contentText.setText(content);
		root.addView(contentText);
		LinearLayout buttons = new LinearLayout(activity);
		root.addView(buttons);
		String[] words = { "取消", "确定" };
		for (int i = 0; i < words.length; i++) {
			// The button index picks the callback: index 0 is 取消 and calls cancel, and index 1 is
			// 确定 and calls confirm.
			final boolean confirm = i == 1;
			Button button = new Button(activity);
			button.setText(words[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (confirm) {
						listener.confirm();
					} else {
						listener.cancel();
					}
				}
			});
			buttons.addView(button);
		}
		setContentView(root);
	}

	public static class Builder {
		private final Activity activity;
		private String title;
		private String content;
		private OnCommonDialogClickListener listener;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		/**
		 * A listener must be set before create; without one, a tap dismisses the dialog and then
		 * throws NullPointerException.
		 */
		public Builder setOnCommonDialogClick(OnCommonDialogClickListener listener) {
			this.listener = listener;
			return this;
		}

		public CommonDialog create() {
			return new CommonDialog(activity, title, content, listener);
		}
	}
}
