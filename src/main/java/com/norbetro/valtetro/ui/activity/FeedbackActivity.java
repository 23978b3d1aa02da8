/*
 * Collects a feedback report and sends it through NetAppFeedbackManager. The report holds a
 * problem type chosen from a popup list, a description, optional phone and router fields, and at
 * most one image or video. The two submit buttons stay disabled until a type is chosen and the
 * description is non-empty. Submitting runs a chain in which each successful stage starts the
 * next: an optional zip of the app log on a worker thread, the log upload, compression of the
 * picked media on another worker thread, the media upload, and finally the feedback request with
 * whatever file ids were collected. Worker threads report back only through MainHandler messages,
 * so uploads and UI work resume on the thread that created the handler. Camera and gallery picks
 * return through onActivityResult and are kept in mSelectUri and mSelectMediaType until submit.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.iceteck.silicompressorr.SiliCompressor;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydservice.entity.FeedbackProblemType;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetAppFeedbackManager;
import com.m7.imkfsdk.utils.GlideUtil;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.view.ToastCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 反馈
 */

public class FeedbackActivity extends BaseActivity {
    /**
     * File kinds. The same numbers are passed to NetAppFeedbackManager.uploadFeedbackFile and
     * carried in Message.arg1 after compression, so their values must stay distinct.
     */
    private static final int FILE_TYPE_LOG = 1;
    private static final int FILE_TYPE_IMAGE = 2;
    private static final int FILE_TYPE_VIDEO = 3;
    /**
     * Message.what codes sent from the worker threads to MainHandler. COMPRESS_SUCCESS and
     * ZIP_LOG_SUCCESS carry the produced file path in Message.obj, and the failure and not-found
     * codes carry nothing.
     */
    private static final int COMPRESS_SUCCESS = 1;
    private static final int ZIP_LOG_SUCCESS = 2;
    private static final int ZIP_LOG_FAIL = 3;
    private static final int ZIP_LOG_NO_FOUND = 4;
    private static final int COMPRESS_FAIL = 5;
    private static final String TAG = "FeedbackActivity";
    private TextView mTvProblemType;
    private ImageView mIvShowProblemType;
    /**
     * Filled with five fixed problem types at the end of onCreate. List positions map directly to
     * popup rows, so row 0 is type "1".
     */
    private ArrayList<FeedbackProblemType> feedbackProblemTypes = new ArrayList<>();
    private PopupWindow mPopupWindow;
    private LinearLayout mLLProblemType;
    /**
     * Both flags must be true for submitBackground to enable the submit buttons. The first is set
     * by picking a type, the second by the description watcher.
     */
    private boolean mFeedbackTypeSelected = false;
    private boolean mInputFeedbackContent = false;
    private TextView mSubmitWithLog;//日志反馈
    private TextView mSubmitFeedback;//普通反馈
    private EditText mEdFeedbackContent;//反馈问题
    private EditText mEdPhone;//手机号
    private EditText mEdFRouter;//路由器
    private ImageView mIvAddImage;
    private TextView mPopTvProblemType;
    private String mSelectProblemType;
    private String mSelectProblemDes;
    private String mDeviceModel;//机型
    /**
     * Server ids returned by successful uploads, each held as a one-element array. They stay null
     * until their upload succeeds and are passed to fetchFeedback as they are, so a report sent
     * without a log has null logFileIds.
     */
    private String[] logFileIds;
    private String[] picFileIds;
    private String[] videoFileIds;
    private Dialog dialog;
    /**
     * Action held back until onRequestPermissionsResult reports that every requested permission
     * was granted. Each click that lacks a permission overwrites it, so only the latest pending
     * action runs.
     */
    private PermissionListener permissionListener;
    /**
     * Target URI for the camera capture, prepared before the camera starts. It is copied into
     * mSelectUri only when the capture returns RESULT_OK.
     */
    private Uri mPhotoUri;
    /**
     * The single media attachment, so a later pick replaces an earlier one. mSelectMediaType is 0
     * while nothing is chosen, otherwise FILE_TYPE_IMAGE or FILE_TYPE_VIDEO.
     */
    private Uri mSelectUri;
    private int mSelectMediaType;
    /**
     * Created on the UI thread just before a worker thread starts, so the threads post their
     * results back to that thread. The threads skip posting while it is null.
     */
    private MainHandler mHandler;
    private String mFilePath;
    private String mFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        mToastCommon = ToastCommon.createToastConfig();
        CustomTitlebar titlebar = findViewById(R.id.toolbar);
        titlebar.setAction(view -> {
            switch (view.getId()) {
                case R.id.iv_left:
                    finish();
                    break;
            }
        });
        mDeviceModel = getIntent().getStringExtra("deviceModel");
        mTvProblemType = (TextView) findViewById(R.id.tv_problem_type);
        mIvShowProblemType = (ImageView) findViewById(R.id.iv_show_problem_type);
        mLLProblemType = (LinearLayout) findViewById(R.id.ll_problem_type);
        mIvAddImage = (ImageView) findViewById(R.id.iv_add_image);
        // The anchor row is hidden with INVISIBLE, which keeps its space, because the popup is
        // drawn over it. The popup's dismiss listener makes the row visible again.
        mIvShowProblemType.setOnClickListener(view -> {
            mLLProblemType.setVisibility(View.INVISIBLE);
            showProblemTypePopWindow(mLLProblemType);
        });
        mIvAddImage.setOnClickListener(view -> {
            // Storage permissions guard the picker dialog. When they are missing, selectImage is
            // stored in permissionListener so that onRequestPermissionsResult can run it after a
            // full grant.
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (PermissionHelper.checkPermission(this, permissions)) {
                selectImage();
            } else {
                permissionListener = new PermissionListener() {
                    @Override
                    public void onOk() {
                        selectImage();
                    }
                };
            }
        });
        mSubmitWithLog = (TextView) findViewById(R.id.submit_feedback_with_log);
        mSubmitFeedback = (TextView) findViewById(R.id.submit_feedback);
        mEdFeedbackContent = (EditText) findViewById(R.id.ed_feedback_content);
        mEdPhone = (EditText) findViewById(R.id.ed_phone);
        mEdFRouter = (EditText) findViewById(R.id.ed_router);
        // Both buttons go through submitFeedback. Only this one zips and uploads the app log
        // before the rest of the chain.
        mSubmitWithLog.setOnClickListener(view -> {
            submitFeedback(true);
        });
        mSubmitFeedback.setOnClickListener(view -> {
            submitFeedback(false);
        });

        mEdFeedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The content flag is recomputed on every edit, so deleting all the text disables
                // the submit buttons again.
                if (!TextUtils.isEmpty(editable.toString())) {
                    mInputFeedbackContent = true;
                } else {
                    mInputFeedbackContent = false;
                }
                submitBackground();
            }
        });
        // Applies the disabled state at start, since no type is chosen and no content exists yet.
        submitBackground();
        // Codes "2" and "4" are the suggestion types for which isShowPhoneAndRouter hides the
        // phone and router fields.
        feedbackProblemTypes.add(new FeedbackProblemType("1", "APP使用问题"));
        feedbackProblemTypes.add(new FeedbackProblemType("2", "APP优化建议"));
        feedbackProblemTypes.add(new FeedbackProblemType("3", "设备（硬件）使用问题"));
        feedbackProblemTypes.add(new FeedbackProblemType("4", "设备（硬件）优化建议"));
        feedbackProblemTypes.add(new FeedbackProblemType("5", "其他"));

    }

    /**
     * Starts a submission. With the log, the zip runs on ZipLogThread, and MainHandler continues
     * with the log upload or, when the log file is absent, goes straight to
     * uploadImageOrFetchSubmit. Without the log, uploadImageOrFetchSubmit runs at once.
     */
    private void submitFeedback(boolean isWithLog) {
        if (isWithLog) {//日志反馈
            // The log is read from app-specific external storage at <external files
            // dir>/valtetro/log/valtetro.log.
            String logPath = getExternalFilesDir(null).getPath() + File.separatorChar
                    + "valtetro" + File.separator + "log" + File.separator;
            String logFileName = logPath + "valtetro.log";
            // The handler must exist before the thread starts, because zipLog drops its result
            // message while mHandler is null.
            if (mHandler == null) {
                mHandler = new MainHandler(FeedbackActivity.this);
            }
            new ZipLogThread(logFileName).start();
        } else {
            uploadImageOrFetchSubmit();
        }
    }


    /**
     * Shared step after the log stage. A picked attachment is compressed first, and the feedback
     * is then sent from its upload callback. With no attachment the feedback is sent now with
     * whatever ids exist. Example: no pick and no log sends fetchFeedback with all three id arrays
     * null.
     */
    private void uploadImageOrFetchSubmit() {
        // mSelectMediaType stays 0 until a camera capture or an image or video pick succeeds, so
        // both checks together mean a real attachment is present.
        if (mSelectMediaType != 0 && mSelectUri != null) {
            compressImageOrVideo(mSelectUri, mSelectMediaType == FILE_TYPE_VIDEO);
        } else {
            fetchFeedback(mSelectProblemType, mEdFeedbackContent.getText().toString(),
                    logFileIds, mEdPhone.getText().toString(), picFileIds,
                    mEdFRouter.getText().toString(), videoFileIds);
        }

    }

    /**
     * @param feedbackType 问题类型
     * @param pContent     反馈内容
     * @param filesId      压缩日志ids
     * @param pPhone       手机号
     * @param picId        图片ids
     * @param pRouter      路由器型号
     * @param videoId      视频id
     */
    private void fetchFeedback(String feedbackType, String pContent, String[] filesId, String
            pPhone, String[] picId, String pRouter, String[] videoId) {
        // Only a successful result is acted on. The toast and finish run only when mContext is a
        // FeedbackActivity that is neither destroyed nor finishing, so a late callback does not
        // touch a closed screen.
        NetAppFeedbackManager.getInstance().feedbackProblem(new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean isSuccess, Object object) {
                if (isSuccess) {
                    if (mContext instanceof FeedbackActivity
                            && !((FeedbackActivity) mContext).isDestroyed() &&
                            !((FeedbackActivity) mContext).isFinishing()
                    ) {
                        Toast.makeText(mContext, "反馈成功", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
        }, feedbackType, pContent, filesId, pPhone, picId, pRouter, videoId);
    }

    /**
     * 优化建议类（"2","4"）隐藏联系电话和路由器型号，其他类型显示
     */
    private void isShowPhoneAndRouter() {
        // TextUtils.equals accepts a null type, so before any selection both fields are shown.
        if (TextUtils.equals(mSelectProblemType, "2") || TextUtils.equals(mSelectProblemType, "4")) {
            //隐藏联系电话和路由器型号
            mEdPhone.setVisibility(View.GONE);
            mEdFRouter.setVisibility(View.GONE);
        } else {
            //显示联系电话和路由器型号
            mEdPhone.setVisibility(View.VISIBLE);
            mEdFRouter.setVisibility(View.VISIBLE);
        }
    }

    //设置反馈背景
    private void submitBackground() {
        // Example: a type is chosen but the description is empty. Both buttons stay disabled, the
        // log button keeps the disabled background, and the plain button sits at 30% opacity.
        if (mFeedbackTypeSelected && mInputFeedbackContent) {
            mSubmitWithLog.setEnabled(true);
            mSubmitFeedback.setEnabled(true);
            mSubmitWithLog.setBackgroundResource(R.drawable.circle_btn_grey_line);
            mSubmitFeedback.setAlpha(1f);
        } else {
            mSubmitWithLog.setEnabled(false);
            mSubmitFeedback.setEnabled(false);
            mSubmitWithLog.setBackgroundResource(R.drawable.disable_common_bottom_bg);
            mSubmitFeedback.setAlpha(0.3f);
        }
    }

    /**
     * Shows a bottom sheet with camera, gallery and cancel actions. The camera action starts an
     * activity for result with request code 1 and the gallery action with request code 2, and
     * onActivityResult reads those codes.
     */
    final void selectImage() {
        dialog = new Dialog(this, R.style.customDialog);
        LinearLayout inflate = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.customdialog_photo_layout, null);
        // A minimum width far larger than the screen makes the sheet stretch to the full width the
        // dialog window allows.
        inflate.setMinimumWidth(10000);

        TextView item_popupwindows_camera = (TextView) inflate
                .findViewById(R.id.item_popupwindows_camera);
        TextView item_popupwindows_Photo = (TextView) inflate
                .findViewById(R.id.item_popupwindows_Photo);
        TextView item_popupwindows_cancel = (TextView) inflate
                .findViewById(R.id.item_popupwindows_cancel);
        item_popupwindows_camera.setOnClickListener(v -> {
            // The capture target lives in external app storage, so the camera path needs mounted
            // media; otherwise only a toast is shown.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // A fixed file name means each capture replaces the last one, and the existing
                // file is deleted before the new URI is handed out.
                mFileName = "feedback.jpg";
                File file = new File(dir, mFileName);
                if (file.exists()) {
                    file.delete();
                }
                // The URI is built before the permission check so that the deferred
                // permissionListener reuses the same mPhotoUri.
                mPhotoUri = getUriForFile(mContext, file);

                String[] permissions = {Manifest.permission.CAMERA};
                if (PermissionHelper.checkPermission(this, permissions)) {
                    // With camera permission present, the camera apps are granted access to the
                    // URI and capture starts with request code 1.
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    //授权URI
                    grantPermission(intent, mPhotoUri);
                    //设置输出路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                    startActivityForResult(intent, 1);
                } else {
                    // Without camera permission, the capture is stored as the pending action.
                    // After a full grant it repeats the URI grant and the launch.
                    permissionListener = new PermissionListener() {
                        @Override
                        public void onOk() {
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            //设置输出路径
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
                            //授权URI
                            grantPermission(intent, mPhotoUri);
                            startActivityForResult(intent, 1);
                        }
                    };
                }
                // The dialog closes in both branches, including when the capture is waiting for
                // permission.
                dialog.dismiss();

            } else {
                Toast.makeText(mContext, "请安装SD卡", Toast.LENGTH_SHORT).show();
            }
        });
        item_popupwindows_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the type string and EXTRA_MIME_TYPES name images and videos, so a picker
                // that honours either one shows both. Request code 2 routes the result to the MIME
                // check in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/* video/*");
                String[] mimetypes = {"image/*", "video/*"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                startActivityForResult(Intent.createChooser(intent, "选择图片或视频"), 2);

                dialog.dismiss();

            }
        });
        item_popupwindows_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The window attributes are applied before show so the sheet appears anchored at the
        // bottom.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Grants read and write access on the URI to every package whose activity can handle the
     * intent. This is needed because a FileProvider content URI is not otherwise open to the
     * camera app. MATCH_DEFAULT_ONLY matches how implicit intents are resolved.
     */
    private void grantPermission(Intent intent, Uri cropUri) {
        PackageManager packageManager = this.getPackageManager();
        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            this.grantUriPermission(packageName, cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    public static Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.lockin.valtetro.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * 获取保存图片的根目录
     **/
    public static String getRootPath() {
        // When external storage is not mounted, files go under the app-private data directory, for
        // example /data/data/valtetro.
        String rootPath = "mounted".equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory().getAbsolutePath() : (Environment.getDataDirectory().getAbsolutePath() + "/data");
        // Both branches of the ternary yield a non-empty path. The result is that path plus
        // /valtetro, and mkdirs creates the directory when it is absent.
        if (rootPath != null && !TextUtils.isEmpty(rootPath)) {
            rootPath = rootPath + "/valtetro";
            File f = new File(rootPath);
            if (!f.exists()) {
                f.mkdirs();
            }
            return rootPath;
        } else {
            return "";
        }
    }

    /**
     * Builds the popup on first use, then shows it over the anchor. The negative vertical offset,
     * equal to the anchor's height, lays the popup on top of the row instead of below it. The
     * header text is then refreshed to the current selection.
     */
    private void showProblemTypePopWindow(View view) {
        initPopWindow(view);
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(view, 0, -view.getHeight());
            mPopTvProblemType.setText(mSelectProblemDes);
        }
    }

    /**
     * The popup and its list are built once and cached in mPopupWindow. Later calls reuse them, so
     * the adapter keeps reading the same feedbackProblemTypes list.
     */
    private void initPopWindow(View view) {
        if (mPopupWindow == null) {
            View popView = LayoutInflater.from(this).inflate(R.layout.show_problem_type_layout, null);
            ListView listView = (ListView) popView.findViewById(R.id.list_problem_type);
            mPopTvProblemType = (TextView) popView.findViewById(R.id.tv_problem_type);
            mPopTvProblemType.setText(mSelectProblemDes);
            listView.setAdapter(new ProblemTypeAdapter(this, feedbackProblemTypes));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A pick stores the type code sent with the report and its description, then
                    // updates the buttons and the phone and router visibility before closing the
                    // popup. Example: picking row 1 stores "2" and hides the phone and router
                    // fields.
                    mSelectProblemType = feedbackProblemTypes.get(position).getType();
                    mSelectProblemDes = feedbackProblemTypes.get(position).getDescription();
                    mTvProblemType.setText(feedbackProblemTypes.get(position).getDescription());
                    mFeedbackTypeSelected = true;
                    submitBackground();
                    isShowPhoneAndRouter();
                    disappearPopWindow();
                }
            });
            mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setTouchable(true);
            // Returning false lets every touch continue to the popup's normal handling.
            mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });
            // An outside touch dismisses the popup, which runs the dismiss listener and shows the
            // anchor row again.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.showAsDropDown(view, 0, -view.getHeight());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mLLProblemType.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void disappearPopWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes the selection, so a cancelled camera or picker keeps the previous
        // attachment.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {//相机
                // The camera wrote into mPhotoUri, so the result intent's data is not read for
                // this request.
                mSelectUri = mPhotoUri;
                mSelectMediaType = FILE_TYPE_IMAGE;
            } else if (requestCode == 2) {
                //获取到用户所选图片的Uri
                Uri uri = data.getData();
                // The MIME type from the content resolver decides the kind. A null type becomes ""
                // and, like any type not starting with image/ or video/, changes nothing. Example:
                // "video/mp4" sets FILE_TYPE_VIDEO and stores the URI.
                String mimeType = getContentResolver().getType(uri);
                if (mimeType == null) {
                    mimeType = "";
                }
                if (!mimeType.startsWith("image/")) {//不是图片
                    if (mimeType.startsWith("video/")) {//是视频
                        mSelectMediaType = FILE_TYPE_VIDEO;
                        mSelectUri = uri;
                    }
                } else {
                    mSelectMediaType = FILE_TYPE_IMAGE;
                    mSelectUri = uri;
                }

            }
            // Nothing was chosen yet when the first pick is neither image nor video.
            if (mSelectUri != null) {
                // Previews the selection in the add-image view, replacing what it showed before.
                showSelectImage();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Delegates the result to PermissionHelper. A full grant runs the pending action from
        // whichever click stored it; otherwise a toast sends the user to the app's permission
        // settings.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.OnPermissionHandleOverListener() {
            @Override
            public void onHandleOver(boolean isOkExactly, Map<String, Integer> resultMap) {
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

    /**
     * Callback for an action waiting on a permission grant.
     */
    interface PermissionListener {
        void onOk();
    }

    /**
     * Runs on the Looper of the thread that created it, the UI thread here. It holds the activity
     * weakly so that queued messages do not keep a closed screen alive. Messages that arrive once
     * the activity is finishing or destroyed are dropped.
     */
    private static class MainHandler extends Handler {
        private WeakReference<FeedbackActivity> wrfActivity;

        public MainHandler(FeedbackActivity activity) {
            this.wrfActivity = new WeakReference<FeedbackActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FeedbackActivity activity = wrfActivity.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // arg1 holds FILE_TYPE_IMAGE or FILE_TYPE_VIDEO, and obj holds the compressed file
                // path.
                if (msg.what == COMPRESS_SUCCESS) {
                    String filePath = (String) msg.obj;
                    activity.uploadFeedbackFile(msg.arg1, filePath);
                } else if (msg.what == ZIP_LOG_FAIL) {//日志压缩失败
                    activity.fileDetailFail("日志压缩失败，请重试");
                } else if (msg.what == ZIP_LOG_SUCCESS) {//日志压缩成功
                    activity.uploadFeedbackFile(FILE_TYPE_LOG, (String) msg.obj);
                } else if (msg.what == ZIP_LOG_NO_FOUND) {
                    Logger.getInstance().w(TAG, "日志不存在");
                    activity.uploadImageOrFetchSubmit();
                } else if (msg.what == COMPRESS_FAIL) {
                    Logger.getInstance().w(TAG, "图片压缩失败");
                    activity.fileDetailFail("图片压缩失败，请重试");
                }
            }
        }
    }

    private void fileDetailFail(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Uploads one file and advances the chain from the success callback. Video and image uploads
     * store their id and send the feedback, while the log upload stores its id and moves on to the
     * attachment stage. A missing file returns without any callback, so the chain stops there.
     */
    private void uploadFeedbackFile(int fileType, String filePath) {
        Log.d(TAG, "uploadFeedbackFile: fileType = " + fileType + "   filePath = " + filePath);
        if (fileType == FILE_TYPE_VIDEO) {//视频
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }
            Log.d(TAG, "uploadFeedbackFile: FILE_TYPE_VIDEO");
            NetAppFeedbackManager.getInstance().uploadFeedbackFile(new OnUiCallBackListener() {
                @Override
                public void onUiCallback(boolean isSuccess, Object object) {
                    if (isSuccess) {
                        videoFileIds = new String[]{(String) object};
                        fetchFeedback(mSelectProblemType, mEdFeedbackContent.getText().toString(),
                                logFileIds, mEdPhone.getText().toString(), picFileIds,
                                mEdFRouter.getText().toString(), videoFileIds);
                    }
                }
            }, fileType, file);
        } else if (fileType == FILE_TYPE_IMAGE) {//图片
            File file;
            // Paths that are still URIs are resolved to a file through getFileFromUri, and a null
            // result skips the upload.
            if (filePath.startsWith("content://") || filePath.contains("file://")) {
                file = getFileFromUri(this,Uri.parse(filePath));
            } else {
                file = new File(filePath);
            }
            if (file != null && file.exists()) {
                Log.d(TAG, "uploadFeedbackFile:FILE_TYPE_IMAGE = "+file.length());
                NetAppFeedbackManager.getInstance().uploadFeedbackFile(new OnUiCallBackListener() {
                    @Override
                    public void onUiCallback(boolean isSuccess, Object object) {
                        if (isSuccess) {
                            picFileIds = new String[]{(String) object};
                            fetchFeedback(mSelectProblemType, mEdFeedbackContent.getText().toString(),
                                    logFileIds, mEdPhone.getText().toString(), picFileIds,
                                    mEdFRouter.getText().toString(), videoFileIds);
                        }
                    }
                }, fileType, file);
            }
        } else if (fileType == FILE_TYPE_LOG) {//日志
            File file = new File(filePath);
            if (!file.exists()) {
                return;
            }
            NetAppFeedbackManager.getInstance().uploadFeedbackFile(new OnUiCallBackListener() {
                @Override
                public void onUiCallback(boolean isSuccess, Object object) {
                    if (isSuccess) {
                        // Continues to the attachment stage, which ends in fetchFeedback with this
                        // log id included.
                        logFileIds = new String[]{(String) object};
                        uploadImageOrFetchSubmit();
                    }
                }
            }, fileType, file);
        }
    }

    /**
     * Zips a single log file off the UI thread. It reports ZIP_LOG_NO_FOUND, ZIP_LOG_SUCCESS with
     * the zip path, or ZIP_LOG_FAIL to mHandler.
     */
    private class ZipLogThread extends Thread {
        private String logPath;

        public ZipLogThread(String logPath) {
            this.logPath = logPath;
        }

        @Override
        public void run() {
            super.run();
            zipLog();
        }

        private void zipLog() {
            File file = new File(logPath);
            if (!file.exists()) {
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(ZIP_LOG_NO_FOUND));
                }
                return;
            }
            // Written next to the log and overwritten on every submit, for example
            // .../valtetro/log/valtetro_log.zip.
            String zipFileName = file.getParent() + File.separator + "valtetro_log.zip";
            try {
                ZipOutputStream zipOutputSteam = new ZipOutputStream(
                        new FileOutputStream(zipFileName));

                zipFile(file, zipOutputSteam);

                // finish writes the archive's central directory, and close then releases the file
                // before the upload reads it.
                zipOutputSteam.finish();
                zipOutputSteam.close();
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(ZIP_LOG_SUCCESS, zipFileName));
                }
            } catch (IOException e) {
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(ZIP_LOG_FAIL));
                }
                e.printStackTrace();
            }
        }

        /**
         * Writes one regular file as a single entry. A null stream or a path that is not a regular
         * file adds nothing and returns quietly.
         */
        private void zipFile(File resFile, ZipOutputStream zipOutputSteam) throws IOException {
            if (zipOutputSteam == null) {
                return;
            }
            if (resFile == null || !resFile.isFile()) {
                return;
            }
            // The entry stores only the file name, for example "valtetro.log", not its directory.
            ZipEntry zipEntry = new ZipEntry(resFile.getName());
            FileInputStream mInputStream = new FileInputStream(resFile);
            try {
                zipOutputSteam.putNextEntry(zipEntry);
                // Copies in 4 KB chunks; a 10000-byte log is written as 4096, 4096 and 1808 bytes.
                byte[] buf = new byte[1024 * 4];
                int len;
                while ((len = mInputStream.read(buf)) != -1) {
                    zipOutputSteam.write(buf, 0, len);
                }
                zipOutputSteam.closeEntry();
            } finally {
                // The input stream is closed in finally so a failed write does not leave the log
                // file open, while the exception still reaches zipLog.
                mInputStream.close();
            }
        }
    }

    /**
     * Compresses the chosen media off the UI thread with SiliCompressor. It posts COMPRESS_SUCCESS
     * with the file type in arg1 and the output path in obj, or COMPRESS_FAIL when no path came
     * back.
     */
    private class CompressImageOrVideoThread extends Thread {
        private Uri uri;
        private boolean isVideo;
        private String destinationDirectory;

        public CompressImageOrVideoThread(Uri uri, boolean isVideo, String destinationDirectory) {
            this.uri = uri;
            this.isVideo = isVideo;
            this.destinationDirectory = destinationDirectory;
        }

        @Override
        public void run() {
            super.run();
            String filePath = "";
            if (isVideo) {
                try {
                    filePath = SiliCompressor.with(mContext).compressVideo(uri, destinationDirectory);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                File file = new File(destinationDirectory);
                filePath = SiliCompressor.with(mContext).compress(uri.toString(), file);
            }
            Log.d(TAG, "run: filePath= " + filePath);
            if (!TextUtils.isEmpty(filePath)) {
                if (mHandler != null) {
                    // Example: a video result posts arg1 = 3, FILE_TYPE_VIDEO, so the handler
                    // uploads it through the video branch.
                    mHandler.sendMessage(mHandler.obtainMessage(COMPRESS_SUCCESS, isVideo ? FILE_TYPE_VIDEO : FILE_TYPE_IMAGE, 0, filePath));
                }
            } else {
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(COMPRESS_FAIL));
                }
            }
        }
    }

    /**
     * Hands the attachment to the compression thread. The handler is created first because the
     * thread drops its result while mHandler is null.
     */
    private void compressImageOrVideo(Uri uri, boolean isVideo) {
        // Compressed output goes to a feedback folder under getRootPath(), for example <external
        // root>/valtetro/feedback.
        String destinationDirectory = getRootPath() + File.separator + "feedback";
        Log.d(TAG, "compressImageOrVideo: " + destinationDirectory);
        if (mHandler == null) {
            mHandler = new MainHandler(FeedbackActivity.this);
        }
        new CompressImageOrVideoThread(uri, isVideo, destinationDirectory).start();
    }

    private void showSelectImage() {
        GlideUtil.loadImage(this,mSelectUri.toString(),mIvAddImage);
    }

    /**
     * Maps a URI to a File. A file URI uses its path, a content URI is looked up through the
     * resolver's DATA column, and any other scheme returns null. Query errors are logged and also
     * give null, and the cursor is closed in every case.
     */
    public File getFileFromUri(Context context, Uri fileUri) {
        File file = null;
        String fileScheme = fileUri.getScheme();
        if (fileScheme.equalsIgnoreCase(ContentResolver.SCHEME_FILE)) {
            file = new File(fileUri.getPath());
        } else if (fileScheme.equalsIgnoreCase(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = resolver.query(fileUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    Log.d(TAG, "getFileFromUri: " + filePath);
                    file = new File(filePath);
                }
            } catch (Exception e) {
                Log.e("FileUriToFile", "Failed to get file from URI. Error: " + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return file;
    }

    /**
     * Supplies one text row per problem type for the popup list. Row views are reused through a
     * ViewHolder stored as the view's tag.
     */
    private class ProblemTypeAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<FeedbackProblemType> problemTypes;

        public ProblemTypeAdapter(Context context, List<FeedbackProblemType> problemTypes) {
            this.mInflater = LayoutInflater.from(context);
            this.problemTypes = problemTypes;
        }

        @Override
        public int getCount() {
            // Counts the activity's list, which initPopWindow also passes in as problemTypes.
            return feedbackProblemTypes.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself. The click listener reads feedbackProblemTypes by
            // position and does not call getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated and its holder stored in the tag, while a recycled row returns
            // its holder. findViewById therefore runs once per row view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.problem_type_item_layout, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.mProblemTypeName = ((TextView) convertView.findViewById(R.id.tvProblemType));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.mProblemTypeName.setText(problemTypes.get(position).getDescription());
            return convertView;
        }


        private class ViewHolder {
            public TextView mProblemTypeName;
        }
    }


}
