package com.pridelio.agentchat.tools;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pridelio.agentchat.R;

/**
 * 图片选项
 */
public class ImageOptions
{
    /**
     * 供imageloader 创建 DisplayOptions
     * @return DisplayOptions
     */
    public static DisplayImageOptions createDisplayOptions()
    {
        return new DisplayImageOptions.Builder().b(true)
                .c(true)
                .e(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .e(true)
                .a(true)
                .b(R.drawable.pic_search_deafault)
                .c(R.drawable.pic_search_deafault)
                .a(R.drawable.pic_search_deafault)
                .a();
    }
}
