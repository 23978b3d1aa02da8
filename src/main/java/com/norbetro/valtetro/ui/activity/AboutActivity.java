/*
 * Hosts a WebView whose start page, title and back behaviour are chosen by the integer
 * "intent_type" extra, and bridges that page to native code. initView picks the URL and title and
 * configures the WebView. It also installs clients that swap between the page and a no-network
 * panel, drive the progress bar and send file-chooser requests to an image picker, whose answer
 * onActivityResult hands back. The page calls WebInterface to set back-navigation flags, report a
 * try-out submission and start Alipay or WeChat payments. Payment results return to the page as
 * javascript: URLs: Alipay's through mHandler, WeChat's on the next onResume. The title-bar back
 * arrow and the hardware back key follow the same per-type rules.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.TicketInfo;
import com.valtetro.ydservice.model.UserInfoBean;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.alipayapi.PayResult;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.NetUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.utils.WXShareUtil;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.List;
import java.util.Map;

public class AboutActivity extends BaseActivity {

	private static final String TAG = "AboutActivity";
	/**
	 * Message codes handled by mHandler: 0 advances the simulated offline progress, 1 refreshes
	 * the title bar's right text, and 2 carries an Alipay result map.
	 */
	private static final int NOT_NETWORK_REFRESH_PROGRESSBAR = 0;
	private static final int SET_TITLE_RIGHT_TEXT = 1;
	private static final int SDK_PAY_FLAG = 2;

	/**
	 * payType records which payment is pending. Each result path reports once and then resets it
	 * to PAY_TYPE_NO_PAY, so a later onResume does not report the same WeChat payment again.
	 */
	private static final int PAY_TYPE_NO_PAY = -1;
	private static final int PAY_TYPE_WX_PAY = 1;
	private static final int PAY_TYPE_ALI_PAY = 2;

	@BindView(R.id.titlebar)
	CustomTitlebar mTitlebar;
	@BindView(R.id.wb_mysetting_webview)
	WebView mWbMysettingWebview;
	@BindView(R.id.pb_mysetting_progressbar)
	ProgressBar mPbMysettingProgressbar;

	@BindView(R.id.ll_not_network)
	LinearLayout ll_not_network;
	@BindView(R.id.iv_not_network)
	ImageView iv_not_network;
	@BindView(R.id.tv_not_network)
	TextView tv_not_network;

	@BindView(R.id.iv_left)
	ImageView iv_left;
	@BindView(R.id.tv_right)
	TextView tv_right;

	/**
	 * Read once in onCreate (default 0). It selects the start URL, title and back behaviour;
	 * values without a branch keep the default URL and use the generic back handling.
	 */
	private int mIntentType;
	private String mAccessToken;
	private boolean mIsEnterMyOrder;
	private String mUuid;
	/**
	 * Request code shared by openImageChooserActivity and onActivityResult. A result arriving with
	 * any other code answers a pending chooser callback with null.
	 */
	private static final int FILE_CHOOSER_RESULT_CODE = 10000;
	private ToastCommon mToastCommon;

    /**
     * These three values are set by the page through WebInterface.goBack and read by the back
     * handlers for types 1 and 2. The defaults (finish true, go-index false) make back close the
     * activity until the page changes them.
     */
    private boolean mIsFinish = true;
	private boolean mIsGoIndex = false;
    private String mIsShowDialog;

	/**
	 * Step counter for the fake progress animation shown when offline; onProgressChanged resets it
	 * to 0 before starting the chain.
	 */
	private int mProgress = 0;
	private String url = "http://www.vendor.example/";
	/**
	 * Pending file-chooser callbacks. uploadMessage comes from the openFileChooser overloads and
	 * uploadMessageAboveL from onShowFileChooser; each is answered once and then set to null.
	 */
	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageAboveL;

	private int payType = PAY_TYPE_NO_PAY;

	private Gson gson;
	private IWXAPI api;

	/**
	 * Created on the main thread, so its messages run there. The Alipay worker thread and the
	 * JavaScript bridge post here, so views are only touched on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each message adds 1 to mProgress. Steps 1 to 40 come every 100 ms (about 4 s), 41 to
			// 80 every 250 ms (about 10 s), and 81 to 100 every 100 ms (about 2 s). At 101 the bar
			// hides and resets, and the no-network image and text appear, roughly 16 s after the
			// chain starts.
			case NOT_NETWORK_REFRESH_PROGRESSBAR:
				mProgress += 1;
				if(mProgress <= 40) {
					mPbMysettingProgressbar.setProgress(mProgress);
					mHandler.sendEmptyMessageDelayed(NOT_NETWORK_REFRESH_PROGRESSBAR, 100);
				} else if(mProgress > 40 && mProgress <= 80) {
					mPbMysettingProgressbar.setProgress(mProgress);
					mHandler.sendEmptyMessageDelayed(NOT_NETWORK_REFRESH_PROGRESSBAR, 250);
				} else if(mProgress > 80 && mProgress <= 100) {
					mPbMysettingProgressbar.setProgress(mProgress);
					mHandler.sendEmptyMessageDelayed(NOT_NETWORK_REFRESH_PROGRESSBAR, 100);
				} else {
					mPbMysettingProgressbar.setVisibility(View.GONE);
					mPbMysettingProgressbar.setProgress(0);
					ll_not_network.setVisibility(View.VISIBLE);
					iv_not_network.setVisibility(View.VISIBLE);
					tv_not_network.setVisibility(View.VISIBLE);
				}

				break;
			case SET_TITLE_RIGHT_TEXT:
				// The confirm text shows only for the insurance page (type 2) after the page asked
				// for go-index behaviour. Tapping it calls the page's goIndex(); in every other
				// case the text is cleared.
				if(mIntentType == 2 && mIsGoIndex) {
					mTitlebar.setTvRight("确定");
					mTitlebar.setTvRightTextColor(getResources().getColor(R.color.valtetro_yellow));
				} else {
					mTitlebar.setTvRight("");
				}
				break;
			case SDK_PAY_FLAG:
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				String status = "-1";
				// resultStatus 为“9000”时向页面回传成功，“6001”回传 -2，其余回传 -1
				if (TextUtils.equals(resultStatus, "9000")) {
					status = "0";
				} else {
					if(TextUtils.equals(resultStatus, "6001")) {
						status = "-2";
					} else {
						status = "-1";
					}
				}
				// The mapped code goes to the page's alipayStatus function. payType is then reset
				// so the pending Alipay flow is marked as finished.
				mWbMysettingWebview.loadUrl("javascript:alipayStatus('" + status + "')");

				payType = PAY_TYPE_NO_PAY;

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ButterKnife.bind must follow setContentView so that the @BindView fields resolve;
		// initView depends on them.
		StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
		setContentView(R.layout.activity_about_wxpay);
		ButterKnife.bind(this);

		// The extras are read before initView because it builds URLs from mAccessToken and mUuid.
		mIntentType = getIntent().getIntExtra("intent_type", 0);
		mAccessToken = getIntent().getStringExtra("access_token");
		mUuid = getIntent().getStringExtra("uuid");

		mToastCommon = ToastCommon.createToastConfig();

		gson = new Gson();

		// The WeChat API is registered here, before the page is loaded, so that it is ready when
		// the page calls WXPay and api.sendReq runs.
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp("YOUR_WECHAT_APP_ID");

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A WeChat payment leaves this activity and comes back, so its result is checked on
		// resume. The stored "wxpay_status" (-1 if absent) is passed to the page's wxpayStatus
		// function and payType is cleared.
		if(payType == PAY_TYPE_WX_PAY) {
			int status = (Integer) SPUtil.getInstance(AboutActivity.this).get("wxpay_status", -1);
			mWbMysettingWebview.loadUrl("javascript:wxpayStatus('" + status + "')");

			payType = PAY_TYPE_NO_PAY;
		}
	}

	private void initView() {
		mTitlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

			@Override
			public void performAction(View view) {
				switch (view.getId()) {
				case R.id.iv_left:
					// For types 1 and 2, the page-set flags decide. Finish without go-index closes
					// the activity. Neither flag steps the page back, or shows mIsShowDialog as a
					// confirm dialog when it is non-empty, or finishes at the first page. Go-index
					// without finish calls the page's goIndex(). When both flags are true, nothing
					// happens.
					if(mIntentType == 1
							|| mIntentType == 2) {
						if(mIsFinish && !mIsGoIndex) {
							finish();
						} else if(!mIsFinish && !mIsGoIndex) {
							if(TextUtils.isEmpty(mIsShowDialog)) {
								if(mWbMysettingWebview.canGoBack()) {
									// The page's goBack() script is called before the history
									// step, so the current page can react first.
									mWbMysettingWebview.loadUrl("javascript:goBack()");
									mWbMysettingWebview.goBack();
								} else {
									finish();
								}
							} else {
								showNetConnectDialog(mIsShowDialog);
							}
						} else if(!mIsFinish && mIsGoIndex) {
							mWbMysettingWebview.loadUrl("javascript:goIndex()");
						}
					} else if(mIntentType == 5) {
						// For type 5 the arrow is hidden after stepping back; onPageFinished shows
						// it again once history exists. With no history the tap does nothing.
						if(mWbMysettingWebview.canGoBack()) {
							mWbMysettingWebview.goBack();
							iv_left.setVisibility(View.GONE);
						}
					}  else if(mIntentType == 4) {
						// Restores the cloud-storage title and button if the order list was open,
						// before navigating away.
						intentTypeFourTitleChange();

						if(mWbMysettingWebview.canGoBack()) {
							mWbMysettingWebview.goBack();
						} else {
							finish();
						}
					} else if(mIntentType == 9) {
						if(mWbMysettingWebview.canGoBack()) {
							mWbMysettingWebview.goBack();
						} else {
							// With no history left, type 9 routes to the main or startup screen
							// instead of just finishing.
							toMainActivity();
						}
					} else {
						if(mWbMysettingWebview.canGoBack()) {
							mWbMysettingWebview.goBack();
						} else {
							finish();
						}
					}

					break;
				case R.id.iv_right:
					// 增值服务
					if(mIntentType == 8 || mIntentType == 9) {
						mTitlebar.setTilte("我的订单");
						mWbMysettingWebview.loadUrl(HttpUrl.ADD_VALUE_SERVER_URL + "/myOrder?phone=" + Uri.encode(GlobalParam.mUserInfo.getPhone())
								+ "&sn=" + Uri.encode(getIntent().getStringExtra("sn")) + "&nickname=" + Uri.encode(GlobalParam.mUserInfo.getNickname())
								+ "&type=" + Uri.encode(getIntent().getStringExtra("lock_model")));
					}

					break;
				case R.id.tv_right:
					if(mIntentType == 2) {
						mWbMysettingWebview.loadUrl("javascript:goIndex()");
					} else if(mIntentType == 4) {
						// Marks the order list as shown, so intentTypeFourTitleChange restores the
						// title and button when the user goes back.
						mIsEnterMyOrder = true;
						mWbMysettingWebview.loadUrl("http://ddm-dev.example:3050/ddm/cloud/cloud_order_list?accessToken=" + mAccessToken + "&uuid=" + mUuid);

						tv_right.setVisibility(View.GONE);
						mTitlebar.setTilte("我的订单");
					}

					break;
				default:
					break;
				}
			}
		});

		// The intent type is copied to an effectively final local so the anonymous clients below
		// can read it.
		int type = mIntentType;
		if (type == 1) {
			mTitlebar.setTilte("我参与的");
			url = HttpUrl.SERVER_URL + "/app/activity/index.html?access_token=" + mAccessToken + "&sorce=valtetro";
		} else if (type == 2) {
			mTitlebar.setTilte("我的保险");
			url = HttpUrl.SERVER_URL +"/app/wukongbao/index.html?access_token=" + mAccessToken + "&sorce=valtetro";
		} else if (type == 3) {
			mTitlebar.setTilte("访问官网");
			url = "http://www.vendor.example/";
		} else if (type == 4) {
			mTitlebar.setTilte("云存储");
			url = "http://ddm-dev.example:3050/ddm/cloud/cloud_status?AccessToken=" + mAccessToken + "&uuid=" + mUuid + "&device_type=" + getIntent().getStringExtra("device_type");
			mTitlebar.setTvRight("我的订单");
		} else if(type == 5) {
			// Type 5 starts without a back arrow; onPageFinished reveals it once the page has
			// history.
			iv_left.setVisibility(View.GONE);
			mTitlebar.setTilte("智家管家门锁免费试用");
			url = HttpUrl.SERVER_URL + "/tryout/lock/apply?sn=" + getIntent().getStringExtra("sn") + "&access_token=" + GlobalParam.mUserInfo.getAccessToken();
		} else if(type == 6) {
			mTitlebar.setTilte("问卷调查");
			url = getIntent().getStringExtra("url");
		} else if(type == 7) {
			mTitlebar.setTilte("维修申请");
			url = "https://www.wjx.top/jq/21949452.aspx";
		} else if(type == 8) {
			mTitlebar.setTilte("增值服务");

			mTitlebar.setRightIcon(R.mipmap.valtetro_lock_value_add_server_icon);

			url = HttpUrl.ADD_VALUE_SERVER_URL + "/?phone=" + Uri.encode(GlobalParam.mUserInfo.getPhone())
					+ "&nickname=" + Uri.encode(GlobalParam.mUserInfo.getNickname())
					+ "&sn=" + Uri.encode(getIntent().getStringExtra("sn"))
					+ "&type=" + Uri.encode(getIntent().getStringExtra("lock_model"));
		} else if(type == 9) {
            // The order-list icon for type 9 appears only when a phone number is known.
            if(!TextUtils.isEmpty(GlobalParam.mUserInfo.getPhone())) {
                mTitlebar.setRightIcon(R.mipmap.valtetro_lock_value_add_server_icon);
            }
			// The base URL comes from the "buy_url" extra with the query appended. image_id is an
			// int (default 0) and is added without encoding.
			url = getIntent().getStringExtra("buy_url")
                    + "?phone=" + Uri.encode(GlobalParam.mUserInfo.getPhone())
                    + "&sn=" + Uri.encode(getIntent().getStringExtra("sn"))
					+ "&nickname=" + Uri.encode(GlobalParam.mUserInfo.getNickname())
                    + "&type=" + Uri.encode(getIntent().getStringExtra("lock_model"))
                    + "&image_id=" + getIntent().getIntExtra("image_id", 0);
		}

		// JavaScript must be enabled for the "Android" bridge and for the javascript: result
		// calls. LOAD_NO_CACHE fetches every page from the network.
		WebSettings setting = mWbMysettingWebview.getSettings();
		// WebView设置
		setting.setJavaScriptEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);

		setting.setUseWideViewPort(true);// 自适应屏幕比例
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.setDisplayZoomControls(false);
		
		setting.setJavaScriptEnabled(true); // 设置WebView可执行Js  
        setting.setDomStorageEnabled(true); // 启用DOM存储
        setting.setAllowFileAccess(true); // 允许访问文件
		setting.setBuiltInZoomControls(true); // 支持放缩
		setting.setSupportZoom(true); // 支持放缩
		setting.setLoadWithOverviewMode(true);
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWbMysettingWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
		// The bridge is exposed to page scripts as window.Android and is registered before the
		// first loadUrl.
		mWbMysettingWebview.addJavascriptInterface(new WebInterface(), "Android");
		mWbMysettingWebview.loadUrl(url);
		mWbMysettingWebview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, final String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				MyLogger.ddLog(TAG).w("onPageStarted url: " + url);

				mPbMysettingProgressbar.setVisibility(View.VISIBLE);
				
				// Offline at page start, the WebView is hidden and an empty panel shows without
				// its image or text. The simulated progress reveals those later.
				if(!NetUtils.isConnected(AboutActivity.this)) {
					mWbMysettingWebview.setVisibility(View.GONE);
					ll_not_network.setVisibility(View.VISIBLE);
					iv_not_network.setVisibility(View.GONE);
					tv_not_network.setVisibility(View.GONE);
				}

				// Tapping the panel reloads the URL of the page whose start set this listener;
				// each page start replaces the listener.
				ll_not_network.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mWbMysettingWebview.loadUrl(url);
					}
				});
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				MyLogger.ddLog(TAG).w("onPageFinished url: " + url);
				
				// The page is shown again only when online; offline, the panel stays until a retry
				// succeeds.
				if(NetUtils.isConnected(AboutActivity.this)) {
					mPbMysettingProgressbar.setVisibility(View.GONE);
					mWbMysettingWebview.setVisibility(View.VISIBLE);
					
					ll_not_network.setVisibility(View.GONE);
					iv_not_network.setVisibility(View.GONE);
					tv_not_network.setVisibility(View.GONE);
				}

				if (type == 5 && mWbMysettingWebview.canGoBack()) {
					iv_left.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 返回 true 表示由应用自行处理该链接
				MyLogger.ddLog(TAG).w("shouldOverrideUrlLoading url: " + url);

				// tel: links open the dialer and are consumed. Below API 26, other links are
				// loaded into this WebView by hand and consumed; from API 26 on, returning false
				// lets the WebView load them itself. Either way navigation stays inside this
				// WebView.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
					return true;
				} else {
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
						view.loadUrl(url);
						return true;
					}
				}

				return false;
			}
			
			@Override
		    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				MyLogger.ddLog(TAG).w("onReceivedError error: " + error);

		        super.onReceivedError(view, request, error);
		    }
		});

		// 监听过程
		mWbMysettingWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Online, the real progress is shown. Offline, a failed load still reports 100,
				// which starts the 101-step simulated chain in mHandler.
				if(NetUtils.isConnected(AboutActivity.this)) {
					mPbMysettingProgressbar.setProgress(newProgress);
				} else {
					if(newProgress == 100) {
						// 无网络时模拟加载进度
						mProgress = 0;
						mPbMysettingProgressbar.setProgress(mProgress);
						mHandler.sendEmptyMessageDelayed(NOT_NETWORK_REFRESH_PROGRESSBAR, 100);
					}
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				// For types 8 and 9 the page title always replaces the fixed title. Type 2
				// replaces it only while online; offline it keeps "我的保险".
				if (type == 2) {
					if(NetUtils.isConnected(AboutActivity.this))
						mTitlebar.setTilte(title);
				} else if(type == 8) {
					mTitlebar.setTilte(title);
				} else if(type == 9) {
					mTitlebar.setTilte(title);
				}
			}

			// These overloads have no @Override. Each stores the single-Uri callback and opens the
			// image picker.
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			public void openFileChooser(ValueCallback valueCallback, String acceptType) {
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture){
				uploadMessage = valueCallback;
				openImageChooserActivity();
			}

			@Override
			public boolean onShowFileChooser(WebView webView,
											 ValueCallback<Uri[]> filePathCallback,
											 FileChooserParams fileChooserParams) {
				// Returning true means the activity now owns the callback and must answer it;
				// onActivityResultAboveL does so.
				uploadMessageAboveL = filePathCallback;
				openImageChooserActivity();
				return true;
			}

		});
	}

	private void openImageChooserActivity() {
		// The picker is limited to openable image content; its answer arrives in onActivityResult
		// under FILE_CHOOSER_RESULT_CODE.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == FILE_CHOOSER_RESULT_CODE) {
			// With no pending callback there is nothing to answer. result is null when the picker
			// was cancelled or returned no intent, and the array callback takes precedence over
			// the single-Uri one.
			if (null == uploadMessage && null == uploadMessageAboveL) return;

			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

			if (uploadMessageAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, intent);
			} else if (uploadMessage != null) {
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}

		} else {
			// For a result with any other request code, at most one pending chooser callback
			// receives null and is cleared.
			if (uploadMessage != null) {
				uploadMessage.onReceiveValue(null);
				uploadMessage = null;
			} else if (uploadMessageAboveL != null) {
				uploadMessageAboveL.onReceiveValue(null);
				uploadMessageAboveL = null;
			}
		}
	}

	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		// The guard repeats the caller's checks, so the method is also safe to call directly.
		if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) return;

		Uri[] results = null;

		if (resultCode == RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();

				// With multiple selection, every ClipData item becomes one entry. A non-null data
				// string then replaces the whole array with one entry; for example, a picker that
				// returns both two clip items and a data URI yields a one-element array.
				// Cancelling leaves results null.
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];

					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}

				if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
			}
		}

		// The callback is cleared after it is answered, so a later result cannot reuse it.
		uploadMessageAboveL.onReceiveValue(results);
		uploadMessageAboveL = null;
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back arrow but returns true to consume the key whenever the page or WebView
		// handled it. Type 5 always consumes the key, so back never closes that screen. Paths that
		// finish or open the main screen fall through to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mIntentType == 1
					|| mIntentType == 2) {
				if(mIsFinish && !mIsGoIndex) {
					finish();
				} else if(!mIsFinish && !mIsGoIndex) {
					if(TextUtils.isEmpty(mIsShowDialog)) {
						if(mWbMysettingWebview.canGoBack()) {
							mWbMysettingWebview.loadUrl("javascript:goBack()");
							mWbMysettingWebview.goBack();
						} else {
							finish();
						}
					} else {
						showNetConnectDialog(mIsShowDialog);
					}
					return true;
				} else if(!mIsFinish && mIsGoIndex) {
					mWbMysettingWebview.loadUrl("javascript:goIndex()");
					return true;
				}
			} else if(mIntentType == 5) {
				if(mWbMysettingWebview.canGoBack()) {
					mWbMysettingWebview.goBack();
					iv_left.setVisibility(View.GONE);
				}

				return true;
			} else if(mIntentType == 4) {
				intentTypeFourTitleChange();

				if(mWbMysettingWebview.canGoBack()) {
					mWbMysettingWebview.goBack();

					return true;
				} else {
					finish();
				}
			} else if(mIntentType == 9) {
				if(mWbMysettingWebview.canGoBack()) {
					mWbMysettingWebview.goBack();
					return true;
				} else {
					toMainActivity();
				}
			} else {
				if(mWbMysettingWebview.canGoBack()) {
					mWbMysettingWebview.goBack();

					return true;
				} else {
					finish();
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a confirm dialog titled with the page-provided text. OK first calls the page's
	 * goBack() and then steps back through history if it can; cancel leaves the page as it is.
	 */
	private void showNetConnectDialog(String isShowDialog) {
		DialogUtils dialogUtils = new DialogUtils(AboutActivity.this);
		dialogUtils.setTitle(isShowDialog);
		dialogUtils.setCancelBtnText("取消");
		dialogUtils.setOkBtnText("确定");
		dialogUtils.setOkListener(new DialogUtils.OKListener() {
			@Override
			public void onOKClicked() {
				if(mWbMysettingWebview.canGoBack()) {
					mWbMysettingWebview.loadUrl("javascript:goBack()");
					mWbMysettingWebview.goBack();
				}
			}
		});

		dialogUtils.show();
	}

	/**
	 * Reverses the type-4 switch to the order list. It runs only once per entry because the flag
	 * is cleared.
	 */
	private void intentTypeFourTitleChange() {
		if(mIsEnterMyOrder) {
			mIsEnterMyOrder = false;
			mTitlebar.setTilte("云存储");
			mTitlebar.setTvRight("我的订单");
			tv_right.setVisibility(View.VISIBLE);
		}
	}

	private void toMainActivity() {
		// The login info comes from the ydbleapi SPUtil, not the app's SPUtil. If it is empty, the
		// startup screen opens; otherwise it is parsed into GlobalParam.mUserInfo before
		// MainActivity starts.
		String loginInfo = (String) com.norbetro.ydbleapi.util.SPUtil.getInstance(this).get("loginInfo", "");
		if (TextUtils.isEmpty(loginInfo)) {
			startActivity(new Intent(this, StartupActivity.class));
			finish();
		} else {
			GlobalParam.mUserInfo = GlobalParam.mGson.fromJson(loginInfo, UserInfoBean.class);

			saveUserIcon();

			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	private void saveUserIcon() {
		// Requests the member list with details. The error callbacks are empty, so failures only
		// skip the avatar update.
		RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
		params.put("timestamp", System.currentTimeMillis());
		params.put("detail", 1);

		HttpInterface.GeneralCallback callback = new HttpInterface.GeneralCallback() {
			@Override
			public void onSuccess(Object... object) {
				List<MemberInfo> memberList = (List<MemberInfo>) object[0];

				if( memberList != null && memberList.size() > 0 ){
					for( MemberInfo memberInfo : memberList ){

						// Only the member whose userid equals the logged-in phone is used. A
						// non-empty avatar is saved as head.jpg under dingding/pictures on
						// external storage; otherwise the "headuri" preference is cleared.
						if( GlobalParam.mUserInfo.getPhone().equals(memberInfo.getUserid())) {
							String path = Environment.getExternalStorageDirectory().getPath() + "/dingding/pictures/";
							String headPath = path + "head.jpg";
							if(memberInfo.getAvatar() != null && !TextUtils.isEmpty(memberInfo.getAvatar())) {
								DingUtils.savePicture(memberInfo.getAvatar(), headPath);
							} else {
								SPUtil.getInstance(AboutActivity.this).put("headuri", "");
							}
						}

					}
				}
			}

			@Override
			public void onError(int errCode, String msg) {

			}

			@Override
			public void onWrong(int errCode, String msg) {

			}
		};

		GlobalParam.gHttpMethod.getMembers(this, params, callback);
	}

	public class WebInterface {

        @JavascriptInterface
		public void goBack(boolean isFinish, boolean isGoIndex, String isShowDialog) {
			mIsFinish = isFinish;
			mIsGoIndex = isGoIndex;
            mIsShowDialog = isShowDialog;
			mHandler.sendEmptyMessage(SET_TITLE_RIGHT_TEXT);
		}

		/**
		 * 支付宝支付
		 */
		@JavascriptInterface
		public void Alipay(final String ticket_info) {
			// An empty order string is ignored. payV2 blocks, so it runs on a new thread and posts
			// the result map to mHandler as SDK_PAY_FLAG.
			if(TextUtils.isEmpty(ticket_info)) return;

			payType = PAY_TYPE_ALI_PAY;

			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(AboutActivity.this);
					Map<String, String> result = alipay.payV2(ticket_info, true);

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			// 在子线程中发起支付
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}

		/**
		 * 微信支付
		 */
        @JavascriptInterface
        public void WXPay(String ticket_info) {
        	// Without WeChat installed, a toast appears and payType stays unchanged. Otherwise
        	// payType is set before sendReq so that onResume reports the stored status.
        	if (!WXShareUtil.existWXApk(mContext)) {
        		Toast.makeText(mContext, "请安装微信后再尝试付款", Toast.LENGTH_LONG).show();
        		return;
        	}

        	payType = PAY_TYPE_WX_PAY;

			MyLogger.ddLog(TAG).e("WXPay()-------------ticket_info==" + ticket_info);
 
			TicketInfo ticketInfo = gson.fromJson(ticket_info, TicketInfo.class);

			// 构建微信支付请求
			PayReq request = new PayReq();
			request.appId = ticketInfo.getAppid();
			request.partnerId = ticketInfo.getPartnerid();
			request.prepayId = ticketInfo.getPrepayId();
			request.nonceStr = ticketInfo.getNonceStr();
			request.timeStamp = ticketInfo.getTimestamp();
			// A missing packageValue in the ticket falls back to "Sign=WXpay"; every other field
			// is copied from the parsed TicketInfo unchanged.
			request.packageValue = ticketInfo.getPackageValue() == null ? "Sign=WXpay" : ticketInfo.getPackageValue();
			request.sign = ticketInfo.getSign();
			api.sendReq(request);

			MyLogger.ddLog(TAG).e("sendReq()-------------");
        }

		@JavascriptInterface
		public void SubmitTryout(int error, String msg) {
			Log.e(TAG, "SubmitTryout---type:" + error + ", msg:" + msg);

			// error 0 shows the message as a normal toast and closes the screen, 4007 shows a
			// re-login hint, and any other code shows the message in a red toast.
			if(error == 0) {
				mToastCommon.ToastShow(AboutActivity.this, R.drawable.toast_style, -1, msg);
				finish();
			} else if(error == 4007) {
				DingUtils.hintReLogin(AboutActivity.this, "您的设备在另一设备登录，如非您本人操作，请及时更改密码 !");
			} else {
				mToastCommon.ToastShow(AboutActivity.this, R.drawable.toast_style_red, -1, msg);
			}
		}

		@JavascriptInterface
		public void callAndroidMethod() {

		}
	}
}
