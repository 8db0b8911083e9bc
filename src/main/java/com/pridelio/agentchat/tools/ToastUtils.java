/*
 * Shows short toasts in two ways: directly, reusing one cached Toast so a new message replaces the
 * previous text, or from any thread by posting to a handler.
 */
package com.pridelio.agentchat.tools;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.pridelio.agentchat.app.MyApplication;

/**
 * Toast管理类
 */
public class ToastUtils {
	private static Toast toast;

	/**
	 * A Handler built without a Looper binds to the thread that runs this static initializer, so
	 * the class must first be loaded on the main thread for showToastAsync to post there.
	 */
	private static Handler mainHandler = new Handler();

	public static boolean showToasts = true; // 通过修改这个布尔值来设置是否弹出提示信息

	/**
	 * 弹出提示信息
	 *
	 * @param : message
	 *            : 提示信息内容
	 */
	public static void showToast(Context context, String message) {
		if (toast != null) {
			toast.setText(message);
		} else {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showToastAsync(final String message) {
		// The showToasts switch gates only this async path; showToast ignores it.
		if (!showToasts)
			return;
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(MyApplication.getInstance(), message, Toast.LENGTH_SHORT).show();

			}
		});
	}
}
