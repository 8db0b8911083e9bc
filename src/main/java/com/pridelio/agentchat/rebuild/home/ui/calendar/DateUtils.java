/*
 * Provides today's date, captured once when the class loads, plus two month helpers for the
 * calendar grid. Both helpers take 0-based months: one counts the days in a month, the other gives
 * the weekday of the month's first day.
 */
package com.pridelio.agentchat.rebuild.home.ui.calendar;

import android.util.Log;

import java.util.Calendar;

public class DateUtils {
    /**
     * These values are read once at class load and never refreshed.
     */
    public static int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    public static int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
    public static int currentDay = Calendar.getInstance().get(Calendar.DATE);
    public static int getDaysInMonth(int year, int month)
    {
        switch(month+1)
        {
            case 1: case 3: case 5: case 7: case 8: case 10: case 12: return 31;
            case 4: case 6: case 9: case 11: return  30;
            // Gregorian leap rule: 1900 gives 28, 2000 gives 29. Month values outside 0 to 11 fall
            // through to -1.
            case 2: return ((year%4==0&&year%100!=0)||year%400==0)?29:28;
            default: return  -1;
        }
    }


    /**
     * 得到指定月的第一天是星期几
     */
    public static int getWeekdayOfFirstDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Only the date is changed; the time of day stays as it was when the instance was
        // obtained.
        calendar.set(year, month, 1);


        Log.d("DateView", "DateView:First:" + calendar.getFirstDayOfWeek());



        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
