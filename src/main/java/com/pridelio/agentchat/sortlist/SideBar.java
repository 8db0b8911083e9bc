/*
 * Draws 27 index labels in equal-height cells and maps the y position of a touch to one of them.
 * The listener and the optional letter view are told only when the touched cell changes, and the
 * highlight resets when the gesture ends or is cancelled.
 */
package com.pridelio.agentchat.sortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pridelio.agentchat.tools.DensityUtils;

/**
 * Column of index letters A to Z and "#". Touching or sliding over a letter reports it and shows it
 * in the given TextView until the finger lifts.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int touchedIndex = -1;
    private TextView letterView;
    private OnLetterChangedListener listener;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(DensityUtils.spToPx(context, 12));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    public void setOnTouchingLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each of the 27 labels gets an equal slice of the height; the baseline sits half a cell
        // plus half the text size down, which roughly centres the glyph.
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#3399ff") : Color.DKGRAY);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * i + cellHeight / 2 + paint.getTextSize() / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scales y to a cell. For example, with height 540 and y 100, 100 / 540 * 27 = 5.0, which
        // is index 5, "F". A y at or past the bottom gives 27 or more and is ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            if (letterView != null) {
                letterView.setVisibility(View.INVISIBLE);
            }
        } else if (index != touchedIndex && index >= 0 && index < LETTERS.length) {
            touchedIndex = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (letterView != null) {
                letterView.setText(LETTERS[index]);
                letterView.setVisibility(View.VISIBLE);
            }
        }
        // Redraws on every event so the highlight follows touchedIndex; returning true keeps the
        // following move and up events coming to this view.
        invalidate();
        return true;
    }

    public interface OnLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
