/*
 * Shows whether the app holds each of six permission groups (storage, location, camera, phone
 * call, contacts, audio). It also sends the user to the system's app-details screen to change
 * them. onCreate only finds the six PermissionItemView rows. onResume also runs when the user
 * comes back from that settings screen; it attaches a flag listener to each row, asks
 * PermissionHelper for the state of nine permissions, and passes one result per row to setFlag.
 * The listener's onChange restyles a row from its boolean and makes a click on it open the
 * settings screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.view.PermissionItemView;

import java.util.Map;

/**
 * 系统权限页
 */

public class SysPermissionActivity extends BaseActivity {
    /**
     * One row per permission group; all six are found in onCreate and updated on every resume.
     */
    PermissionItemView storageItem;
    PermissionItemView locationItem;
    PermissionItemView cameraItem;
    PermissionItemView phonecallItem;
    PermissionItemView phonebookItem;
    PermissionItemView audioItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        CustomTitlebar mTitlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        mTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View v) {
                // Only the left title-bar icon is handled, and it closes the page; any other id
                // falls through.
                switch (v.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
        storageItem= (PermissionItemView) findViewById(R.id.item_storge);
        locationItem= (PermissionItemView) findViewById(R.id.item_location);
        cameraItem= (PermissionItemView) findViewById(R.id.item_camera);
        phonecallItem= (PermissionItemView) findViewById(R.id.item_phonecall);
        phonebookItem= (PermissionItemView) findViewById(R.id.item_phonebook);
        audioItem= (PermissionItemView) findViewById(R.id.item_audio);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listeners are attached before the state loop below, so a flag set there is handled by
        // them.
        setAllListener(storageItem,locationItem,cameraItem,phonecallItem,phonebookItem,audioItem);

        setSysStatusBarColor();



        // Nine permissions are queried but only six have a case in the switch, so
        // READ_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION and READ_PHONE_STATE have no row and are
        // skipped.
        String[] mPermissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECORD_AUDIO};
        Map<String, Boolean> statusMap = PermissionHelper.getPermissionState(this,
                mPermissions);

        for (Map.Entry<String, Boolean> entry : statusMap.entrySet()) {
            switch (entry.getKey()){
                // The storage row follows WRITE_EXTERNAL_STORAGE only, and the location row below
                // follows ACCESS_COARSE_LOCATION only.
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    storageItem.setFlag(entry.getValue());
                    break;
                case Manifest.permission.CAMERA:
                    cameraItem.setFlag(entry.getValue());
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    locationItem.setFlag(entry.getValue());
                    break;
                case Manifest.permission.CALL_PHONE:
                    phonecallItem.setFlag(entry.getValue());
                    break;
                case Manifest.permission.READ_CONTACTS:
                    phonebookItem.setFlag(entry.getValue());
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    audioItem.setFlag(entry.getValue());
                    break;
            }
        }


    }

    private void setAllListener(final PermissionItemView... views){
        for (final PermissionItemView view : views){
            view.setFlagListener(new PermissionItemView.FlagChangeListener() {
                @Override
                public void onChange(boolean flag) {
                    // Each change sets a new click listener, and whatever the flag, a click opens
                    // this app's settings page.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAppSettingDetail();
                        }
                    });
                    // True gives a filled black circle with white text and the granted label;
                    // false gives an outlined circle, dark grey text and the request label.
                    view.tv_value.setBackground(getActivity().getDrawable(flag?R.drawable.circle_btn_black_bg:R.drawable.circle_btn_black_line));
                    view.tv_value.setTextColor(Color.parseColor(flag?"#ffffff":"#333333"));
                    if(flag){
                        view.tv_value.setText("已授权");
                    }else{
                        view.tv_value.setText("去授权");
                    }
                }
            });
        }
    }
    /**
     * Builds a package: URI from this app's package name so the system opens this app's detail
     * page, where its permissions can be switched; onResume then re-reads the states when the user
     * returns.
     */
    public void startAppSettingDetail() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);  //跳转到设置页面
        startActivity(intent);
    }
}
