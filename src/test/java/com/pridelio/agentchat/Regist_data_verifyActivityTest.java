package com.pridelio.agentchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The broker-type edit form, started with the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class Regist_data_verifyActivityTest {

    private Regist_data_verifyActivity open(String identity, String brokerNo, String storeCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Regist_data_verifyActivity.class)
                .putExtra("identity", identity).putExtra("broker_no", brokerNo).putExtra("store_code", storeCode);
        return Robolectric.buildActivity(Regist_data_verifyActivity.class, intent).setup().get();
    }

    private void submit(Regist_data_verifyActivity screen) {
        screen.findViewById(R.id.btn_set_success).performClick();
        TestApp.waitFor(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void editsTheTypeFromItsExtras() {
        RegistActivityTest.newAccount("13712340021", "abc123");
        Regist_data_verifyActivity screen = open("2", "", "MD001");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_have_bianma).getVisibility());
        assertEquals("MD001", ((EditText) screen.findViewById(R.id.bianma)).getText().toString());
        submit(screen);
        Map<String, Object> account = TestApp.server().account("13712340021");
        assertEquals(2, ((Number) account.get("identity")).intValue());
        assertEquals("MD001", account.get("store_code"));

        screen = open("3", "ZY1021", "");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_no_bianhao_gh).getVisibility());
        assertEquals("ZY1021", ((EditText) screen.findViewById(R.id.gonghao)).getText().toString());
        submit(screen);
        account = TestApp.server().account("13712340021");
        assertEquals(3, ((Number) account.get("identity")).intValue());
        assertEquals("ZY1021", account.get("broker_no"));
    }
}
