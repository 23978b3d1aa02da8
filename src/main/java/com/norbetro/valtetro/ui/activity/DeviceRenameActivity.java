/*
 * Lets the user rename a device and hands the new name back to the caller. onCreate reads
 * device_rename_type from the launch intent to choose where the current name, icon and UUID come
 * from. It then wires a text watcher that enables or disables the confirm button, and a click
 * handler that sends the rename through NetDeviceManager. A successful callback returns nickName,
 * plus position when known, with RESULT_OK and closes the screen; a failure keeps it open and
 * shows a toast.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.ydservice.entity.CommonDevice;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetDeviceManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.view.ToastCommon;

public class DeviceRenameActivity extends BaseActivity {

    private CommonDevice mCurrentDevice;
    private TextView mTvCompleteRename;
    private String mDeviceName, mDeviceIcon, mDeviceUUID;
    private ImageView mIvDeviceIcon;
    private EditText mEdRenameDevice;
    private TextView mTVErrorDes;
    /**
     * Index passed by the caller. It stays -1 unless the screen is opened as type 1 with a
     * position extra; -1 means there is no index and nothing is sent back.
     */
    int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_rename);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Fills the inherited toast helper that the blank-name and failure paths below use.
        mToastCommon = ToastCommon.createToastConfig();

        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.device_rename_toolbar);
        titlebar.setAction(view -> {
            if (view.getId() == R.id.tv_left) {
                finish();
            }
        });
        // 0: no type given, 1: rename an existing device, 2: rename while binding
        int type = intent.getIntExtra("device_rename_type", 0);
        // Without a known type there is nothing to rename, so the screen closes before any view is
        // wired.
        if (type == 0) {
            finish();
            return;

        } else if (type == 1) {

            // Type 1 takes the name, icon and UUID from the serialized device object; type 2 below
            // reads them from separate string extras instead.
            mCurrentDevice = (CommonDevice) intent.getSerializableExtra("device");
            position = intent.getIntExtra("position", -1);
            mDeviceIcon = mCurrentDevice.getLicon();
            mDeviceUUID = mCurrentDevice.getUuid();
            mDeviceName = mCurrentDevice.getNickname();

        } else if (type == 2) {

            mDeviceName = intent.getStringExtra("bind_device_name");
            mDeviceIcon = intent.getStringExtra("bind_device_icon");
            mDeviceUUID = intent.getStringExtra("device_uuid");
        }

        mEdRenameDevice = findViewById(R.id.edDeviceRename);
        mTVErrorDes = findViewById(R.id.tv_error_des);
        mIvDeviceIcon = (ImageView) findViewById(R.id.ivDeviceIcon);
        // The watcher writes to mTvCompleteRename, which is only assigned further down. Any code
        // that changes the edit text, such as the type 2 setText at the end, must therefore run
        // after that assignment.
        mEdRenameDevice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String deviceName = editable.toString();


                //判断设备名称长度是否合法

                if (TextUtils.isEmpty(deviceName.trim())) {
                    // A blank or whitespace-only name, for example "   ", trims to empty. The
                    // button is then disabled and greyed, the empty-name message is shown, and the
                    // length check is skipped.
                    mTvCompleteRename.setEnabled(false);
                    mTVErrorDes.setText("设备名称不能为空");

                    mTVErrorDes.setVisibility(View.VISIBLE);
                    mTvCompleteRename.setBackgroundResource(R.drawable.disable_common_bottom_bg);
                    return;
                }

                // Names within the limit of 20 given to DingUtils.nameLengthIsValid re-enable the
                // button and hide the error. INVISIBLE rather than GONE keeps the error line's
                // space, so the layout does not shift.
                if (!DingUtils.nameLengthIsValid(deviceName, 20)) {
                    mTVErrorDes.setText("超过字数限制");
                    mTVErrorDes.setVisibility(View.VISIBLE);
                    mTvCompleteRename.setBackgroundResource(R.drawable.disable_common_bottom_bg);
                    mTvCompleteRename.setEnabled(false);

                } else {

                    mTVErrorDes.setVisibility(View.INVISIBLE);
                    mTvCompleteRename.setBackgroundResource(R.drawable.common_bottom_bg);
                    mTvCompleteRename.setEnabled(true);
                }

            }
        });
        mTvCompleteRename = (TextView) findViewById(R.id.completeRename);
        mTvCompleteRename.setOnClickListener(view -> {

            // The watcher only runs on edits, so the click repeats the blank check. For type 1 the
            // box starts empty and shows the old name only as a hint. The untrimmed text is what
            // gets sent, so " abc " is saved with its spaces.
            String deviceName = mEdRenameDevice.getText().toString();

            if (TextUtils.isEmpty(deviceName.trim())) {
                mToastCommon.ToastShow(DeviceRenameActivity.this, R.drawable.toast_style, -1, "设备名称不能为空");
                return;
            }

            NetDeviceManager.getInstance().setDeviceRename(mDeviceUUID, deviceName, new OnUiCallBackListener() {
                @Override
                public void onUiCallback(boolean success, Object msg) {

                    // The network reply can arrive after the user has left, so setting the result
                    // or showing toasts on a finished activity is skipped.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    if (success) {

                        // Reuses the launching intent, so every extra it came with travels back
                        // together with nickName. Position is added only when it is a real index.
                        Intent resultIntent = getIntent();
                        resultIntent.putExtra("nickName", deviceName);
                        if (position!=-1){
                            resultIntent.putExtra("position",position);
                        }
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();

                    } else {

                        mToastCommon.ToastShow(DeviceRenameActivity.this, R.drawable.toast_style, -1, "重命名失败");
                    }

                }
            });
        });

        // Type 1 shows the old name as a hint and leaves the field empty; type 2 pre-fills it as
        // editable text, which also runs the watcher once.
        if (type == 1)
            mEdRenameDevice.setHint(mDeviceName);
        else if (type == 2)
            mEdRenameDevice.setText(mDeviceName);
        // Loads the icon URI held in mDeviceIcon into the image view through the shared
        // ImageLoader instance.
        ImageLoader.getInstance().displayImage(mDeviceIcon, mIvDeviceIcon);
    }
}
