/*
 * Loads an image from a URL into an ImageView through Universal Image Loader, using the app-wide
 * display options from MyApplication; a null view is ignored.
 */
package com.pridelio.agentchat.tools;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridelio.agentchat.app.MyApplication;

public class ImageLoaderUtils {

    private static ImageLoader imageLoader;

    public static void displayImage(Context context, ImageView imageView, String url) {

        if (imageView != null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(url, imageView, MyApplication.displayImageOptions);
        }

    }
}
