/*
 * Avatar picker: the user takes a photo or picks one from the gallery, the system crop activity
 * turns it into a 250x250 square, and the cropped bitmap is sent as a multipart upload.
 * onActivityResult dispatches on request codes 1, 2 and 3. onPicturePicked and onUploaded are
 * protected hooks a subclass can override. The photoFile field links a camera request to the later
 * crop and to the deletion of the photo. After a parsed server reply, the activity posts to the
 * event bus on success and finishes either way.
 */
package com.pridelio.agentchat.tools;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.ApiUrls;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.request.bean.EventBusBean;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.PreferencesCookieStore;

import org.json.JSONException;
import org.json.JSONObject;

public class Portrait_touxiangActivity extends MyBaseActivity {
	private File photoFile;
	/**
	 * Sent as the "type" form field of each upload; it is protected, so subclasses can set their
	 * own value.
	 */
	protected String uploadType = "1006";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portrait);
	}

	public void gallery(View v) {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(galleryIntent, 2);
	}

	public void camera(View v) {
		Intent cameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		if (hasSdcard()) {
			LogUtils.d("----","tempFile:" + Environment.getExternalStorageDirectory());
			// The camera writes to one fixed file at the external storage root, so each capture
			// replaces the last one; the crop step later reads this file and then deletes it.
			photoFile = new File(Environment.getExternalStorageDirectory(),
					"temp_photo.jpg");
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		}
		// Without external storage, no output extra is added and photoFile keeps whatever value it
		// had before.
		startActivityForResult(cameraIntent, 1);
	}

	public void cancel(View v) {
		closeWithAnimation();
	}
	private void closeWithAnimation() {
		finish();
		// Called right after finish() so that this transition replaces the default exit animation.
		overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_bottom);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key is consumed here so the custom exit animation replaces
		// the default one.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			closeWithAnimation();
			flag = true;
		} else
		{
			flag = super.onKeyDown(keyCode, event);

		}
		return flag;
	}

	private void cropImage(Uri uri) {
		// Implicit crop intent; "return-data" asks the cropper to put the bitmap in the result
		// extras, which the request 3 branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX",250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG"); 
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * A picture came from the camera (request 1) or the gallery (request 2); it is cropped and
	 * uploaded unless a subclass hands the file on itself.
	 */
	protected void onPicturePicked(int requestCode, File file) {
		// By default both sources go straight to the crop step.
		cropImage(Uri.fromFile(file));
	}

	protected void onUploaded(String imageFullPage, JSONObject data) throws JSONException {
		// Posts an EventBusBean carrying "a" and the image URL on the default bus.
		EventBus.getDefault().post(new EventBusBean("a", imageFullPage));
	}
	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals("mounted");
	}

	// Request codes: 1 = camera, 2 = gallery, 3 = crop
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled gallery pick delivers null data and is ignored; a failed path lookup or crop
		// launch shows a failure toast.
		if (requestCode == 2 && data != null) {
			try {
				String path = getPicturePath(data);
				onPicturePicked(requestCode, new File(path));
			} catch (Exception e) {
				ToastUtils.showToast(
						getApplicationContext(), "上传失败");
				e.printStackTrace();
			}
		}
		// Runs only when a photo was taken, and crops the file the camera was asked to write.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (hasSdcard()) {
				onPicturePicked(requestCode, photoFile);
			} else {
				Toast.makeText(this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		}

		// This branch runs whatever the result code is, so a cancelled crop still reaches the
		// deletion of photoFile. After a gallery-only flow photoFile is null, and the resulting
		// exception is caught and printed.
		if (requestCode == 3) {
			if (data != null) {
				LogUtils.d("--", "--" + data.toString());
				Bitmap photo = data.getParcelableExtra("data");
				if (photo == null) {
					// When both extras are null, the branch below closes the dialog and shows a
					// failure toast.
					photo = data.getParcelableExtra("dat");
				}
				// The dialog shown here is dismissed on each local failure path below, by
				// handleResponse once a reply parses, and by onFailure.
				DialogUtils.showLoadingDialog(this, "正在上传头像...");
				try {
					if (photo != null) {
						uploadAvatar(photo);
					} else {
						DialogUtils.dismissLoadingDialog();
						ToastUtils.showToast(
								getApplicationContext(), "---上传失败");
					}
				} catch (Exception e) {
					DialogUtils.dismissLoadingDialog();
					ToastUtils.showToast(
							getApplicationContext(), "上传失败");
					e.printStackTrace();
				}
			}
			try {
				photoFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves the content URI to a file path through the "_data" column and returns null when the
	 * intent carries no URI.
	 */
	public String getPicturePath(Intent data) {
		String path = null;
		Uri uri = data.getData();
		if(uri != null) {
			String[] projection = { "_data" };

			Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
			cursor.moveToFirst();
			path = cursor.getString(cursor
					.getColumnIndex(projection[0]));
			LogUtils.d("----","picturePath:" +path);
			cursor.close();
		}
		return path;
	}




	public void uploadAvatar(Bitmap photo) {
		ByteArrayOutputStream croppedImageData = new ByteArrayOutputStream();
		// The cropped bitmap is encoded again at quality 100 and attached as a stream with the
		// file name "a.jpg".
		photo.compress(Bitmap.CompressFormat.JPEG, 100, croppedImageData);
		byte[] bytes = croppedImageData.toByteArray();
		AjaxParams params = new AjaxParams();
		params.put("token", PreferenceUtils.getString("TOKEN"));
		params.put("secret_key", AppConfig.mapKey);
		// user_type is "1" when the ISMOBILE preference is true and "2" otherwise.
		if(!PreferenceUtils.getBoolean("ISMOBILE")) {
			params.put("user_type", "2");
		} else {
			params.put("user_type","1");
		}
		params.put("type", uploadType);
		params.put("avatar", new ByteArrayInputStream(bytes), "a.jpg");
		FinalHttp fh = new FinalHttp();
		// The cookie store is kept in preferences, so session cookies are sent with the upload.
		fh.configCookieStore(new PreferencesCookieStore(this));
		fh.post(ApiUrls.uploadUrl, params,
				new AjaxCallBack() {

					@Override
					public void onSuccess(Object obj) {
						handleResponse((String) obj);
					}

					private void handleResponse(String obj) {
						LogUtils.d("---","***********" + obj.toString());
						try {
							JSONObject json = new JSONObject(obj);
							boolean status = json.getBoolean("status");
							DialogUtils.dismissLoadingDialog();
							if (status) {
								JSONObject data = json.getJSONObject("data");
								String imgUrlString = data.getString("imageFullPage");
								Toast.makeText(
										getApplicationContext(),
										"上传成功，请等待审核通过", Toast.LENGTH_LONG)
										.show();
								// onUploaded runs before finish, so a subclass override still has
								// a live activity.
								onUploaded(imgUrlString, data);
							} else {
								Toast.makeText(getApplicationContext(),
										json.getString("info"), Toast.LENGTH_LONG)
										.show();
							}
							// Runs for a rejected upload too, closing the screen after showing the
							// server's "info" message.
							Portrait_touxiangActivity.this.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
										   String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						DialogUtils.dismissLoadingDialog();
						ToastUtils.showToast(Portrait_touxiangActivity.this,
								"网络链接超时");
					}
				});
	}


}
