/*
 * Builds Universal Image Loader display options. Images are cached in memory and on disk, rotated
 * per their EXIF data, scaled exactly to the view and decoded as RGB_565, which uses two bytes per
 * pixel. One placeholder drawable is shown while loading, for empty URIs and on failure.
 */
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
        return new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.pic_search_deafault)
                .showImageForEmptyUri(R.drawable.pic_search_deafault)
                .showImageOnFail(R.drawable.pic_search_deafault)
                .build();
    }
}
