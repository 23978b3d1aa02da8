/*
 * Asks the server whether a newer app version exists, shows the installed and latest versions, and
 * starts an update download through UpdateService. initData reads the installed version name,
 * shows the up-to-date state and sends the version check. When the reply offers an update, the
 * latest version, change text and file URL are stored, and the service is started and bound. Once
 * connected, the activity registers as the service's download listener, and the button asks the
 * service to begin downloading. Progress callbacks post to BaseActivity's mHandler before touching
 * views, and onDestroy clears the listener and unbinds.
 */
package com.norbetro.valtetro.newui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.entity.VersionCheckEntity;
import com.valtetro.ydservice.http.HttpCommonUrl;
import com.valtetro.ydservice.okhttp.callback.JsonEntityCallback;
import com.valtetro.ydservice.util.HttpApi;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.service.UpdateService;
import com.norbetro.valtetro.task.DownloadTask;
import com.norbetro.valtetro.utils.PermissionHelper;

import java.util.HashMap;
import java.util.Map;

import net.qiujuer.genius.ui.widget.Button;

import okhttp3.Call;

public class AppVersionActivity extends BaseActivity implements DownloadTask.DownloadListener {

    @BindView(R.id.titlebar)
    CustomTitlebar mTitlebar;

    @BindView(R.id.tv_main)
    TextView tv_title;

    @BindView(R.id.tv_secondary)
    TextView tv_subtitle;

    @BindView(R.id.linear_upgrade_info)
    LinearLayout linear_upgrade_info;

    @BindView(R.id.linear_tips)
    LinearLayout linear_tips;

    @BindView(R.id.check_update)
    Button check_update;

    /**
     * These start as empty strings, not null, so the version text and the isEmpty check in
     * startDownloadAppFile work before any reply arrives.
     */
    private String mCurrentVersion = "";
    private String mUpgradeContent = "";
    private String mLastestVersion = "";
    private String mFileUrl = "";

    private UpdateService mService;
    /**
     * Set from bindService's result as soon as binding is requested, then again on connection. It
     * keeps a second version reply from starting and binding the service twice, and tells
     * onDestroy whether to unbind.
     */
    private boolean isBound;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            UpdateService.UpdateBinder binder = (UpdateService.UpdateBinder) service;
            mService = binder.getService();
            // The service uses this listener to call onDownloadStart and onDownloadProgress.
            // onDestroy sets it back to null so the service stops calling into this activity.
            mService.setUpdateCallback(AppVersionActivity.this);

            // 当前 Service 正在下载 APP 文件
            if (mService.isDownloading()) {
                onDownloadStart();
            }

            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBound = false;
        }
    };

    @Override
    public void initView() {
        ButterKnife.bind(this);
        mTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    default:
                        break;

                }
            }
        });

        check_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadAppFile();
            }
        });
    }

    @Override
    public void initData() {
        try {
            // If the package lookup fails, mCurrentVersion stays "" and that empty value is sent
            // as appVersion.
            mCurrentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {

        }

        // The up-to-date layout with the installed version shows until the server answers.
        showNeedUpgrade(false);
        checkAppVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setSysStatusBarColor();
    }

    @Override
    public int getContentId() {
        return R.layout.activity_app_version;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unbindService runs only after a bind was requested, because unbinding a connection that
        // was never bound throws IllegalArgumentException.
        if (isBound) {
            if (mService != null) {
                mService.setUpdateCallback(null);
            }
            unbindService(serviceConnection);
            isBound = false;
        }
    }

    @Override
    public void onDownloadStart() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The release notes and the download button are hidden while the download runs.
                tv_subtitle.setText("升级可能需要几分钟，请耐心等待");
                linear_upgrade_info.setVisibility(View.GONE);
                check_update.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onDownloadProgress(final int percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The percent is shown as received; for example, 42 displays 正在下载升级包 42%.
                tv_title.setText("正在下载升级包 " + percent + "%");
                tv_title.setTextColor(Color.parseColor("#3160FA"));
            }
        });
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError() {

    }

    private void checkAppVersion() {
        // The request carries os 1 and the installed version, and the path is passed again as a
        // separate argument to HttpApi.getMethod.
        String url = HttpCommonUrl.getSaasServerUrl() + "/v2/app/version_check";
        Map<String, Object> params = new HashMap<>();
        params.put("os", 1);
        params.put("appVersion", mCurrentVersion);

        HttpApi.getInstance().getMethod(new JsonEntityCallback<VersionCheckEntity>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure only the title changes, and the rest of the layout keeps the state
                // set in initData.
                tv_title.setText("稍后再试");
            }

            @Override
            public void onResponse(VersionCheckEntity response, int id) {
                // A null reply leaves the screen unchanged.
                if (response == null) {
                    return;
                }

                // A needUpdate value of 1 means an upgrade is offered; any other value shows the
                // up-to-date layout.
                if (response.getData().getNeedUpdate() == 1) {
                    mUpgradeContent = response.getData().getContent();
                    mLastestVersion = response.getData().getVersion();
                    mFileUrl = response.getData().getFileUrl();
                    showNeedUpgrade(true);

                    if (!isBound) {
                        Intent serviceIntent = new Intent(getActivity(), UpdateService.class);
                        serviceIntent.putExtra("file_url", mFileUrl);
                        // The target file sits under the external storage root. For example,
                        // latest version 2.1.0 gives <root>/lockin/lockin_2.1.0.apk.
                        serviceIntent.putExtra("file_name", Environment.getExternalStorageDirectory().getAbsoluteFile() + "/lockin/lockin_" + mLastestVersion + ".apk");
                        // Starting the service as well as binding it keeps the service running
                        // after onDestroy unbinds.
                        startService(serviceIntent);
                        isBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                    }
                } else {
                    showNeedUpgrade(false);
                }
            }
        }, url, "/v2/app/version_check", params);
    }

    /**
     * true shows the latest and installed versions with notes, tips and button. false shows the
     * up-to-date text and makes those views INVISIBLE, which keeps their layout space.
     */
    private void showNeedUpgrade(boolean isUpgrade) {
        if (isUpgrade) {
            tv_title.setText("最新版本 " + mLastestVersion);
            tv_subtitle.setText("当前版本 " + mCurrentVersion);
            linear_upgrade_info.setVisibility(View.VISIBLE);
            linear_tips.setVisibility(View.VISIBLE);
            check_update.setVisibility(View.VISIBLE);
        } else {
            tv_title.setText("当前已是最新版本");
            tv_subtitle.setText("当前版本 " + mCurrentVersion);
            linear_upgrade_info.setVisibility(View.INVISIBLE);
            linear_tips.setVisibility(View.INVISIBLE);
            check_update.setVisibility(View.INVISIBLE);
        }
    }

    private void startDownloadAppFile() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // If the storage permissions are not held, the method returns without downloading.
        if (!PermissionHelper.checkPermission(getActivity(), perms)) {
            return;
        }

        // The download needs both a file URL from the version check and a connected service.
        // Before onServiceConnected runs, mService is null and the user sees the retry toast.
        if (!TextUtils.isEmpty(mFileUrl) && mService != null) {
            mService.initDownloadTask();
        } else {
            Toast.makeText(getActivity(), "稍后再试", Toast.LENGTH_SHORT).show();
        }
    }

}
