/*
 * Draws a loading indicator: a half-circle arc turns once during the first half of each 1.5-second
 * cycle, then holds still with two dots drawn as eyes during the second half. A repeating
 * ValueAnimator drives progress from 0 to 1. Its update listener derives startAngle and showSmile
 * from progress and requests a redraw, and onDraw reads those fields. Sizes are set in onMeasure,
 * so drawing depends on measurement having run.
 */
package com.pridelio.agentchat.weidget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class LVCircularSmile extends View {

    private Paint paint;// Paint 对象
    /**
     * Holds the smaller of the measured width and height, so drawing fits a square at the view's
     * top-left.
     */
    private float measuredSize = 0;// View测量尺寸
    private float dotRadius = 0;// 小圆点半径
    private float padding = 0;
    private float startAngle = 0;// 起始角度

    private boolean showSmile = false;// 是否显示笑脸

    RectF arcRect = new RectF();
    float progress = 0;

    public LVCircularSmile(Context context) {
        this(context, null);
    }

    public LVCircularSmile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVCircularSmile(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A 200 by 120 px view gives 120.
        if (getMeasuredWidth() > getMeasuredHeight())
            measuredSize = getMeasuredHeight(); // 最小边作为测量尺寸
        else
            measuredSize = getMeasuredWidth();

        padding = dpToPx(10); // 圆环4边的边距
        dotRadius = dpToPx(3); // 圆点半径
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The arc is inset by padding on every side. With a size of 120 px and padding of 30 px,
        // the rectangle spans 30 to 90 on both axes.
        arcRect = new RectF(padding, padding, measuredSize - padding, measuredSize - padding); // 大圆

        // 画弧形
        paint.setStyle(Paint.Style.STROKE);
        // The arc sweeps 180 degrees clockwise from startAngle, where 0 is the 3 o'clock position.
        // At 720, which equals 0, it covers the lower half and forms the mouth.
        canvas.drawArc(arcRect, startAngle, 180, false, paint);

        paint.setStyle(Paint.Style.FILL);
        if (this.showSmile) {
            // 画笑脸
            canvas.drawCircle(padding + dotRadius + dotRadius / 2, measuredSize / 3, dotRadius, paint);  //左眼
            canvas.drawCircle(measuredSize - padding - dotRadius - dotRadius / 2, measuredSize / 3, dotRadius, paint); //右眼
        }

    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#00CCFF"));
        paint.setStrokeWidth(dpToPx(2));
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // Stopping first keeps a repeated call from leaving the old infinite animator running
        // beside the new one that replaces the field.
        stopAnimation();
        createAnimator(0f, 1f, 1500);
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        // The fields are reset without calling invalidate, so the view shows the reset state only
        // on its next redraw.
        if (animator != null) {
            clearAnimation();
            showSmile = false;
            progress = 0;
            startAngle = 0;
            animator.setRepeatCount(0);
            animator.cancel();
            animator.end();
        }
    }

    /**
     * dp转px
     *
     * @param dpValue dp值
     * @return px值
     */
    public int dpToPx(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 3 dp at density 2.75 is 8.25 and becomes
        // 8.
        return (int) (dpValue * scale + 0.5f);
    }

    ValueAnimator animator;

    /**
     * 创建动画
     *
     * @param from     开始值
     * @param to       结束值
     * @param duration 动画时间
     */
    private ValueAnimator createAnimator(float from, float to, long duration) {
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);// 无限重复
        animator.setRepeatMode(ValueAnimator.RESTART); // 重新开始，而不是当前值的基础上继续
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                // The first half of progress maps to 0 to 360 degrees, so 0.25 gives 180. From 0.5
                // onward, the angle is fixed at 720, the same orientation as 0, and the eyes
                // appear.
                if (progress < 0.5) {
                    // 角度改变
                    showSmile = false;
                    startAngle = progress * 720;
                } else {
                    startAngle = 720;
                    showSmile = true;// 旋转完成后显示笑脸
                }
                invalidate(); // 重绘
            }
        });
        // Each override only calls the superclass method and adds no behavior.
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

        });

        // A freshly created animator is never running, so start is always reached.
        if (!animator.isRunning())
            animator.start();
        return animator;
    }
}
