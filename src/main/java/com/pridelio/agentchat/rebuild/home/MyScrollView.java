package com.pridelio.agentchat.rebuild.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private GestureDetector gestureDetector;

    public MyScrollView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        gestureDetector = new GestureDetector(paramContext, new VerticalScrollDetector());
        setFadingEdgeLength(0);
    }

    // Intercept only when the gesture is mainly vertical
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepts only when ScrollView would intercept and the detector reports a mainly
        // vertical scroll. & evaluates both, so the detector sees every event, the finger-down too.
        return super.onInterceptTouchEvent(event) & gestureDetector.onTouchEvent(event);
    }

    class VerticalScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float x, float y) {
            // x and y are the scroll distances. dx 3 with dy 10 counts as vertical. Equal
            // distances do not.
            return Math.abs(y) > Math.abs(x);
        }
    }
}
