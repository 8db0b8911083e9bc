/*
 * Measures and clears the app's cache directories: the internal cache always, and the external
 * cache only while external storage reports MEDIA_MOUNTED. Sizes are summed recursively in bytes
 * and then turned into a two-decimal string, stepping units by 1024.
 */
package com.pridelio.agentchat.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheManager {
    public static String getCacheSize(Context context) throws Exception{
        long fileSize=0;
        fileSize+=getFileSize(context.getCacheDir());
        // The same mount check guards clearCache, so the size covers exactly the directories that
        // clearing would touch.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            fileSize+=getFileSize(context.getExternalCacheDir());
        }

        return formatSize(fileSize);
    }
    
    public static void clearCache(Context context){
        deleteRecursive(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            deleteRecursive(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. It stops at the first child that cannot be deleted and returns false,
     * leaving the rest in place. The top cache directory itself is deleted too, and a null dir
     * returns false.
     */
    private static boolean deleteRecursive(File dir){
        if(dir!=null&&dir.isDirectory()){
            String []children = dir.list();
            for(int i = 0; i < children.length;i++){
                boolean success = deleteRecursive(new File(dir,children[i]));
                if(!success){
                    return false;
                }
            }

        }
        return dir != null && dir.delete();
    }

    /**
     * A null array from listFiles, such as for a plain file or an unreadable directory, throws
     * inside the try; the error is printed and the bytes summed so far are returned, so a plain
     * file passed in yields 0.
     */
    public static long getFileSize(File file) throws Exception{
        long size = 0;
        try {
            File[] flist = file.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Each step divides by 1024, and the first unit whose value is below 1 at the next step is
     * printed, rounded half up to two decimals. For example, 1572864 bytes gives 1536 kilobytes
     * and then 1.5 megabytes, printed as "1.50MB". Anything under 1024 bytes prints "0K".
     */
    public static String formatSize(double fileSize){
        double kilobyte = fileSize/1024;
        if(kilobyte < 1){
            return "0K";
        }
        double megabyte = kilobyte/1024;
        if(megabyte < 1){
            BigDecimal result = new BigDecimal(Double.toString(kilobyte));
            return result.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigabyte = megabyte/1024;
        if(gigabyte < 1){
            BigDecimal result = new BigDecimal(Double.toString(megabyte));
            return result.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";

        }
        double terabyte = gigabyte/1024;
        if(terabyte < 1){
            BigDecimal result = new BigDecimal(Double.toString(gigabyte));
            return result.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        // The TB value is built straight from the double rather than through Double.toString, so
        // rounding starts from its exact binary value.
        BigDecimal result = new BigDecimal(terabyte);
        return result.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
