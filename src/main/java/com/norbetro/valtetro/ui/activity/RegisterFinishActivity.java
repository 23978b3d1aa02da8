/*
 * Lets a newly registered user set a nickname and, optionally, a head image, then sends them to
 * the main React Native screen. Typing in the name field turns the submit button on or off.
 * Submitting validates the name, posts it, stores it locally and then loads the user's devices to
 * choose which bundle to open. The image path runs through request code 1 (camera) or 2 (gallery)
 * and then 3 (crop), and shares mPhotoUri and mTempOutputPath between the launch and the result,
 * so both are saved and restored with the instance state.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.entity.CommonDevice;
import com.valtetro.ydservice.entity.UserDevicesEntity;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetDeviceManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.newui.MainActivityFrameLayoutRn;
import com.norbetro.valtetro.newui.RnBundleManager;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

public class RegisterFinishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed to ActivityCompat.requestPermissions for the camera prompt;
     * onRequestPermissionsResult does not check it and forwards it to PermissionHelper.
     */
    public static final int REQUESTCODE = 8;
    @BindView(R.id.et_register_name)
    EditText et_register_name;
    @BindView(R.id.btn_set_name)
    Button btn_set_name;
    @BindView(R.id.iv_register_image)
    CircleImageView mIvMysettingImage;

    private Dialog dialog;


    private String mFileName;
    private String mFilePath;
    /**
     * Where the camera writes head.jpg; it is read again in onActivityResult for request code 1,
     * so it must survive a recreation of this activity.
     */
    private Uri mPhotoUri;
    /**
     * Absolute path of temp_head.jpg, which the crop step writes; the code 3 result uploads and
     * shows this file only if it exists.
     */
    private String mTempOutputPath;
    /**
     * Action waiting for a permission grant; each click that lacks a permission replaces it, so
     * only the most recent deferred action can run.
     */
    private PermissionListener permissionListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_register_finish);
        // Binding must happen before initView, which uses the bound button and edit text.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.rl_register_image).setOnClickListener(this);
        btn_set_name.setOnClickListener(this);
        // Runs once before any typing, so an empty field starts with the disabled style.
        checkLoginBtnClickable();
        et_register_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so the button state follows the current text.
                checkLoginBtnClickable();
            }
        });
    }

    /**
     * Makes the submit button unclickable with the disabled background while the name is empty;
     * any non-empty text, even a single space, enables it, and the finer checks are left to
     * submitNickName.
     */
    public void checkLoginBtnClickable() {
        if (TextUtils.isEmpty(et_register_name.getText().toString())) {
            //不可点击
            btn_set_name.setClickable(false);
            btn_set_name.setBackgroundResource(R.drawable.login_button_style_disable);
        } else {
            //可点击
            btn_set_name.setClickable(true);
            btn_set_name.setBackgroundResource(R.drawable.login_button_style_enable);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_register_image:
                // Storage access is checked before the photo sheet opens; when it is missing,
                // setImage is deferred into permissionListener instead of running now.
                if (PermissionHelper.checkPermission(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                    setImage();
                } else {
                    permissionListener = new PermissionListener() {
                        @Override
                        public void onOk() {
                            setImage();
                        }
                    };
                }
                break;
            case R.id.btn_set_name:
                submitNickName();
                break;
        }

    }

    /**
     * Rejects the name in a fixed order: empty, contains '&', contains a space, longer than 32
     * characters. The first rule that fails picks the toast and stops, so "ab c" passes the '&'
     * check and fails on the space. A valid name is posted with the access token, and only
     * onSuccess moves on.
     */
    private void submitNickName() {
        final String newNikeName = et_register_name.getText().toString();
        if (TextUtils.isEmpty(newNikeName)) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, getResources()
                    .getString(R.string.valtetro_modify_username_ed_hint));
            return;
        }
        if (newNikeName.contains("&")) {//含有非法字符&
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, getResources()
                    .getString(R.string.set_name_illegality_tip_1));
            return;
        } else if (newNikeName.contains(" ")) {//含有空格
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, getResources()
                    .getString(R.string.set_name_illegality_tip_2));
            return;
        } else if (newNikeName.length() > 32) {
            mToastCommon.ToastShow(this, R.drawable.toast_style, -1, getResources()
                    .getString(R.string.set_name_illegality_tip_3));
            return;
        }

        //提交用户昵称
        com.loopj.android.http.RequestParams params1 = new RequestParams();
        params1.put("AccessToken", GlobalParam.mUserInfo.getAccessToken());
        params1.put("nickname", newNikeName);
        GlobalParam.gHttpMethod.submitNikeName(params1, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                mToastCommon.ToastShow(RegisterFinishActivity.this, R.drawable.toast_style, -1, getResources().getString(R.string.set_name_success));
                // The new name goes to two stores: the plain nickname under sp_nikename and,
                // below, the whole user object as JSON under loginInfo; GlobalParam is updated
                // first so that this JSON carries the new nickname.
                SPUtil.getInstance(mContext).put("sp_nikename", newNikeName);
                //修改全局参数
                GlobalParam.mUserInfo.setNickname(newNikeName);
                //更新本地存储
                com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).put("loginInfo", GlobalParam.mGson.toJson(GlobalParam.mUserInfo));
                //跳转到主页面
                enterRnMainActivity();
                // Finishes this screen right after the next one is requested, so it does not stay
                // on the back stack.
                finish();
            }

            @Override
            public void onError(int code, String error) {
                // Both failure callbacks only show the server message; the name field keeps its
                // text so the user can submit again.
                mToastCommon.ToastShow(RegisterFinishActivity.this, R.drawable.toast_style, -1, error);
            }

            @Override
            public void onWrong(int code, String error) {
                mToastCommon.ToastShow(RegisterFinishActivity.this, R.drawable.toast_style, -1, error);
            }
        });
    }

    /**
     * Rebuilds the React Native host first, then fetches the user's devices and opens
     * MainActivityFrameLayoutRn through RnBundleManager in one of three ways: with a chosen device
     * and its model's bundle, or with an empty config and the demo bundle when the list is empty
     * or the request failed.
     */
    private void enterRnMainActivity() {
        //重新创建RN实例
        ((ValtetroApplication) getApplication()).recreateReactNativeHost();
        NetDeviceManager.getInstance().getUserDevices(new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean isOkExactly, Object object) {
                if (isOkExactly) {
                    UserDevicesEntity mUserDeviceData = (UserDevicesEntity) object;
                    List<CommonDevice> mDeviceDataBeans = mUserDeviceData.getData();
                    // A non-empty list selects a device: index 0 by default, replaced by any entry
                    // whose UUID matches the one stored for this phone number; if several match,
                    // the last match wins.
                    if (mDeviceDataBeans.size() > 0) {
                        //进入主页面
                        //有多个设备时，优先展示本地记录的首个插件设备，否则展示第一个
                        String first_plugin_id = (String) com.norbetro.ydbleapi.util.SPUtil.getInstance(RegisterFinishActivity.this).get(GlobalParam.mUserInfo.getPhone() + "_FIRST_PLUGIN_DEVICE_UUID", "");
                        CommonDevice dataBean = mDeviceDataBeans.get(0);
                        for (int i = 0; i < mDeviceDataBeans.size(); i++) {
                            if (mDeviceDataBeans.get(i).getUuid().equals(first_plugin_id)) {
                                dataBean = mDeviceDataBeans.get(i);
                            }
                        }

                        //生成mac地址
                        String mac = dataBean.getMac();
                        StringBuffer cMac = new StringBuffer();
                        // Reverses the MAC two characters at a time and joins the pairs with
                        // colons, so "A1B2C3D4E5F6" becomes "F6:E5:D4:C3:B2:A1". i starts at the
                        // last index and each pass reads i-1 and i, which expects an even-length
                        // string; no colon follows the pair that ends at index 1.
                        for (int i = mac.length() - 1; i >= 0; i = i - 2) {
                            cMac.append(mac.charAt(i - 1));
                            cMac.append(mac.charAt(i));
                            if (i != 1) {
                                cMac.append(":");
                            }
                        }
                        // Carries the chosen device's fields to the React Native side; device_mac
                        // takes the reversed form built above.
                        RnBundleManager.RnBaseBundleInitConfig rnBasicPropsBundle = new
                                RnBundleManager.RnBaseBundleInitConfig();
                        rnBasicPropsBundle.device_name = dataBean.getNickname();
                        rnBasicPropsBundle.bindtime = dataBean.getBindTime();
                        rnBasicPropsBundle.device_mac = cMac.toString();
                        rnBasicPropsBundle.device_uuid = dataBean.getUuid();
                        rnBasicPropsBundle.device_model = dataBean.getModel();
                        rnBasicPropsBundle.identifier = dataBean.getId();
                        rnBasicPropsBundle.device = dataBean;
                        //跳转到主页面
                        Logger.getInstance().i("卡屏页跳转", "有设备");
                        Intent intent = new Intent(RegisterFinishActivity.this, MainActivityFrameLayoutRn.class);
                        intent.putExtra("device_empty", false);
                        // CLEAR_TOP removes the activities above an existing main screen in the
                        // task instead of stacking a new one on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The bundle name comes from the device model, while both empty branches
                        // always load demo.
                        RnBundleManager.getInstance().startChannelRnActivity(RegisterFinishActivity.this, intent, rnBasicPropsBundle, RnBundleManager.getInstance().getBundleNameByModel(dataBean.getModel()));
                    } else {
                        Logger.getInstance().i("卡屏页跳转", "零设备");
                        //跳转到主页面
                        Intent intent = new Intent(RegisterFinishActivity.this, MainActivityFrameLayoutRn.class);
                        // device_empty true tells the main screen there is no device, paired with
                        // an empty config and the demo bundle.
                        intent.putExtra("device_empty", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        RnBundleManager.getInstance().startChannelRnActivity(RegisterFinishActivity.this, intent, new RnBundleManager.RnBaseBundleInitConfig(), "demo");
                    }
                } else {
                    // A failed lookup navigates the same way as the zero-device branch and also
                    // shows a network-failure toast, so the user still leaves this screen.
                    Logger.getInstance().i("卡屏页跳转", "请求失败");
                    //跳转到主页面
                    Intent intent = new Intent(RegisterFinishActivity.this, MainActivityFrameLayoutRn.class);
                    intent.putExtra("device_empty", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    RnBundleManager.getInstance().startChannelRnActivity(RegisterFinishActivity.this, intent, new RnBundleManager.RnBaseBundleInitConfig(), "demo");
                    mToastCommon.ToastShow(RegisterFinishActivity.this, R.drawable.toast_style, -1, getResources().getString(R.string.network_request_fail));
                }
            }
        });
    }

    /**
     * 根据不同方式选择图片设置ImageView
     *
     */
    private void setImage() {
        // Builds a bottom sheet with camera, gallery and cancel entries; each entry dismisses the
        // dialog, and every call creates a new Dialog.
        dialog = new Dialog(this, R.style.customDialog);
        // 获取布局
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.customdialog_photo_layout, null);
        // A minimum width larger than the screen makes the layout stretch to the full width the
        // dialog window allows.
        layout.setMinimumWidth(10000);

        TextView photo_pizkture_tv = (TextView) layout.findViewById(R.id.item_popupwindows_camera);
        TextView photo_photo_tv = (TextView) layout.findViewById(R.id.item_popupwindows_Photo);
        TextView photo_cancel_tv = (TextView) layout.findViewById(R.id.item_popupwindows_cancel);

        // 照相
        photo_pizkture_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prepares the app's own Pictures directory and deletes any old head.jpg, so the
                // camera writes a fresh file there.
                final File file = new File(RegisterFinishActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
                if (!file.exists()) {
                    file.mkdirs();
                }
                File outputImage = new File(file, "head" + ".jpg");
                if (outputImage.exists()) {
                    outputImage.delete();
                }
                // The URI is built before the permission check, so the deferred onOk path can
                // reuse the same mPhotoUri.
                mPhotoUri = getUriForFile(mContext, outputImage);
                if (PermissionHelper.checkPermission(RegisterFinishActivity.this,
                        new String[]{Manifest.permission.CAMERA})) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                    // The camera app gets the output URI and read/write grants; its result arrives
                    // in onActivityResult with request code 1.
                    grantPermission(intent, mPhotoUri);
                    startActivityForResult(intent, 1);
                } else {
                    permissionListener = new PermissionListener() {
                        @Override
                        public void onOk() {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                            grantPermission(intent, mPhotoUri);
                            startActivityForResult(intent, 1);
                        }
                    };
                }
                // The dialog closes at once, whether the camera started or was deferred into
                // permissionListener.
                dialog.dismiss();
            }
        });

        // 图库
        photo_photo_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery pick over external images; the chosen content URI comes back in
                // data.getData() with request code 2.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 2);
                dialog.dismiss();
            }
        });

        // 取消
        photo_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        // 获得dialog的window窗口属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置xy轴坐标
        lp.x = 0;
        lp.y = -1000;
        // 设置dialog在屏幕底部
        lp.gravity = Gravity.BOTTOM;
        // 将属性设置给窗体
        dialog.onWindowAttributesChanged(lp);
        dialog.setContentView(layout);
        // 点击外部可以取消弹出
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mPhotoUri is stored as a string and parsed back on restore; together with
        // mTempOutputPath it lets a camera or crop result still find its file if this activity was
        // recreated in the meantime.
        outState.putString("mPhotoUri", mPhotoUri != null ? mPhotoUri.toString() : null);
        outState.putString("mTempOutputPath", mTempOutputPath);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Saves the same two keys as the one-argument overload, so either save route restores the
        // same way.
        outState.putString("mPhotoUri", mPhotoUri != null ? mPhotoUri.toString() : null);
        outState.putString("mTempOutputPath", mTempOutputPath);

        Log.d("tag1", "onSaveInstanceState ");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // mPhotoUri is saved as a string
        String photoUri = savedInstanceState.getString("mPhotoUri");
        // A missing key gives null, which leaves mPhotoUri null instead of parsing an absent
        // string.
        mPhotoUri = photoUri != null ? Uri.parse(photoUri) : null;
        mTempOutputPath = (String) savedInstanceState.get("mTempOutputPath");
        Log.d("tag1", "onRestoreInstanceState.. ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("tag1", "onDestroy.. ");
    }

    /**
     * 请求摄像头权限
     */
    protected void requestCameraPermissions(View view) {
        // 检查摄像头权限是否授权
        boolean firstPermissionCamera = (boolean) SPUtil.getInstance(this).get("firstRequestCamera", true);
        if (firstPermissionCamera) {
            SPUtil.getInstance(this).put("firstRequestCamera", false);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUESTCODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUESTCODE);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // 权限不同意，设置不再询问
                mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, getResources().getString(R.string.unauthorized_storage_permission));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionHelper judges the raw results; on success the most recently stored
        // permissionListener runs, otherwise the unauthorized_storage_permission toast is shown.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.OnPermissionHandleOverListener() {
            @Override
            public void onHandleOver(boolean isOkExactly, Map<String, Integer> hasPermissionMap) {
                if (isOkExactly) {
                    // Null until a click has deferred an action.
                    if (permissionListener != null) {
                        permissionListener.onOk();
                    }
                } else {
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, getResources().getString(R.string.unauthorized_storage_permission));
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        Log.d("tag", "requestCode:" + requestCode + "resultCode:" + resultCode);
        // Code 1 crops the camera file at mPhotoUri, code 2 crops the picked image, and code 3
        // uploads and shows the crop output; results that are not OK are ignored for every code.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                startPhotoZoomTX(mPhotoUri, false);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // data is read only on an OK result, where the gallery supplies the picked URI.
                startPhotoZoomTX(data.getData(), true);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // Upload and display happen only when the crop output file is present on disk.
                if (!TextUtils.isEmpty(mTempOutputPath) && new File(mTempOutputPath).exists()) {
                    GoSave(mTempOutputPath);
                    String path = "file://" + mTempOutputPath;
                    ImageLoader.getInstance().displayImage(path, mIvMysettingImage);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Records the cropped file's path under headuri and uploads it as image/jpeg in the image
     * field; the result only shows a toast. It is called only from the code 3 result, after the
     * file was checked to exist.
     */
    private void GoSave(String m_Folderpat) {
        File file = null;
        String path = null;
        if (new File(m_Folderpat).exists()) {
            file = new File(m_Folderpat);
            path = file.getAbsolutePath();
            file = new File(path);
        }
        SPUtil.getInstance(this).put("headuri", path);
        // 服务器上传文件
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        String fileType = "image/jpeg";
        try {
            params.put("image", file, fileType);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        GlobalParam.gHttpMethod.submitHeadImage(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                mToastCommon.ToastShow(RegisterFinishActivity.this, R.drawable.toast_style, -1, getResources().getString(R.string.set_head_image_success));
            }

            @Override
            public void onError(int code, String error) {
                mToastCommon.ToastShow(RegisterFinishActivity.this, R.drawable.toast_style, -1, error);
            }

            @Override
            public void onWrong(int code, String error) {
                mToastCommon.ToastShow(RegisterFinishActivity.this, R.drawable.toast_style, -1, error);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Launches the crop activity for a square 1:1 cut scaled to 180x180, asking for the JPEG to be
     * written to temp_head.jpg through a provider URI instead of being returned in the intent.
     * mTempOutputPath is set before the launch so the code 3 result can find the file.
     */
    public void startPhotoZoomTX(Uri uri, boolean isPhoto) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);

        intent.putExtra("return-data", false);
        final File file = new File(RegisterFinishActivity.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
        if (!file.exists()) {
            file.mkdirs();
        }
        File outputImage = new File(file, "temp_head" + ".jpg");
        mTempOutputPath = outputImage.getAbsolutePath();
        Uri cropUri = getUriForFile(mContext, outputImage);
        intent.putExtra("output", cropUri);
        // The app that handles the crop writes into this app's directory, so each resolving
        // package is granted access to cropUri.
        grantPermission(intent, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 3);
    }

    /**
     * Grants read and write access on the URI to every package whose activity resolves for the
     * intent with MATCH_DEFAULT_ONLY; if none resolve, nothing is granted.
     */
    private void grantPermission(Intent intent, Uri cropUri) {
        List<ResolveInfo> resInfoList = getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, cropUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }


    /**
     * getUriForFile(Context context, File file)从 AndroidManifest.xml 中
     * 获取 authorities 获取之后，返回通过 FileProvider 生成的用于表示给定文件的 URI 对象。
     */
    public static Uri getUriForFile(Context context, File file) {
        // Both arguments are required; a null throws before any URI is built.
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.lockin.valtetro.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Callback for an action held until permissions are granted; onRequestPermissionsResult calls
     * onOk on success.
     */
    interface PermissionListener {
        void onOk();
    }


    /**
     * 取SD卡路径或者RAM存储在没有内存卡的情况
     * 一般对应的目录为  根目录/valtetro
     */
    public static String getRootPath() {
        String sdPath;
        // Falls back to the internal data directory plus "/data" when external storage is not
        // mounted. "/valtetro" is then appended and the directory created if missing, so
        // "/storage/emulated/0" gives "/storage/emulated/0/valtetro".
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            sdPath = Environment.getDataDirectory().getAbsolutePath();
            sdPath += "/data";
        }
        if (sdPath != null && !TextUtils.isEmpty(sdPath)) {
            sdPath += "/valtetro";
            File sdPathFile = new File(sdPath);
            if (!sdPathFile.exists()) {
                sdPathFile.mkdirs();
            }
        } else {
            sdPath = "";
        }
        return sdPath;
    }

}
