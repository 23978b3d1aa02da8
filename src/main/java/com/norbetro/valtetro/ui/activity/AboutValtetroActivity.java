/*
 * Shows the installed app version and lets the user ask the server whether a newer build exists,
 * then offers to download it. A tap on the update button runs checkAppVersion. Its callback stores
 * the update type and, for types other than 2, the file URL, title and text in fields.
 * showVersionUpgradeDialog and updateVersion read those fields later. When the storage permissions
 * are missing, the dialog asks for them and sets mPermissionUpdate, and onRequestPermissionsResult
 * resumes the download once the helper reports success. The download itself is handed to
 * UpdateService.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.service.UpdateService;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;

import java.util.Calendar;
import java.util.Map;

import net.qiujuer.genius.ui.widget.Button;

public class AboutValtetroActivity extends BaseActivity {
    @BindView(R.id.titlebar)
    CustomTitlebar mTitlebar;
    @BindView(R.id.tv_valtetro_title)
    TextView tv_valtetro_title;
    @BindView(R.id.check_update)
    Button check_update;

    /**
     * Last update type from the server. 2 means already current, 1 gets a dialog with a cancel
     * button, and 3 gets a dialog with no cancel button and dismissal turned off.
     */
    private int mNeedUpdateApp;
    /**
     * Filled only for types other than 2, so it is null until such a reply arrives. It is shared
     * with the dialog text and with updateVersion.
     */
    private String mUpdateAppFileUrl;
    private String mUpdateAppTitle;
    private String mUpdateAppContent;

    private DialogUtils mVersionUpgradeDialog;

    /**
     * True while a download is waiting on the permission result. It is set when the dialog
     * requests permissions and cleared after the download is started.
     */
    private boolean mPermissionUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_about_valtetro);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        // The label is the version_name string followed by the installed versionName.
        tv_valtetro_title.setText(getVersion());

        check_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAppVersion();
            }
        });
    }

    private void checkAppVersion() {
        // When no general parameters can be built, the check is skipped without any message to the
        // user.
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/app/v1/version_check");
        if (requestParams == null) {
            return;
        }

        requestParams.put("os", "Android");
        String version = DingUtils.getAppVersion(this);
        requestParams.put("app_version", version);

        GlobalParam.gHttpMethod.checkAppVersion(this, requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objs) {
                // objs[0] is the type. objs[1] to objs[3] are read only when the type is not 2, so
                // the reply must carry them in that case.
                int type = (int) objs[0];
                mNeedUpdateApp = type;

                if (type != 2) {
                    mUpdateAppFileUrl = (String) objs[1];
                    mUpdateAppTitle = (String) objs[2];
                    mUpdateAppContent = (String) objs[3];
                }

                // Type 2 only shows a toast. Type 1 passes through the once-a-day gate, so an
                // optional prompt is not repeated on the same day. Type 3 skips the gate. Any
                // other type shows nothing.
                if (type == 2) {
                    Toast.makeText(AboutValtetroActivity.this, "已经是最新版本", Toast.LENGTH_LONG).show();
                } else if (type == 1) {
                    if (isShowUpdateAppDialog()) {
                        showVersionUpgradeDialog(type);
                    }
                } else if (type == 3) {
                    showVersionUpgradeDialog(type);
                }
            }

            // Error and wrong-result callbacks leave the screen unchanged.
            @Override
            public void onError(int errCode, String errMsg) {

            }

            @Override
            public void onWrong(int type, String errMsg) {
            }
        });
    }

    // The optional update prompt is shown at most once per day
    private boolean isShowUpdateAppDialog() {
        // Example: with 45 stored and today being day 45, the method returns false. With -1 or any
        // other stored day, it saves today's number and returns true. Today is saved before the
        // dialog is shown, so a true result uses up the day's prompt.
        int oldDay = (int) SPUtil.getInstance(this).get("update_app_current_day", -1);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (oldDay != -1 && oldDay == currentDay) {
            return false;
        } else {
            SPUtil.getInstance(this).put("update_app_current_day", currentDay);
            return true;
        }
    }

    private void showVersionUpgradeDialog(int type) {
        // A dialog that is already showing is left alone, so repeated taps do not stack a second
        // one.
        if (mVersionUpgradeDialog != null && mVersionUpgradeDialog.isShowing()) {
            return;
        }
        mVersionUpgradeDialog = new DialogUtils(this);

        if (type == 2) {
            mVersionUpgradeDialog.setTitle("已经是最新版本了");
            mVersionUpgradeDialog.setTitleTextSize(16);
            mVersionUpgradeDialog.setOkBtnText("确定");
            mVersionUpgradeDialog.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {

                }
            });
        } else if (type == 1) {
            mVersionUpgradeDialog.setTitle(mUpdateAppTitle);
            mVersionUpgradeDialog.setContent(mUpdateAppContent);
            mVersionUpgradeDialog.setCancelBtnText("不升级");
            mVersionUpgradeDialog.setOkBtnText("升级");
            mVersionUpgradeDialog.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                    // Both read and write external storage must already be granted to download
                    // now. Otherwise the permissions are requested and the flag is set, so the
                    // permission callback can start the download.
                    if (ActivityCompat.checkSelfPermission(AboutValtetroActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(AboutValtetroActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        updateVersion();
                    } else {
                        String[] needPermissions = new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE

                        };
                        PermissionHelper.checkPermission(AboutValtetroActivity.this, needPermissions);
                        mPermissionUpdate = true;
                    }
                }
            });
        } else if (type == 3) {
            mVersionUpgradeDialog.setTitle(mUpdateAppTitle);
            mVersionUpgradeDialog.setContent(mUpdateAppContent);
            mVersionUpgradeDialog.setOkBtnText("升级");
            // Type 3 sets no cancel button text and turns dismissal off, which leaves upgrading as
            // the only offered action.
            mVersionUpgradeDialog.setIsDismiss(false);
            mVersionUpgradeDialog.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                    if (ActivityCompat.checkSelfPermission(AboutValtetroActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(AboutValtetroActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        updateVersion();
                    } else {
                        String[] needPermissions = new String[]{
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE

                        };
                        PermissionHelper.checkPermission(AboutValtetroActivity.this, needPermissions);
                        mPermissionUpdate = true;
                    }
                }
            });
            mVersionUpgradeDialog.setOnKeyListener(true);
        }

        if (mVersionUpgradeDialog != null) {
            mVersionUpgradeDialog.show();
        }
    }

    public void updateVersion() {
        // When UpdateService is already running, the method returns without starting a second one.
        if (DingUtils.isServiceRunning(this, "com.norbetro.valtetro.service.UpdateService")) {
            return;
        }

        // The target file is the URL's last path segment placed under a lockin folder in external
        // storage. For example, a URL ending in /files/app.apk is saved as
        // <external>/lockin/app.apk.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(AboutValtetroActivity.this, UpdateService.class);
                intent.putExtra("file_url", mUpdateAppFileUrl);
                intent.putExtra("file_name", Environment.getExternalStorageDirectory().getAbsoluteFile()
                        + "/lockin/" + Uri.parse(mUpdateAppFileUrl).getLastPathSegment());
                startService(intent);
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the helper reports success and a download was pending, it starts the download and
        // clears the flag. Otherwise it shows a toast pointing to the app's permission settings
        // and closes the upgrade dialog if one exists.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.OnPermissionHandleOverListener() {
            @Override
            public void onHandleOver(boolean isOkExactly, Map<String, Integer> checkedResult) {
                if (isOkExactly) {
                    if (mPermissionUpdate) {
                        updateVersion();
                        mPermissionUpdate = false;
                    }
                } else {
                    ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
                    if (mVersionUpgradeDialog != null) {
                        mVersionUpgradeDialog.disMiss();
                    }
                }
            }
        });
    }

    /**
     * If the package lookup throws, the label is returned without a version number.
     */
    public String getVersion() {
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            return getString(R.string.version_name) + version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getString(R.string.version_name);
    }
}
