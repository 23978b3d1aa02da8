/*
 * Downloads one file over HTTP on a background thread to the path given through setFileName,
 * reporting whole-percent progress to a listener and to a single status-bar notification. Callers
 * set the file name and listeners, then execute the task with the URL as its first argument.
 * doInBackground copies the body in 4096-byte chunks and publishes a percentage whenever the
 * server sent a length; onProgressUpdate, on the main thread, forwards each new percentage,
 * updates the notification and, at 100, signals completion. The returned string carries any error
 * text, and onPostExecute turns a non-null result into onError.
 */
package com.norbetro.valtetro.task;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.valtetro.rnsdk.utils.Logger;
import com.norbetro.valtetro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String>  {

    /**
     * Fired at 100% progress and also when the target file already exists.
     */
    public interface UpdateComplateListener {
        public void updateComplate();
    }

    /**
     * Full path of the target file, read in doInBackground to build the File.
     */
    private String fileName;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * onDownloadStart, and onCompleted when the file already exists, run on the background thread;
     * progress updates, completion at 100% and onError run on the main thread.
     */
    public interface DownloadListener {
        void onDownloadStart();
        void onCompleted();
        void onError();

        void onDownloadProgress(int pro);
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    private DownloadListener listener;

    public static final String EXTERNAL_DIR = "/lockin/";
    private Context context;

    private NotificationCompat.Builder mNCbuilder;
    private Notification.Builder mNbuilder;


    private NotificationManager notificationManager;
    /**
     * Last percentage handled; starting at -1 makes the first published value, even 0, count as
     * new.
     */
    private int cacheProgress = -1;
    /**
     * One fixed id, so each notify replaces the previous download notification.
     */
    private static final int NOTIFICATION_ID = 0;

    /**
     * From API 26 a notification channel is required, so one is created and Notification.Builder
     * is used; older systems use NotificationCompat.Builder, so exactly one of the two builder
     * fields is set.
     */
    public DownloadTask(Context context) {
        this.context = context;
        //获取安卓通知栏系统服务
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //如果SDK版本大于等于26，那么就创建通道
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel_2 = new NotificationChannel("channel_2", "channel_name_2", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel_2);
            mNbuilder = new Notification.Builder(context, "channel_2");
            mNbuilder.setChannelId("channel_2");
        } else {
            mNCbuilder = new NotificationCompat.Builder(context);
        }
    }

    @Override
    protected String doInBackground(String... sUrl) {
        // Runs on the worker thread, before any network access.
        if (listener != null) {
            listener.onDownloadStart();
        }

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // This text reaches onPostExecute, which reports it through onError.
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();
            // download the file
            File file = null;
            // An existing file at fileName counts as already downloaded: completion fires and
            // nothing is fetched.
            if(Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                file = new File(fileName);
                if (!file.exists()) {
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                } else {
                    updateComplate();
                    if (listener != null) {
                        listener.onCompleted();
                    }
                    return null;
                }
            } else {
                Toast.makeText(context, "sd卡未挂载", Toast.LENGTH_LONG).show();
            }
            input = connection.getInputStream();
            output = new FileOutputStream(file);

            // Reads in 4096-byte chunks; read returns -1 at end of stream.
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    // Cancelling stops the copy; AsyncTask then calls onCancelled instead of
                    // onPostExecute, so no listener callback follows.
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                {
                    // total is a long so total * 100 cannot overflow an int for large files; 2048
                    // of 8192 bytes gives 204800 / 8192 = 25. With an unknown length of -1 nothing
                    // is published, so neither progress nor the 100% completion path runs.
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            // The exception text becomes the result, which leads to onError.
            return e.toString();
        } finally {
            try {
                // Runs on every exit, including the early returns; errors while closing are
                // ignored.
                if (output != null){
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Null means success, like the returns for an existing file and for cancelling.
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        Logger.getInstance().i("onProgressUpdate", progress[0]);
        // Repeated percentages are skipped for the progress callback; onCompleted is not checked
        // against the cache and fires for each 100 that arrives.
        if (listener != null && progress[0] != cacheProgress) {
            listener.onDownloadProgress(progress[0]);
        }
        if (listener != null && progress[0] == 100) {
            listener.onCompleted();
        }
        // Same threshold as the constructor (O is API 26), so mNbuilder is the builder created
        // there.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Intermediate percentages update the progress bar; alert-once, a zero vibration
                // pattern and no sound keep repeated updates quiet.
                if (progress[0] != cacheProgress && progress[0] != 100){
                    mNbuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                            .setContentText("下载" + progress[0] + "%")
                            .setSmallIcon(R.mipmap.valtetro_icon)
                            .setProgress(100,progress[0], false)
                            .setOnlyAlertOnce(true)
                            .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                            .setVibrate(new long[]{0,0,0,0})
                            .setSound(null);
                    notificationManager.notify(NOTIFICATION_ID, mNbuilder.build());
                } else if (progress[0] == 100) {
                    mNbuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                            .setContentText("下载完成")
                            .setSmallIcon(R.mipmap.valtetro_icon)
                            .setAutoCancel(true)
                            .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE)
                            .setVibrate(new long[]{0})
                            .setSound(null);

                    // The finished notification is posted and then removed at once, after which
                    // the update-complete listener runs.
                    notificationManager.notify(NOTIFICATION_ID, mNbuilder.build());
                    notificationManager.cancel(NOTIFICATION_ID);
                    updateComplate();
                }
        } else {
                // Path for systems below API 26, using the compat builder with the same two
                // states.
                if (progress[0] != cacheProgress && progress[0] != 100) {
                    mNCbuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                            .setContentText("下载" + progress[0] + "%")
                            .setSmallIcon(R.mipmap.valtetro_icon)
                            .setProgress(100,progress[0], false)
                            .setOnlyAlertOnce(true)
                            .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE);
                    notificationManager.notify(NOTIFICATION_ID, mNCbuilder.build());
                } else if (progress[0] == 100) {
                    mNCbuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                            //设置通知的内容
                            .setContentText("下载完成")
                            .setContentInfo("下载完成")
                            //设置小图标
                            .setSmallIcon(R.mipmap.valtetro_icon)
                            //设置点击通知默认消失
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setDefaults(Notification.FLAG_ONLY_ALERT_ONCE);

                    notificationManager.notify(NOTIFICATION_ID, mNCbuilder.build());
                    notificationManager.cancel(NOTIFICATION_ID);
                    updateComplate();
                }
        }
        // Stored after all checks so the comparisons above see the previous value.
        cacheProgress = progress[0];
    }

    UpdateComplateListener mUpdateComplateListener;
    public void setUpdateComplateListener(UpdateComplateListener updateComplateListener) {
        mUpdateComplateListener = updateComplateListener;
    }
    /**
     * Called both at 100% from onProgressUpdate and from doInBackground when the file already
     * exists, so the listener may run on either thread.
     */
    public void updateComplate() {
        if (mUpdateComplateListener != null) {
            mUpdateComplateListener.updateComplate();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A non-null result is an HTTP status text or an exception string; null (success or an
        // existing file) triggers nothing here, since completion was already signalled.
        if (result != null && listener != null) {
            listener.onError();
        }
    }
}
