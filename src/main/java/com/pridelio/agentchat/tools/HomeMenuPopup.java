/*
 * Drop-down menu popup inflated from a layout with two entries. The scan entry dismisses the
 * popup, shows a toast and opens CaptureActivity; the other entry only dismisses and shows a
 * toast. toggle shows the popup under a view, or hides it when it is already showing.
 */
package com.pridelio.agentchat.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.zxing.CaptureActivity;

public class HomeMenuPopup extends PopupWindow {
	
	private View menuView;
	
	public HomeMenuPopup(final Activity context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		menuView = inflater.inflate(R.layout.shouye_item,null);
		
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        
        this.setContentView(menuView);
        // The width is half the screen width plus 50 px, so a 1080 px wide display gives 590 px.
        this.setWidth(w/2 + 50);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        
        // A background drawable, even a transparent one, is set so that outside touches can
        // dismiss the popup on platform versions that need one.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.AnimationPreview);
        
        final TextView scan = (TextView) menuView.findViewById(R.id.saoma);
        TextView stand = (TextView) menuView.findViewById(R.id.yitiji_login);
        scan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    dismiss();
                    ToastUtils.showToast(context, "您点击了扫一扫");
                    context.startActivity(new Intent(context,CaptureActivity.class));
            }
        });

        stand.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                ToastUtils.showToast(context, "您点击了一体机登录管理");
            }
        });
	}
	
	
	public void toggle(View v) {
		if (!this.isShowing()) {
			// Shifts the popup right by half the anchor's layout width and down by 50 px; a
			// WRAP_CONTENT width (-2) gives an x offset of -1.
			this.showAsDropDown(v, v.getLayoutParams().width/2, 50);
		} else {
			this.dismiss();
		}
	}
}
