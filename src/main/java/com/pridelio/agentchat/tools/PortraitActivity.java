/*
 * The constructor sets the inherited uploadType to "1002" before any lifecycle callback runs.
 * After an upload, the full image address is posted on the default EventBus, tagged "b".
 */
package com.pridelio.agentchat.tools;

import com.pridelio.agentchat.request.bean.EventBusBean;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 身份证照片：拍照或相册选图，裁剪上传后以 EventBusBean("b", 图片地址) 发给资料页
 */
public class PortraitActivity extends Portrait_touxiangActivity {

	public PortraitActivity() {
		uploadType = "1002";
	}

	@Override
	protected void onUploaded(String imageFullPage, JSONObject data) {
		EventBus.getDefault().post(new EventBusBean("b", imageFullPage));
	}
}
