/*
 * Reports two facts about the app's state from ActivityManager: the class name of the top activity
 * in the most recent task, and whether this app's own process is ranked exactly at background
 * importance.
 */
package com.pridelio.agentchat.tools;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class AppStateUtils {
	public static String getTopActivityName(Context context){
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		// With a limit of 1 the list holds at most one task, and its top activity names the
		// result.
		return runningTaskInfos.get(0).topActivity.getClassName();
	}
	
	public static boolean isAppInBackground(Context context) {
		boolean flag = false;
	     ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	     List<RunningAppProcessInfo> appProcesses = activityManager  
	             .getRunningAppProcesses();  
	     // The loop stops at the first process named exactly like the package; if none matches,
	     // the result stays false, so a missing process reads as foreground.
	     for (RunningAppProcessInfo appProcess : appProcesses) {if (appProcess.processName.equals(context.getPackageName())) {  
	         // Any importance other than IMPORTANCE_BACKGROUND counts as foreground.
	         if (appProcess.importance !=  
	             RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {  
	          Log.i("前台", appProcess.processName);  
	          flag = false;  
	         } else {  
	          Log.i("后台", appProcess.processName);  
	          flag = true;  
	         }  
	         break;  
	        }  
	     }  
	     return flag;
	 } 
}
