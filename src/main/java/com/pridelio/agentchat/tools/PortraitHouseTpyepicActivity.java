/*
 * Posts nothing unless the picked file exists, yet finishes either way; request code 1 maps to
 * event code 32 and any other code to 33.
 */
package com.pridelio.agentchat.tools;

import com.pridelio.agentchat.rebuild.event.EventMessage;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 户型图：拍照(32)或相册(33)选图，不裁剪不上传，把本地路径交给 UploadhousetpyepicActivity
 */
public class PortraitHouseTpyepicActivity extends Portrait_touxiangActivity {

	@Override
	protected void onPicturePicked(int requestCode, File file) {
		if (file.exists()) {
			EventBus.getDefault().post(new EventMessage(requestCode == 1 ? 32 : 33, file.getAbsolutePath()));
		}
		finish();
	}
}
