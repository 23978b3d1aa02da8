/*
 * Connects to a lock over Bluetooth LE, reads its current voice level and then lets the user pick
 * a new level and write it back. onCreate shows the connecting layout and starts getLockVoiceSize,
 * whose callbacks post messages to mHandler. On success the handler swaps in the volume layout,
 * with the seek bar preset from the level read; on failure it shows a dialog. mLockVoiceSize is
 * shared by the read, the seek bar and setVoiceSize, and the seek bar sets it to 14, 7 or 0. View
 * fields are re-bound each time initUI inflates a layout, so only the fields of the current layout
 * point at live views.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valtetro.ydservice.model.LockInfo;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;

import net.qiujuer.genius.ui.widget.Button;

public class LockVoiceSetActivity extends BaseActivity {

	/**
	 * View types for initUI; the connect layout is shown first and the volume layout only after a
	 * successful read.
	 */
	private static final int VIEW_TYPE_CONNECT_LOCK = 1;
	private static final int VIEW_TYPE_SET_VOICE_SIZE = 2;
	/**
	 * Message codes for mHandler, posted from the BLE callbacks.
	 */
	private static final int UI_MSG_LOCK_CONNECT_SUCCESS = 1;
	private static final int UI_MSG_LOCK_CONNECT_FAIL = 2;
	private static final int UI_MSG_LOCK_SET_VOICE_FAIL = 3;
	private int mViewType = VIEW_TYPE_CONNECT_LOCK;
	private YDBleManager mYDBleManager;
	private String mUuid;
	TextView tv_process;
	ImageView iv_loading;
	SeekBar id_seekBar;
	Button btn_confirm_set_voice;
	/**
	 * Level read from the lock and later sent to it; the seek bar listener overwrites it with 14,
	 * 7 or 0.
	 */
	private int mLockVoiceSize;
	CustomTitlebar titlebar;
	/**
	 * Set only by a connect-success message; showConnected switches to the volume layout only when
	 * this is true.
	 */
	private boolean mHasConnect;
	private RelativeLayout mRoot;
	private ToastCommon mToastCommon;
	private LockInfo mLockInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
		// This layout is replaced at once by initUI, which inflates the connect layout again and
		// binds tv_process and iv_loading from it.
		setContentView(R.layout.activity_connect_lock);
		mToastCommon = ToastCommon.createToastConfig();
		mUuid = getIntent().getStringExtra("uuid");

		mLockInfo = DeviceInfoManager.getInstance(this).getLockerInfo(mUuid);

		initUI(mViewType);

		// Must run after initUI, because startConnectingAnim uses iv_loading, which initUI binds.
		getLockVoiceSize();
	}

	private void getLockVoiceSize() {
		// Without BLE support no read starts and no message is posted, so the screen stays on the
		// spinning connecting view.
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			mYDBleManager = YDBleManager.getInstance();
			mYDBleManager.initialize4C(this, mUuid);

			mYDBleManager.getLockInfo(this, mUuid, new YDBleCallback.GeneralCallback() {
				@Override
				public void onProgress(int state, String desc) {
					// A progress report with state 6001 is handled the same way as an error.
					if (state == 6001) {
						mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_FAIL);
					}
				}

				@Override
				public void onSuccess(Object... value) {
					// The first value is taken as the level; the cast throws if that value is not
					// an Integer.
					mLockVoiceSize = (int) value[0];
					mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_SUCCESS);
				}

				@Override
				public void onError(int errcode, String errmsg) {
					mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_FAIL);
				}
			});
		}
		startConnectingAnim();
	}

	/**
	 * Only drops the root reference; the next initUI call sets the new content view.
	 */
	void resetView() {
		mRoot = null;
	}

	/**
	 * Inflates the layout for viewType, makes it the content view, and re-binds its views and
	 * title bar listener; any other viewType changes nothing.
	 */
	void initUI(int viewType) {
		final LayoutInflater mInflater = LayoutInflater.from(this);
		switch (viewType) {
			case VIEW_TYPE_SET_VOICE_SIZE:
				mRoot = (RelativeLayout) mInflater.inflate(
						R.layout.activity_lock_voice_set, null);
				setContentView(mRoot);

				id_seekBar = (SeekBar) findViewById(R.id.id_seekBar);
				btn_confirm_set_voice = (Button) findViewById(R.id.btn_confirm_set_voice);

				titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
				titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
					@Override
					public void performAction(View view) {
						if (view.getId() == R.id.iv_left) {
							LockVoiceSetActivity.this.finish();
						}
					}
				});
				titlebar.setTilte("设备音量");

				// Maps the level read to a progress value: 0 gives 100, 7 gives 50 and 14 gives 0.
				// Any other level leaves the seek bar at its layout default.
				if (mLockVoiceSize == 0) {
					id_seekBar.setProgress(100);
				} else if (mLockVoiceSize == 7) {
					id_seekBar.setProgress(50);
				} else if (mLockVoiceSize == 14) {
					id_seekBar.setProgress(0);
				}
				changeButtonBackground(true);

				id_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Splits the range 0 to 100 into three bands: progress 20 gives 14, 60
						// gives 7 and 80 gives 0. Both 25 and 75 fall in the middle band.
						if (progress < 25) {
							mLockVoiceSize = 14;
						} else if (progress >= 25 && progress <= 75) {
							mLockVoiceSize = 7;
						} else if (progress > 75) {
							mLockVoiceSize = 0;
						}
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						seekBar.setThumb(getResources().getDrawable(R.mipmap.lock_voice_set_seekbar_thumb_pressed));
					}
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						seekBar.setThumb(getResources().getDrawable(R.mipmap.lock_voice_set_seekbar_thumb_default));
						// Snaps the thumb to the position of the chosen level, so releasing it at
						// 60 moves it to 50.
						if (mLockVoiceSize == 0) {
							id_seekBar.setProgress(100);
						} else if (mLockVoiceSize == 7) {
							id_seekBar.setProgress(50);
						} else if (mLockVoiceSize == 14) {
							id_seekBar.setProgress(0);
						}
					}
				});

				btn_confirm_set_voice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						setVoiceSize();
					}
				});
				break;
			case VIEW_TYPE_CONNECT_LOCK:
				mRoot = (RelativeLayout) mInflater.inflate(
						R.layout.activity_connect_lock, null);
				setContentView(mRoot);
				tv_process = (TextView) findViewById(R.id.tv_process);
				iv_loading = (ImageView) findViewById(R.id.iv_loading);
				titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
				titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
					@Override
					public void performAction(View view) {
						if (view.getId() == R.id.iv_left) {
							LockVoiceSetActivity.this.finish();
						}
					}
				});
				titlebar.setTilte("设备音量");

				break;
		}
	}

	//设置音量
	private void setVoiceSize() {
		// The progress dialog is cancelled on success, or on state 6001, which also posts the
		// failure message.
		ProgressUtils.showProgress2(this);
		mYDBleManager.setLockVoiceSize(this, mUuid, 1, mLockVoiceSize, new YDBleCallback.VoiceSizeCallback() {
			@Override
			public void onStage(int state, String desc) {
				if (state == 6001) {
					ProgressUtils.cancel();
					mHandler.sendEmptyMessage(UI_MSG_LOCK_SET_VOICE_FAIL);
				}
			}

			@Override
			public void onSuccess(Object... value) {
				ProgressUtils.cancel();
				mToastCommon.ToastShow(LockVoiceSetActivity.this, R.drawable.toast_style, -1, "门锁音量设置成功");
			}
		});
	}

	private void startConnectingAnim() {
		// 加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			iv_loading.startAnimation(operatingAnim);
		}
	}

	/**
	 * Marks the spinner as succeeded, then replaces the whole layout with the volume controls when
	 * mHasConnect is set.
	 */
	private void showConnected() {
		iv_loading.clearAnimation();
		iv_loading.setImageResource(R.mipmap.loading_success);
		tv_process.setText("已连接");
		if (mHasConnect) {
			resetView();
			initUI(VIEW_TYPE_SET_VOICE_SIZE);
		}
	}

	private void showDisConnected() {
		iv_loading.clearAnimation();
		iv_loading.setImageResource(R.mipmap.loading_fail);
		tv_process.setText("连接失败");
	}

	private void changeButtonBackground(boolean isEnable) {
		if (isEnable) {
			btn_confirm_set_voice.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_style_color));
			btn_confirm_set_voice.setTextColor(getResources().getColor(R.color.white));
		} else {
			btn_confirm_set_voice.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_style_grey));
			btn_confirm_set_voice.setTextColor(Color.parseColor("#e8e8e8"));
		}
	}

	/**
	 * The BLE callbacks post here, so all view changes run in handleMessage on the looper of the
	 * thread that built the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Rebuilds the connect layout before showDisConnected so that tv_process and
				// iv_loading are bound. The dialog is skipped while the activity is finishing, and
				// OK closes the activity.
				case UI_MSG_LOCK_CONNECT_FAIL:
					resetView();
					initUI(VIEW_TYPE_CONNECT_LOCK);
					showDisConnected();

					if (!isFinishing()) {
						DialogUtils dialog = new DialogUtils(LockVoiceSetActivity.this);
						dialog.setTitle(getString(R.string.title_hint));
						dialog.setContent("蓝牙连接失败，请返回重试");
						dialog.setOkBtnText(getString(R.string.ok));
						dialog.setOkListener(new DialogUtils.OKListener() {
							@Override
							public void onOKClicked() {
								finish();
							}
						});
						dialog.show();
					}
					break;
				// The flag must be set before showConnected, which checks it to decide whether to
				// show the volume layout.
				case UI_MSG_LOCK_CONNECT_SUCCESS:
					mHasConnect = true;
					showConnected();
					break;
				// OK on this dialog returns to the connect layout and starts a fresh read, which
				// on success shows the volume layout again with the level just read.
				case UI_MSG_LOCK_SET_VOICE_FAIL:
					showDisConnected();
					DialogUtils dialog = new DialogUtils(LockVoiceSetActivity.this);
					dialog.setTitle(getString(R.string.title_hint));
					dialog.setContent("蓝牙连接失败，请返回重试");
					dialog.setOkBtnText(getString(R.string.ok));
					dialog.setOkListener(new DialogUtils.OKListener() {
						@Override
						public void onOKClicked() {
							resetView();
							initUI(VIEW_TYPE_CONNECT_LOCK);
							getLockVoiceSize();
						}
					});
					dialog.show();
					break;
			}
		}
	};
}
