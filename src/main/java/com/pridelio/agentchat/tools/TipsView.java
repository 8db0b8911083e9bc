/*
 * Transparent FrameLayout that draws an elastic bubble: two circles at the anchor and bubble
 * points, joined by a shape whose sides are quadratic curves bent through a control point. It also
 * holds a hidden bubble image child. onDraw rebuilds the path from the coordinate fields on every
 * frame. It draws only while showing is set, an anchorView is present and the radius is at least
 * 5. The fill uses a default color that setColor replaces.
 */
package com.pridelio.agentchat.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pridelio.agentchat.R;

public class TipsView extends FrameLayout {

    private Paint paint;
    private Path path;
    boolean showing;
    View anchorView;
    float anchorX = 0;
    float anchorY = 0;
    float controlX = 0;
    float controlY = 0;
    /**
     * The bubble point starts at (500, 100) and the anchor and control points at the origin.
     */
    float bubbleX = 500;
    float bubbleY = 100;
    float offsetX = 0;
    float offsetY = 0;
    float radius = 20;
    boolean tooSmall;
    ImageView bubbleImage;

    public TipsView(Context context) {
        super(context);
        initView();
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        // Setting any background, even a transparent one, clears the view group's will-not-draw
        // flag so that onDraw is called.
        setBackgroundColor(Color.TRANSPARENT);
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(0xffed5050);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleImage = new ImageView(getContext());
        bubbleImage.setLayoutParams(params);
        bubbleImage.setImageResource(R.drawable.tips_bubble);
        bubbleImage.setVisibility(View.INVISIBLE);
        addView(bubbleImage);
    }

    public void setColor(int color){
        paint.setColor(color);
    }

    // Builds the stretched shape joining the anchor and bubble circles; the radius shrinks with distance
    private void updatePath(){
        double d1 = Math.pow(anchorY-bubbleY, 2);
        double d2 = Math.pow(anchorX-bubbleX, 2);
        // The radius starts at 20 and loses 1 for every 15 px between the centres: a distance of
        // 150 gives 10, and any distance beyond 225 drops it below 5.
        radius = -(float) Math.sqrt(d1+d2)/15 + 20;
        if(radius < 5){
            tooSmall = true;
        }
        else{
            tooSmall = false;
        }
        // x1 and x2 are radius times the sine and cosine of the centre line's angle, giving
        // offsets that sit on either side of each centre; on a horizontal line x1 is 0 and x2 is
        // the radius. Equal x values divide to infinity, whose atan is plus or minus pi/2.
        float x1 = (float)(radius*Math.sin(Math.atan((anchorY-bubbleY)/(anchorX-bubbleX))));
        float x2 = (float)(radius*Math.cos(Math.atan((anchorY-bubbleY)/(anchorX-bubbleX))));

        float r1x = bubbleX-x1;
        float r1y = bubbleY+x2;
        float r2x = anchorX-x1;
        float r2y = anchorY+x2;
        float r3x = anchorX+x1;
        float r3y = anchorY-x2;
        float r4x = bubbleX+x1;
        float r4y = bubbleY-x2;

        // The outline runs from one side of the bubble, curves through the control point to the
        // anchor, crosses the anchor straight, curves back to the bubble's other side, and closes.
        path.reset();
        path.moveTo(r1x, r1y);
        path.quadTo(controlX, controlY, r2x, r2y);
        path.lineTo(r3x, r3y);
        path.quadTo(controlX, controlY, r4x, r4y);
        path.lineTo(r1x, r1y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updatePath();
        // When not showing, when there is no anchor, or when the radius is too small, only the
        // transparent clear is drawn.
        if(tooSmall || !showing || anchorView == null){
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
        }
        else{
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
            canvas.drawPath(path, paint);
            canvas.drawCircle(bubbleX, bubbleY, radius, paint);
            canvas.drawCircle(anchorX, anchorY, radius, paint);
        }
        super.onDraw(canvas);
    }

}
