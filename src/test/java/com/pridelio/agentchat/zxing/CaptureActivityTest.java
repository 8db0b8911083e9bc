/*
 * Robolectric tests for the QR scanner, which is opened from the home menu after login. show()
 * draws a ZXing-encoded code into a blank camera frame and feeds it to the shadow camera's preview
 * callback. It then returns whatever activity the scanner started. "KIOSK-0001" leads to
 * YTJ_LoginActivity, whose confirm button makes the test server record a kiosk login. "ABCD1024*7"
 * leads to BindDeployActivity, while "ABC*1024" leads to kiosk login.
 */
package com.pridelio.agentchat.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pridelio.agentchat.MainActivity;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.TestApp;
import com.pridelio.agentchat.activity.BindDeployActivity;
import com.pridelio.agentchat.activity.YTJ_LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** The scanner as the home menu opens it, logged in. */
    private static CaptureActivity openScanner() {
        TestApp.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.homeMenu(main).getContentView().findViewById(R.id.saoma).performClick();
        return TestApp.next(main, CaptureActivity.class);
    }

    /** Shows the camera a frame (NV21: luminance plane first) with the text's QR code in the middle, or none. */
    private static Intent show(CaptureActivity scanner, String text) throws Exception {
        // The camera is held in a private field, so it is read by reflection.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 needs width*height luminance bytes plus half as many chroma bytes. For example, a
        // 640x480 preview takes 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 255 is white luminance, so with null text the frame holds no code at all.
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            // The code is square, with its side equal to the shorter edge, and is centred in the
            // frame.
            int side = Math.min(size.width, size.height);
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Only the luminance plane is written, one row of width bytes at a time.
                        // Dark modules are set to 0.
                        frame[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // This returns null when the frame started nothing, which the first assertion relies on.
        return shadowOf(scanner).getNextStartedActivity();
    }

    @Test
    public void scannedKioskCodeFromHomeMenuLogsIn() throws Exception {
        CaptureActivity scanner = openScanner();
        assertNull(show(scanner, null));
        // A blank frame keeps the scanner open, still waiting for a code.
        assertFalse(scanner.isFinishing());

        Intent login = show(scanner, "KIOSK-0001");
        assertTrue(scanner.isFinishing());
        assertEquals(YTJ_LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("KIOSK-0001", login.getStringExtra("SAOMIAO_MESSAGE"));

        // The row count is taken first, so the new login is found at index before.
        int before = TestApp.server().table("kioskLogins").size();
        YTJ_LoginActivity kiosk = Robolectric.buildActivity(YTJ_LoginActivity.class, login).setup().get();
        kiosk.findViewById(R.id.yit_login_btn).performClick();
        TestApp.waitFor(kiosk::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The login location shown on screen comes from the test server's data for this code.
        assertTrue(TestApp.texts(kiosk).contains("登陆地点： 朝阳营业厅一体机"));
        List<Map<String, Object>> logins = TestApp.server().table("kioskLogins");
        assertEquals(before + 1, logins.size());
        // The server row stores the scanned text as qrCodeId, and the user type as a string.
        assertEquals("KIOSK-0001", logins.get(before).get("qrCodeId"));
        assertEquals("1", logins.get(before).get("userType"));
    }

    @Test
    public void deployCodeGoesToBindDeploy() throws Exception {
        // Both codes contain a star, yet only this one goes to binding, so routing depends on more
        // than the star alone.
        Intent bind = show(openScanner(), "ABCD1024*7");
        assertEquals(BindDeployActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("ABCD1024*7", bind.getStringExtra("SAOMIAO_MESSAGE"));
        // This second scanner is built directly rather than from the home menu, and the login from
        // openScanner still holds.
        Intent kiosk = show(Robolectric.buildActivity(CaptureActivity.class).setup().get(), "ABC*1024");
        assertEquals(YTJ_LoginActivity.class.getName(), kiosk.getComponent().getClassName());
    }
}
