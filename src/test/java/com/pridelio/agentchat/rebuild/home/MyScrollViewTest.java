/*
 * Checks that the scroll view lets a touch-down pass to its child but claims the upward drag that
 * follows as its own scroll, once its content is taller than its 600-pixel layout.
 */
package com.pridelio.agentchat.rebuild.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyScrollViewTest {

    @Test
    public void anUpwardDragIsTakenFromTheChildAsAScroll() {
        MyScrollView scroll = new MyScrollView(RuntimeEnvironment.getApplication(), null);
        View page = new View(RuntimeEnvironment.getApplication());
        // The 2000-pixel child is taller than the 600-pixel height given below, so the content
        // overflows and there is room to scroll.
        page.setMinimumHeight(2000);
        scroll.addView(page);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 400, 600);
        assertFalse(scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0)));
        // The finger moves from y 100 to y 40, an upward drag of 60 pixels, which must be
        // intercepted.
        assertTrue(scroll.onInterceptTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300, 40, 0)));
    }
}
