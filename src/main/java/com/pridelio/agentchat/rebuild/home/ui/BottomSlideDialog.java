/*
 * Shows a dialog whose content layout is inflated through setContentLayout and then, when the
 * dialog is created, placed at full width along the bottom of the screen and slid up into view.
 * setContentLayout must run before the dialog is first shown, because onCreate reads contentView
 * only once. Tapping outside the dialog dismisses it.
 */
package com.pridelio.agentchat.rebuild.home.ui;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.pridelio.agentchat.R;

public class BottomSlideDialog extends Dialog {
    private View contentView;

    public BottomSlideDialog(Context context) {
        super(context, R.style.full_screen_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentView != null) {
            setContentView(contentView);
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // copyFrom keeps the window attributes already set by the dialog style, so only width and
        // height are overridden here.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.BOTTOM);

        // 添加动画效果
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationY", 200f, 0f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public interface OnContentInflatedListener {
        void onInflated(View contentView);
    }

    public BottomSlideDialog setContentLayout(int layoutResId, OnContentInflatedListener onInflated) {
        // Inflation happens only when a listener is given; with a null listener, contentView keeps
        // its earlier value.
        if (onInflated != null) {
            View contentView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            this.contentView = contentView;
            onInflated.onInflated(contentView);
        }
        // Returns the dialog itself so calls can be chained before show.
        return this;
    }
}
