/*
 * TextUtils.isEmpty treats null and "" alike, so neither starts a FinalBitmap load and the view
 * keeps its current image.
 */
package com.pridelio.agentchat.tools;

import android.text.TextUtils;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

/**
 * Shows an avatar URL through the given FinalBitmap; an empty URL leaves the view as it is.
 */
public class AvatarLoader {

    public static void load(FinalBitmap finalBitmap, ImageView avatarView, String url) {
        if (!TextUtils.isEmpty(url)) {
            finalBitmap.display(avatarView, url);
        }
    }
}
