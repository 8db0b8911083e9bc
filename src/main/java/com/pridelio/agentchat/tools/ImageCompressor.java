/*
 * Compresses a bitmap to JPEG, starting at quality 80 and lowering it by 5 until the
 * whole-kilobyte size is 500 or less. It then writes the bytes to a timestamped .jpg under the
 * cache path and returns that path.
 */
package com.pridelio.agentchat.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageCompressor {
	public static String compressAndSave(Context context,Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		int quility = 80;

		bitmap.compress(Bitmap.CompressFormat.JPEG, quility, baos);
		// Lower the quality until the image is at most 500 KB
		while(baos.toByteArray().length/1024 > 500) { 
			// The reset discards the previous attempt, so each size check measures only one
			// encoding.
			baos.reset();  
			quility-=5;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quility, baos);
		}  
		
		String path = null;
		try {  
			// If building the path or writing the file throws, the error is printed and the path
			// already assigned is still returned.
			path = getCacheDirPath(context)+System.currentTimeMillis()+"zooming"+".jpg";
			Log.i("hate","缓存路径:"+path);
			FileOutputStream fos = new FileOutputStream(new File(path));  
			fos.write(baos.toByteArray());  
			fos.flush();  
			fos.close();  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		return path;
	}  

	private static String getCacheDirPath(Context context) {
		String cachePath;
		// Uses the external cache when storage is mounted or when external storage is not
		// emulated, and the internal cache otherwise.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageEmulated()) {
			cachePath = context.getExternalCacheDir().getAbsolutePath();
		} else {
			cachePath = context.getCacheDir().getAbsolutePath();
		}
		return cachePath;
	}
}
