/*
 * Runs phone-and-password sign-in. Text watchers restyle the login button, and onLoginClicked
 * checks the input and the agreement checkbox. It then fetches a per-phone value, hashes it
 * together with the password and calls Login. A successful login goes through checkLogoutStatus,
 * which either continues straight to loginSuccess or first shows a notice and continues after
 * confirmation. loginSuccess saves the session, sets up BLE and push, resets BLE tokens and starts
 * MainActivityFrameLayoutRn through RnBundleManager. The agreement and policy links come from
 * mPPInfo, which getPrivacy fills asynchronously, and a triple tap on the description text opens
 * dialogs that rewrite the static server addresses in HttpUrl.
 */
package com.norbetro.valtetro.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.valtetro.rnsdk.utils.Logger;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.entity.CommonDevice;
import com.valtetro.ydservice.entity.UserDevicesEntity;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetDeviceManager;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.PPInfo;
import com.valtetro.ydservice.model.StringArr;
import com.valtetro.ydservice.model.UserInfoBean;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.NewPrivacyManager;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.application.ValtetroApplication;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.newui.MainActivityFrameLayoutRn;
import com.norbetro.valtetro.newui.RnBundleManager;
import com.norbetro.valtetro.newui.h5.NewWebViewActivity;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.PushUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.security.MD5Util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.EditText;

public class LoginActivity extends BaseActivity {
	private static final String TAG = LoginActivity.class.getSimpleName();
	
	/**
	 * Request codes for the two child screens. onActivityResult finishes this screen when either
	 * one returns RESULT_OK, so a successful code login or registration also closes the password
	 * login.
	 */
	private static final int START_ACTIVITY_VERIFICATION_CODE_LOGIN = 1001;
	private static final int START_ACTIVITY_REGISTER = 1002;

	@BindView(R.id.checkbox_login)
	CheckBox checkbox_login;
	@BindView(R.id.btn_login)
	Button btn_login;
	@BindView(R.id.et_phone_num)
	EditText et_phone_num;
	@BindView(R.id.tv_show_pwd)
	ImageView tv_show_pwd;
	@BindView(R.id.et_password)
	EditText et_password;

	/**
	 * Links for the user agreement and privacy policy. getPrivacy's callback sets it, and if it is
	 * still null when a link is tapped, PrivacyManager's locally stored copy is loaded instead.
	 */
	private PPInfo mPPInfo;
	
	private Context mContext;

	private StringArr serverStrArr;
	private StringArr passportStrArr;
	private List<String> passportUrlList;
	private List<String> serverUrlList;

	// 0:无选项，1：server url 输入框 2：passport url 输入框
	private int choose = 0;
	/**
	 * Password visibility state for onShowPwdClicked. Only the exact value "显示" counts as visible,
	 * so the starting value "展示" behaves like hidden and the first tap reveals the password.
	 */
	private String isShow = "展示";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
		setContentView(R.layout.activity_login);
		mContext = this;
		ButterKnife.bind(this);
		initView();

		// Fetches the policy links in the background. Until the callback runs, mPPInfo stays null
		// and link taps use the local fallback.
		getPrivacy();
	}

	public void initView() {
		// Sets the button style once for the fields as they start out; the watchers below keep it
		// current after every edit.
		checkLoginBtnClickable();

		et_phone_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


			}

			@Override
			public void afterTextChanged(Editable s) {
				checkLoginBtnClickable();
			}
		});

		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


			}

			@Override
			public void afterTextChanged(Editable s) {
				checkLoginBtnClickable();
			}
		});

		// The checkbox also refreshes the style, although checkLoginBtnClickable reads only the
		// two text fields.
		checkbox_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkLoginBtnClickable();
			}
		});
	}

	@OnClick(R.id.iv_left)
	public void onCloseClicked() {
		finish();
	}

	@OnClick(R.id.tv_verification_code_login)
	public void onVerificationCodeLoginClicked() {
		// Started for a result so that onActivityResult can close this screen once the code login
		// succeeds.
		startActivityForResult(new Intent(this, VerificationCodeLoginActivity.class), START_ACTIVITY_VERIFICATION_CODE_LOGIN);
	}

	@OnClick(R.id.tv_user_agreement)
	public void onUserAgreementClicked() {
		if (mPPInfo == null) {
			mPPInfo = PrivacyManager.getInstance().getGlobalLocalPPInfo(this);
		}

		Intent intent = new Intent(getActivity(), NewWebViewActivity.class);
		intent.putExtra("type", NewWebViewActivity.TYPE_POLICY);
		// NewWebViewActivity gets the HTML page to show, plus a PDF address and file name for
		// downloading.
		intent.putExtra("url", mPPInfo.userAgreementHtmlUrl);
		intent.putExtra("downloadUrl", mPPInfo.userAgreementPdfUrl);
		intent.putExtra("fileName", "用户协议.pdf");
		intent.putExtra("title", "用户协议");
		startActivity(intent);
	}

	@OnClick(R.id.tv_privacy_policy)
	public void onPrivacyPolicyClicked() {
		if (mPPInfo == null) {
			mPPInfo = PrivacyManager.getInstance().getGlobalLocalPPInfo(this);
		}

		Intent intent = new Intent(getActivity(), NewWebViewActivity.class);
		intent.putExtra("type", NewWebViewActivity.TYPE_POLICY);
		intent.putExtra("url", mPPInfo.privacyPolicyHtmlUrl);
		intent.putExtra("downloadUrl", mPPInfo.privacyPolicyPdfUrl);
		intent.putExtra("fileName", "隐私政策.pdf");
		intent.putExtra("title", "隐私政策");
		startActivity(intent);
	}

	@OnClick(R.id.tv_register)
	public void onRegisterClicked() {
		// Also started for a result; a RESULT_OK from registration finishes this screen.
		startActivityForResult(new Intent(this, RegisterActivity.class),START_ACTIVITY_REGISTER);
	}

	@OnClick(R.id.tv_login_fpwd)
	public void onFpwdClicked() {
		// Started without a result code, so returning from password recovery leaves this screen
		// open.
		startActivity(new Intent(this, ForgetPwdActivity.class));
	}

	@OnClick(R.id.et_password)
	public void onPasswordFocus() {
		// Tapping either field moves the cursor to the end of its current text.
		et_password.setSelection(et_password.getText().toString().length());
	}

	@OnClick(R.id.et_phone_num)
	public void onPhoneFocus() {
		et_phone_num.setSelection(et_phone_num.getText().toString().length());
	}

	@OnClick(R.id.tv_show_pwd)
	public void onShowPwdClicked() {
		// Visible state: the password is masked with PasswordTransformationMethod and the
		// closed-eye icon is shown. Any other state: HideReturnsTransformationMethod shows plain
		// text and the open-eye icon.
		if (isShow.equals("显示")) {
			tv_show_pwd.setImageDrawable(getResources().getDrawable(R.mipmap.eye_close));
			isShow = "隐藏";
			et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {
			tv_show_pwd.setImageDrawable(getResources().getDrawable(R.mipmap.eye_open));
			isShow = "显示";
			et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}
		// Keeps the cursor at the end of the text after the display mode changes.
		et_password.setSelection(et_password.getText().toString().length());
	}

	@OnClick(R.id.btn_login)
	public void onLoginClicked() {
		// Checks run in order and stop at the first failure: empty phone, a phone not exactly 11
		// characters long (10 digits fails), then an empty password. Password length is not
		// checked here, even though the button style uses a 6-character minimum.
		if (TextUtils.isEmpty(et_phone_num.getText().toString())) {
			mToastCommon.ToastShow(this, R.drawable.toast_style, -1,
					getResources().getString(R.string.please_input_phone));
			return;
		} else if (et_phone_num.getText().toString().length() != 11) {
			mToastCommon.ToastShow(this, R.drawable.toast_style, -1,
					getResources().getString(R.string.please_input_correct_phone));
			return;
		} else if (TextUtils.isEmpty(et_password.getText().toString())) {
			mToastCommon.ToastShow(this, R.drawable.toast_style, -1,
					getResources().getString(R.string.please_input_password));
			return;
		}

		// With the agreement unchecked no request is sent. loginError's dialog checkbox writes
		// back into checkbox_login, so the user has to tap login again afterwards.
		if (!checkbox_login.isChecked()) {
			loginError();
			return;
		}

		// Two-step login. The first request returns values for this phone number, and the second
		// sends an MD5 of results[1] followed by the password, together with DingUtils.getOsId.
		GlobalParam.gHttpMethod.getLoginKey(et_phone_num.getText().toString(), new HttpInterface.GeneralCallback() {
			@Override
			public void onSuccess(Object... results) {
				String secretKey = (String) results[0];
				String plaintText = (String) results[1];
				// Example: if results[1] is "abc" and the password is "123456", the hashed text is
				// "abc123456".
				String encrypt_text = plaintText + et_password.getText().toString();
				String loginPwd = MD5Util.toMd5(encrypt_text.getBytes(),false);
				final String uuid = DingUtils.getOsId();
				GlobalParam.gHttpMethod.Login(et_phone_num.getText().toString(), loginPwd,
						uuid, new HttpInterface.GeneralCallback() {
							@Override
							public void onSuccess(Object... results) {
								// A successful response without a UserInfoBean only shows a toast;
								// nothing is stored.
								UserInfoBean userInfoBean = (UserInfoBean) results[0];
								if (userInfoBean != null) {
									// Stored globally before the logout check, because
									// loginSuccess and its device lookup read the phone number
									// from GlobalParam.mUserInfo.
									GlobalParam.mUserInfo = userInfoBean;
									checkLogoutStatus(userInfoBean);
								} else {
									mToastCommon.ToastShow(LoginActivity.this, R.drawable.toast_style, -1,
											getResources().getString(R.string.no_user_information_was_obtained));
								}
							}

							@Override
							public void onError(int errCode, final String errMsg) {
								mToastCommon.ToastShow(LoginActivity.this, R.drawable.toast_style, -1,
										errMsg);
							}

							@Override
							public void onWrong( final int status, final String msg) {
								mToastCommon.ToastShow(LoginActivity.this, R.drawable.toast_style, -1,
										msg);
							}
						});
			}

			@Override
			public void onError(int errCode,final String errMsg) {
				mToastCommon.ToastShow(LoginActivity.this, R.drawable.toast_style, -1,
						errMsg);
			}

			@Override
			public void onWrong(final int status, final String msg) {
				mToastCommon.ToastShow(LoginActivity.this, R.drawable.toast_style, -1,
						msg);
			}
		});
	}

	/**
	 * Only changes the background drawable: the button stays clickable and onLoginClicked repeats
	 * its own checks. Example: with a phone entered, the password "12345" (5 chars) gives the
	 * disabled style and "123456" gives the enabled one.
	 */
	public void checkLoginBtnClickable() {
		if (TextUtils.isEmpty(et_password.getText().toString())
				|| et_password.getText().length() < 6 || TextUtils.isEmpty(et_phone_num.getText().toString())) {
			btn_login.setBackgroundResource(R.drawable.login_button_style_disable);
		} else {
			btn_login.setBackgroundResource(R.drawable.login_button_style_enable);
		}
	}

	/**
	 * Fetches member records with details. For each member whose userid equals the logged-in
	 * phone, it saves the avatar to files/dingding/pictures/head.jpg, or stores an empty "headuri"
	 * when there is no avatar. Needs GlobalParam.mUserInfo to be set first.
	 */
	private void saveUserIcon() {
		RequestParams params = HttpManager.getGeneralParam(LoginActivity.this,
				HttpUrl.METHOD_GET_MEMBERS);
		params.put("timestamp", System.currentTimeMillis());
		params.put("detail", 1);

		GlobalParam.gHttpMethod.getMembers(LoginActivity.this, params, new HttpInterface.GeneralCallback() {
			@Override
			public void onSuccess(Object... results) {
				List<MemberInfo> result = (List<MemberInfo>) results[0];
				MyLogger.ddLog(TAG).i("UserIcon1:" + (new Gson()).toJson(result));
				if (result != null && result.size() > 0) {
					for (int i = 0; i < result.size(); i++) {
						MemberInfo info = result.get(i);
						//获取手机号
						if (GlobalParam.mUserInfo.getPhone().equals(info.getUserid())) {
							String localPath = LoginActivity.this.getFilesDir().getPath() + "/dingding/pictures/";
							String curFileUri = localPath + "head.jpg";
							if (info.getAvatar() != null && !TextUtils.isEmpty(info.getAvatar())) {
								DingUtils.savePicture(info.getAvatar(), curFileUri);
							} else {
								SPUtil.getInstance(LoginActivity.this)
										.put("headuri", "");
							}
						}
					}
				}
			}

			@Override
			public void onError(int errCode,final String errMsg) {
				mToastCommon.ToastShow(LoginActivity.this, R.drawable.toast_style, -1,
						errMsg);
			}

			@Override
			public void onWrong(final int status, final String msg) {
				mToastCommon.ToastShow(LoginActivity.this, R.drawable.toast_style, -1,
						msg);
			}
		});
	}

	/**
	 * Uptimes of the last three taps on the login description, oldest first. The array starts as
	 * zeros, so at least three taps are needed.
	 */
	long[] mHints = new long[3];
	
	@OnClick(R.id.tv_login_desc)
	public void onLoginDescClicked() {
		// Shifts the taps left by one and puts the newest in the last slot.
		System.arraycopy(mHints, 1, mHints, 0, mHints.length - 1);
		//实现数组中的数据移位操作：左移
		mHints[mHints.length - 1] = SystemClock.uptimeMillis();
		// Example: taps at 1000, 1200 and 1400 ms give 1400 - 1000 = 400, which is at most 500, so
		// the dialog opens. A fourth tap at 1600 also opens it, since 1600 - 1200 = 400.
		if (SystemClock.uptimeMillis() - mHints[0] <= 500) {
			DialogUtils dialog = new DialogUtils(LoginActivity.this);
			dialog.setTitle("设置服务器地址");
			dialog.setContent("请选择默认地址，或者手动输入新地址");
			// The OK button offers the two fixed environments; the cancel button opens manual
			// entry.
			dialog.setOkBtnText("默认地址");
			dialog.setCancelBtnText("手动输入");
			dialog.setOkListener(new DialogUtils.OKListener() {
				@Override
				public void onOKClicked() {
					chooseEnvionment();
				}
			});
			dialog.setCancelListener(new DialogUtils.CancelListener() {
				@Override
				public void onCancelClicked() {
					inputServerUrl();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Switches HttpUrl.SERVER_URL to one of two fixed hosts. PASSPORT_SERVER_URL and the stored
	 * address history stay as they are, and the change lives only in the static field.
	 */
	private void chooseEnvionment() {
		DialogUtils dialogUtils = new DialogUtils(LoginActivity.this);
		dialogUtils.setTitle("选择环境");
		dialogUtils.setContent("请选择 线上 | 线下 环境");
		dialogUtils.setOkBtnText("线上环境");
		dialogUtils.setCancelBtnText("线下环境");
		dialogUtils.setOkListener(new DialogUtils.OKListener() {
			@Override
			public void onOKClicked() {
				HttpUrl.SERVER_URL = "https://device-server-2c.lockvendor.example";
			}
		});
		dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
			@Override
			public void onCancelClicked() {
				HttpUrl.SERVER_URL = "http://dev-gate.lockvendor.example:4085";
			}
		});
		dialogUtils.show();
	}

	/**
	 * Manual entry dialog for both the server and passport addresses, prefilled from the stored
	 * "input_url" and "input_url2" values when they are not empty. Tapping an address box fills
	 * the shared list with that box's history, and choose records which box the list belongs to,
	 * so a tapped item fills the right box.
	 */
	private void inputServerUrl() {
		View view = View.inflate(mContext, R.layout.public_input_url, null);
		//创建dialog对象
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		//设置自定义view给dialog
		dialog.setView(view);
		dialog.show();

		final android.widget.EditText et_input_url = (android.widget.EditText) view.findViewById(R.id.et_input_url);
		final android.widget.EditText et_input_url2 = (android.widget.EditText) view.findViewById(R.id.et_input_url2);
		final ListView list_url = (ListView) view.findViewById(R.id.list_url);

		String server_url = (String) com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).get("input_url", "");
		String passport_url = (String) com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).get("input_url2", "");

		Gson gson_server = new Gson();
		// Each history is stored as JSON of a StringArr. If nothing is stored or it holds no data,
		// the list starts empty so that the add calls below work.
		serverStrArr = gson_server.fromJson((String) com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).get("input_server_url", ""), StringArr.class);
		if (serverStrArr != null) {
			serverUrlList = serverStrArr.getData();
		}
		if (serverUrlList == null) {
			serverUrlList = new ArrayList<>();
		}
		Gson gson_passport = new Gson();
		passportStrArr = gson_passport.fromJson((String) com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).get("input_passport_url", ""), StringArr.class);
		if (passportStrArr != null) {
			passportUrlList = passportStrArr.getData();
		}
		if (passportUrlList == null) {
			passportUrlList = new ArrayList<>();
		}

		if (!TextUtils.isEmpty(server_url)) {
			et_input_url.setText(server_url);
		}
		if (!TextUtils.isEmpty(passport_url)) {
			et_input_url2.setText(passport_url);
		}

		et_input_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose = 1;
				list_url.setAdapter(new CommonAdapter<String>(LoginActivity.this, serverUrlList, R.layout.item_device) {
					@Override
					public void convert(ViewHolder holder, String s, View view, int position) throws ParseException {
						holder.setText(R.id.tv_device_name, s);
					}
				});
			}
		});
		et_input_url2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choose = 2;
				list_url.setAdapter(new CommonAdapter<String>(LoginActivity.this, passportUrlList, R.layout.item_device) {
					@Override
					public void convert(ViewHolder holder, String s, View view, int position) throws ParseException {
						holder.setText(R.id.tv_device_name, s);
					}
				});
			}
		});
		list_url.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// While choose is still 0 no adapter is set, so the list has no items to tap.
				if (choose == 1) {
					et_input_url.setText(serverUrlList.get(i));
				} else if (choose == 2) {
					et_input_url2.setText(passportUrlList.get(i));
				}
			}
		});
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The typed addresses take effect at once in the static HttpUrl fields, even when
				// empty; the history is updated after that.
				HttpUrl.SERVER_URL = et_input_url.getText().toString();
				HttpUrl.PASSPORT_SERVER_URL = et_input_url2.getText().toString();
				// An address is added to its history only when no equal string is already there,
				// so confirming "a" twice keeps one entry.
				boolean n = true;
				for (String str : serverUrlList) {
					if (str.equals(et_input_url.getText().toString())) {
						n = false;
					}
				}
				if (n) {
					serverUrlList.add(et_input_url.getText().toString());
				}

				boolean m = true;
				for (String str : passportUrlList) {
					if (str.equals(et_input_url2.getText().toString())) {
						m = false;
					}
				}
				if (m) {
					passportUrlList.add(et_input_url2.getText().toString());
				}
				if (serverStrArr == null) {
					serverStrArr = new StringArr();
				}
				serverStrArr.setData(serverUrlList);
				if (passportStrArr == null) {
					passportStrArr = new StringArr();
				}
				passportStrArr.setData(passportUrlList);
				Gson gson_1 = new Gson();
				// Both histories are written back as JSON under the keys the next dialog reads
				// them from.
				com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).put("input_server_url", gson_1.toJson(serverStrArr));
				Gson gson_2 = new Gson();
				com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).put("input_passport_url", gson_2.toJson(passportStrArr));
				dialog.dismiss();
			}
		});
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Reads the identifier cached for this phone. With none, tokens are reset without one, and the
	 * identifier is fetched and cached under "identifier"+phone so the next login for that phone
	 * passes it on. Failures of that fetch are ignored.
	 */
	private void checkPhoneDeviceChange(final String phone) {
		String phone_identifier = (String) com.norbetro.ydbleapi.util.SPUtil.getInstance(this).get("identifier"+phone, null);
		if (TextUtils.isEmpty(phone_identifier)) {
			resetBleTokens(null);

			//需要获取并缓存这个值
			RequestParams params = HttpManager.getGeneralParam(this,
					"/api/v1/cellphone_identifier");
			// A null parameter set ends the method here, skipping the identifier request.
			if (params == null) {
				return;
			}

			GlobalParam.gHttpMethod.getCellphoneIdentifier(params, new HttpInterface.GeneralCallback() {
				@Override
				public void onSuccess(Object... results) {
					String identifier = (String) results[0];
					//缓存一下
					com.norbetro.ydbleapi.util.SPUtil.getInstance(LoginActivity.this)
							.put("identifier"+phone, identifier);
				}

				@Override
				public void onError(int errCode,final String errMsg) {

				}

				@Override
				public void onWrong(final int status, final String msg) {

				}
			});
		} else {
			resetBleTokens(phone_identifier);
		}
	}

	/**
	 * Asks the server to reset BLE tokens, adding cell_identifier only when one is known. On
	 * success the locally cached device info is cleared; failures are silent and leave the cache
	 * as it was.
	 */
	private void resetBleTokens(String phone_identifier) {
		MyLogger.ddLog(TAG).d("resetBleTokens phone_identifier:"+phone_identifier);
		RequestParams params = HttpManager.getGeneralParam(this,
				"/api/lock/v1/ble/operations/reset_tokens");
		if (params == null) {
			return;
		}

		if (!TextUtils.isEmpty(phone_identifier)) {
			params.put("cell_identifier", phone_identifier);
		}

		GlobalParam.gHttpMethod.resetBleTokens(params, new HttpInterface.GeneralCallback() {
			@Override
			public void onSuccess(Object... results) {
				MyLogger.ddLog(TAG).d("resetBleTokens onSuccess:");
				//清除本地缓存的设备信息
				DeviceInfoManager.getInstance(LoginActivity.this).clear();
			}

			@Override
			public void onError(int errCode,final String errMsg) {

			}

			@Override
			public void onWrong(final int status, final String msg) {

			}
		});
	}

	/**
	 * Agreement prompt shown when login is tapped with the box unchecked. Its links reuse the
	 * on-screen handlers, so they share the mPPInfo fallback.
	 */
	private void loginError() {
		final DialogUtils dialogUtils = new DialogUtils(LoginActivity.this);
		dialogUtils.setCheckBoxListener(new DialogUtils.CheckBoxListener() {
			@Override
			public void onCheckBoxClicked(boolean checked) {
				checkbox_login.setChecked(checked);
			}
		});

		dialogUtils.setUserAgreementListener(new DialogUtils.UserAgreementListener() {
			@Override
			public void onClicked() {
				onUserAgreementClicked();
			}
		});

		dialogUtils.setPrivacyPolicyListener(new DialogUtils.PrivacyPolicyListener() {
			@Override
			public void onClicked() {
				onPrivacyPolicyClicked();
			}
		});

		dialogUtils.showLoginPrivacyPolicy();
	}

	/**
	 * Requests the current privacy info without a phone number. A result replaces mPPInfo; a
	 * failure leaves it as it is.
	 */
	private void getPrivacy() {
		NewPrivacyManager.checkAppPrivacy(null, 1, null, null, new NewPrivacyManager.Callback() {
			@Override
			public void onResult(String status, PPInfo ppInfo) {
				mPPInfo = ppInfo;
			}

			@Override
			public void onWrong() {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == START_ACTIVITY_VERIFICATION_CODE_LOGIN
					|| requestCode == START_ACTIVITY_REGISTER) {
				finish();
			}
		}
	}

	/**
	 * Queries the logout status with type 2. A status of "0" goes straight to loginSuccess, and
	 * any other value shows logoutServerStatusDialog, which continues after confirmation. Errors
	 * only show a toast, and the login stops there, although GlobalParam.mUserInfo is already set.
	 */
	private void checkLogoutStatus(UserInfoBean loginInfo) {
		HttpRequestUtils.getLogoutServerStatus(this, 2, "", new HttpInterface.GeneralCallback() {
				@Override
				public void onSuccess(Object... results) {
					String status = (String) results[0];

					if (status.equals("0")) {
						loginSuccess(loginInfo);
					} else {
						// 显示弹框
						logoutServerStatusDialog(loginInfo);
					}
				}

				@Override
				public void onError(int errCode, String errMsg) {
					ydShowToast(1, errMsg);
				}

				@Override
				public void onWrong( int status, String msg) {
					ydShowToast(1, msg);
				}
			});
	}

	/**
	 * The React Native host is recreated and the login info saved before MainActivityFrameLayoutRn
	 * is started. The BLE token and phone are stored only when the device supports Bluetooth LE.
	 */
	private void loginSuccess(UserInfoBean loginInfo){
		((ValtetroApplication)getApplication()).recreateReactNativeHost();
		com.norbetro.ydbleapi.util.SPUtil.getInstance(mContext).put("loginInfo",
				GlobalParam.mGson.toJson(loginInfo));
		if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			YDBleManager.getInstance().setAccessToken4C(this, loginInfo.getAccessToken());
			YDBleManager.getInstance().setPhoneNum(this, loginInfo.getPhone());
			com.norbetro.ydbleapi.util.SPUtil.getInstance(this).put("valtetro_phone", loginInfo.getPhone());
		}

		PushUtils.startPush(getApplicationContext());

		// The device list decides the start screen. With devices, it uses the bundle for the
		// chosen device's model and a filled config. With no devices or a failed request, it uses
		// the "demo" bundle with device_empty true and an empty config. FLAG_ACTIVITY_CLEAR_TOP is
		// set in every case.
		NetDeviceManager.getInstance().getUserDevices(new OnUiCallBackListener() {
			@Override
			public void onUiCallback(boolean isSuccess, Object obj) {
				if (isSuccess) {
					List<CommonDevice> devicesList = ((UserDevicesEntity) obj).getData();
					if (devicesList != null && devicesList.size() > 0) {

						//获取本地保存的设备 uuid，匹配到则使用该设备，否则使用第一个设备
						String deviceUuid = (String)
								com.norbetro.ydbleapi.util.SPUtil.getInstance(LoginActivity.this).get(GlobalParam.mUserInfo.getPhone() + "_FIRST_PLUGIN_DEVICE_UUID", "");

						// Defaults to the first device, which is kept when none matches the stored
						// uuid. The loop has no break, so if several devices share that uuid, the
						// last one wins.
						CommonDevice dingDevice = devicesList.get(0);
						for (CommonDevice commonDevice : devicesList) {
							if (commonDevice.getUuid().equals(deviceUuid)) {
								dingDevice = commonDevice;
							}
						}

						String deviceMacAdress = dingDevice.getMac();
						StringBuffer macStr = new StringBuffer();
						// Reads the MAC two characters at a time from the end, so "AABBCCDDEEFF"
						// becomes "FF:EE:DD:CC:BB:AA". No colon follows the last pair, at i == 1.
						// Reading pairs at i-1 and i needs an even-length string.
						for (int i = deviceMacAdress.length() - 1; i >= 0; i -= 2) {
							macStr.append(deviceMacAdress.charAt(i - 1));
							macStr.append(deviceMacAdress.charAt(i));
							if (i != 1) {
								macStr.append(":");
							}
						}

						// rn 初始化配置
						RnBundleManager.RnBaseBundleInitConfig initConfig = new RnBundleManager.RnBaseBundleInitConfig();
						initConfig.device_name = dingDevice.getNickname();
						initConfig.bindtime = dingDevice.getBindTime();
						initConfig.device_mac = macStr.toString();
						initConfig.device_uuid = dingDevice.getUuid();
						initConfig.device_model = dingDevice.getModel();
						initConfig.identifier = dingDevice.getId();
						initConfig.device = dingDevice;

						Logger.getInstance().i("卡屏页跳转","有设备");
						RnBundleManager.getInstance().startChannelRnActivity(LoginActivity.this,new Intent(LoginActivity.this, MainActivityFrameLayoutRn.class)
								.putExtra("device_empty", false)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), initConfig,
								RnBundleManager.getInstance().getBundleNameByModel(dingDevice.getModel()));
					} else {
						Logger.getInstance().i("卡屏页跳转","零设备");
						RnBundleManager.getInstance().startChannelRnActivity(LoginActivity.this,new Intent(LoginActivity.this, MainActivityFrameLayoutRn.class)
								.putExtra("device_empty", true)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), new RnBundleManager.RnBaseBundleInitConfig(),
								"demo");
					}
				} else {
					Logger.getInstance().i("卡屏页跳转","请求失败");
					//网络请求失败
					RnBundleManager.getInstance().startChannelRnActivity(LoginActivity.this,new Intent(LoginActivity.this, MainActivityFrameLayoutRn.class)
							.putExtra("device_empty", true)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), new RnBundleManager.RnBaseBundleInitConfig(),
							"demo");
					//网络请求失败
					mToastCommon.ToastShow(LoginActivity.this, R.drawable.toast_style, -1,
							getResources().getString(R.string.network_request_fail));
				}
			}
		});
		// Runs right after the device request starts, without waiting for its result.
		checkPhoneDeviceChange(loginInfo.getPhone());

		// The flag is read before it is set to true below, so the agreement upload happens only
		// when an earlier login or other code already stored true.
		if ((Boolean) SPUtil.getInstance(this).get("upload_pp", false)) {

			HttpRequestUtils.setPrivacyStatus(LoginActivity.this, "01", "", "agree", new HttpInterface.SuccessCallback() {

				@Override
				public void onSuccess(Object... results) {

				}

			});

		}

		// Drops this phone's stored agreement entry, then checks privacy again for the phone and
		// records the versions as "userAgreementVer&privacyPolicyVer", for example "3&5".
		SPUtil.getInstance(this).remove("global-PriAgre_" + GlobalParam.mUserInfo.getPhone());
		SPUtil.getInstance(this).remove("upload_pp");
		SPUtil.getInstance(this).put("upload_pp", true);
		NewPrivacyManager.checkAppPrivacy(loginInfo.getPhone(), 1, null, null, new NewPrivacyManager.Callback() {
			@Override
			public void onResult(String status, PPInfo ppInfo) {
				NewPrivacyManager.markDown(loginInfo.getPhone(), 1, null, ppInfo.userAgreementVer + "&" + ppInfo.privacyPolicyVer);
			}

			@Override
			public void onWrong() {

			}
		});
	}

	/**
	 * Shows the notice that the account's cancellation request is under review. Confirming closes
	 * the notice and continues with the normal loginSuccess, so the login itself still goes
	 * through.
	 */
	private void logoutServerStatusDialog(UserInfoBean loginInfo) {
		final DialogUtils dialogUtils = new DialogUtils(this);
		dialogUtils.setTitle("提示");
		dialogUtils.setContent("该账号已申请注销，正在审批中。注销申请通过后，云端数据将被全部清空。");
		dialogUtils.setOkBtnText("我知道了");
		dialogUtils.setOkListener(new DialogUtils.OKListener() {
			@Override
			public void onOKClicked() {
				dialogUtils.disMiss();

				loginSuccess(loginInfo);
			}
		});
		dialogUtils.show();
	}

}
