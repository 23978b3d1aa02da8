/*
 * Runs the account settings screen, which shows the user's nickname and avatar, edits the
 * nickname, replaces the avatar, opens the password and notification screens, and logs out. An
 * avatar change runs as a chain of activity results. setImage starts the camera (request code 1,
 * writing to mPhotoUri) or the gallery (code 2). onActivityResult sends either image to
 * startPhotoZoomTX (code 3, writing to mTempOutputPath), and GoSave then uploads the cropped file.
 * Actions that wait on a permission are stored in permissionListener, which
 * onRequestPermissionsResult runs once every requested permission is granted. onResume reloads the
 * nickname, avatar and notification status from preferences, GlobalParam.mUserInfo and the server.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.PushUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.CustomDialog;
import com.norbetro.valtetro.view.SettingView;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.manager.YDBleManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mHeadImage;
    private static final int MSG_UI_UPDATE_BIND_STATUS = 0;
    private SettingView mModifyName;
    /**
     * Request code passed to ActivityCompat.requestPermissions in requestCameraPermissions;
     * onRequestPermissionsResult does not compare it, so any permission result goes through the
     * same handler.
     */
    public static final int REQUESTCODE = 8;
    private String NikeName;
    private ToastCommon mToastCommon;
    private Dialog dialog;
    private String img_path;
    /**
     * Nickname shown in the settings row. setNikeName reloads it on every resume, from
     * "sp_nikename" or else from GlobalParam.mUserInfo, and editNikeName prefills the input dialog
     * with it.
     */
    private String mUserNikeName;
    /**
     * Uri of head.jpg that the camera app writes to. onActivityResult reads it back for request
     * code 1, so it is kept across recreation in onSaveInstanceState.
     */
    private Uri mPhotoUri;

    @BindView(R.id.ct_mysetting_titilebar)
    CustomTitlebar mCtMysettingTitilebar;
    @BindView(R.id.iv_mysetting_image)
    CircleImageView mIvMysettingImage;
    private CustomDialog.Builder builder;
    private String mFilePath;
    private String mFileName;
    /**
     * Absolute path of temp_head.jpg, where the crop activity writes its output; startPhotoZoomTX
     * sets it and request code 3 reads it.
     */
    private String mTempOutputPath;
    /**
     * Deferred action run when onRequestPermissionsResult reports full success; each assignment
     * replaces the previous one, so only the latest pending action can run.
     */
    private PermissionListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_user_setting);
        // Binding must follow setContentView, because it looks up the title bar and avatar views
        // in the inflated layout; initView uses the title bar through colseActivity, so it must
        // come after this.
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    private void initView() {
        colseActivity();
        mHeadImage = (LinearLayout) findViewById(R.id.ll_mysetting_image);
        mModifyName = (SettingView) findViewById(R.id.sv_mysetting_modifyname);
        mHeadImage.setOnClickListener(this);
        mModifyName.setOnClickListener(this);
        findViewById(R.id.sv_user_setting_weixin_notify).setOnClickListener(this);
        findViewById(R.id.sv_mysetting_modifypwd).setOnClickListener(this);
        findViewById(R.id.ll_mysetting_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mysetting_image:
                // Changing the avatar needs both storage permissions. If either is missing,
                // setImage is only stored in permissionListener and runs later from
                // onRequestPermissionsResult.
                if (PermissionHelper.checkPermission(UserSettingActivity.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
                })) {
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
            case R.id.sv_mysetting_modifyname:
                editNikeName();
                break;
            case R.id.sv_mysetting_modifypwd:
                startActivity(new Intent(UserSettingActivity.this, ForgetPwdActivity.class));
                break;
            case R.id.sv_user_setting_weixin_notify:
                enterWeixinNotify();
                break;
            case R.id.ll_mysetting_exit:
                exitLogin();
                break;
        }
    }

    /**
     * The nickname is stored locally only on success, where it is also copied into
     * GlobalParam.mUserInfo, and the user info JSON is rewritten.
     */
    private void submitNickName(final String NewNikeName) {
        // Only the access token and the new nickname are sent; the common parameters from
        // HttpManager.getGeneralParam are not added here.
        RequestParams params = new RequestParams();
        params.put("AccessToken", GlobalParam.mUserInfo.getAccessToken());
        params.put("nickname", NewNikeName);

        GlobalParam.gHttpMethod.submitNikeName(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... result) {
                mToastCommon.ToastShow(UserSettingActivity.this, R.drawable.toast_style, -1, "恭喜你，昵称设置成功");
                SPUtil.getInstance(mContext).put("sp_nikename", NewNikeName);
                GlobalParam.mUserInfo.setNickname(NewNikeName);
                // Serialises the whole updated user info with GlobalParam.mGson under "loginInfo",
                // through the BLE library's own SPUtil rather than the app's SPUtil used for
                // "sp_nikename".
                com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).put("loginInfo", GlobalParam.mGson.toJson(GlobalParam.mUserInfo));
                mModifyName.setDescription(NewNikeName);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(UserSettingActivity.this, errorCode, errorMsg);
            }

            @Override
            public void onWrong(int wrongCode, String wrongMsg) {
                DingUtils.showErrorAndWrongToastCommon(UserSettingActivity.this, wrongCode, wrongMsg);
            }
        });
    }

    private void exitLogin() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("");
        dialogUtils.setContent(getResources().getString(R.string.exit_login_des));
        dialogUtils.setCancelBtnText(getResources().getString(R.string.cancel));
        dialogUtils.setOkBtnText(getResources().getString(R.string.mysetting_exit));
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                //退出推送服务
                PushUtils.stopPush(mContext);

                // Push is stopped before the logout request, whatever that request returns.
                RequestParams params = HttpManager.getGeneralParam(mContext, HttpUrl.METHOD_LOGOUT);
                params.put("AccessToken", GlobalParam.mUserInfo.getAccessToken());
                //将协议同意与否状态清除
                SPUtil.getInstance(UserSettingActivity.this).remove("global-PriAgre_" + GlobalParam.mUserInfo.getPhone());
                GlobalParam.gHttpMethod.logout(params, new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // On success the advertisement list is fetched again with empty arguments,
                        // the BLE connection is stopped, stored login info and the local avatar
                        // path are removed, and then the screen closes.
                        HttpRequestUtils.getAdvertisementList(UserSettingActivity.this, "", "");
                        YDBleManager.getInstance().stopConnect();
                        SPUtil.getInstance(mContext).remove("loginInfo");
                        SPUtil.getInstance(mContext).remove("headuri");
                        UserSettingActivity.this.finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // On failure the stored login info is still removed, but "headuri" is kept
                        // and the screen stays open.
                        SPUtil.getInstance(mContext).remove("loginInfo");
                        DingUtils.showErrorAndWrongToastCommon(UserSettingActivity.this, errorCode, errorMsg);
                    }

                    @Override
                    public void onWrong(int wrongCode, String wrongMsg) {
                        SPUtil.getInstance(mContext).remove("loginInfo");
                        DingUtils.showErrorAndWrongToastCommon(UserSettingActivity.this, wrongCode, wrongMsg);
                    }
                });
            }
        });
        dialogUtils.show();
    }

    private void editNikeName() {
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle(getResources().getString(R.string.title_NikeName));
        dialogUtils.setOkBtnText(getResources().getString(R.string.ok));
        dialogUtils.setInputOkListener(new DialogUtils.InputOkListener() {
            @Override
            public void inputOkClicked(String str) {
                // Checks run in order (empty, then '&', then a space) and only the first match
                // shows a toast. Only input that passes all three reaches submitNickName: "a b"
                // gets the space toast, and "a&b c" gets the '&' toast.
                if (str.toString().length() == 0) {
                    mToastCommon.ToastShow(UserSettingActivity.this, R.drawable.toast_style, -1, "请输入昵称");

                } else if (str.toString().contains("&")) {
                    mToastCommon.ToastShow(UserSettingActivity.this, R.drawable.toast_style_red, -1, "&是非法字符，请重新输入");
                } else if (str.toString().contains(" ")) {
                    mToastCommon.ToastShow(UserSettingActivity.this, R.drawable.toast_style_red, -1, "名称当中不能有空格");
                } else {
                    submitNickName(str);
                }
            }
        });
        dialogUtils.setCancelBtnText(getResources().getString(R.string.cancel));
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {

            }
        });
        // With no nickname yet, the dialog is prefilled with the hint string instead.
        dialogUtils.showInputDialog(TextUtils.isEmpty(mUserNikeName) ? getString(R.string.valtetro_modify_username_ed_hint) : mUserNikeName);
    }

    private void setImage() {
        dialog = new Dialog(UserSettingActivity.this,
                R.style.customDialog);
        LinearLayout inflate = (LinearLayout) ((LayoutInflater)getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.customdialog_photo_layout, null);
        // Asks for a minimum width far beyond any screen, so the bottom sheet spans the full width
        // the dialog window allows.
        inflate.setMinimumWidth(10000);
        TextView camera = (TextView) inflate.findViewById(R.id.item_popupwindows_camera);
        TextView photo = (TextView) inflate.findViewById(R.id.item_popupwindows_Photo);
        TextView cancel = (TextView) inflate.findViewById(R.id.item_popupwindows_cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拍照
                File newFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
                if (!newFile.exists()) {
                    newFile.mkdirs();
                }
                File img = new File(newFile, "head" + ".jpg");
                // Removing an earlier head.jpg means a RESULT_OK from the camera refers to a
                // freshly written file, not a leftover one.
                if (img.exists()) {
                    img.delete();
                }
                mPhotoUri = getUriForFile(mContext, img);

                if (PermissionHelper.checkPermission(UserSettingActivity.this, new String[]{Manifest.permission.CAMERA})) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                    // Grants read and write on the Uri to every app that can handle the capture
                    // intent, which a FileProvider content Uri needs on API 24 and later.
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
                // The chooser is dismissed in both branches, including when capture waits on the
                // camera permission.
                dialog.dismiss();
            }
        });

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //相册
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 2: the picked image's Uri comes back in data.getData() and goes on
                // to cropping.
                startActivityForResult(intent, 2);
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Moves the sheet to the bottom of the screen; the changed attributes are applied through
        // onWindowAttributesChanged before the content view is set.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = -1000;
        wl.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(wl);
        dialog.setContentView(inflate);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoUri != null) {
            outState.putString("mPhotoUri", mPhotoUri.toString());
        }
        outState.putString("mTempOutputPath", mTempOutputPath);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        if (mPhotoUri != null) {
            outState.putString("mPhotoUri", mPhotoUri.toString());
        }
        outState.putString("mTempOutputPath", mTempOutputPath);

        Log.d("tag1", "onSaveInstanceState ");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String photoUri = savedInstanceState.getString("mPhotoUri");
        if (photoUri != null) {
            mPhotoUri = Uri.parse(photoUri);
        }
        // Bundle.get returns null when the key is absent, and onActivityResult's isEmpty check
        // accepts a null path.
        mTempOutputPath = (String) savedInstanceState.get("mTempOutputPath");

        Log.d("tag1", "onRestoreInstanceState.. ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("tag1", "onDestroy.. ");
    }

    protected void requestCameraPermissions(View v) {
        // "firstRequestCamera" defaults to true and is set to false on the first call, so every
        // later call takes the else branch.
        boolean isFirst = (boolean) SPUtil.getInstance(this).get("firstRequestCamera", true);
        if (isFirst) {
            SPUtil.getInstance(this).put("firstRequestCamera", false);

            //第一次请求权限时，授权框上没有显示拒绝选项，无法确认是否永久拒绝
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUESTCODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUESTCODE);

            //第一次请求权限时，用户拒绝了，下一次再请求权限时会返回true
            boolean permissionCamera = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
            if (!permissionCamera) {
                ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // PermissionHelper combines the per-permission results into isOkExactly. Full success runs
        // the pending permissionListener, if one exists, and anything else shows the settings
        // toast.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.OnPermissionHandleOverListener() {
            @Override
            public void onHandleOver(boolean isOkExactly, Map<String, Integer> finallyGrantedList) {
                if (isOkExactly) {
                    if (permissionListener != null) {
                        permissionListener.onOk();
                    }
                } else {
                    ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("tag", "requestCode:" + requestCode + "resultCode:" + resultCode);

        // Request codes chain: 1 (camera) and 2 (gallery) both lead to cropping, and 3 (crop)
        // leads to upload. Results that are not RESULT_OK, and other codes, are only passed to
        // super.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                //拍照
                startPhotoZoomTX(mPhotoUri, Boolean.parseBoolean("false"));
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                //相册
                startPhotoZoomTX(data.getData(), Boolean.parseBoolean("true"));
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                if (!TextUtils.isEmpty(mTempOutputPath)) {
                    File outFile = new File(mTempOutputPath);
                    if (outFile.exists()) {
                        //已生成
                        GoSave(mTempOutputPath);
                        ImageLoader.getInstance().displayImage("file://" + mTempOutputPath, mIvMysettingImage);
                    }
                }
            }
        }
        // Handled after the codes above, so the base activity still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void GoSave(String img_path) {
        File file = null;
        String absolutePath = null;

        boolean exist = new File(img_path).exists();
        if (exist) {
            file = new File(img_path);
            absolutePath = new File(img_path).getAbsolutePath();
        }
        // The local path is stored before the upload and regardless of its outcome, so
        // setImageView shows this file on later resumes until logout removes "headuri".
        SPUtil.getInstance(this).put("headuri", absolutePath);
        RequestParams params = new RequestParams();
        // the account it is for, as the nickname and logout requests name it
        params.put("AccessToken", GlobalParam.mUserInfo.getAccessToken());
        try {
            // RequestParams throws FileNotFoundException for a missing file; it is caught and
            // printed, and the upload call below still runs.
            params.put("image", file, "image/jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        GlobalParam.gHttpMethod.submitHeadImage(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... result) {
                mToastCommon.ToastShow(UserSettingActivity.this, R.drawable.toast_style, -1, "修改头像成功");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(UserSettingActivity.this, errorCode, errorMsg);
            }

            @Override
            public void onWrong(int wrongCode, String wrongMsg) {
                DingUtils.showErrorAndWrongToastCommon(UserSettingActivity.this, wrongCode, wrongMsg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("tag1", "onResume.... ");

        // These refresh on every resume, so changes made on other screens or by the avatar and
        // nickname flows show when the user returns.
        setNikeName();
        setImageView();
        checkBindWeixinAndWatch();
    }

    private void setImageView() {
        String headuri = (String) SPUtil.getInstance(UserSettingActivity.this).get("headuri", "");
        String headimgurl = GlobalParam.mUserInfo.getOriginal_avatar_url();
        // A stored local avatar file takes priority over the server's avatar URL.
        if (!TextUtils.isEmpty(headuri)) {
            ImageLoader.getInstance().displayImage("file://" + headuri, mIvMysettingImage);
        } else {
            ImageLoader.getInstance().displayImage(headimgurl, mIvMysettingImage);
        }
    }

    private void setNikeName() {
        // "sp_nikename" is written by submitNickName; when it is empty, the nickname from
        // GlobalParam.mUserInfo is shown instead.
        mUserNikeName = (String) SPUtil.getInstance(mContext).get("sp_nikename", "");
        Log.d("sp_nikename", mUserNikeName);

        if (TextUtils.isEmpty(mUserNikeName)) {
            mUserNikeName = GlobalParam.mUserInfo.getNickname();
        }
        mModifyName.setDescription(mUserNikeName);
    }

    /**
     * Reads the MediaStore DATA column of the first matching row for the Uri. It returns null when
     * the query gives no cursor or no rows, and closes the cursor in both cases.
     */
    public static String getRealPathByURI(Uri contentUri, Context context) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        String path = null;
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);//图片在的路径
        }
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    /**
     * Starts a square crop with 1:1 aspect and 180x180 output, written to temp_head.jpg instead of
     * being returned as a bitmap ("return-data" is false). mTempOutputPath is set before launch
     * because the request code 3 result reads it.
     */
    public void startPhotoZoomTX(Uri uri, boolean isAlbum) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY是宽高的比例，这里设置的是正方形（长宽比为1:1）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY是裁剪图片宽高
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", false);
        File newFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
        if (!newFile.exists()) {
            newFile.mkdirs();
        }
        File destFile = new File(newFile, "temp_head" + ".jpg");
        mTempOutputPath = destFile.getAbsolutePath();

        //获取到裁剪后的图片存储在哪个文件里面
        Uri destUri = getUriForFile(mContext, destFile);
        //裁剪结果写入该Uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destUri);
        //授予File权限
        grantPermission(intent, destUri);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());//返回格式
        //授予读uri权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 3);
    }


    /**
     * Intent resolution uses the intent's action, data and type, so call this after they are set.
     * Each matching package gets read and write access to the Uri.
     */
    private void grantPermission(Intent intent, Uri destUri) {
        //获取到所有有可能是要访问uri的（具有处理activity功能的）的apps
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resInfo : resInfoList) {
            String packageName = resInfo.activityInfo.packageName;
            grantUriPermission(packageName, destUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    private void colseActivity() {
        // Only the left title-bar icon is handled, and it closes the screen; other ids are
        // ignored.
        mCtMysettingTitilebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        UserSettingActivity.this.finish();
                        break;
                }
            }
        });
    }


    /**
     * 兼容
     * android 7.0
     *
     * @param context 上下文
     * @param file 文件
     * @return Uri
     */
    public static Uri getUriForFile(Context context, File file) {
        // throw null raises a NullPointerException when either argument is null.
        if (null == context || null == file) {
            throw null;
        }
        Uri uri;
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.lockin.valtetro" + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * 获取根目录
     * mounted状态判断SD卡是否存在
     *
     * @return 路径
     */
    public static String getRootPath() {
        String rootFilePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            rootFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            rootFilePath = Environment.getDataDirectory().getAbsolutePath() + "/data";
        }
        if (null == rootFilePath || TextUtils.isEmpty(rootFilePath)) {
            return "";
        } else {
            rootFilePath = rootFilePath + "/valtetro";
        }
        File file = new File(rootFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return rootFilePath;
    }

    /**
     * Stores result[0], cast to Integer, in mBindWeixinStatus; on error or wrong responses the
     * previous value is kept silently.
     */
    private void checkBindWeixinAndWatch() {
        RequestParams params = HttpManager.getGeneralParam(UserSettingActivity.this, "/api/v1/wx_notify");
        GlobalParam.gHttpMethod.checkBindWeixinAndWatch(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... result) {
                mBindWeixinStatus = (Integer) result[0];
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }

            @Override
            public void onWrong(int wrongCode, String wrongMsg) {
            }
        });
    }

    /**
     * Last notification status from checkBindWeixinAndWatch, starting at 2 until the first
     * successful reply; setWeiXinNotifyStatus sends it as "status".
     */
    private int mBindWeixinStatus = 2;

    private void enterWeixinNotify() {
        startActivity(new Intent(UserSettingActivity.this, WeixinWatchActivity.class));
    }

    private void setWeiXinNotifyStatus() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/v1/wx_notify");
        // Sends the current mBindWeixinStatus; success is silent, and failures show a toast.
        params.put("status", mBindWeixinStatus);
        GlobalParam.gHttpMethod.setWeixinNotify(params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... result) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(UserSettingActivity.this, errorCode, errorMsg);
            }

            @Override
            public void onWrong(int wrongCode, String wrongMsg) {
                DingUtils.showErrorAndWrongToastCommon(UserSettingActivity.this, wrongCode, wrongMsg);
            }
        });
    }

    /**
     * Single-callback holder for an action deferred until permissions are granted.
     */
    interface PermissionListener {
        void onOk();
    }
}
