package com.pridelio.agentchat.rebuild.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyApplication;
import com.pridelio.agentchat.rebuild.event.EventMessage;
import com.pridelio.agentchat.rebuild.home.ui.calendar.CalendarView;
import com.pridelio.agentchat.responbean.addressbook;
import com.pridelio.agentchat.tools.PortraitAHouseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class HomePhotoActivityTest {

    /** The system ends the screens a test leaves open, so none keeps taking events. */
    @After
    public void closeScreens() {
        closeAll();
        AppConfig.zoneCode = 0;
    }

    public static void closeAll() {
        for (Activity a : MyApplication.activityStack.toArray(new Activity[0])) {
            if (EventBus.getDefault().isRegistered(a)) {
                EventBus.getDefault().unregister(a);
            }
        }
    }

    public static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that shows the text, as the list would lay it out. */
    public static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && find(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps a day of the month the calendar shows, at the cell where it draws it. */
    static void tapDay(CalendarView calendar, int day) {
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 480);
        calendar.draw(new Canvas(Bitmap.createBitmap(700, 480, Bitmap.Config.ARGB_8888)));
        Calendar month = Calendar.getInstance();
        month.set(calendar.getSelectYear(), calendar.getSelectMonth() - 1, 1);
        int cell = day + month.get(Calendar.DAY_OF_WEEK) - 2;
        float x = (cell % 7) * 100 + 50;
        float y = (cell / 7) * 80 + 40;
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The phone's gallery: one photo, found by its content URI as the media store answers it. */
    public static class Gallery extends ContentProvider {
        private static File file;

        public static Uri photo(int width, int height) throws IOException {
            file = File.createTempFile("photo", ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Robolectric.setupContentProvider(Gallery.class, "media");
            return Uri.parse("content://media/external/images/media/1");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{file.getAbsolutePath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Picks the day of next month in the form's date picker, as a user pages and taps; returns the date shown. */
    static String pickDate(HomePhotoActivity form, int day) {
        form.findViewById(R.id.ll_apply_select_appointment_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        CalendarView calendar = picker.findViewById(R.id.date_picker_calendarView);
        Calendar target = Calendar.getInstance();
        target.add(Calendar.MONTH, 1);
        show(calendar, target);
        tapDay(calendar, day);
        picker.findViewById(R.id.tv_datePicker_confirm).performClick();
        return target.get(Calendar.YEAR) + "-" + (target.get(Calendar.MONTH) + 1) + "-" + day;
    }

    private static void show(CalendarView calendar, Calendar month) {
        int wanted = month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH);
        while (calendar.getSelectYear() * 12 + calendar.getSelectMonth() - 1 < wanted) {
            calendar.nextMonth();
        }
        while (calendar.getSelectYear() * 12 + calendar.getSelectMonth() - 1 > wanted) {
            calendar.prevMonth();
        }
    }

    static ListView openSlots(HomePhotoActivity form) {
        form.findViewById(R.id.ll_apply_select_appointment_shoot_date).performClick();
        ListView slots = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_select_time_slot);
        TestApp.waitFor(() -> slots.getAdapter().getCount() == 4);
        return slots;
    }

    /** The form as IntohouseActivity opens it for a new listing, with the contact, key and owner answered. */
    private static HomePhotoActivity filledForm() {
        Intent intent = new Intent().putExtra("hid", "207").putExtra("village_name", "东四胡同").putExtra("adcode", 110101);
        HomePhotoActivity form = Robolectric.buildActivity(HomePhotoActivity.class, intent).setup().get();
        addressbook contact = new addressbook();
        contact.name = "周先生";
        contact.mobile = "13900000013";
        EventBus.getDefault().post(new EventMessage(265, contact));
        form.findViewById(R.id.ll_apply_select_key).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        form.findViewById(R.id.ll_apply_select_master).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return form;
    }

    private static String submit(HomePhotoActivity form) {
        form.findViewById(R.id.jiejin_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void applyForAShootFromTheForm() throws Exception {
        TestApp.login("13800000001", "123456");
        AppConfig.zoneCode = 3;
        HomePhotoActivity form = Robolectric.buildActivity(HomePhotoActivity.class).setup().get();

        form.findViewById(R.id.ll_apply_select_houseSource).performClick();
        SelectHouseActivity houses = next(form, SelectHouseActivity.class);
        ListView houseList = houses.findViewById(R.id.select_house_list);
        TestApp.waitFor(() -> houseList.getAdapter() != null && row(houseList, "8栋1101") != null);
        row(houseList, "8栋1101").performClick();
        assertTrue(houses.isFinishing());

        form.findViewById(R.id.ll_apply_select_contractor).performClick();
        SelectPeopleActivity people = next(form, SelectPeopleActivity.class);
        ListView peopleList = people.findViewById(R.id.select_people_list);
        TestApp.waitFor(() -> peopleList.getAdapter() != null && row(peopleList, "周先生") != null);
        for (int i = 0; i < peopleList.getAdapter().getCount(); i++) {
            if (find(peopleList.getAdapter().getView(i, null, peopleList), "周先生") != null) {
                peopleList.performItemClick(null, i, i);
            }
        }

        form.findViewById(R.id.ll_apply_select_key).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        form.findViewById(R.id.ll_apply_select_master).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        form.findViewById(R.id.ll_apply_select_screenshot).performClick();
        AHousePhotoActivity shot = next(form, AHousePhotoActivity.class);
        shot.findViewById(R.id.ahouse_Image).performClick();
        PortraitAHouseActivity picker = next(shot, PortraitAHouseActivity.class);
        find(picker.getWindow().getDecorView(), "从相册选择").performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Gallery.photo(640, 480)));
        assertTrue(picker.isFinishing());
        shot.findViewById(R.id.submit_button).performClick();
        TestApp.waitFor(shot::isFinishing);
        assertEquals("已上传", ((TextView) form.findViewById(R.id.jiejin_screenshot)).getText().toString());

        String date = pickDate(form, 12);
        assertEquals(date, ((TextView) form.findViewById(R.id.jiejin_yuyue_date)).getText().toString());

        ListView slots = openSlots(form);
        slots.performItemClick(null, 2, 2);
        assertEquals("14:00-16:00", ((TextView) form.findViewById(R.id.jiejin_time)).getText().toString());

        int before = TestApp.server().table("shootings").size();
        form.findViewById(R.id.jiejin_submit).performClick();
        TestApp.waitFor(form::isFinishing);
        assertEquals("拍摄申请提交成功", ShadowToast.getTextOfLatestToast());
        Intent records = shadowOf(form).getNextStartedActivity();
        assertTrue(records.getStringExtra("url").startsWith("http://h5.agent.example/Formal/Linker/APP/shootRecord.html"));
        List<Map<String, Object>> shootings = TestApp.server().table("shootings");
        assertEquals(before + 1, shootings.size());
        Map<String, Object> saved = shootings.get(shootings.size() - 1);
        assertEquals("207", String.valueOf(saved.get("hid")));
        assertEquals("周先生", saved.get("linkman"));
        assertEquals("14:00-16:00", saved.get("appointment_time"));
        assertNotNull(TestApp.server().uploaded(String.valueOf(saved.get("capture_pic"))));

        Robolectric.buildActivity(TimeSlotActivity.class).setup();
    }

    @Test
    public void calendarTakesNoPastDayAndNoTodayAfterSix() {
        Calendar today = Calendar.getInstance();
        Calendar first = (Calendar) today.clone();
        if (today.get(Calendar.HOUR_OF_DAY) >= 18) {
            first.add(Calendar.DATE, 1);
        }
        CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication());
        assertEquals(first.get(Calendar.YEAR) + "-" + (first.get(Calendar.MONTH) + 1) + "-" + first.get(Calendar.DATE),
                calendar.getDate());
        List<String> picks = new ArrayList<>();
        calendar.setDateClickListener((year, month, day) -> picks.add(year + "-" + month + "-" + day));
        Calendar month = (Calendar) today.clone();
        month.add(Calendar.MONTH, -1);
        show(calendar, month);
        tapDay(calendar, 12);
        show(calendar, today);
        tapDay(calendar, today.get(Calendar.DATE));
        if (today.get(Calendar.DATE) > 1) {
            tapDay(calendar, today.get(Calendar.DATE) - 1);
        }
        assertEquals(new ArrayList<String>(), picks);
        month.add(Calendar.MONTH, 2);
        show(calendar, month);
        tapDay(calendar, 12);
        String picked = month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1) + "-12";
        assertEquals(Collections.singletonList(picked), picks);
        assertEquals(picked, calendar.getDate());
    }

    @Test
    public void submitNamesTheFirstMissingField() {
        TestApp.login("13800000001", "123456");
        AppConfig.zoneCode = 3;
        assertEquals("请选择房源", submit(Robolectric.buildActivity(HomePhotoActivity.class).setup().get()));
        HomePhotoActivity form = Robolectric.buildActivity(HomePhotoActivity.class,
                new Intent().putExtra("hid", "207").putExtra("village_name", "东四胡同").putExtra("adcode", 110101)).setup().get();
        assertEquals("请选择联系人", submit(form));
        addressbook contact = new addressbook();
        contact.name = "周先生";
        contact.mobile = "13900000013";
        EventBus.getDefault().post(new EventMessage(265, contact));
        assertEquals("请选择是否有钥匙", submit(form));
        form.findViewById(R.id.ll_apply_select_key).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("请选择是否预约业主", submit(form));
        form.findViewById(R.id.ll_apply_select_master).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("请上传房源截图", submit(form));

        AppConfig.zoneCode = 1;
        HomePhotoActivity noShot = filledForm();
        assertEquals(View.GONE, noShot.findViewById(R.id.ll_apply_select_screenshot).getVisibility());
        assertEquals("请选择预约日期", submit(noShot));
        pickDate(noShot, 25);
        assertEquals("请选择预约时间", submit(noShot));
        assertFalse(noShot.isFinishing());
    }

    @Test
    public void slotsCountDownAndAFullSlotIsRefused() {
        TestApp.login("13800000001", "123456");
        AppConfig.zoneCode = 1;
        HomePhotoActivity first = filledForm();
        HomePhotoActivity second = filledForm();
        for (HomePhotoActivity form : new HomePhotoActivity[]{first, second}) {
            pickDate(form, 20);
            ListView slots = openSlots(form);
            assertNotNull(find(row(slots, "11:00-13:00"), "还可报1名"));
            slots.performItemClick(null, 1, 1);
        }
        first.findViewById(R.id.jiejin_submit).performClick();
        TestApp.waitFor(first::isFinishing);
        second.findViewById(R.id.jiejin_submit).performClick();
        TestApp.waitFor(() -> "该时间段已约满，请选择其他时间".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());

        HomePhotoActivity third = filledForm();
        pickDate(third, 20);
        ListView slots = openSlots(third);
        assertNotNull(find(row(slots, "11:00-13:00"), "已报满"));
        assertNotNull(find(row(slots, "09:00-11:00"), "还可报2名"));
        slots.performItemClick(null, 1, 1);
        assertEquals("", ((TextView) third.findViewById(R.id.jiejin_time)).getText().toString());
    }
}
