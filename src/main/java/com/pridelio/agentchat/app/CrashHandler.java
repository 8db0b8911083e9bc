/*
 * Catches exceptions that no thread handles, writes a report to a text file at the root of
 * external storage, and then passes the exception on to whichever handler was installed before.
 * init must run first. It records the context used for the version lookup and registers this one
 * shared instance as the process-wide default handler.
 */
package com.pridelio.agentchat.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance = null;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public Context context = null;

    public Thread.UncaughtExceptionHandler defaultHandler = null;

    private CrashHandler() {

    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        this.context = context;
        // The handler in place before this one is kept so the exception still reaches it after
        // logging; if none was set it stays null and the chain ends here.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // 开启一个子线程来处理错误日志，再交给系统默认的处理器结束进程
        new Thread() {
            @Override
            public void run() {
                // Gives this new worker thread a Looper, which Android code that needs one
                // requires when it runs off the main thread.
                Looper.prepare();
                saveCrashLog(throwable);
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, throwable);
                }
            }
        }.start();
    }

    /**
     * @param throwable 将错误日志信息保存到本地
     */
    public void saveCrashLog(final Throwable throwable) {

        new Thread() {

            @Override
            public void run() {

                try {

                    final String versionName = getVersionName();

                    final String phoneInfo = getPhoneInfo();

                    final String exceptionMsg = getExceptionInfo(throwable);

                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

                    // The name is fixed and the writer opens it with append set to false, so each
                    // crash replaces the previous report instead of adding to it.
                    String fileName = "smallposExceptionLoging" + ".txt";

                    String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date());

                    String firstLine = "\r\n\r\n发生异常时间:" + time;

                    String SP = "\r\n\r\n";

                    StringBuffer tb = new StringBuffer();

                    tb.append(firstLine).append(SP);

                    tb.append("当前IP地址:").append(SP);

                    // The report holds the time line, two labels and the message plus stack trace
                    // from getExceptionInfo; any failure while building or writing it is dropped
                    // by the empty catch.
                    tb.append("网络连接类型:").append(exceptionMsg);
                    FileWriter fw = new FileWriter(path + fileName, false);

                    fw.write(tb.toString());

                    fw.flush();

                    fw.close();

                } catch (Exception e) {

                }

            }

        }.start();

    }

    /**
     * @param throwable 获取错误日志信息
     *
     * @return
     */

    public String getExceptionInfo(Throwable throwable) {

        try {

            StringWriter sw = new StringWriter();

            PrintWriter pw = new PrintWriter(sw);

            throwable.printStackTrace(pw);

            pw.close();

            String errorMsg = sw.toString();

            StringBuffer sbBuffer = new StringBuffer("\r\n错误信息:" + throwable.getMessage());

            sbBuffer.append("\r\n\r\n详细错误信息:" + errorMsg);

            throwable.printStackTrace();

            return sbBuffer.toString();

        } catch (Exception e) {

            e.printStackTrace();

            return "错误信息未能捕获成功";

        }

    }

    /**
     *
     * @return 获取手机信息
     */
    public String getPhoneInfo() {

        StringBuffer sb = new StringBuffer();

        try {

            // Reads every field declared on Build and writes one name:value pair per line; if any
            // single value is null, toString throws and the whole result becomes the fallback
            // text.
            Field[] fields = Build.class.getDeclaredFields();

            for (Field field : fields) {

                field.setAccessible(true);

                sb.append(field.getName() + ":" + field.get(null).toString());

                sb.append("\r\n");

            }

            return sb.toString();

        } catch (Exception e) {

            e.printStackTrace();

            return "手机信息未知";

        }

    }

    public String getVersionName() {
        try {

            // Depends on init having set context; before that, the call throws on the null context
            // and the fallback text is returned.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            return info.versionName;

        } catch (Exception e) {

            e.printStackTrace();

            return "版本号未知";

        }
    }

}
