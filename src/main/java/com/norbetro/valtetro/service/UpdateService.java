/*
 * Downloads an update package and hands it to the system installer. A start command supplies the
 * "file_url" and "file_name" extras; initDownloadTask installs a file already at that path, or
 * runs a DownloadTask that relays progress to a bound client's listener and installs on
 * completion. Clients bind through UpdateBinder to register that listener and poll isDownloading.
 * initDownManager instead queues the download with the system DownloadManager and installs the
 * file named in its completion broadcast.
 */
package com.norbetro.valtetro.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.content.FileProvider;

import com.valtetro.rnsdk.utils.Logger;
import com.norbetro.valtetro.task.DownloadTask;

import java.io.File;

public class UpdateService extends Service {

    DownloadManager manager;
    DownloadCompleteReceiver receiver;
    public static final String TAG = "UpdateService";
    private String mUpdateAppFileUrl;
    private String mFileName;
    /**
     * Returned from onBind; gives clients direct access to this instance.
     */
    private final IBinder binder = new UpdateBinder();
    private DownloadTask downloadTask;
    /**
     * Set by a bound client and may be null; each relay checks it first.
     */
    private DownloadTask.DownloadListener listener;
    /**
     * True from just after execute until the completion, error or update-complete callback.
     */
    private boolean isDownloading = false;

    public UpdateService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.getInstance().i(TAG,"onStartCommand");
        // A null intent carries no URL or name, so the service stops instead of downloading.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // file_name must be present, because new File(null) in initDownloadTask throws
        // NullPointerException.
        mUpdateAppFileUrl = intent.getStringExtra("file_url");
        mFileName = intent.getStringExtra("file_name");
        initDownloadTask();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initDownloadTask(){
        Logger.getInstance().i(TAG,"initDownloadTask");
        File file = new File(mFileName);
        // A file already at the target path counts as a finished download and is installed without
        // fetching.
        if(file.exists())
        {
            installAPK(file.getAbsolutePath(),getApplicationContext());
        }
        else
        {
            downloadTask = new DownloadTask(this);
            downloadTask.setFileName(mFileName);
            downloadTask.setListener(new DownloadTask.DownloadListener() {
                @Override
                public void onDownloadStart() {
                    if (listener!=null)
                    listener.onDownloadStart();
                }

                @Override
                public void onDownloadProgress(final int progress) {
                    if (listener!=null)
                    listener.onDownloadProgress(progress);
                }

                @Override
                public void onCompleted() {
                    isDownloading = false;
                    if (listener!=null)
                    listener.onCompleted();

                    // Installs from the same path handed to the task, so the task must write to
                    // mFileName.
                    installAPK(file.getAbsolutePath(),getApplicationContext());
                }

                @Override
                public void onError() {
                    isDownloading = false;
                    if (listener!=null)
                    listener.onError();
                    // Only the error path stops the service here; on success it keeps running
                    // after the installer opens.
                    stopSelf();
                }
            });
            downloadTask.execute(mUpdateAppFileUrl);
            isDownloading = true;
            // Registered after execute; this callback cancels the task and stops the service.
            downloadTask.setUpdateComplateListener(new DownloadTask.UpdateComplateListener() {
                @Override
                public void updateComplate() {
                    isDownloading = false;
                    downloadTask.cancel(true);
                    stopSelf();
                }
            });
        }
    }

    private void initDownManager() {


        manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        receiver = new DownloadCompleteReceiver();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUpdateAppFileUrl));
        // Both Wi-Fi and mobile networks are allowed, and the file is saved in the app-specific
        // external Downloads folder as valtetro.apk.
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle("鹿客管家");
        //设置让该下载任务显示在系统的“Downloads”界面
        request.setVisibleInDownloadsUi(true);
        //设置下载保存位置
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "valtetro.apk");

        manager.enqueue(request);

        // The receiver is registered after enqueue and looks up whatever download ID the
        // completion broadcast carries.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /*
     * 监听下载完成，完成后调起安装逻辑
     * */
    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                DownloadManager.Query query = new DownloadManager.Query();
                //通过下载ID查找
                query.setFilterById(myDwonloadID);
                Cursor c = manager.query(query);
                // If no row is found, nothing is installed, but the service still stops.
                if (c.moveToFirst()) {
                    String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                    installAPK(filename, context);
                }
                stopSelf();
            }
        }
    }

    //安装APK内容的！
    private void installAPK(String filename, Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is required because the context may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(filename);
        Uri data;
        // From Android 7.0, file URIs can't be exposed to other apps, so a FileProvider content
        // URI is used and the installer is granted read access; the authority must match a
        // provider declared for the app, or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0之后获取uri要用contentProvider
            data = FileProvider.getUriForFile(getApplicationContext(), "com.lockin.valtetro.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    protected void installApkNew() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses a fixed path under external storage, not mFileName.
        File file = new File(Environment.getExternalStorageDirectory(), "/norbetro/" + "valtetro.apk");
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android 7.0之后获取uri要用contentProvider
            data = FileProvider.getUriForFile(getApplicationContext(), "com.lockin.valtetro.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        // A missing installer or a bad URI is caught and printed instead of crashing the service.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setUpdateCallback(DownloadTask.DownloadListener listener)
    {
        this.listener = listener;
    }
    public class UpdateBinder extends Binder
    {
        public UpdateService getService()
        {
            return UpdateService.this;
        }
    }
}
