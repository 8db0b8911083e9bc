/*
 * A ScrollView that works as a vertical picker wheel. It holds one LinearLayout of fixed-height
 * TextViews, with offset blank rows at each end so the first and last items can reach the middle
 * band. onMeasure sizes the view to exactly 2*offset+1 rows. onScrollChanged rounds the scroll
 * position to the nearest row, and that row becomes the selection. When the finger lifts,
 * settleTask waits for the fling to stop and then snaps to that row. Any scroll that is asked for
 * before layout is valid is held in scrollPending and applied in onLayout.
 */
package com.pridelio.agentchat.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridelio.agentchat.tools.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items. It shows offset items above and below the selected one, which sits
 * between two lines; the item under the lines after scrolling is selected, and the wheel settles on
 * it when the finger lifts.
 */
public class WheelView extends ScrollView {

    private final LinearLayout itemLayout;
    private final int itemHeight;
    private final Paint linePaint = new Paint();
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex;
    private boolean scrollPending;
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private int lastScrollY;
    private OnWheelViewListener listener;

    /**
     * Compares the scroll position with the one from 50 ms earlier and posts itself again while
     * the wheel still moves. Once the wheel stops, it snaps to the row that onScrollChanged
     * already chose. For example, with itemHeight 120 px, stopping at 170 gives index (170+60)/120
     * = 1, so it scrolls to 120.
     */
    private final Runnable settleTask = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() != lastScrollY) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            } else if (getScrollY() != selectedIndex * itemHeight) {
                smoothScrollTo(0, selectedIndex * itemHeight);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // One row height serves the rows, the measured height and every index-to-scroll
        // conversion, so these always agree.
        itemHeight = DensityUtils.dpToPx(context, 40);
        linePaint.setStrokeWidth(DensityUtils.dpToPx(context, 1));
        linePaint.setColor(Color.LTGRAY);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemLayout);
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        // The index is reset before scrolling to the top, so the scroll callback finds index 0
        // unchanged and does not notify the listener.
        selectedIndex = 0;
        scrollTo(0, 0);
        rebuild();
    }

    public void setOffset(int offset) {
        // selectedIndex is kept, and rebuild marks a scroll as pending, so the same item is
        // re-centred after the next layout.
        this.offset = offset;
        rebuild();
    }

    public void setSelectedItem(String item) {
        // For duplicate strings, indexOf picks the first match. An unknown item leaves the
        // selection unchanged.
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        // The field is updated before any scroll, so onScrollChanged sees no change and a
        // programmatic selection never reaches the listener.
        selectedIndex = index;
        refreshColors();
        // ScrollView clamps the scroll position to the content height, so scrolling before a valid
        // layout could stop short; in that case the scroll waits for onLayout.
        if (isLaidOut() && !isLayoutRequested()) {
            scrollTo(0, selectedIndex * itemHeight);
        } else {
            scrollPending = true;
        }
    }

    public void setTextColor(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        refreshColors();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private void rebuild() {
        itemLayout.removeAllViews();
        // Child i+offset shows item i, and the padding rows get empty text. For example, offset 1
        // with 3 items builds 5 rows, and rows 0 and 4 are blank.
        for (int i = -offset; i < items.size() + offset; i++) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setSingleLine(true);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            text.setText(i >= 0 && i < items.size() ? items.get(i) : "");
            itemLayout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        refreshColors();
        scrollPending = true;
        requestLayout();
    }

    private void refreshColors() {
        for (int i = 0; i < itemLayout.getChildCount(); i++) {
            ((TextView) itemLayout.getChildAt(i)).setTextColor(i - offset == selectedIndex ? selectedColor : normalColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the height the parent offers; offset 1 always gives three rows.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollPending = false;
            // Runs after super.onLayout so the content height is known. Scrolling to
            // selectedIndex*itemHeight puts child selectedIndex+offset at offset*itemHeight from
            // the visible top, which is between the lines.
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (items.isEmpty()) {
            return;
        }
        // Adding half a row rounds to the nearest row. With itemHeight 120, t=179 gives 1 and
        // t=180 gives 2. Clamping keeps overscroll inside the list.
        int index = Math.max(0, Math.min(items.size() - 1, (t + itemHeight / 2) / itemHeight));
        if (index != selectedIndex) {
            // The direction is taken before selectedIndex is overwritten. During a fast fling,
            // several rows can pass between callbacks.
            boolean ahead = index > selectedIndex;
            selectedIndex = index;
            refreshColors();
            if (listener != null) {
                listener.onSelected(ahead, index, items.get(index));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Seeds the first settle check with the position at lift. super still receives the
            // event, so a fling starts as usual.
            lastScrollY = getScrollY();
            postDelayed(settleTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Adding the scroll offset keeps both lines fixed on screen while the content moves under
        // them.
        int top = getScrollY() + offset * itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    /**
     * ahead is true when the wheel moved on to a later item.
     */
    public interface OnWheelViewListener {
        void onSelected(boolean ahead, int index, String item);
    }
}
