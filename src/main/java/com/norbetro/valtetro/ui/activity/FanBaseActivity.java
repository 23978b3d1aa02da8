/*
 * Support page that promotes an official account, offers a call to the customer-service number and
 * saves a bundled image into the photo gallery. Both the call and the save need runtime
 * permissions. When a permission is not yet granted, the call intent is parked in
 * mPermissionIntent or the save is deferred, and onRequestPermissionsResult finishes either action
 * once the result comes back. onResume and onPause report page start and end to MobclickAgent
 * under TAG.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.BottomPopupWnd;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class FanBaseActivity extends BaseActivity {


    /**
     * Page name for MobclickAgent; start and end use the same value so the two events pair up.
     */
    private static final String TAG = "FanBaseActivity";
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_valtetro_official_accounts)
    TextView tv_valtetro_official_accounts;
    @BindView(R.id.tv_phone_call)
    TextView tv_phone_call;
    /**
     * Created in onCreate and used for the saved-to-album toast.
     */
    private ToastCommon mToastCommon;
    /**
     * Call intent waiting for the CALL_PHONE result. It is null when nothing is pending and is
     * cleared once started.
     */
    private Intent mPermissionIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this,getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_fan_base);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        // Any click on the title bar closes the page; the view id is not checked.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                finish();
            }
        });

        // Html.fromHtml renders the font tag, so the account name appears in the given color
        // inside the sentence.
        tv_valtetro_official_accounts.setText(Html.fromHtml("欢迎关注\"<font color= \"#FF8C00\">鹿客管家锁</font>\"公众号，获取更多服务，奖品多多！"));

        tv_phone_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showCallDialog();
            }
        });
    }

    private void showCallDialog() {


        DialogUtils dialog = new DialogUtils(this);

        dialog.setTitle("提示");
        // The same string resource supplies the number shown here and the tel: URI dialed below.
        dialog.setContent("确定要拨打 " + getResources().getString(R.string.client_service_phone) + " 吗");

        dialog.setCancelBtnText("取消");
        dialog.setOkBtnText("确定");

        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {


                //打电话

                if (PermissionHelper.checkPermission(FanBaseActivity.this, new String[]{Manifest.permission.CALL_PHONE})) {
                    // With CALL_PHONE already granted, the call starts at once; otherwise the
                    // intent waits in mPermissionIntent for onRequestPermissionsResult.
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + getResources().getString(R.string.client_service_phone)));
                    startActivity(intent);

                } else {

                    mPermissionIntent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + getResources().getString(R.string.client_service_phone)));
                }

            }
        });
        dialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @OnClick(R.id.iv_weichat)
    public void saveWeixinIcon() {


        BottomPopupWnd mPopupWnd = new BottomPopupWnd(this);

        // Only the main action has code; cancel and the second action do nothing here.
        mPopupWnd.showWnd("", "保存图片到本地", "", new BottomPopupWnd.actionListener() {
            @Override
            public void onCancelClicked() {

            }

            @Override
            public void onSecondActionClicked() {

            }

            @Override
            public void onActionClicked() {

                final Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.valtetro_official_accounts);

                // Both read and write storage must be granted before saving. If either is missing,
                // PermissionHelper.checkPermission is called with both and its return value is
                // ignored, which leaves the save to onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(FanBaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(FanBaseActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
                    PermissionHelper.checkPermission(FanBaseActivity.this, permissions);
                } else {

                    saveImageToGallery(FanBaseActivity.this, bmp);
                }
            }
        });
    }

    //最后通知图库更新
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // mkdir creates only the final Camera folder, not any missing parent folders.
        File appDir = new File(Environment.getExternalStorageDirectory(), "/DCIM/Camera/");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file name is fixed, so each save overwrites the previous file instead of adding a
        // new one.
        String fileName = "valtetro_offical_weixin.jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Writes JPEG at quality 100, the highest setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        try {
            // Also registers the file with the MediaStore image table. A failure here is only
            // logged; the scan and toast still follow.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        // Asks the media scanner to index the file so gallery apps can list it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        // The toast is shown only when the file was written, as write errors above end the method.
        mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "已保存到相册");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Decoded up front for the storage branch; results for other permissions do not use it.
        final Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.valtetro_official_accounts);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults
                , new PermissionHelper.OnPermissionHandleOverListener() {
                    @Override
                    public void onHandleOver(boolean isOkExactly, Map<String, Integer> permissions) {


                        // The callback's map shows which request this was: CALL_PHONE resumes the
                        // parked call and WRITE_EXTERNAL_STORAGE resumes the save. When permission
                        // is not granted, both show the same hint through ydShowToast.
                        if (permissions.containsKey(Manifest.permission.CALL_PHONE)) {

                            if (isOkExactly) {

                                if (mPermissionIntent != null) {
                                    startActivity(mPermissionIntent);
                                    // Cleared after starting, so a later permission result cannot
                                    // place the same call again.
                                    mPermissionIntent = null;
                                }

                            } else {
                                ydShowToast(2, "未授权，无法正常使用，请到我的-权限管理中设置");

                            }
                        }
                        if (permissions.containsKey(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            if (isOkExactly){
                                saveImageToGallery(FanBaseActivity.this, bmp);
                            }else {

                                ydShowToast(2, "未授权，无法正常使用，请到我的-权限管理中设置");
                            }
                        }
                    }
                });
    }

}
