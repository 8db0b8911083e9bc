/*
 * Posts nothing unless the picked file exists, but finishes either way; request code 1 maps to
 * event code 262 and any other code to 263.
 */
package com.pridelio.agentchat.tools;

import com.pridelio.agentchat.rebuild.event.EventMessage;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * A+房源截图：拍照(262)或相册(263)选图，不裁剪不上传，把本地路径交给 AHousePhotoActivity
 */
public class PortraitAHouseActivity extends Portrait_touxiangActivity {

	@Override
	protected void onPicturePicked(int requestCode, File file) {
		if (file.exists()) {
			EventBus.getDefault().post(new EventMessage(requestCode == 1 ? 262 : 263, file.getAbsolutePath()));
		}
		finish();
	}
}
