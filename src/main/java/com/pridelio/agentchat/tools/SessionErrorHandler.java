/*
 * Maps server error codes to logout handling. Each listed code starts LoginActivity and then
 * finishes all activities, and some codes first show a toast or clear UserPrefs. Codes that are
 * not listed do nothing.
 */
package com.pridelio.agentchat.tools;

import android.content.Context;
import android.content.Intent;

import com.pridelio.agentchat.LoginActivity;
import com.pridelio.agentchat.app.MyApplication;

/*
 *
 * 处理会话错误的单例类
 */

public class SessionErrorHandler
{

	private static SessionErrorHandler instance = null;

	private SessionErrorHandler(){
	}

	/**
	 * The single instance is created on the first call and reused after that.
	 */
	public static SessionErrorHandler getInstance(){
		if (instance == null)
		{
			instance = new SessionErrorHandler();
		}
		return instance;
	}

	public void handleErrorCode(int errorCode, Context context){

		switch (errorCode){


			//凭证过期
			case -70000:
				ToastUtils.showToastAsync("信息已过期,请重新登录.");

				//清除用户数据
				UserPrefs.getInstance(MyApplication.getInstance()).clearAll();
				//登录界面
				context.startActivity(new Intent(context, LoginActivity.class));
				MyApplication.finishAllActivities();
				break;


			// Codes 1002, 4006 and 4007 clear the user data and return to login without showing
			// any toast.
			case 1002:
				// 清空用户信息
				UserPrefs.getInstance(MyApplication.getInstance()).clearAll();

				context.startActivity(new Intent(context, LoginActivity.class));
				MyApplication.finishAllActivities();
				break;

			// Codes 2001, 2002, 2004, 4003 and 4004 show a toast and return to login but leave
			// UserPrefs untouched.
			case 2001:
				// 密码错误
				ToastUtils.showToastAsync("账号/密码不正确");
				context.startActivity(new Intent(context, LoginActivity.class));
				MyApplication.finishAllActivities();
				break;

			case 2002:
				// 账号不存在
				ToastUtils.showToastAsync("账号不存在");
				context.startActivity(new Intent(context, LoginActivity.class));
				MyApplication.finishAllActivities();
				break;

			case 2004:
				// 账号被禁用
				ToastUtils.showToastAsync("账号被禁用");
				context.startActivity(new Intent(context, LoginActivity.class));
				MyApplication.finishAllActivities();
				break;


			case 4003:
				// 非法图像后缀错误
				ToastUtils.showToastAsync("非法图像文件");
				context.startActivity(new Intent(context, LoginActivity.class));
				MyApplication.finishAllActivities();
				break;

			case 4004:
				// 没有文件上传错误
				ToastUtils.showToastAsync("没有选择上传文件");
				context.startActivity(new Intent(context, LoginActivity.class));
				MyApplication.finishAllActivities();
				break;

			case 4006:
				UserPrefs.getInstance(MyApplication.getInstance()).clearAll();

				context.startActivity(new Intent(context, LoginActivity.class));
				MyApplication.finishAllActivities();
				break;

			case 4007:
				UserPrefs.getInstance(MyApplication.getInstance()).clearAll();

				context.startActivity(new Intent(context, LoginActivity.class));
				MyApplication.finishAllActivities();
				break;

			// Any other code leaves the stored data and the navigation unchanged.
			default:
				break;
		}
	}

}
