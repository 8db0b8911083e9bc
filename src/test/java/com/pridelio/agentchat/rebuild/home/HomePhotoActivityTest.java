/*
 * Covers the shoot application form HomePhotoActivity and the screens it uses: the house and
 * contact pickers, the screenshot upload screen AHousePhotoActivity, the date picker's
 * CalendarView and the time-slot dialog. Data reaches the form through picker screens and EventBus
 * messages. closeScreens therefore unregisters every activity after each test and resets
 * AppConfig.identity, which the tests set to choose which fields the form asks for. The helpers
 * find list rows by text, page the calendar and tap it at computed cell positions, and open the
 * slot dialog once its four rows have arrived.
 */
package com.pridelio.agentchat.rebuild.home;

import static com.pridelio.agentchat.TestApp.choose;
import static com.pridelio.agentchat.TestApp.find;
import static com.pridelio.agentchat.TestApp.next;
import static com.pridelio.agentchat.TestApp.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class HomePhotoActivityTest {

    @After
    public void closeScreens() {
        // Activities built by one test stay in MyApplication.activityStack; if they stayed
        // registered, they would also receive the events the next test posts.
        closeAll();
        AppConfig.identity = 0;
    }

    /** The system ends the screens a test leaves open, so none keeps taking events. */
    public static void closeAll() {
        // The loop runs over an array copy of the stack rather than the stack itself.
        for (Activity a : MyApplication.activityStack.toArray(new Activity[0])) {
            if (EventBus.getDefault().isRegistered(a)) {
                EventBus.getDefault().unregister(a);
            }
        }
    }

    public static int index(ListView list, String text) {
        // Each row is built fresh from the adapter, so rows off screen are searched too. With no
        // adapter, or no row holding the text, the result is -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && find(row, text) != null) {
                return i;
            }
        }
        return -1;
    }

    public static View row(ListView list, String text) {
        int i = index(list, text);
        // A second getView builds a new row for the found index, separate from the one that was
        // searched.
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    /** Pages the calendar to the month, then taps the day at the cell where the calendar draws it. */
    private static void tapDay(CalendarView calendar, Calendar month, int day) {
        // Year times twelve plus the zero-based month gives one running count, so paging also
        // works across the end of a year. The calendar's selected month has 1 subtracted before
        // the comparison, which treats it as counting from 1.
        int wanted = month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH);
        while (calendar.getSelectYear() * 12 + calendar.getSelectMonth() - 1 != wanted) {
            if (calendar.getSelectYear() * 12 + calendar.getSelectMonth() - 1 < wanted) {
                calendar.nextMonth();
            } else {
                calendar.prevMonth();
            }
        }
        // At 700 by 480 pixels, seven day columns are 100 pixels wide and six week rows are 80
        // pixels tall. The view is measured, laid out and drawn as it would be on screen before it
        // is touched.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 480);
        calendar.draw(new Canvas(Bitmap.createBitmap(700, 480, Bitmap.Config.ARGB_8888)));
        Calendar first = (Calendar) month.clone();
        first.set(Calendar.DATE, 1);
        // Cells are numbered from 0 in a grid whose weeks start on Sunday, where DAY_OF_WEEK is 1,
        // so day 1 falls in cell DAY_OF_WEEK minus 1. For a month whose 1st is a Wednesday (4),
        // day 12 gives cell 14, which is column 0 and row 2, so the tap lands at x 50, y 200, the
        // centre of that cell.
        int cell = day + first.get(Calendar.DAY_OF_WEEK) - 2;
        float x = (cell % 7) * 100 + 50;
        float y = (cell / 7) * 80 + 40;
        // A down and an up at the same point, 50 ms apart, make a tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Calendar monthsAhead(int months) {
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, months);
        return month;
    }

    /** Picks the day of next month in the form's date picker; returns the date it shows. */
    private static String pickDate(HomePhotoActivity form, int day) {
        form.findViewById(R.id.ll_apply_select_appointment_date).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar month = monthsAhead(1);
        tapDay(picker.findViewById(R.id.date_picker_calendarView), month, day);
        picker.findViewById(R.id.tv_datePicker_confirm).performClick();
        // The returned date is the year, the month counted from 1 and the day, with no zero
        // padding, which is the form the date field must show.
        return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1) + "-" + day;
    }

    private static ListView openSlots(HomePhotoActivity form) {
        form.findViewById(R.id.ll_apply_select_appointment_shoot_date).performClick();
        ListView slots = ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_select_time_slot);
        // Waits for the four slot rows, which arrive from a server answer after the dialog opens.
        TestApp.waitFor(() -> slots.getAdapter().getCount() == 4);
        return slots;
    }

    /** The form as IntohouseActivity opens it for a new listing, with a contact as SelectPeopleActivity sends it. */
    private static HomePhotoActivity newListingForm() {
        // The extras carry hid 207, the village name and an integer adcode. Posting event 265 with
        // an addressbook fills in the contact, and the key and owner choices are preset, so the
        // tests only add the date and time slot.
        Intent intent = new Intent().putExtra("hid", "207").putExtra("village_name", "东四胡同").putExtra("adcode", 110101);
        HomePhotoActivity form = Robolectric.buildActivity(HomePhotoActivity.class, intent).setup().get();
        addressbook contact = new addressbook();
        contact.name = "周先生";
        contact.mobile = "13900000013";
        EventBus.getDefault().post(new EventMessage(265, contact));
        choose(form, R.id.ll_apply_select_key, 0);
        choose(form, R.id.ll_apply_select_master, 1);
        return form;
    }

    /** Each step of the form, with the message a submit gives while the next field is still missing. */
    @Test
    public void applyForAShootFromTheForm() {
        TestApp.login("13800000001", "123456");
        // With identity 3 the form also requires a screenshot; the tests that use identity 1 find
        // the screenshot row hidden.
        AppConfig.identity = 3;
        HomePhotoActivity form = Robolectric.buildActivity(HomePhotoActivity.class).setup().get();
        // While the form is incomplete, each submit returns the message for the first missing
        // field. The assertions therefore follow the required order: house, contact, key, owner
        // appointment, screenshot, date and time.
        assertEquals("请选择房源", submit(form, R.id.jiejin_submit));
        form.findViewById(R.id.ll_apply_select_houseSource).performClick();
        SelectHouseActivity houses = next(form, SelectHouseActivity.class);
        ListView houseList = houses.findViewById(R.id.select_house_list);
        TestApp.waitFor(() -> index(houseList, "8栋1101") >= 0);
        row(houseList, "8栋1101").performClick();
        assertEquals("请选择联系人", submit(form, R.id.jiejin_submit));
        form.findViewById(R.id.ll_apply_select_contractor).performClick();
        SelectPeopleActivity people = next(form, SelectPeopleActivity.class);
        ListView peopleList = people.findViewById(R.id.select_people_list);
        TestApp.waitFor(() -> index(peopleList, "周先生") >= 0);
        peopleList.performItemClick(null, index(peopleList, "周先生"), 0);
        assertEquals("请选择是否有钥匙", submit(form, R.id.jiejin_submit));
        choose(form, R.id.ll_apply_select_key, 1);
        assertEquals("请选择是否预约业主", submit(form, R.id.jiejin_submit));
        choose(form, R.id.ll_apply_select_master, 0);
        assertEquals("请上传房源截图", submit(form, R.id.jiejin_submit));

        form.findViewById(R.id.ll_apply_select_screenshot).performClick();
        AHousePhotoActivity shot = next(form, AHousePhotoActivity.class);
        TestApp.pickPhoto(shot, R.id.ahouse_Image, PortraitAHouseActivity.class);
        shot.findViewById(R.id.submit_button).performClick();
        // The upload screen finishes itself after its submit, and the form's screenshot field must
        // then read as uploaded.
        TestApp.waitFor(shot::isFinishing);
        assertEquals("已上传", ((TextView) form.findViewById(R.id.jiejin_screenshot)).getText().toString());
        assertEquals("请选择预约日期", submit(form, R.id.jiejin_submit));
        String date = pickDate(form, 12);
        assertEquals(date, ((TextView) form.findViewById(R.id.jiejin_yuyue_date)).getText().toString());
        assertEquals("请选择预约时间", submit(form, R.id.jiejin_submit));
        // Slot index 2 is the third row, which the time field must show as 14:00-16:00.
        openSlots(form).performItemClick(null, 2, 2);
        assertEquals("14:00-16:00", ((TextView) form.findViewById(R.id.jiejin_time)).getText().toString());

        // The row count taken before submitting locates the new record, which must sit at index
        // before.
        int before = TestApp.server().table("shootings").size();
        submit(form, R.id.jiejin_submit);
        TestApp.waitFor(form::isFinishing);
        assertEquals("拍摄申请提交成功", ShadowToast.getTextOfLatestToast());
        Intent records = shadowOf(form).getNextStartedActivity();
        assertTrue(records.getStringExtra("url").startsWith("http://h5.agent.example/Formal/Linker/APP/shootRecord.html"));
        List<Map<String, Object>> shootings = TestApp.server().table("shootings");
        Map<String, Object> saved = shootings.get(before);
        // One joined string checks the saved fields together: hid, linkman, is_key,
        // reservation_owner and the chosen appointment time.
        assertEquals("207|周先生|1|0|14:00-16:00", saved.get("hid") + "|" + saved.get("linkman") + "|"
                + saved.get("is_key") + "|" + saved.get("reservation_owner") + "|" + saved.get("appointment_time"));
        // The stored capture_pic must name a file the server actually received.
        assertNotNull(TestApp.server().uploaded(String.valueOf(saved.get("capture_pic"))));

        Robolectric.buildActivity(TimeSlotActivity.class).setup();
    }

    @Test
    public void contactPickerKeepsTheAgentTabOnReturn() {
        TestApp.login("13800000001", "123456");
        ActivityController<SelectPeopleActivity> people = Robolectric.buildActivity(SelectPeopleActivity.class).setup();
        ListView list = people.get().findViewById(R.id.select_people_list);
        TestApp.answered();
        people.get().findViewById(R.id.select_people_jingjiren).performClick();
        TestApp.waitFor(() -> index(list, "孙经理") >= 0);
        // Pausing and resuming must reload without falling back to the first tab, so the agent 孙经理
        // is still listed.
        people.pause().resume();
        TestApp.answered();
        assertTrue(index(list, "孙经理") >= 0);
    }

    /** Waits for the message; the loading dialog is gone by then. */
    private static void told(String message) {
        TestApp.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // Checking the latest dialog makes sure the loading dialog was closed by the time the
        // message appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void screenshotScreenKeepsItsUploadAndRefusesAFileThatIsNoImage() throws IOException {
        // Disallowing invalid image data makes decoding fail for bytes that are not an image,
        // which the text file below relies on.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Intent uploaded = new Intent().putExtra("url", "http://h5.agent.example/Uploads/1002/a.jpg");
        AHousePhotoActivity shot = Robolectric.buildActivity(AHousePhotoActivity.class, uploaded).setup().get();
        // Started with an already uploaded url, the screen must report completion after event 38
        // is posted, without a newly picked file.
        EventBus.getDefault().post(new EventMessage(38, null));
        assertEquals("上传完成。", submit(shot, R.id.submit_button));

        File note = new File(shot.getCacheDir(), "note.jpg");
        Files.write(note.toPath(), "no picture".getBytes(StandardCharsets.UTF_8));
        // Event 263 carries a picked file's path. This file holds plain text under a .jpg name,
        // and submitting must fail with the pick error.
        EventBus.getDefault().post(new EventMessage(263, note.getPath()));
        assertEquals("选择图片失败", submit(shot, R.id.submit_button));
    }

    /** Where the app's server should answer, a gateway's page answers, and then nothing does. */
    @Test
    public void anUnreadableAnswerOrNoNetworkEndsTheLoadingWithAMessage() throws IOException {
        TestApp.login("13800000001", "123456");
        AppConfig.identity = 1;
        HomePhotoActivity form = newListingForm();
        pickDate(form, 22);
        openSlots(form).performItemClick(null, 0, 0);
        AHousePhotoActivity shot = Robolectric.buildActivity(AHousePhotoActivity.class).setup().get();
        File photo = new File(shot.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 640 by 480 JPEG at quality 90 makes sure the later failures come from the
            // answers, not from the image.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        EventBus.getDefault().post(new EventMessage(263, photo.getPath()));
        HttpServer gateway = TestApp.htmlServer();
        try {
            // Three failures follow in turn: the form's submit, the screenshot upload while the
            // gateway answers, and the upload again once the gateway has stopped.
            form.findViewById(R.id.jiejin_submit).performClick();
            told("提交失败");
            shot.findViewById(R.id.submit_button).performClick();
            told("上传失败");
            gateway.stop(0);
            shot.findViewById(R.id.submit_button).performClick();
            told("网络异常，重新提交");
        } finally {
            gateway.stop(0);
            // The finally block stops the gateway even when an assertion fails, and sets the
            // agentchat.server property back to the test server's url for later tests.
            System.setProperty("agentchat.server", TestApp.server().url());
        }
    }

    @Test
    public void calendarTakesNoPastDayAndNoTodayAfterSix() {
        Calendar today = Calendar.getInstance();
        Calendar first = (Calendar) today.clone();
        // From 18:00 on, today can no longer be chosen, so the calendar's first date moves to
        // tomorrow. getDate formats it as the year, the month counted from 1 and the day.
        if (today.get(Calendar.HOUR_OF_DAY) >= 18) {
            first.add(Calendar.DATE, 1);
        }
        CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication());
        assertEquals(first.get(Calendar.YEAR) + "-" + (first.get(Calendar.MONTH) + 1) + "-" + first.get(Calendar.DATE),
                calendar.getDate());
        List<String> picks = new ArrayList<>();
        // The listener records every accepted tap; its month is compared counting from 1.
        calendar.setDateClickListener((year, month, day) -> picks.add(year + "-" + month + "-" + day));
        // Taps on a day last month, on today and on yesterday must record nothing. Yesterday is
        // skipped on the 1st of the month, because it would then fall in the previous month.
        tapDay(calendar, monthsAhead(-1), 12);
        tapDay(calendar, today, today.get(Calendar.DATE));
        if (today.get(Calendar.DATE) > 1) {
            tapDay(calendar, today, today.get(Calendar.DATE) - 1);
        }
        assertEquals(new ArrayList<String>(), picks);
        Calendar next = monthsAhead(1);
        // A day in next month is always in the future, so exactly one pick is recorded, and it
        // becomes the calendar's date.
        tapDay(calendar, next, 12);
        String picked = next.get(Calendar.YEAR) + "-" + (next.get(Calendar.MONTH) + 1) + "-12";
        assertEquals(Arrays.asList(picked), picks);
        assertEquals(picked, calendar.getDate());
    }

    @Test
    public void slotsCountDownAndAFullSlotIsRefused() {
        TestApp.login("13800000001", "123456");
        AppConfig.identity = 1;
        // Two forms for the same listing pick the same date and slot 1, which shows one place
        // left. The first submit books that place, so the second must be refused with the
        // full-slot toast and stay open.
        HomePhotoActivity[] forms = {newListingForm(), newListingForm()};
        for (HomePhotoActivity form : forms) {
            // Under identity 1 the screenshot row is hidden, so the new-listing form needs no
            // upload.
            assertEquals(View.GONE, form.findViewById(R.id.ll_apply_select_screenshot).getVisibility());
            pickDate(form, 20);
            ListView slots = openSlots(form);
            assertNotNull(find(row(slots, "11:00-13:00"), "还可报1名"));
            slots.performItemClick(null, 1, 1);
        }
        submit(forms[0], R.id.jiejin_submit);
        TestApp.waitFor(forms[0]::isFinishing);
        submit(forms[1], R.id.jiejin_submit);
        TestApp.waitFor(() -> "该时间段已约满，请选择其他时间".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forms[1].isFinishing());

        // Reopening the slots after the refusal must show 11:00-13:00 as full and 09:00-11:00 with
        // two places still free. Clicking the full slot must leave the time field empty.
        pickDate(forms[1], 20);
        ListView slots = openSlots(forms[1]);
        TestApp.waitFor(() -> find(row(slots, "11:00-13:00"), "已报满") != null);
        assertNotNull(find(row(slots, "09:00-11:00"), "还可报2名"));
        slots.performItemClick(null, 1, 1);
        assertEquals("", ((TextView) forms[1].findViewById(R.id.jiejin_time)).getText().toString());
    }
}
