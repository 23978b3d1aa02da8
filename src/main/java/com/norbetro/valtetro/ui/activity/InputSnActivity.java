/*
 * Walks the user through binding a gateway by its serial number, using three server calls in a
 * fixed order. The register check runs first, then the user-device bind, then register finish, and
 * each step starts only from the previous step's onSuccess. A TextWatcher enables the title bar's
 * right action only when the entry is exactly 23 characters long. Failures go two ways: some
 * become a toast through DingUtils, and others are posted as UI_MSG_BIND_ERROR to mUIHandler,
 * which shows a dialog. On success the gateway gets a numbered default nickname, and the user
 * moves on to a sensor or lock setup screen, chosen by the add_device extra.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.model.CenterInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.constants.DingConstants;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.HPEditText;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import java.util.ArrayList;

public class InputSnActivity extends BaseActivity {

	private CustomTitlebar titlebar;
	private HPEditText mEditInputSn;
	private DeviceInfoManager mDeviceInforManager;

	private static final int UI_MSG_BIND_ERROR = 1; // 绑定结果错误
	/**
	 * The no-argument Handler is tied to the Looper of the thread that builds the activity. Error
	 * text from the network callbacks is routed through it so the dialog is built on that thread.
	 */
	private Handler mUIHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the activity is finishing, the message is dropped so that no dialog is opened
			// over a window that is going away.
			if (InputSnActivity.this == null || InputSnActivity.this.isFinishing())
			{
				return;
			}
			switch (msg.what)
			{
				case UI_MSG_BIND_ERROR:
				{
					String desc = (String)msg.obj;
					DialogUtils dialog = new DialogUtils(InputSnActivity.this);
					dialog.setTitle(InputSnActivity.this.getString(R.string.title_hint));
					dialog.setContent(desc);
					dialog.setOkBtnText(InputSnActivity.this.getString(R.string.ok));
					// Unlike hintHasBinded, OK here leaves the screen open so the user can correct
					// the serial and try again.
					dialog.setOkListener(new DialogUtils.OKListener() {
						@Override
						public void onOKClicked() {
						}
					});
					dialog.show();
					break;
				}
				default:
					break;
			}
		}
	};

	// 增加网关还是传感器，获取跳转
	private int mAddDeviceType;
	private String mBindLockType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
		setContentView(R.layout.activity_input_sn);

		mDeviceInforManager = DeviceInfoManager.getInstance(this);
		mToastCommon = ToastCommon.createToastConfig();

		// Defaults to 1 when the extra is absent. The value 2 leads to the sensor screen after
		// binding, and any other value leads to the lock screen.
		mAddDeviceType = getIntent().getIntExtra("add_device", 1);

		if (mAddDeviceType == 1)
		{
			// Read only in the lock case, so for any other type mBindLockType stays null and is
			// forwarded as null.
			mBindLockType = getIntent().getStringExtra("bind_locker_type");
		}

		//设置 Activity 启动时默认显示软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		initUI();
	}

	void initUI()
	{
		mEditInputSn = (HPEditText)this.findViewById(R.id.edit_sn);
		mEditInputSn.addTextChangedListener(mTextWatcher);

		titlebar = (CustomTitlebar)this.findViewById(R.id.titlebar);
		// Starts disabled; mTextWatcher turns it on once the entry reaches exactly
		// TEST_EDITTEXT_MAXLENGTH characters.
		titlebar.setRightTvClickable(false);
		titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
			@Override
			public void performAction(View view) {
				switch (view.getId()) {
					case R.id.iv_left:
						InputSnActivity.this.finish();
						break;
					case R.id.tv_right:
						RequestParams params = HttpManager.getGeneralParam(InputSnActivity.this, "/api/gateway/v1/operations/register_check");
						// Spaces are stripped before sending, but the length check in mTextWatcher
						// counts them. A 23-character entry that contains spaces therefore sends a
						// shorter serial.
						params.add("sn", "" + mEditInputSn.getText().toString().replaceAll(" ", ""));
						HttpMethods.bindCenterRegisterCheck(params,new HttpInterface.GeneralCallback(){
							@Override
							public void onSuccess(Object... results) {
								// results[0] is the check code. For 0, results[1] is the SN that
								// is then bound as the uuid. Codes 5041 and 15102 both show the
								// already-bound dialog; any other code (5003: no gateway has that
								// sn) comes to onError.
								int intNumber = (int)results[0];
								if(intNumber==0){
									String centerSN=(String)results[1];
									// Moves to the second step, binding the returned serial to the
									// user as its uuid.
									bindUserDevice(centerSN);
								}else if(intNumber==5041||intNumber==15102){
									String centerSN=(String)results[1];
									String errorString=(String)results[2];
									hintHasBinded(errorString);
								}
							}

							@Override
							public void onError(int errorCode, String errorString) {
								// Here the error only appears as a toast, while onWrong below
								// shows a dialog through mUIHandler.
								DingUtils.showErrorAndWrongToastCommon(InputSnActivity.this, errorCode, errorString);
							}

							@Override
							public void onWrong(int wrongCode, String errorString) {
								Message intentMsg = new Message();
								intentMsg.what = UI_MSG_BIND_ERROR;
								intentMsg.obj = errorString;
								mUIHandler.sendMessage(intentMsg);
							}
						});
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * Second step. If the general parameters cannot be built it returns without any feedback. On
	 * success it hands the same uuid to registFinish, and both failure callbacks show the error
	 * dialog.
	 */
	private void bindUserDevice(final String uuid){
		RequestParams params=HttpManager.getGeneralParam(this,"/api/gateway/v1/user_device");
		if (params == null)
		{
			return;
		}
		params.put("uuid", "" + uuid);
		GlobalParam.gHttpMethod.bindCenterUserDevice(params,new HttpInterface.GeneralCallback(){
			@Override
			public void onSuccess(Object... results) {
				registFinish(uuid);
			}

			@Override
			public void onError(int errorCode, String errorString) {
				Message intentMsg = new Message();
				intentMsg.what = UI_MSG_BIND_ERROR;
				intentMsg.obj = errorString;
				mUIHandler.sendMessage(intentMsg);
			}

			@Override
			public void onWrong(int wrongCode, String errorString) {
				Message intentMsg = new Message();
				intentMsg.what = UI_MSG_BIND_ERROR;
				intentMsg.obj = errorString;
				mUIHandler.sendMessage(intentMsg);
			}
		});
	}

	/**
	 * Third and final step. It only runs after bindUserDevice succeeds, and on success it triggers
	 * the naming and navigation in showBindCenterSuccess.
	 */
	private void registFinish(final String uuid){
		RequestParams params=HttpManager.getGeneralParam(this,"/api/gateway/v1/operations/register_finish");
		if (params == null)
		{
			return;
		}
		params.put("uuid", "" + uuid);
		HttpMethods.registCenterFinish(params,new HttpInterface.GeneralCallback(){
			@Override
			public void onSuccess(Object... results) {
			InputSnActivity.this.showBindCenterSuccess(uuid);
			}

			@Override
			public void onError(int errorCode, String errorString) {
				DingUtils.showErrorAndWrongToastCommon(InputSnActivity.this, errorCode, errorString);
			}

			@Override
			public void onWrong(int wrongCode, String errorString) {
				Message intentMsg = new Message();
				intentMsg.what = UI_MSG_BIND_ERROR;
				intentMsg.obj = errorString;
				mUIHandler.sendMessage(intentMsg);
			}
		});
	}

	/**
	 * Shows fixed text rather than the server's message, and OK closes this screen.
	 */
	protected void hintHasBinded(final String errorString)
	{
		DialogUtils dialog = new DialogUtils(this);
		dialog.setTitle(getString(R.string.title_hint));
		dialog.setContent("该网关已被绑定");
		dialog.setOkBtnText(getString(R.string.ok));
		dialog.setOkListener(new DialogUtils.OKListener()
		{
			@Override
			public void onOKClicked()
			{
				InputSnActivity.this.finish();
			}

		});
		dialog.show();
	}

	/**
	 * Picks the next free default nickname from the gateways that DeviceInfoManager already holds.
	 * Only names with the prefix and a numeric tail count. For "家里的网关1", "家里的网关3" and "家里的网关x" the
	 * maximum is 3, so the new name is "家里的网关4". With no matching names maxNum stays 0 and the
	 * result is "家里的网关1".
	 */
	protected void showBindCenterSuccess(final String uuid)
	{
		int index = 0;
		int maxNum = 0;
		ArrayList<CenterInfo> centers = mDeviceInforManager.getmCenters();
		for(; index < centers.size(); index++)
		{
			// The length check of at least 6 ensures a non-empty tail exists after the 5-character
			// prefix.
			if (centers.get(index).getSettings().getNickname().startsWith("家里的网关") && centers.get(index).getSettings().getNickname().length() >= 6)
			{
				String temp = centers.get(index).getSettings().getNickname().substring(5); // "家里的网关"长度为5
				if (DingUtils.isNumeric(temp) != true)
				{
					continue;
				}
				int value = Integer.parseInt(temp);
				Log.i("dbg", "" + value);
				if (maxNum <= value)
				{
					maxNum = value;
				}
			}
		}
		// Adding one after the loop gives a number above every existing one.
		maxNum++;
		String centerNickName = "家里的网关" + maxNum;

		mToastCommon.ToastShow(this, R.drawable.toast_style, -1, "网关绑定成功");
		// The rename request ignores all of its outcomes, and navigation below does not wait for
		// it, so the binding counts as a success even if renaming fails.
		GlobalParam.gHttpMethod.modifyCenterNickName(InputSnActivity.this, uuid, centerNickName,new HttpInterface.GeneralCallback(){
			@Override
			public void onSuccess(Object... results) {

			}

			@Override
			public void onError(int errorCode, String errorString) {

			}

			@Override
			public void onWrong(int wrongCode, String errorString) {

			}
		});

		// 绑定成功跳转到添加传感器页面
		if (mAddDeviceType == 2)
		{
			// Reached only when add_device was 2. This activity stays on the back stack after
			// starting the next screen.
			Intent intent=new Intent(this, AddNewSensorStep1Activity.class);
			intent.putExtra("center_id",uuid);
			startActivity(intent);
		}
		else
		{
			Intent intent=new Intent(this, AddLockStep2Activity.class);
			intent.putExtra("jump_from",DingConstants.JUMP_FROM_CENTER_ADD);
			intent.putExtra("bind_locker_type",mBindLockType);
			intent.putExtra("center_id", uuid);
			startActivity(intent);
		}
	}
	
	/**
	 * The entry limit. Exactly this many characters enables submission, and more are trimmed in
	 * afterTextChanged.
	 */
	private final int TEST_EDITTEXT_MAXLENGTH=23;//限制字数
	private int editStart;  
	private int editEnd;  
	private ToastCommon mToastCommon;
	/**
	 * Holds the latest text from onTextChanged for the length check in afterTextChanged.
	 */
	private CharSequence temp; 
	TextWatcher mTextWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp=s;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			editStart=mEditInputSn.getSelectionStart();
			editEnd=mEditInputSn.getSelectionEnd();
			if(temp.length()>TEST_EDITTEXT_MAXLENGTH){
				mToastCommon.ToastShow(InputSnActivity.this, R.drawable.toast_style, -1,"你输入的字数已经超过了限制");
				// Deletes from one before the selection start to the selection end. For a 24th
				// character typed at the end (cursor 24), this removes range 23..24, which is that
				// character.
				s.delete(editStart-1, editEnd);
				int tempSelection=editStart;
				// These edits fire this watcher again. With 23 characters left, that nested pass
				// takes the equal-length branch and enables the right action.
				mEditInputSn.setText(s);
				mEditInputSn.setSelection(tempSelection);
			}else if(temp.length()==TEST_EDITTEXT_MAXLENGTH){
				titlebar.setRightTvClickable(true);
			}else{
				titlebar.setRightTvClickable(false);
			}
		}
	};
}
