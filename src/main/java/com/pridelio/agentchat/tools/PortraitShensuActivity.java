/*
 * The constructor sets the inherited uploadType to "1002"; after an upload, the activity result is
 * OK with the full image address under "IDIMAGE".
 */
package com.pridelio.agentchat.tools;

import android.content.Intent;

import org.json.JSONObject;

/**
 * 工号申诉的身份证照片：上传后把图片地址以 "IDIMAGE" 返回
 */
public class PortraitShensuActivity extends Portrait_touxiangActivity {

	public PortraitShensuActivity() {
		uploadType = "1002";
	}

	@Override
	protected void onUploaded(String imageFullPage, JSONObject data) {
		setResult(RESULT_OK, new Intent().putExtra("IDIMAGE", imageFullPage));
	}
}
