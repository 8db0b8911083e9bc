/*
 * Records microphone audio to a temp file, shows elapsed time, plays the take back, and uploads it
 * for the house and user ids passed in the intent. Pressing start builds a new MediaRecorder and
 * output file, then starts a one-second Handler tick. The tick advances elapsedSeconds, redraws
 * the timer and stops the recording itself at 60 seconds. The stopped flag ends that loop.
 * Playback and upload both use the file from the most recent start, and the upload sends
 * durationSeconds as the length.
 */
package com.pridelio.agentchat.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridelio.agentchat.R;
import com.pridelio.agentchat.app.AppConfig;
import com.pridelio.agentchat.app.MyBaseActivity;
import com.pridelio.agentchat.tools.PreferenceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.PreferencesCookieStore;

import org.json.JSONException;
import org.json.JSONObject;

public class LuyinActivity extends MyBaseActivity implements View.OnClickListener {
    private TextView titleText, timerText, uploadText;
    private ImageView backIcon, startIcon, pauseIcon, playIcon, stopIcon;
    /**
     * Holds the latest m:ss text built in addSecond.
     */
    private String elapsedText;
    private boolean sdCardReady;
    private Boolean recordingFlag = false;
    private MediaRecorder recorder;
    private File audioFile;
    private MediaPlayer player;
    private File storageDir;
    private String houseId, userId;
    private int elapsedSeconds;
    private static final String TAG = LuyinActivity.class.getSimpleName();
    /**
     * Gates the tick loop: once true, the next tick neither counts nor reschedules.
     */
    private boolean stopped = false;
    int maxDurationMs = 60000;
    /**
     * Set on each tick in updateTimer and sent as time_length. Stopping resets elapsedSeconds but
     * not this value, so the last take's length is kept for upload.
     */
    private int durationSeconds = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luyin);
        // The thread policy only logs disk and network use on the main thread. The VM policy kills
        // the process when a SQLite object leaks.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build();
        StrictMode.setThreadPolicy(policy);

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
                .build());

        initView();

    }

    public void initView() {
        timerText = (TextView) findViewById(R.id.jishi);
        uploadText = (TextView) findViewById(R.id.shagchuan);
        titleText = (TextView) findViewById(R.id.title_name);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        startIcon = (ImageView) findViewById(R.id.lu_startt);
        pauseIcon = (ImageView) findViewById(R.id.lu_pause);
        playIcon = (ImageView) findViewById(R.id.lu_bofang);
        stopIcon = (ImageView) findViewById(R.id.lu_stop);

        titleText.setText("录入语音");
        uploadText.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        pauseIcon.setOnClickListener(this);
        startIcon.setOnClickListener(this);
        stopIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        // Storage state is checked once here. If it is not mounted, storageDir stays null, and
        // File.createTempFile then uses the default temp directory.
        sdCardReady = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardReady) {
            storageDir = Environment.getExternalStorageDirectory();
        }
        // Each id is taken only if the extra is present; otherwise the field stays null and is
        // sent as such.
        if (this.getIntent().getStringExtra("houseid") != null)
            houseId = this.getIntent().getStringExtra("houseid");
        if (this.getIntent().getStringExtra("userid") != null)
            userId = this.getIntent().getStringExtra("userid");
    }

    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.lu_startt:
                // The recorder must be set up before it is started. Removing pending tick messages
                // keeps a repeated start from running two loops at once.
                setupRecorder();
                startRecording();
                timerHandler.removeMessages(1);
                scheduleTick();
                stopped = false;
                startIcon.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                uploadText.setVisibility(View.GONE);
                stopIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.lu_stop:
                // stopped ends the tick loop, and resetting elapsedSeconds makes the next take
                // count from 0.
                stopRecording();
                stopped = true;
                elapsedSeconds = 0;
                startIcon.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.VISIBLE);
                uploadText.setVisibility(View.VISIBLE);
                stopIcon.setVisibility(View.GONE);
                break;
            case R.id.lu_bofang:
                // The old player is released before a new one is made, so each press plays from
                // the start.
                if (player != null) {
                    player.release();
                }
                player = new MediaPlayer();
                try {
                    // Errors in setting the source or preparing are swallowed, and the icons below
                    // switch to the pause state anyway.
                    player.setDataSource(audioFile.getAbsolutePath());
                    player.prepare();
                    player.start();
                    // The completion listener puts the play icon back when playback reaches the
                    // end.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playIcon.setVisibility(View.VISIBLE);
                            pauseIcon.setVisibility(View.GONE);
                        }
                    });
                } catch (Exception e) {
                }
                playIcon.setVisibility(View.GONE);
                pauseIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.lu_pause:
                playIcon.setVisibility(View.VISIBLE);
                pauseIcon.setVisibility(View.GONE);
                player.pause();
                break;
            case R.id.shagchuan:
                uploadVideo(audioFile);
                break;
            default:
                break;
        }
    }

    private void setupRecorder() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // The recorder itself allows up to ten minutes; the 60-second limit comes from
        // updateTimer.
        recorder.setMaxDuration(10 * 60 * 1000);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            // Each start makes a new file named "tempFile" plus a generated part plus ".WAV". If
            // creation fails, no output file is set, prepare then throws, and startRecording
            // releases the recorder.
            audioFile = File.createTempFile("tempFile", ".WAV", storageDir);
            recorder.setOutputFile(audioFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void startRecording() {

        try {
            // A missing card only shows a toast and falls through to the release below. A
            // successful start returns before reaching it.
            if (!sdCardReady) {
                Toast.makeText(this, "请插入SD卡", Toast.LENGTH_LONG).show();
            } else {
                recorder.prepare();
                recorder.start();
                return;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A recorder that did not start is released here, so stop and onStop skip it.
        recorder.release();
        recorder = null;
    }

    @SuppressLint("SimpleDateFormat")
    private void stopRecording() {
        // The null check makes stopping a no-op after a failed start or after the 60-second
        // auto-stop.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks. If opening or reading throws, the
     * error is logged and whatever bytes were read, possibly none, are still sent.
     */
    public void uploadVideo(File file) {
        ByteArrayOutputStream bos;
        byte[] datas;
        bos = new ByteArrayOutputStream();
        try {
            InputStream is;
            is = new FileInputStream(file);
            byte[] buf = new byte[1024];
            int len; // 每次读取的长度，为-1时代表全部读取完毕
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        datas = bos.toByteArray();

        AjaxParams params = new AjaxParams();
        params.put("token", PreferenceUtils.getString("TOKEN"));
        params.put("secret_key", AppConfig.mapKey);
        params.put("hid", houseId);
        params.put("user_id", userId);
        params.put("type", "1001");
        // This is the duration in whole seconds from the last update of the timer.
        params.put("time_length", "" + durationSeconds);
        if(!PreferenceUtils.getBoolean("ISMOBILE"))
        {
            params.put("user_type", "2");
        } else {
            params.put("user_type", "1");
        }
        // The audio is sent as a stream part with the file name ".WAV".
        params.put("video", new ByteArrayInputStream(datas), ".WAV");

        FinalHttp fh = new FinalHttp();
        // Cookies for this request are kept in a store backed by preferences.
        fh.configCookieStore(new PreferencesCookieStore(this));
        fh.post("https://api.example/Linker/Common/uploadVideo",
                params, new AjaxCallBack() {

                    @Override
                    public void onSuccess(Object t) {
                        handleResponse((String) t);
                    }

                    // Expects JSON with a boolean status. True shows a toast and closes the
                    // screen; false shows the info text. A parse error is only logged.
                    public void handleResponse(String s) {
                        try {
                            Log.d("zxk", "***********" +s);
                            JSONObject o = new JSONObject(s);
                            boolean status = o.getBoolean("status");
                            if (status) {
                                Toast.makeText(LuyinActivity.this.getApplicationContext(),"上传成功", Toast.LENGTH_LONG).show();
                                LuyinActivity.this.finish();
                            } else {
                                Toast.makeText(LuyinActivity.this.getApplicationContext(), o.getString("info"),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo,
                                          String strMsg) {
                        // The failure message is logged and then passed on to the base callback.
                        Log.v("zxk",strMsg);
                        super.onFailure(t, errorNo, strMsg);
                    }

                });
    }

    @SuppressLint("HandlerLeak")
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!stopped) {
                        // The count rises before redrawing, so the first tick after one second
                        // shows 0:01.
                        addSecond();
                        updateTimer();
                        // 再次发这个消息 相当于循环发送
                        timerHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                default:
                    break;
            }
        };
    };

    private void scheduleTick() {
        // 每一秒刷新一下
        timerHandler.sendEmptyMessageDelayed(1, 1000);
    }

    // 更新时间
    private void updateTimer() {
        System.out.println("-- luyin：" + getMinutes() + "," + getSeconds());
        timerText.setText(getMinutes() + ":" + getSeconds());
        //录制60s自动停止录制
        durationSeconds = Integer.valueOf(getMinutes().toString()) * 60 + Integer.valueOf(getSeconds().toString());
        // On the 60th tick the display reads 1:00 and recording stops. stopped becomes true, so
        // this tick does not reschedule.
        if (durationSeconds >= 60) {
            stopRecording();
            stopped = true;
            elapsedSeconds = 0;
            startIcon.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            uploadText.setVisibility(View.VISIBLE);
            stopIcon.setVisibility(View.GONE);
        }
        System.out.println("-- time："+durationSeconds);
    }

    // 获取时间
    public void addSecond() {
        elapsedSeconds++;
        elapsedText = getMinutes() + ":" + getSeconds();
    }

    public CharSequence getMinutes() {
        // Integer division: 125 seconds gives "2".
        return String.valueOf(elapsedSeconds / 60);
    }

    public CharSequence getSeconds() {
        // Padded to two digits: 125 seconds gives 5, shown as "05".
        int i = elapsedSeconds % 60;
        return i < 10 ? "0" + i : String.valueOf(i);
    }

    @Override
    public void onStop() {
        // A recording still running when the screen leaves view is stopped and released here.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The tick and the player end with the screen.
        timerHandler.removeMessages(1);
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
