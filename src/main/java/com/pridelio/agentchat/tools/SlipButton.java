/*
 * A custom toggle switch drawn from three bitmaps: a blue track, a white track and a round thumb.
 * Touch events change the state: a press inside the track starts a drag, each move updates
 * currentX, and the release sets checked by where the finger lifts. The listener is told only when
 * the value actually changes. onDraw reads the same fields to choose the track and place the
 * thumb.
 */
package com.pridelio.agentchat.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pridelio.agentchat.R;

public class SlipButton extends View implements View.OnTouchListener {
	
	private boolean checked = false;
	private boolean dragging = false;
	/**
	 * The last touch x in view pixels; setChecked resets it to 0.
	 */
	private float currentX = 0.0F;
	private float downX;
	private Bitmap blueBackground;
	private Bitmap thumbBitmap;
	private Bitmap whiteBackground;
	private boolean hasListener;
	private Rect onBounds;
	private Rect offBounds;
	private OnSlipListener listener;

	public SlipButton(Context context) {
		super(context);
		initResources();
	}
	
	/**
	 * Forgets the last touch position and redraws; the slip listener is not notified.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
		this.currentX = 0.0F;
		invalidate();
	}
	
	private void initResources(){
		whiteBackground = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.bai_juxing);
		blueBackground = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.lan_juxing);
		thumbBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.yuandian);
		// offBounds is the thumb area at the left edge and onBounds the area at the right edge of
		// the blue track; only their left values are used.
		offBounds = new Rect(0, 0,
				this.thumbBitmap.getWidth(),
				this.thumbBitmap.getHeight());
		onBounds = new Rect(this.blueBackground
				.getWidth()
				- this.thumbBitmap.getWidth(), 0,
				this.blueBackground.getWidth(), 
				this.thumbBitmap.getHeight());
		setOnTouchListener(this);
	}
	
	

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float thumbLeft;
		// The blue track shows only while unchecked with the touch left of half the width, so
		// after setChecked(false) it is blue and while checked it is always white.
		if ((this.currentX < this.whiteBackground.getWidth() / 2)&& (!this.checked)) {
			canvas.drawBitmap(this.blueBackground, matrix, paint);
		} else {
			canvas.drawBitmap(this.whiteBackground, matrix, paint);
		}

		if (this.dragging) {
			// During a drag the thumb is centred on the finger: with a 40 px thumb and the finger
			// at 100, its left edge is 80.
			if (this.currentX >= this.whiteBackground.getWidth()) {
				thumbLeft = this.whiteBackground.getWidth() - this.thumbBitmap.getWidth() / 2;

			}else {
				thumbLeft = this.currentX - this.thumbBitmap.getWidth() / 2;
			}
		} else if (this.checked) {
			thumbLeft = this.onBounds.left;

		} else {
			thumbLeft = this.offBounds.left;
		}

        // Keep the thumb inside the track
        if(thumbLeft < 0){
            thumbLeft = 0;
        }
        else if(thumbLeft > this.whiteBackground.getWidth() - this.thumbBitmap.getWidth()){
            thumbLeft = this.whiteBackground.getWidth() - this.thumbBitmap.getWidth();
        }
		canvas.drawBitmap(this.thumbBitmap, thumbLeft, 0.0f, paint);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
	}

	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = true;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on a press outside the white track bitmap means no drag starts
                // and the rest of this gesture is not delivered to this listener.
                if(event.getX() > this.whiteBackground.getWidth() || event.getY() > this.whiteBackground.getHeight()) {
                    return false;
                }

                this.dragging = true;
                this.downX = event.getX();
                this.currentX = this.downX;
                break;
            case MotionEvent.ACTION_UP:
                this.dragging = false;
                boolean prevCkecked = this.checked;
                // The release position, not the drag distance, decides the state: on a 120 px
                // track, lifting at x 60 or beyond checks it.
                if(event.getX() >= this.whiteBackground.getWidth() / 2) {
                    this.checked = true;
                } else {
                    this.checked = false;
                }
                if(this.hasListener && prevCkecked != this.checked) {
                    this.listener.onChanged(this.checked);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                this.currentX = event.getX();
                break;
            default:
                break;
        }
        // Every handled event triggers a redraw and is consumed by returning true.
        invalidate();
		return flag;
	}
	
	public void setOnSlipListener(OnSlipListener l) {
		this.hasListener = true;
		this.listener = l;
	}
	
	public interface OnSlipListener {
		public abstract void onChanged(boolean checked);
	}
	
}
