/*
 * Static helpers that build and show the app's dialogs: a list chooser, a centered wheel picker in
 * a PopupWindow, a bottom-sheet calendar, a two-button confirm box, a time-slot list, a
 * forced-logout notice and a loading spinner. The pickers keep their state in static fields, so
 * only one of each kind is tracked at a time and a new call replaces the earlier reference. The
 * wheel picker dims the activity window through setActivityAlpha and restores it from the popup's
 * dismiss listener. Results go back through DateSelectListener, TimeSlotSelectListener or
 * DialogButtonListener. The date sheet closes itself after confirm, while the time-slot click
 * handler never dismisses its sheet and leaves that to the callback.
 */
package com.pridelio.agentchat.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.TIMManager;
import com.pridelio.agentchat.LoginActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.im.ImManager;
import com.pridelio.agentchat.rebuild.home.bean.response.ResponseTimeSlotBean;
import com.pridelio.agentchat.rebuild.home.ui.BottomSlideDialog;
import com.pridelio.agentchat.rebuild.home.ui.calendar.CalendarView;
import com.pridelio.agentchat.weidget.LVCircularSmile;
import com.pridelio.agentchat.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 对话框工具类
 */
public class DialogUtils {
    /**
     * The one popup used by showWheelPicker, non-null only while it is shown; showPopupWindow
     * reuses it instead of building a second one, and it is public so other code can reach it.
     */
    public static PopupWindow popupWindow;
    /**
     * The last date and time-slot sheets opened, kept so their inner click handlers can dismiss
     * them or hand them to callbacks.
     */
    private static BottomSlideDialog datePickerDialog, timeSlotDialog;
    /**
     * Set by the wheel picker's confirm button just before dismissing; the dismiss listener reads
     * it to decide whether to keep the chosen text, then resets it to false for the next popup.
     */
    private static boolean confirmClicked = false;
    /**
     * The single loading dialog shared by showLoadingDialog, createLoadingDialog and
     * dismissLoadingDialog.
     */
    private static Dialog loadingDialog;
    /**
     * Rows of the open time-slot sheet, read by its item click handler; setTimeSlots keeps it in
     * step with the adapter, and the dismiss listener sets it to null.
     */
    private static List<ResponseTimeSlotBean> timeSlotList;
    /**
     * Adapter of the latest time-slot sheet, returned to the caller so it can push new rows later.
     */
    private static TimeSlotAdapter timeSlotAdapter;

    /**
     * Cleared each time a picker opens, so only the passed currentDate or a tapped day is kept.
     * 0 means nothing has been selected yet.
     */
    private static int selectedYear, selectedMonth, selectedDay;// 选择的日期

    /**
     * Captured once when the class loads, so these values do not advance while the process keeps
     * running.
     */
    public static int currentYear, currentMonth, currentDay;// 当前日期
    static {
        // 获取当前日期
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March is stored here as 2.
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 带列表选项的对话框
     *
     * @param context        表示在哪个context中显示
     * @param title          标题
     * @param items          显示内容
     * @param itemClickEvent 点击事件
     */
    public static void showListDialog(final Context context, String title,
                                      final CharSequence[] items, final DialogInterface.OnClickListener itemClickEvent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A null or empty title leaves the dialog without a title bar; the items are still shown.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        // Tapping an item passes its index as which to itemClickEvent, and a standard AlertDialog
        // closes itself after an item click.
        AlertDialog dialog = builder.setItems(items, itemClickEvent)
                .setCancelable(true).create();
        // 点击触摸空白处可以取消
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 初始化自定义的WheelView
     *
     * @param context  表示在哪个activity中
     * @param textview 表示该wheelview控制的textview
     */
    public static void showWheelPicker(Context context, TextView textview,
                                       String title, List<String> items, String defaultValue) {
        // 将背景半透明
        setActivityAlpha(0.4f, (Activity) context);
        // The context is cast to Activity both for dimming and for showing the popup, so it must
        // be an Activity; the window stays at 0.4 alpha until the dismiss listener restores 1.0.
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_ppw_wheelview, null);
        final TextView queding = (TextView) view.findViewById(R.id.queding);
        final TextView tv_wheelview_title = (TextView) view
                .findViewById(R.id.wheelview_title);
        final WheelView wheelview = (WheelView) view
                .findViewById(R.id.wheelview);
        // Unselected rows are drawn in light gray and the centered row in black; the separator
        // lines use the same gray.
        wheelview.setTextColor(Color.parseColor("#c0c0c0"),
                Color.parseColor("#000000"));
        wheelview.setLineColor(Color.parseColor("#c0c0c0"));
        // 初始化WheelView的标题内容
        if (title != null) {
            tv_wheelview_title.setText(title);
        } else {
            tv_wheelview_title.setVisibility(View.GONE);
        }
        wheelview.setItems(items);
        // 设置偏移量为1
        wheelview.setOffset(1);
        // 设置默认选项
        wheelview.setSelectedItem(items.get(0));
        // The first item is written to the wheel and the bound text view right away, so items must
        // hold at least one entry; an empty list throws IndexOutOfBoundsException.
        textview.setText(items.get(0));
        // Each time the wheel settles, the new item is written into the text view, so the text
        // already holds the choice before confirm is pressed.
        wheelview.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(boolean ahead, int index, String item) {
                textview.setText(item);
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确认按钮
                confirmClicked = true;
                // The flag must be set before this call, because dismiss runs the dismiss listener
                // at once, and that listener reads the flag and then clears it.
                dismissPopupWindow();
            }
        });
        // 展示PopupWindow,WheelView显示在屏幕中间
        showPopupWindow(view, (Activity) context, textview);
    }

    /**
     * Builds a focusable popup sized from the display and centers it over the activity's decor
     * view. When popupWindow is already non-null, the existing window is shown again and the
     * passed view and text view are not used. Example: a 1080 by 1920 pixel display gives 864 by
     * 834, since 1080 × 0.8 = 864 and 1920 / 2.3 ≈ 834.8, which the int cast truncates.
     */
    public static void showPopupWindow(View view, final Activity activity,
                                       final TextView textview) {
        WindowManager m = activity.getWindowManager();
        // The display size in pixels is used only to size the popup, not to position it.
        int height = m.getDefaultDisplay().getHeight();
        int width = m.getDefaultDisplay().getWidth();
        if (popupWindow == null) {
            // 构造PopupWindow,宽为屏幕宽度的0.8,高为屏幕高度的1/2.3
            popupWindow = new PopupWindow(view, (int) (width * 0.8),
                    (int) (height / 2.3), true);
            popupWindow.setOutsideTouchable(true);
            // With setOutsideTouchable, a non-null background lets outside touches dismiss the
            // popup; the transparent color keeps the layout's own look.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Any dismiss without confirm, such as an outside tap or a back press,
                            // overwrites the bound text with "1" and discards the scrolled choice.
                            if (!confirmClicked) {
                                // 如果窗口消失的时候，确认键没有被按下，则默认设为1
                                textview.setText("1");
                            }
                            // Restoring full alpha and clearing the shared fields here, rather
                            // than in the confirm handler, covers every way the popup can close.
                            setActivityAlpha(1.0f, activity);
                            // 清空
                            popupWindow = null;
                            confirmClicked = false;
                        }
                    });
        }
        // 填充PopupWindow,PopupWindow的父控件为当前的activity的主界面
        popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);
    }

    /**
     * 隐藏
     */
    public static void dismissPopupWindow() {
        // Does nothing when no popup is open; dismiss runs the listener, which already nulls the
        // field, and the assignment after it keeps the field null either way.
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 日期选择框
     *
     * @param context
     * @param currentDate        当前日期
     * @param dateSelectListener 日期选择回调
     */
    public static void showDatePicker(final Context context,
                                      final String currentDate, final DateSelectListener dateSelectListener) {
        // Zero in any of these fields later makes confirm take the calendar's own year, month and
        // day instead.
        selectedYear = selectedMonth = selectedDay = 0;
        datePickerDialog = new BottomSlideDialog(context).setContentLayout(
                R.layout.date_picker, new BottomSlideDialog.OnContentInflatedListener() {

                    @Override
                    public void onInflated(View view) {
                        final TextView tvPickerYearTip =
                                (TextView) view.findViewById(R.id.tv_date_picker_year_tip);
                        final TextView tvPickerMonthTip =
                                (TextView) view.findViewById(R.id.tv_date_picker_month_tip);
                        final CalendarView calendarView =
                                (CalendarView) view.findViewById(R.id.date_picker_calendarView);
                        // currentDate is read as three dash-separated numbers. With any other part
                        // count it is ignored and the calendar keeps its default, and a
                        // non-numeric part makes parseInt throw NumberFormatException inside this
                        // callback.
                        if (currentDate != null) {
                            String[] dateTemp = currentDate.split("-");
                            if (dateTemp.length == 3) {
                                selectedYear = Integer.parseInt(dateTemp[0]);
                                selectedMonth = Integer.parseInt(dateTemp[1]);
                                selectedDay = Integer.parseInt(dateTemp[2]);
                                calendarView.setDate(selectedYear, selectedMonth, selectedDay);//设置当前所选日期
                            }
                        }
                        // 默认显示当前日期
                        tvPickerYearTip.setText((calendarView.getSelectYear()) + "年");
                        // The labels are read back from the calendar, so they show whatever it
                        // holds after setDate or its own default.
                        tvPickerMonthTip.setText((calendarView.getSelectMonth()) + "月");

                        // 日历控件操作事件
                        view.findViewById(R.id.iv_date_picker_previous_year)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The year and month arrows only move the calendar and
                                        // refresh the labels; they leave selectedYear,
                                        // selectedMonth and selectedDay unchanged, so confirm
                                        // still returns the preset or last tapped day.
                                        calendarView.prevYear();
                                        tvPickerYearTip.setText((calendarView.getSelectYear()) + "年");
                                        tvPickerMonthTip.setText((calendarView.getSelectMonth()) + "月");
                                    }
                                });
                        view.findViewById(R.id.iv_date_picker_previous_month)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        calendarView.prevMonth();
                                        tvPickerYearTip.setText((calendarView.getSelectYear()) + "年");
                                        tvPickerMonthTip.setText((calendarView.getSelectMonth()) + "月");
                                    }
                                });
                        view.findViewById(R.id.iv_date_picker_next_year)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        calendarView.nextYear();
                                        tvPickerYearTip.setText((calendarView.getSelectYear()) + "年");
                                        tvPickerMonthTip.setText((calendarView.getSelectMonth()) + "月");
                                    }
                                });
                        view.findViewById(R.id.iv_date_picker_next_month)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        calendarView.nextMonth();
                                        tvPickerYearTip.setText((calendarView.getSelectYear()) + "年");
                                        tvPickerMonthTip.setText((calendarView.getSelectMonth()) + "月");
                                    }
                                });
                        calendarView.setDateClickListener(new CalendarView.OnDateClickListener() {
                            @Override
                            public void onDateSelected(int year, int month, int day) {
                                // A tapped day overwrites the stored selection, so it takes the
                                // place of any preset from currentDate.
                                selectedYear = year;
                                selectedMonth = month;
                                selectedDay = day;
                                tvPickerYearTip.setText(selectedYear + "年");
                                tvPickerMonthTip.setText(selectedMonth + "月");
                            }
                        });
                        view.findViewById(R.id.tv_datePicker_cancel)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel leaves the selected fields as they are; the next
                                        // picker clears them.
                                        datePickerDialog.dismiss();
                                    }
                                });
                        view.findViewById(R.id.tv_datePicker_confirm)
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        if (dateSelectListener != null) {
                                            // A zero in any field means there was no valid preset
                                            // and no tap, so the calendar's current selection is
                                            // used instead.
                                            if (selectedYear == 0 || selectedMonth == 0 ||
                                                    selectedDay == 0) {
                                                selectedYear = calendarView.getSelectYear();
                                                selectedMonth = calendarView.getSelectMonth();
                                                selectedDay = calendarView.getSelectDay();
                                            }
                                            // The parts are joined without zero padding, so year
                                            // Y, month 3 and day 7 become "Y-3-7". The callback
                                            // receives the sheet before this handler dismisses it.
                                            dateSelectListener.onDateSelected(datePickerDialog,
                                                    selectedYear + "-" + selectedMonth + "-" +
                                                            selectedDay);
                                        }
                                        // This runs whether or not a listener was given, so
                                        // confirm always closes the sheet.
                                        datePickerDialog.dismiss();
                                    }
                                });
                    }
                });
        datePickerDialog.show();
    }

    /**
     * 日期选择监听接口
     */
    public interface DateSelectListener {
        /**
         * date is the "year-month-day" string built on confirm, and dialog is the sheet, which is
         * dismissed right after this call returns.
         */
        void onDateSelected(BottomSlideDialog dialog, String date);
    }


    /**
     * 二次确认框
     *
     * @param context     表示在哪个context中显示
     * @param content     对话框显示内容
     * @param title       对话框标题
     * @param right_title 对话框确认按钮
     * @param left_title  对话框取消按钮
     * @param listener    确认和取消的事件监听
     */
    public static void showConfirmDialog(final Context context, String content,
                                         String title, String right_title, String left_title,
                                         final DialogButtonListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(content);
        // right_title labels the positive button and left_title the neutral one; listener is
        // called without a null check, so it must not be null.
        builder.setPositiveButton(right_title,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        listener.onPositiveClick(arg0, arg1);
                    }
                });
        builder.setNeutralButton(left_title,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        listener.onNeutralClick(arg0, arg1);
                    }
                });
        AlertDialog alertDialog = builder.create();
        // Back presses and outside taps are both disabled, so the dialog closes only through one
        // of its two buttons, which dismiss it as standard AlertDialog buttons do.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 时间段选择对话框
     *
     * @param context
     * @param timeSlots               时间段选项
     * @param timeSlotSelectListener  时间段选择回调
     * @param selectedTimeSlotIndex   已选的时间段下标
     */
    public static TimeSlotAdapter showTimeSlotDialog(final Context context, final List<ResponseTimeSlotBean> timeSlots, final TimeSlotSelectListener timeSlotSelectListener, final int selectedTimeSlotIndex) {
        // Stored in the shared field so the click handler reads the same list the adapter shows;
        // setTimeSlots later updates both.
        timeSlotList = timeSlots;
        timeSlotDialog = new BottomSlideDialog(context).setContentLayout(R.layout.dialog_select_time_slot, new BottomSlideDialog.OnContentInflatedListener() {
            @Override
            public void onInflated(View view) {
                final ListView lvSelectTimeSlot = (ListView) view.findViewById(R.id.lv_dialog_select_time_slot);
                // The adapter is created inside this inflate callback, and the method returns the
                // shared timeSlotAdapter field as it stands after show().
                timeSlotAdapter = new TimeSlotAdapter(context, timeSlotList, selectedTimeSlotIndex);
                lvSelectTimeSlot.setAdapter(timeSlotAdapter);
                lvSelectTimeSlot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Taps on full rows, with lesscount zero or below, do nothing. This
                        // handler never dismisses the sheet, so closing it after a choice is up to
                        // the callback.
                        if (timeSlotList.get(position).lesscount > 0) {
                            // 可预约人数大于0才能选择
                            if (timeSlotSelectListener != null) {
                                // 执行接口回调
                                timeSlotSelectListener.onTimeSlotClick(timeSlotDialog, timeSlotList.get(position), position);
                            }
                        }
                    }
                });
            }
        });
        timeSlotDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only the shared list is cleared; the adapter keeps its own reference to the
                // rows.
                timeSlotList = null;
            }
        });
        timeSlotDialog.show();
        return timeSlotAdapter;
    }

    /**
     * 时间段适配器
     */
    public static class TimeSlotAdapter extends BaseAdapter {
        private Context context;
        private List<ResponseTimeSlotBean> timeSlotList = new ArrayList<>();
        /**
         * The row whose selector marker is visible; an index outside 0..count-1, such as -1, shows
         * no marker. It is fixed at construction, and setTimeSlots does not change it.
         */
        private int selectedIndex;//已选择下标

        public TimeSlotAdapter(Context context, List<ResponseTimeSlotBean> timeSlotList, int selectedIndex) {
            this.context = context;
            this.timeSlotList = timeSlotList;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows.
            return timeSlotList == null ? 0 : timeSlotList.size();
        }

        @Override
        public ResponseTimeSlotBean getItem(int position) {
            return timeSlotList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the id, so ids follow row order and are not tied to a
            // particular time slot.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows carry their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_select_time_slot, null);
                holder.rootView = (RelativeLayout) convertView.findViewById(R.id.rl_time_picker_list_item_rootView);
                holder.timeTextView = (TextView) convertView
                        .findViewById(R.id.tv_item_dialog_select_time_slot_time);
                holder.lessCountTextView = (TextView) convertView
                        .findViewById(R.id.tv_item_dialog_select_time_slot_lessCount);
                holder.selectorView = convertView.findViewById(R.id.view_selector);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ResponseTimeSlotBean timeSlot = getItem(position);

            // 设置选择器，选择后显示，未选择隐藏
            if (position == selectedIndex) {
                holder.selectorView.setVisibility(View.VISIBLE);
            } else {
                holder.selectorView.setVisibility(View.GONE);
            }
            // 设置时间段
            holder.timeTextView.setText(timeSlot.time);

            // 设置可预约人数
            if (timeSlot.lesscount > 0) {
                holder.lessCountTextView.setText("还可报" + timeSlot.lesscount +
                        "名");
                holder.rootView.setBackgroundColor(Color.WHITE);
            } else {
                holder.lessCountTextView.setText("已报满");
                holder.rootView.setBackgroundColor(context.getResources().getColor(R.color.gray));
            }
            return convertView;
        }

        /**
         * Replaces the rows in the adapter and in DialogUtils' shared list together, so taps keep
         * matching the rows on screen, then redraws the list.
         */
        public void setTimeSlots(List<ResponseTimeSlotBean> timeSlots) {
            this.timeSlotList = timeSlots;
            DialogUtils.timeSlotList = timeSlots;
            notifyDataSetChanged();
        }

        /**
         * ViewHolder
         */
        public static class ViewHolder {
            public RelativeLayout rootView;
            public TextView timeTextView, lessCountTextView;
            public View selectorView;
        }
    }

    /**
     * 时间段选择回调接口
     */
    public interface TimeSlotSelectListener {
        /**
         * position is the row's index in the list, on the same scale as the selectedTimeSlotIndex
         * passed to showTimeSlotDialog.
         */
        void onTimeSlotClick(BottomSlideDialog dialog, ResponseTimeSlotBean timeSlot, int position);
    }

    /**
     * 显示强制下线对话框
     *
     * @param activity
     */
    public static void showForcedLogoutDialog(final Activity activity) {
        // The notice is not cancelable, so its only button is the way out. That button clears the
        // app cache, then all default preferences, then logs out of both IM sessions, and only
        // then starts LoginActivity with FLAG_ACTIVITY_CLEAR_TOP. The intent takes MyApplication's
        // current activity as its context but is started from the passed activity.
        new AlertDialog.Builder(activity)
                .setTitle("提醒")
                .setMessage("您的账号在其他设备登陆，您被迫下线")
                .setCancelable(false)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 清空缓存
                        CacheManager.clearCache(MyApplication.getInstance());
                        // 清空用户信息
                        PreferenceUtils.clearAll();
                        // 退出IM
                        TIMManager.getInstance().logout();
                        ImManager.getInstance().logout();
                        // 跳转到登录界面
                        Intent intent = new Intent(MyApplication.getInstance().currentActivity, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    }
                }).create().show();
    }

    /**
     * 修改Activity窗口透明度
     *
     * @param alpha
     * @param activity
     */
    public static void setActivityAlpha(float alpha, Activity activity) {
        // Alpha applies to the whole activity window, from 0 for transparent to 1 for opaque. The
        // wheel picker sets 0.4 while open and 1.0 on dismiss, and the change takes effect through
        // setAttributes.
        WindowManager.LayoutParams params = activity.getWindow()
                .getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /**
     * 显示loading对话框（默认消息提示）
     *
     * @param context
     * @param tip                     提示文字
     */
    public static void showLoadingDialog(Context context, String tip) {
        // A loading dialog that is still showing is dismissed before the field is replaced, so
        // repeated calls do not leave an older spinner open through this field.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = createLoadingDialog(context, tip);
        loadingDialog.show();
    }

    /**
     * 创建loading对话框（默认消息提示）
     *
     * @param context
     * @param tip                     提示文字
     * @return
     */
    private static Dialog createLoadingDialog(Context context, String tip) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
        final LVCircularSmile lvLoadingView =
                (LVCircularSmile) v.findViewById(R.id.lv_loading_view);
        lvLoadingView.startAnimation();

        // The tip view is made visible only when tip is non-empty; otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(tip)) {
            TextView loadingMsgTextView =
                    (TextView) v.findViewById(R.id.tv_loading_tip_msg);
            loadingMsgTextView.setText(tip);
            loadingMsgTextView.setVisibility(View.VISIBLE);
        }
        // 创建自定义样式dialog
        loadingDialog = new Dialog(context, R.style.style_loading_dialog);
        // 是否可以按“返回键”消失
        loadingDialog.setCancelable(true);
        // The content is fixed at 100 by 100 dp, converted to pixels for the current density. A
        // back press cancels it, but outside taps do not.
        loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(context, 100.0f),
                DensityUtils.dpToPx(context, 100.0f)));
        // 点击加载框以外的区域
        loadingDialog.setCanceledOnTouchOutside(false);
        // The dialog is also stored in loadingDialog before being returned, which is how
        // dismissLoadingDialog reaches it.
        return loadingDialog;
    }

    /**
     * 取消loading对话框（默认消息提示）
     */
    public static void dismissLoadingDialog() {
        // Does nothing when no loading dialog exists or it is already hidden, and the field keeps
        // its reference to the old dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 对话框中按钮选择接口回调
     */
    public interface DialogButtonListener {
        /**
         * Called for the positive button, which showConfirmDialog labels with right_title.
         */
        void onPositiveClick(DialogInterface dialogInterface, int which);

        /**
         * Called for the neutral button, which showConfirmDialog labels with left_title.
         */
        void onNeutralClick(DialogInterface dialogInterface, int which);
    }
}
