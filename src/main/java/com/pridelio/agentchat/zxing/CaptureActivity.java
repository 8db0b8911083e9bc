/*
 * Scans camera preview frames for a QR code and opens a follow-up screen with the decoded text.
 * onResume opens the camera and releases it again in onPause. The preview surface and the camera
 * can become ready in either order, so attachPreview runs from both places. Frames are requested
 * one at a time with a one-shot callback, and after each failed decode the request is made again.
 * The first successful decode routes the text and closes the screen.
 */
package com.pridelio.agentchat.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pridelio.agentchat.R;
import com.pridelio.agentchat.activity.BindDeployActivity;
import com.pridelio.agentchat.activity.YTJ_LoginActivity;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.tools.ToastUtils;

import java.io.IOException;

/**
 * 扫一扫：从相机预览帧中识别二维码，把文本以 "SAOMIAO_MESSAGE" 交给一体机登陆或绑定部署页面。
 * 部署码在第4位之后带 '*'（见 BindDeployActivity），其余的是一体机登陆码。
 */
public class CaptureActivity extends MyBaseActivity implements View.OnClickListener,
        SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((TextView) findViewById(R.id.title_name)).setText("扫一扫");
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open returns null when there is no back camera and throws when the camera
            // cannot be opened; both cases end the screen with a toast.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            ToastUtils.showToast(this, "无法打开相机");
            finish();
            return;
        }
        // This rotates only the on-screen preview; the frame bytes keep the sensor orientation.
        camera.setDisplayOrientation(90);
        attachPreview();
        // At most one frame is decoded at a time, because a new frame is requested only after the
        // previous one has failed.
        camera.setOneShotPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before release so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void attachPreview() {
        if (camera != null && surfaceHolder != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        // Reads the luminance plane at the start of the frame buffer and uses the whole frame,
        // without mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        String text;
        try {
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // An image with no readable code asks the same camera for the next frame.
            cam.setOneShotPreviewCallback(this);
            return;
        } finally {
            reader.reset();
        }
        // A '*' at index 4 or later opens the deploy binding screen; a text with no '*' (index -1)
        // or an earlier '*' opens the login screen.
        Intent intent = new Intent(this, text.indexOf('*') >= 4 ? BindDeployActivity.class : YTJ_LoginActivity.class);
        intent.putExtra("SAOMIAO_MESSAGE", text);
        startActivity(intent);
        // Finishing triggers onPause, which stops and releases the camera.
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        attachPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later attachPreview does not bind the camera to a destroyed surface.
        surfaceHolder = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
