package com.pridelio.agentchat.activity;

import static com.pridelio.agentchat.RegistActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;

import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.RegistActivityTest;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.tools.PortraitActivity;
import com.pridelio.agentchat.tools.Portrait_touxiangActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Registration step 3, started as step 2 starts it: avatar and ID photo through the pickers, sex, name, ID number. */
@RunWith(RobolectricTestRunner.class)
public class Regist_ZiliaoEditActivityTest {

    private static final String PICTURE = "/sdcard/DCIM/me.jpg";

    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {PICTURE});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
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

    /** Opens the picker the tap starts, picks the gallery picture there and plays the crop app's part. */
    private void pickPicture(Regist_ZiliaoEditActivity form, int viewId, Class<? extends Portrait_touxiangActivity> picker) {
        form.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(picker.getName(), opened.intent.getComponent().getClassName());
        Portrait_touxiangActivity screen = Robolectric.buildActivity(picker, opened.intent).setup().get();
        ShadowActivity portrait = shadowOf(screen);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("从相册选择", ((Button) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        Intent pick = portrait.getNextStartedActivity();
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        portrait.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = portrait.getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(PICTURE)), crop.getData());
        Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        portrait.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        TestApp.waitFor(screen::isFinishing);
        assertEquals("上传成功，请等待审核通过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileWithPicturesGoesToMain() {
        RegistActivityTest.newAccount("13712340031", "abc123");
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        Regist_ZiliaoEditActivity form = Robolectric.buildActivity(Regist_ZiliaoEditActivity.class).setup().get();
        pickPicture(form, R.id.rl_avatar, Portrait_touxiangActivity.class);
        pickPicture(form, R.id.id_card, PortraitActivity.class);

        form.findViewById(R.id.set_sex).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        type(form, R.id.set_name, "陈晨");
        type(form, R.id.set_md, "110105198801011234");
        form.findViewById(R.id.regist_button).performClick();
        assertEquals("请填写正确的身份证号码", ShadowToast.getTextOfLatestToast());

        type(form, R.id.set_md, "110105198801011236");
        form.findViewById(R.id.regist_button).performClick();
        TestApp.waitFor(form::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        Map<String, Object> account = TestApp.server().account("13712340031");
        assertEquals("陈晨", account.get("name"));
        assertEquals("1", account.get("sex"));
        assertEquals("110105198801011236", account.get("id_number"));
        assertTrue(String.valueOf(account.get("avatar")).contains("/Uploads/1006/"));
        assertTrue(String.valueOf(account.get("id_image")).contains("/Uploads/1002/"));
    }
}
