/*
 * Shows the startup screen with login and register buttons, and asks for storage read and write
 * permissions as soon as the activity is created. The first launch requests both permissions
 * directly, which is tracked by a stored flag. Later launches return early if both are granted;
 * otherwise they either request again or, when the system will not show its prompt, show a dialog
 * that opens the app's settings page. Request results go to a helper callback that can open a
 * settings-or-exit dialog, and onResume closes that dialog once both permissions are held.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;

import java.util.Map;

public class StartupActivity extends BaseActivity {


    /**
     * Used for every permission request made here and matched again in onRequestPermissionsResult,
     * so the toast check only runs for these requests.
     */
    private static final int REQUESTCODE = 0X08;
    private static final String TAG = "com.norbetro.valtetro.ui.activity.StartupActivity";

    /**
     * Static reference set to the most recently created instance in onCreate and cleared in
     * onDestroy while it still holds that instance.
     */
    public static StartupActivity instance = null;

    private DialogUtils mPrivacyDialog;
    private String lastestVer = "";

    /**
     * Holds the dialog built after a denied request so that onResume can close it later; it is set
     * back to null after dismissal, so each new denial builds a fresh one.
     */
    private DialogUtils dialogUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_startup);
        // Binding must follow setContentView because the generated binding looks up the buttons in
        // the window's decor view.
        ButterKnife.bind(this);

        // Set before requestAllPerm runs, so the reference is already in place while the
        // permission prompt is open.
        instance = this;
        requestAllPerm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again when the user comes back from the system settings page; if both permissions
        // were granted there, the pending dialog is closed.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            //已获取权限 关闭dialog
            if (dialogUtils != null && dialogUtils.isShowing()){
                dialogUtils.disMiss();
                dialogUtils = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only clears the field if it still points to this instance, so a newer instance created
        // before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @OnClick(R.id.btn_to_login)
    public void onToLoginClicked(){
        startActivity(new Intent(this, LoginActivity.class));
    }

    @OnClick(R.id.btn_to_register)
    public void onToRegisterClicked(){
        startActivity(new Intent(this, RegisterActivity.class));
    }

    /**
     * Chooses between a plain request, an early return, a settings dialog or a repeated request,
     * based on the stored first-run flag and the current grant and rationale state.
     */
    private void requestAllPerm(){
        // The flag is written as false before the request goes out, so only the first call takes
        // this branch. Every later call goes to the rationale check unless both are already granted.
        boolean firstRequestPermission = (boolean) SPUtil.getInstance(this).get("firstRequestAllPermission", true);
        if (firstRequestPermission) {
            //第一次申请权限
            SPUtil.getInstance(this).put("firstRequestAllPermission", false);

            String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissionArray, REQUESTCODE);

        } else {
            //非第一次申请权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Both permissions are already held, so no prompt and no dialog are shown.
                return;
            }
            // After an earlier denial, Android returns false here when it will no longer show its
            // own prompt, for example when the user chose not to be asked again.
            boolean showCameraSystemDlg = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean showAlbumSystemDlg = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            // Only when neither permission can be prompted for does the user get sent to settings;
            // if either one can be, both are requested again.
            if (!showCameraSystemDlg && !showAlbumSystemDlg) {
                //不再显示了 Alert（跳应用设置页面）
                DialogUtils dialog = new DialogUtils(this);
                dialog.setTitle(getString(R.string.title_hint));
                dialog.setContent(getString(R.string.hint_alert_set_permission));
                dialog.setOkBtnText(getString(R.string.set));
                dialog.setOkListener(new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {
                        //用户自己设置权限
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The package URI points the settings screen at this app's own details
                        // page.
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                });
                dialog.setCancelBtnText(getString(R.string.lockpattern_continue_button_text));
                // The cancel listener does nothing, so choosing continue leaves the activity
                // running without the permissions.
                dialog.setCancelListener(new DialogUtils.CancelListener() {
                    @Override
                    public void onCancelClicked() {
                    }
                });
                dialog.setOnKeyListener(true);
                dialog.show();
            } else {
                //继续请求权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUESTCODE);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The callback builds the settings/exit dialog only when the helper reports isOkExactly as
        // false, and keeps it in dialogUtils so onResume can dismiss it.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.OnPermissionHandleOverListener() {
            @Override
            public void onHandleOver(boolean isOkExactly, Map<String, Integer> perResultMap) {
                if (!isOkExactly){
                    dialogUtils = new DialogUtils(StartupActivity.this);
                    dialogUtils.setTitle(getString(R.string.title_hint));
                    dialogUtils.setContent(getString(R.string.hint_alert_set_permission));

                    dialogUtils.setOkBtnText("去设置");
                    dialogUtils.setNewOkListener(new DialogUtils.NewOKListener() {
                        @Override
                        public boolean onClicked() {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            return false;
                        }
                    });

                    dialogUtils.setCancelBtnText("退出");
                    dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                        @Override
                        public void onCancelClicked() {
                            // Exit closes this activity instead of continuing without permissions.
                            finish();
                        }
                    });
                    dialogUtils.setOnKeyListener(true);
                    dialogUtils.showNew();
                }
            }
        });

        // This check is separate from the helper callback, so a denied request can produce both
        // the dialog and the toast.
        switch (requestCode) {
            case REQUESTCODE: {

                boolean allGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }

                // The length test is needed because the loop leaves allGranted true for an empty
                // array. For example, [0, -1] gives false and shows the toast, and [] skips the
                // loop but still shows the toast.
                if (!(grantResults.length > 0 && allGranted)) {
                    Toast.makeText(StartupActivity.this, getString(R.string.hint_alert_set_permission), Toast.LENGTH_LONG).show();
                }

            }
        }
    }
}
