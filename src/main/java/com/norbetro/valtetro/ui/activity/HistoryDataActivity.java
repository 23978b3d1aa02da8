/*
 * Shows, for one lock, how many fingerprints, temporary passwords and NFC cards have no user
 * attached, and opens a detail list for each kind. The device id and parent come from the
 * launching intent and are passed on unchanged to the list screens. The fingerprint and NFC rows
 * are only made visible for lock models that support them. Every onResume recomputes all three
 * counts. The fingerprint and password counts ask the server for a refresh, then read the locally
 * stored list 500 ms later. The NFC count is computed in the server callback.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.valtetro.ydservice.model.ble.NfcCardInfo;
import com.valtetro.ydservice.model.ble.SyncNfcCardResult;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;

import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.TextView;

public class HistoryDataActivity extends AppCompatActivity {

    @BindView(R.id.rl_history_fp)
    RelativeLayout rl_history_fp;
    @BindView(R.id.rl_history_pwd)
    RelativeLayout rl_history_pwd;
    @BindView(R.id.tv_fp_count)
    TextView tv_fp_count;
    @BindView(R.id.tv_pwd_count)
    TextView tv_pwd_count;
    @BindView(R.id.rl_history_nfc)
    RelativeLayout rl_history_nfc;
    @BindView(R.id.tv_nfc_count)
    TextView tv_nfc_count;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    /**
     * This manager and mDeviceInfoManager come from the BLE library. mLocalDeviceInfoManager is
     * the app's own class of the same name and supplies the locker info.
     */
    private YDBleManager mYDBleManager;
    private DeviceInfoManager mDeviceInfoManager;

    private String mUuid;
    private String mParent;
    private com.norbetro.valtetro.Manager.DeviceInfoManager mLocalDeviceInfoManager;
    private HttpMethod4C mHttpMethod4C;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_history_data);
        StatusBarCompat.setRootViewFitsSystemWindows(this, true);
        // Binding must follow setContentView so that the annotated views exist in the layout.
        ButterKnife.bind(this);
        mYDBleManager = YDBleManager.getInstance();
        mDeviceInfoManager = DeviceInfoManager.getInstance(HistoryDataActivity.this);
        mLocalDeviceInfoManager = com.norbetro.valtetro.Manager.DeviceInfoManager.getInstance(HistoryDataActivity.this);
        mHttpMethod4C = new HttpMethod4C();
        initIntentData();
        initUI();
        // 指纹个数
        if (DingUtils.isHave(YDBleManager.F3_MODEL_ARR, mLocalDeviceInfoManager.getLockerInfo(mUuid).getModel())) {
            // The row is only made visible when the locker's model is in
            // YDBleManager.F3_MODEL_ARR.
            rl_history_fp.setVisibility(View.VISIBLE);
        }
		if(DingUtils.isShowNfcCard(mLocalDeviceInfoManager.getLockerInfo(mUuid))){
			rl_history_nfc.setVisibility(View.VISIBLE);
		}
    }

    @Override
    protected void onResume() {
        // Runs on first show and again on every return from a list screen, so the counts reflect
        // edits made there.
        super.onResume();
        setTempFpCount();
        setTempPwdCount();
		setNfcCountToal();
    }

    @OnClick(R.id.rl_history_fp)
    public void toHistoryFpList() {
        // Every list screen receives the same two extras, device_id and parent.
        Intent intent = new Intent(HistoryDataActivity.this, HistoryFpListActivity.class);
        intent.putExtra("device_id", mUuid);
        intent.putExtra("parent", mParent);
        startActivity(intent);
    }

    @OnClick(R.id.rl_history_pwd)
    public void toHistoryPwdList() {
        Intent intent = new Intent(HistoryDataActivity.this, HistoryPwdListActivity.class);
        intent.putExtra("device_id", mUuid);
        intent.putExtra("parent", mParent);
        startActivity(intent);
    }

	@OnClick(R.id.rl_history_nfc)
	public void toHistorynfcList(){
		Intent intent = new Intent(HistoryDataActivity.this,HistoryNfcListActivity.class);
		intent.putExtra("device_id",mUuid);
		intent.putExtra("parent",mParent);
		startActivity(intent);
	}

    private void initIntentData() {
        mUuid = getIntent().getStringExtra("device_id");
        mParent = getIntent().getStringExtra("parent");
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

            @Override
            public void performAction(View view) {
                // The left icon closes the screen. The right icon opens an info dialog whose text
                // mentions NFC cards only when the NFC row applies to this lock.
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.iv_right:
                        DialogUtils dialog = new DialogUtils(HistoryDataActivity.this);
                        dialog.setTitle("历史数据");
                        if (DingUtils.isShowNfcCard(mLocalDeviceInfoManager.getLockerInfo(mUuid))) {
                            dialog.setContent(getString(R.string.history_data_hint2));
                        } else {
                            dialog.setContent(getString(R.string.history_data_hint));
                        }
                        dialog.setOkBtnText("我知道了");
                        dialog.setOkListener(new DialogUtils.OKListener() {
                            @Override
                            public void onOKClicked() {

                            }
                        });
                        dialog.show();
                        break;
                }

            }
        });

    }

    /**
     * 设置指纹个数
     */
    private void setTempFpCount() {
        // The server request is fired first. The Handler below is created on the main thread, so
        // its delayed runnable can set the TextView directly.
        mYDBleManager.getFpListFromServer4C(mUuid);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<FingerPrint> localTempFpList = mDeviceInfoManager.syncFingerPrintListFromFile(mUuid);
                int count = 0;
                for (FingerPrint fp : localTempFpList) {
                    String userUid = fp.getUserid();
                    // Only fingerprints with a null or empty user id are counted.
                    if (userUid == null || userUid.isEmpty()) {
                        count += 1;
                    }
                }
                tv_fp_count.setText(String.valueOf(count) + "个");
            }
        }, 500);

    }

    /**
     * 设置临时密码个数
     */
    private void setTempPwdCount() {
        // Same pattern as setTempFpCount: a server request, then a count of the local file copy
        // 500 ms later.
        mYDBleManager.getPwdListFromServer4C(HistoryDataActivity.this, mUuid);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<LockPasswordInfo> pwdList = mDeviceInfoManager.syncPwdFromFile(mUuid);
                int count = 0;
                for (int i = 0; i < pwdList.size(); i++) {
                    LockPasswordInfo pwd = pwdList.get(i);
                    String userUid = pwd.getUserid();
                    // An entry counts only if all of these hold: no user id, is_default not 1, a
                    // non-empty name, and permission status 1. It must also avoid three excluded
                    // pairings: pwd_state 1 with operation_stage 3, operation 1 with stage 2, and
                    // operation 2 with stage 3. For example, operation 1 at stage 3 still counts,
                    // but operation 1 at stage 2 does not.
                    if  ( (userUid == null || userUid.isEmpty()) &&
                            (pwd.getIs_default() !=1) &&
                            (pwd.getPwd_state() != 1 || pwd.getOperation_stage() != 3) &&
                            (!TextUtils.isEmpty(pwd.getName())) &&
									(pwd.getPermission().getStatus() ==1 ) &&
                            (pwd.getOperation() != 1 || pwd.getOperation_stage() != 2)  &&
                            (pwd.getOperation() != 2 || pwd.getOperation_stage() != 3) ) {
                        count++;
                    }
                }
                tv_pwd_count.setText(String.valueOf(count) + "个");
            }
        }, 500);

    }

	private int nfcCount =0;
	private void setNfcCountToal(){
		// Reset before each request; each callback stores its own count in this field.
		nfcCount =0;
		// The count is computed inside the callback rather than after a fixed delay.
		HttpMethod4C.getNfcListFromServer(this,mUuid,
				new HttpInterface.GeneralCallbackInBle() {
					@Override
					public void onSuccess(Object... objects) {
						SyncNfcCardResult result = (SyncNfcCardResult)objects[0];
						int count = 0;
						// A null result or a null list leaves count at 0, so the row shows 0.
						if (result == null || result.getNfcCardList()==null) {

						} else {
							ArrayList<NfcCardInfo> tempList = result.getNfcCardList();

							DeviceInfoManager dm = DeviceInfoManager.getInstance(HistoryDataActivity.this);
							// The server list is written to the local file before counting.
							dm.syncNfcCardListToFile(result,mUuid);
							for(int i=0;i<tempList.size();i++){
								String userId = tempList.get(i).getUserid();
								if (userId == null || userId.isEmpty()) {
									count ++;
								}
							}

						}
						// Copied into a final local so the UI runnable can capture it.
						final int shown = count;
						nfcCount = count;
						// runOnUiThread puts the text update on the UI thread, whichever thread
						// delivers the callback.
						HistoryDataActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_nfc_count.setText(String.valueOf(shown) + "个");
							}
						});
					}

					// On error the displayed NFC count keeps its previous text.
					@Override
					public void onError(int xErrcode, String xMsg) {
					}

					@Override
					public void onWrong(String xMsg) {
					}
				});
	}
}
