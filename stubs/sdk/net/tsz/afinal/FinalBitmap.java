// Small working replacement of afinal's FinalBitmap: hands image loading on to Glide, showing the
// configured loading image until the picture arrives.
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class FinalBitmap {

    private final Context context;
    private int loadingImage;

    private FinalBitmap(Context context) {
        this.context = context;
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    public FinalBitmap configLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public void display(ImageView imageView, String uri) {
        Glide.with(context).load(uri).placeholder(loadingImage).into(imageView);
    }
}
