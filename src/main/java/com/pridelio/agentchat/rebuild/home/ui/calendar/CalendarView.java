/*
 * Draws one month as a 6 by 7 grid of day numbers, colouring past days, today, future days and
 * weekend columns differently, and circling the chosen day. A tap is mapped to a grid cell and
 * checked against today and the 18:00 cutoff. If accepted, it becomes the saved selection and is
 * reported to the listener. Months are stored 0-based, as Calendar uses them, while setDate,
 * getSelectMonth, getDate and the listener use 1-based months. The selected fields hold the month
 * on screen, the saved fields hold the last chosen date, and clickDay is the day to circle in the
 * shown month. prevMonth, nextMonth, prevYear and nextYear move the shown month and restore the
 * circle only when they land on the saved month.
 */
package com.pridelio.agentchat.rebuild.home.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pridelio.agentchat.tools.DensityUtils;

import java.util.Calendar;

public class CalendarView extends View {
    //上下文
    private Context mContext;
    //日期历法表
    private int dayTable[][];
    //显示大小
    private DisplayMetrics displayMetrics;

    private Paint paint;
    private Paint.FontMetricsInt fontMetrics;


    /**
     * Year, month (0-based) and day currently displayed; the day is the last one chosen and does
     * not change when navigating.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * Today's date, copied from DateUtils when the view is built; the month is 0-based.
     */
    private int currentYearValue;
    private int currentMonthValue;
    private int currentDayValue;
    // 日期间隔
    private int cellWidth;
    private int cellHeight;
    // 临时值
    private int savedYear;
    private int savedMonth;

    private int savedDay;

    /**
     * Becomes true when 18:00 of today has passed at construction, and is never reset.
     */
    private boolean expired = false;
    //画笔颜色
    private int defaultTextColor = Color.parseColor("#CDCFCE");
    private int todayColor = Color.parseColor("#FF0000");
    private int selectedTextColor = Color.parseColor("#FFFFFF");
    private int selectedBgColor = Color.parseColor("#01CBFD");
    private int sundayPastColor = Color.parseColor("#F6B8BD");
    private int saturdayPastColor = Color.parseColor("#B1E9FB");
    private int futureTextColor = Color.parseColor("#878787");
    private int sundayFutureColor = Color.parseColor("#B35053");
    private int saturdayFutureColor = Color.parseColor("#31C9E8");
    //文字大小
    private int textSizeSp = 16;
    //选中圆圈的半径
    private int circleRadius = 15;
    /**
     * Touch-down position, compared with the release position to tell a tap from a drag.
     */
    private int downX = 0;
    private int downY = 0;
    /**
     * Day number circled in the shown month; 0 means nothing is circled there.
     */
    private int clickDay;

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        displayMetrics = getResources().getDisplayMetrics();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtils.spToPx(mContext, textSizeSp));
        paint.setDither(true);
        
        fontMetrics = paint.getFontMetricsInt();

        // The DateUtils values are fixed when that class loads, so today means that moment rather
        // than each draw.
        selectedYear = savedYear = currentYearValue = DateUtils.currentYear;
        currentMonthValue = selectedMonth = savedMonth = DateUtils.currentMonth;
        currentDayValue = selectedDay = clickDay = savedDay = DateUtils.currentDay;

        // expired is computed once, here. Once 18:00 today has passed, today cannot be picked and
        // the selection moves to tomorrow.
        updateExpired();
        if (expired) {
            Calendar tomorrow = Calendar.getInstance();
            // Calendar is lenient here, so day + 1 rolls over; for example, the 31st of month
            // index 11 becomes day 1 of month index 0 in the next year. The month is passed
            // 1-based because setDate subtracts one.
            tomorrow.set(currentYearValue, currentMonthValue, currentDayValue + 1);
            setDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DATE));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateCellSize();
        dayTable = new int[6][7];
        int countDays = DateUtils.getDaysInMonth(selectedYear, selectedMonth);// 计算天数
        // Returns 1 for Sunday through 7 for Saturday, so column 0 is Sunday and column 6 is
        // Saturday.
        int monthStartDay = DateUtils.getWeekdayOfFirstDay(selectedYear, selectedMonth) ;// 计算第一周的第二个参数参数：1234567 依次代表周日到周六
        for (int day = 0; day < countDays; day++)// 循环，将每一天赋给dayTable中合适的位置
        {
            paint.setColor(defaultTextColor);
            String date = (day + 1) + "";
            // Example: a month whose first day is a Wednesday (4) puts day index 0 at x=3, y=0,
            // and the 5th (index 4) at x=0, y=1. The largest index, 30 + 6 = 36, gives row 5, so
            // six rows always suffice.
            int x = (day + monthStartDay - 1) % 7;
            int y = (day + monthStartDay - 1) / 7;
            dayTable[y][x] = day + 1;
            // Earlier months get pastel colours on weekends and the default colour elsewhere.
            // Later months get the future colours. In the current month, days up to today look
            // past, later days look future, and today itself is red.
            if (selectedYear < currentYearValue) {
                if (x == 0) {
                    paint.setColor(sundayPastColor);
                }

                if (x == 6) {
                    paint.setColor(saturdayPastColor);
                }
            } else if (selectedYear == currentYearValue) {
                if (selectedMonth < currentMonthValue) {
                    if (x == 0) {
                        paint.setColor(sundayPastColor);
                    }

                    if (x == 6) {
                        paint.setColor(saturdayPastColor);
                    }
                } else if (selectedMonth == currentMonthValue) {
                    if (x == 0) {
                        paint.setColor(sundayPastColor);
                    }

                    if (x == 6) {
                        paint.setColor(saturdayPastColor);
                    }

                    if ((day + 1) > currentDayValue) {
                        paint.setColor(futureTextColor);
                        if (x == 0) {
                            paint.setColor(sundayFutureColor);
                        }

                        if (x == 6) {
                            paint.setColor(saturdayFutureColor);
                        }
                    }
                    if (("" + currentDayValue).equals(date) && currentYearValue == selectedYear && currentMonthValue == selectedMonth) {
                        paint.setColor(todayColor);
                    }
                } else {
                    paint.setColor(futureTextColor);
                    if (x == 0) {
                        paint.setColor(sundayFutureColor);
                    }
                    if (x == 6) {
                        paint.setColor(saturdayFutureColor);
                    }
                }
            } else {
                // selectedYear > currentYear
                paint.setColor(futureTextColor);
                if (x == 0) {
                    paint.setColor(sundayFutureColor);
                }

                if (x == 6) {
                    paint.setColor(saturdayFutureColor);
                }
            }

            drawDay(canvas, date, day, x, y);
        }
    }

    private void updateExpired() {
        // Builds "year-month-day 18:00:00" with the month made 1-based; at construction the
        // selected year and month equal today's, so this is today's cutoff in milliseconds.
        String time = selectedYear + "-" + (selectedMonth + 1) + '-' + currentDayValue + " 18:00:00";
        if (com.pridelio.agentchat.tools.DateUtils.parseDate("yyyy-MM-dd HH:mm:ss", time) < System.currentTimeMillis()) {
            expired = true;
        }
    }

    private void drawDay(Canvas canvas, String date, int day, int x, int y) {
        // 起始坐标x
        int ax = (int) (x * cellWidth + (cellWidth - paint.measureText(date)) / 2f);
        // 起始坐标y
        int ay = (int) (y * cellHeight + cellHeight / 2 - (paint.ascent() + paint.descent()) / 2f);
        int r;
        if (clickDay != 0 && (clickDay == day + 1)) {
            paint.setColor(selectedBgColor);
            r = DensityUtils.dpToPx(mContext, circleRadius);
            // Centres the circle on the text's horizontal middle and on the vertical middle of the
            // glyph box. The radius is converted from dp to pixels.
            canvas.drawCircle(ax + paint.measureText(date) / 2f, ay + (fontMetrics.bottom + fontMetrics.top) / 2, r, paint);
            // Switches colour so the number is drawn over the circle in the selected-text colour.
            paint.setColor(selectedTextColor);
        }
        canvas.drawText(date, ax, ay, paint);
    }

    // 触摸事件监听器
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 获得x,y坐标
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                // 判断是否为点击事件
                if (Math.abs(upX - downX) < 15 && Math.abs(upY - downY) < 15) {
                    performClick();
                    // 坐标换
                    handleDayClick((upX + downX) / 2, (upY + downY) / 2);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what makes the matching ACTION_UP
        // arrive here.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void handleDayClick(int x, int y) {
        // 获取点击位置
        int row = y / cellHeight;//y轴上的行
        int col = x / cellWidth;//x轴上的列
        // 视图尺寸不能被整除时，边缘的点击会落在表格之外
        if (row >= dayTable.length || col >= dayTable[row].length) {
            return;
        }
        if (dayTable[row][col] == 0) {
            return;
        }
        // Tapping the day already circled does nothing and does not notify the listener.
        if (dayTable[row][col] == clickDay) {
            return;
        }

        // Rejects any day in an earlier year, an earlier month of this year, or before today in
        // the current month.
        if (selectedYear < currentYearValue) {
            return;
        } else if (selectedYear == currentYearValue) {
            if (selectedMonth < currentMonthValue) {
                return;
            }

            if (currentYearValue == selectedYear && currentMonthValue == selectedMonth) {
                if (dayTable[row][col] < currentDayValue) {
                    return;
                }
            }
        }

        // After the 18:00 cutoff, today is rejected as well, so the earliest pick is tomorrow.
        if (expired) {
            if (currentYearValue == selectedYear && currentMonthValue == selectedMonth) {
                if (dayTable[row][col] == currentDayValue) {
                    return;
                }
            }
        }

        // The displayed month becomes the saved one, so navigating away and back restores this
        // circle.
        clickDay =savedDay = selectedDay = dayTable[row][col];
        savedMonth = selectedMonth;
        savedYear = selectedYear;
        invalidate();

        if (dateClickListener != null) {
            dateClickListener.onDateSelected(selectedYear, selectedMonth + 1, dayTable[row][col]);
        }
    }

    /**
     * Takes a 1-based month and stores it 0-based. It does not apply the past-date or cutoff
     * checks and does not call the listener.
     */
    public void setDate(int year, int month, int day) {
        clickDay = savedDay = selectedDay = day;
        selectedMonth = savedMonth = month - 1;
        selectedYear = savedYear = year;

        invalidate();
    }

    public void setDay(int day) {
        // setDate 需要从 1 开始的月份
        setDate(selectedYear, selectedMonth + 1, day);
    }

    private void updateCellSize() {
        // Integer division leaves a few unused pixels at the right and bottom edges.
        cellWidth = getWidth() / 7;
        cellHeight = getHeight() / 6;
    }

    public void setDateClickListener(OnDateClickListener dateClickListener) {
        this.dateClickListener = dateClickListener;
    }

    private OnDateClickListener dateClickListener;

    public interface OnDateClickListener {
        void onDateSelected(int year, int month, int day);
    }

    /**
     * 上个月
     */
    public void prevMonth() {
        selectedMonth--;
        // Stepping back from month index 0 wraps to 11 of the previous year.
        if (selectedMonth < 0) {
            selectedMonth = 11;
            selectedYear--;
        }
        // Back on the saved month, the circle is restored from savedDay. The expired test reads
        // clickDay as it stood before this call, which is 0 whenever another month was shown, so
        // savedDay + 1 is used only when that old value equals today's day number. Any other month
        // clears the circle.
        if (selectedMonth == savedMonth && selectedYear == savedYear) {
            if (expired && clickDay == currentDayValue) {
                clickDay = savedDay + 1;
            } else {
                clickDay = savedDay;
            }
        } else {
            clickDay = 0;
        }
        Log.i("hate","mClickDay:"+clickDay);
        Log.i("hate","mTempDay:"+savedDay);

        invalidate();
    }

    /**
     * 前一年
     */
    public void prevYear() {
        // Only the year changes; the month index stays, so no wrapping is needed.
        selectedYear--;
        if (selectedMonth == savedMonth && selectedYear == savedYear) {
            if (expired && clickDay == currentDayValue) {
                clickDay = savedDay + 1;
            } else {
                clickDay = savedDay;
            }
        } else {
            clickDay = 0;
        }
        invalidate();
    }

    /**
     * 后一个月
     */
    public void nextMonth() {
        selectedMonth++;
        if (selectedMonth > 11) {
            selectedMonth = 0;
            selectedYear++;
        }
        if (selectedMonth == savedMonth && selectedYear == savedYear) {
            if (expired && clickDay == currentDayValue) {
                clickDay = savedDay + 1;
            } else {
                clickDay = savedDay;
            }
        } else {
            clickDay = 0;
        }
        Log.i("hate","mClickDay:"+clickDay);
        Log.i("hate","mTempDay:"+savedDay);
        invalidate();
    }

    /**
     * Returns the last chosen day, which can belong to a month other than the one now displayed.
     */
    public int getSelectDay() {
        return selectedDay;
    }

    public int getSelectYear() {
        return selectedYear;
    }

    public int getSelectMonth() {
        return selectedMonth + 1;
    }

    /**
     * Joins the displayed year and 1-based month with the last chosen day, without zero padding;
     * month index 2 and day 5 end in "-3-5".
     */
    public String getDate() {
        return selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
    }

    /**
     * 下一年
     */
    public void nextYear() {
        // Uses the same restore-or-clear rule for the circle as prevMonth.
        selectedYear++;

        if (selectedMonth == savedMonth && selectedYear == savedYear) {
            if (expired && clickDay == currentDayValue) {
                clickDay = savedDay + 1;
            } else {
                clickDay = savedDay;
            }
        } else {
            clickDay = 0;
        }
        invalidate();
    }
}
