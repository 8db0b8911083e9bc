/*
 * The constructor sets the inherited uploadType to "1002". After an upload, getString throws
 * JSONException when the reply lacks imageDir, which leaves setResult uncalled; otherwise both
 * extras are returned.
 */
package com.pridelio.agentchat.tools;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投诉反馈的图片：上传后返回显示用的 "IDIMAGE" 和提交用的 "imageDir"
 */
public class PortraitTousuActivity extends Portrait_touxiangActivity {

	public PortraitTousuActivity() {
		uploadType = "1002";
	}

	@Override
	protected void onUploaded(String imageFullPage, JSONObject data) throws JSONException {
		Intent result = new Intent();
		result.putExtra("IDIMAGE", imageFullPage);
		result.putExtra("imageDir", data.getString("imageDir"));
		setResult(RESULT_OK, result);
	}
}
