/*
 * Shows a two-page album, with the cloud album on page 0 and the local album on page 1, but only
 * builds the pager once storage read and write permission is granted. onCreate wires the title
 * bar's back button and then calls requestReadWriteExternalStoragePermission. That method either
 * calls initView at once, asks the system for the permissions, or shows a dialog leading to the
 * app settings screen. After a grant, onRequestPermissionsResult calls initView. From then on, tab
 * taps move the pager through onClick, and page changes restyle the tabs through changeTv.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.ui.fragment.CloudAlbumFragment;
import com.norbetro.valtetro.ui.fragment.LocalAlbumFragment;
import com.norbetro.valtetro.utils.SPUtil;

public class CatCameraAlbumActivity extends BaseActivity implements View.OnClickListener {

    private CustomTitlebar titlebar;
    private ViewPager vp_album;
    private TextView tv_cloud_albun;
    private TextView tv_local_albun;
    private View line_cloud_album;
    private View line_local_album;
    private String mUuid;
    private String mNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_camera_album);
        mUuid = getIntent().getStringExtra("uuid");
        mNickName = getIntent().getStringExtra("nickname");

        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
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

        // initView runs from here only when the permission is already held or the device is below
        // Android 6.0. Otherwise it waits for onRequestPermissionsResult, and until then the
        // pager, tab and line fields stay null.
        requestReadWriteExternalStoragePermission();
    }

    /**
     * Must run after setContentView. It does not call changeTv, so until the first page change the
     * tab colours are the ones set in the layout.
     */
    public void initView() {
        vp_album = (ViewPager) findViewById(R.id.vp_album);
        tv_cloud_albun = (TextView) findViewById(R.id.tv_cloud_albun);
        tv_local_albun = (TextView) findViewById(R.id.tv_local_albun);

        line_cloud_album = findViewById(R.id.line_cloud_album);
        line_local_album = findViewById(R.id.line_local_album);

        vp_album.setAdapter(fragmentPagerAdapter);

        tv_cloud_albun.setOnClickListener(this);
        tv_local_albun.setOnClickListener(this);

        vp_album.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with both swipes and tab taps, because
                // setCurrentItem in onClick also lands here whenever the page actually changes.
                changeTv(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cloud_albun:
                // Tab indexes must match the adapter: 0 is the cloud album and 1 is the local
                // album.
                vp_album.setCurrentItem(0);
                break;
            case R.id.tv_local_albun:
                vp_album.setCurrentItem(1);
                break;
            default:
                break;
        }
    }


    /**
     * Created during object construction, before onCreate runs. Each fragment is made on first
     * request and cached, so later getItem calls for the same position return the same instance.
     */
    private FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        // Only slots 0 and 1 are ever filled, because getCount limits the pager to two pages.
        private Fragment[] fragments = new Fragment[4];
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (fragments[0] == null) {
                        fragments[0] = new CloudAlbumFragment();
                    }
                    return fragments[0];
                case 1:
                    if (fragments[1] == null) {
                        fragments[1] = new LocalAlbumFragment();
                    }
                    return fragments[1];
                default:
                    break;
            }
            // Never reached by the pager while getCount returns 2, since it only asks for
            // positions 0 and 1.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    /**
     * Index 1 highlights the local tab and dims the cloud one, and index 0 does the reverse. Any
     * other value leaves both tabs unchanged.
     */
    public void changeTv(int i) {
        if (i == 1) {
            tv_local_albun.setTextColor(Color.parseColor("#444444"));
            line_local_album.setBackgroundColor(Color.parseColor("#444444"));

            tv_cloud_albun.setTextColor(getResources().getColor(R.color.black_alpha_32));
            line_cloud_album.setBackgroundResource(R.color.black_alpha_32);

        } else if (i == 0) {
            tv_cloud_albun.setTextColor(Color.parseColor("#444444"));
            line_cloud_album.setBackgroundColor(Color.parseColor("#444444"));

            tv_local_albun.setTextColor(getResources().getColor(R.color.black_alpha_32));
            line_local_album.setBackgroundResource(R.color.black_alpha_32);

        }
    }

    /**
     * The order of checks matters: granted first, then a one-time first request tracked in SPUtil,
     * then the case where neither permission wants a rationale, then a plain re-request.
     */
    private void requestReadWriteExternalStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                initView();
            } else if((boolean) SPUtil.getInstance(this).get("firstRequestAllPermission",true)) {//没权限，申请权限
                // Cleared before asking, so this branch is taken only once per stored preference.
                // After that, the rationale checks choose between the settings dialog and a
                // re-request.
                SPUtil.getInstance(this).put("firstRequestAllPermission",false);
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 0);
            } else if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {//用户选择了拒绝并且不再提示
                // Reached when the first request has already been made and neither permission
                // wants a rationale, which is how a permanent denial appears.
                DialogUtils utils = new DialogUtils(this);
                utils.setTitle(getString(R.string.title_hint));
                utils.setContent(getString(R.string.hint_alert_set_permission));
                utils.setOkBtnText(getString(R.string.set));
                utils.setOkListener(new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {
                        // Opens this app's details page in system settings and finishes the album
                        // screen, so coming back from settings does not return to a screen without
                        // a pager.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        finish();
                    }
                });
                utils.setCancelBtnText(getString(R.string.lockpattern_continue_button_text));
                // The cancel listener does nothing, so the activity stays open with initView never
                // called.
                utils.setCancelListener(new DialogUtils.CancelListener() {
                    @Override
                    public void onCancelClicked() {
                    }
                });
                utils.setOnKeyListener(true);
                utils.show();
            } else {//首次申请权限或者用户选择了拒绝
                // A rationale is wanted here, meaning the user denied earlier without blocking
                // further prompts, so the system dialog can be shown again.
                ActivityCompat.requestPermissions(this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 0);
            }
        } else {
            initView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 0 is the request code used by both requestPermissions calls above.
        if (requestCode == 0) {
            // Only the first result, for WRITE_EXTERNAL_STORAGE, is checked. An empty array, which
            // the platform returns when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//取得权限
                initView();
            } else {//未允许权限
                // On denial the pager is never built, and only the title bar's back button works.
                ydShowToast(2, "未授权，无法正常使用，请到我的-权限管理中设置");
            }
        }
    }

}
