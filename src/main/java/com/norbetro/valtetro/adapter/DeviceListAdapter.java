/*
 * Binds a list of DeviceBaseInfo items to RecyclerView rows. Each row's icon, name, status text,
 * battery image and day counter are chosen from the item's device type string ("101", "102", "103"
 * or "104") and from its cast device object. Rows of type "102" also get a round open-lock button.
 * A tap on it checks Bluetooth LE support and permissions, starts a looping flip animation,
 * fetches server time over HTTP and then asks YDBleManager to open the lock. The flip loop, a
 * ten-second timeout and the success callback work together through mShouldStopAnimList, a
 * per-position stop flag, and through mUIHandler, which queues the timeout and the delayed return
 * to the locked icon.
 */
package com.norbetro.valtetro.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.listener.OnItemClickListener;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.view.Rotate3dAnimation;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Keeps the device list by reference, so setDatas changes the same ArrayList that was passed to
 * the constructor or to update.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.VH> {
    private ArrayList<DeviceBaseInfo> mDeviceInfos;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickListener mClickListener;
    private Timer timer;
    /**
     * Created on the first open-lock tap and reused by every later tap.
     */
    private HttpMethod4C mMethod4C;
    /**
     * Protocol selector passed to openLock4CNewProtocol. It is reset to 0 on each tap and set to 1
     * when the model is in YDBleManager.F2C_MODEL_ARR. All rows share it, so the server-time
     * callback reads the value left by the latest tap.
     */
    private int lockType;
    /**
     * Fetched as a singleton on each open-lock tap, then initialized with the tapped lock's uuid.
     */
    private YDBleManager mYDBleManager;
    /**
     * Holds the view holder most recently returned by onCreateViewHolder, not the holder bound to
     * any particular position. The timeout handler changes the views of this holder.
     */
    private VH holder;

    private ToastCommon mToastCommon;
    /**
     * Message codes for mUIHandler. The timeout message carries the row position in arg1.
     */
    private static final int UI_MSG_GET_UUID_SUCCESS = 0x01;
    private static final int UI_MSG_OPEN_LOCK_TIME_OUT = 0x02;
    /**
     * One stop flag per row position, filled with false in the constructor. True tells the flip
     * animation listeners not to start the next half-turn. The accesses in rotateAnimHorizon and
     * in the success callback check the size first, because update and setDatas can change the
     * item count without resizing this list.
     */
    private ArrayList<Boolean> mShouldStopAnimList = new ArrayList<Boolean>();

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter. It also queues the 5 s and 10 s runnables posted by the open-lock flow.
     */
    Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UI_MSG_GET_UUID_SUCCESS:
                    mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "门锁匹配成功");
                    break;
                case UI_MSG_OPEN_LOCK_TIME_OUT:
                    // arg1 must be a valid index into mShouldStopAnimList; ArrayList.set throws
                    // IndexOutOfBoundsException otherwise.
                    int position = msg.arg1;

                    MyLogger.ddLog("111").e("开锁超时" + position);
                    // The flag is raised before the animation is cleared, so the end listeners in
                    // rotateAnimHorizon do not restart the flip.
                    mShouldStopAnimList.set(position, true);
                    holder.ivOpenLock.clearAnimation();
                    holder.FmOpenLock.setBackgroundResource(R.drawable.oval_shape2);
                    holder.ivOpenLock.setImageResource(R.mipmap.lock_status_locked);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * lists must be non-null and is kept by reference. One false stop flag is added per item so
     * that row positions index mShouldStopAnimList. context is later cast to Activity for the
     * permission check, so it is expected to be an Activity.
     */
    public DeviceListAdapter(Context context, Activity act, ArrayList<DeviceBaseInfo> lists) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mDeviceInfos = lists;
        for (int i = 0; i < lists.size(); i++) {
            mShouldStopAnimList.add(false);
        }

        for (DeviceBaseInfo base : mDeviceInfos) {
            if (base.getDeviceType().equals("102")) {
                break;
            }
        }
        context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        // 初始化 Toast通知

        mToastCommon = ToastCommon.createToastConfig();
    }

    /**
     * Swaps in a new list reference and redraws every row.
     */
    public void update(ArrayList<DeviceBaseInfo> lists) {
        mDeviceInfos = lists;
        notifyDataSetChanged();
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.main_list_item, parent, false);
        holder = new VH(view);
        return holder;
    }

    /**
     * 设置值 对控件进行赋值
     */
    @Override
    public void onBindViewHolder(final VH holder, final int position) {

        final DeviceBaseInfo mInfo = mDeviceInfos.get(position);
        // 如果设置了回调，则设置点击事件

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is checked at click time, so one registered after binding still
                // receives clicks. position and holder are the values captured at bind time.
                if (mClickListener != null) {
                    mClickListener.onItemClick(position, v, holder);
                }
            }
        });

        // holder here is the parameter, which shadows the holder field. Every view change below,
        // including those inside the lock callbacks, targets the row bound at this position.
        DeviceBaseInfo mDeviceBaseInfo = mDeviceInfos.get(position);
        // A null entry leaves the recycled row showing whatever it last displayed.
        if (mDeviceBaseInfo != null) {
            // Hidden first. Every known device type sets its own visibility later, so only an
            // unknown type leaves it hidden.
            holder.tvBindTime.setVisibility(View.INVISIBLE);
            if (TextUtils.equals(mDeviceBaseInfo.getDeviceType(), "102")) {
                // Type "102" entries must carry a LockInfo, or the cast throws ClassCastException.
                final LockInfo mLockInfo = (LockInfo) mDeviceBaseInfo.getDeviceObj();
                holder.tvSafe.setVisibility(View.VISIBLE);
                holder.iv_battery.setVisibility(View.VISIBLE);
                String safeStatus = "在线";
                holder.TvName.setText(mLockInfo.getSettings().getNickname());
                // Models listed in YDBleManager.F3_MODEL_ARR get the detailed status line. Other
                // models hide it, except TFPL911.
                boolean isF3C = DingUtils.isHave(YDBleManager.F3_MODEL_ARR, mLockInfo.getModel());
                if (isF3C) {
                    // An empty parent or the value GOD in any letter case takes this branch and
                    // hides the battery. The status then reads 无网关 when DingUtils.isNOHaveZigbee
                    // returns false, and is blank otherwise.
                    if ((TextUtils.isEmpty(mLockInfo.getParent()) || mLockInfo.getParent().equalsIgnoreCase("GOD"))) {
                        holder.iv_battery.setVisibility(View.GONE);
                        if (!(DingUtils.isNOHaveZigbee(mLockInfo))) {
                            holder.tvSafe.setText("无网关");
                            holder.tvSafe.setTextColor(mContext.getResources().getColor(R.color.text_offline_color));
                        } else {
                            holder.tvSafe.setText("");
                        }
                    } else {
                        // With a lock status present, the line is built as online state, lift text
                        // and door text joined by single spaces. For example, an online lock
                        // outside the special models with hardlock 1 and thinmble 0 shows 在线 已上提
                        // 已关门.
                        if (mLockInfo.getLockStatus() != null) {
                            // Default door text. It stays when no later case replaces it, for
                            // example thinmble 1 on ordinary models or doorstate 4 on PFPL803.
                            String value1 = "未关门";
                            // DSL-C05 shows child-lock text from backlock instead of a door state:
                            // 1 gives 童锁未锁, and any other value gives 童锁已锁.
                            if ((TextUtils.equals(mLockInfo.getModel(), "DSL-C05"))) {
                                value1 = (mLockInfo.getLockStatus().getBacklock() == 1) ? "童锁未锁" : "童锁已锁";
                            } else {
                                if (mLockInfo.getModel().equalsIgnoreCase("PFPL803")) {
                                    // For PFPL803, doorstate 2, 1 and 3 pick their own texts, 4
                                    // keeps the default, and any other value blanks the door text.
                                    if (mLockInfo.getLockStatus().getDoorstate() == 2) {
                                        value1 = "已关门";
                                    } else if (mLockInfo.getLockStatus().getDoorstate() == 1) {
                                        value1 = "未关门";
                                    } else if (mLockInfo.getLockStatus().getDoorstate() == 3) {
                                        value1 = "虚掩";
                                    } else if (mLockInfo.getLockStatus().getDoorstate() != 4) {
                                        value1 = "";
                                    }
                                } else {
                                    // On other models, thinmble 0 gives 已关门, 2 blanks the text,
                                    // and any other value keeps 未关门.
                                    if (mLockInfo.getLockStatus().getThinmble() == 0) {
                                        value1 = "已关门";
                                    } else if (mLockInfo.getLockStatus().getThinmble() == 2) {
                                        value1 = "";
                                    }
                                }
                            }
                            // PFPL802 and PFPL803 show no lift text. Other models show 已上提 for
                            // hardlock 1 and 未上提 otherwise.
                            String value = (!mLockInfo.getModel().equalsIgnoreCase("PFPL802") && !mLockInfo.getModel().equalsIgnoreCase("PFPL803"))
                                    ? ((mLockInfo.getLockStatus().getHardlock() == 1) ? "已上提" : "未上提") : "";
                            if (mLockInfo.getOnoff_line() == 1) {
                                holder.tvSafe.setTextColor(mContext.getResources().getColor(R.color.main_poing_grey));
                            } else {
                                holder.tvSafe.setTextColor(mContext.getResources().getColor(R.color.text_offline_color));
                                // Offline blanks both parts, so the joined line becomes 离线
                                // followed by two spaces.
                                value = "";
                                value1 = "";
                                safeStatus = "离线";
                            }
                            holder.tvSafe.setText(safeStatus + " " + value + " " + value1);
                        } else {
                            // Without a lock status only the online flag is known, so fixed texts
                            // are shown; DSL-C05 adds the child-lock part.
                            if (mLockInfo.getOnoff_line() == 1) {
                                holder.tvSafe.setTextColor(mContext.getResources().getColor(R.color.main_poing_grey));
                                if (TextUtils.equals(mLockInfo.getModel(), "DSL-C05")) {
                                    holder.tvSafe.setText("在线 " + "未上提 童锁未锁");
                                } else {
                                    holder.tvSafe.setText("在线 未上提");
                                }
                            } else {
                                holder.tvSafe.setTextColor(mContext.getResources().getColor(R.color.text_offline_color));
                                holder.tvSafe.setText("离线");
                            }
                        }
                    }
                } else {
                    // Non-F3 models hide the status line; TFPL911 shows it again with the fixed
                    // text 已绑定.
                    holder.tvSafe.setVisibility(View.GONE);
                    boolean isTima = mLockInfo.getModel().equalsIgnoreCase("TFPL911");
                    if (isTima) {
                        holder.tvSafe.setVisibility(View.VISIBLE);
                        holder.tvSafe.setText("已绑定");
                    }
                }

                // Battery and online icon appear only for locks with a real parent, which is the
                // reverse of the parentless test above. Power above 40 shows the full battery,
                // above 10 up to 40 the light warning, and 10 or less the warning image. For
                // example, 40 picks the light warning.
                if (!TextUtils.isEmpty(mLockInfo.getParent()) && !mLockInfo.getParent().equalsIgnoreCase("GOD")) {
                    if (mLockInfo.getPower() > 40) {
                        holder.iv_battery.setImageResource(R.mipmap.battery);
                    } else if (mLockInfo.getPower() <= 40 && mLockInfo.getPower() > 10) {
                        holder.iv_battery.setImageResource(R.mipmap.battery_light_warning);
                    } else if (mLockInfo.getPower() <= 10) {
                        holder.iv_battery.setImageResource(R.mipmap.battery_warning);
                    } else {
                        holder.iv_battery.setImageResource(R.mipmap.battery_warning);
                    }

                    if (mLockInfo.getOnoff_line() == 1) {
                        holder.IvType.setImageResource(R.mipmap.up_locked);
                    } else {
                        holder.IvType.setImageResource(R.mipmap.lock);
                    }
                } else {
                    // Parentless locks show the plain lock icon whatever their online flag is.
                    holder.iv_battery.setVisibility(View.GONE);
                    holder.IvType.setImageResource(R.mipmap.lock);
                }

                long current = System.currentTimeMillis();
                // Counts whole days since getTime, starting from 1, using integer division of
                // epoch milliseconds. A lock bound 36 hours ago gives 129,600,000 / 86,400,000 =
                // 1, plus 1, so the row shows 第2天.
                long distance = (current - mLockInfo.getTime()) / (1000 * 60 * 60 * 24) + 1;
                holder.tvBindTime.setText("守护中：" + "第" + distance + "天");
                // TFPL911 swaps the open-lock button for the fm_lock_red frame and hides the day
                // counter.
                if (mLockInfo.getModel().equalsIgnoreCase("TFPL911")) {
                    holder.tvBindTime.setVisibility(View.GONE);
                    holder.FmOpenLock.setVisibility(View.GONE);
                    holder.fm_lock_red.setVisibility(View.VISIBLE);
                } else {
                    holder.tvBindTime.setVisibility(View.VISIBLE);
                    holder.FmOpenLock.setVisibility(View.VISIBLE);
                    holder.fm_lock_red.setVisibility(View.GONE);
                }
                // Reset on every bind because the row may be recycled from another device.
                holder.ivOpenLock.setVisibility(View.VISIBLE);
                holder.tvOpenLock.setVisibility(View.INVISIBLE);
                // Attached on each bind, replacing the listener left by any earlier binding of
                // this recycled row.
                holder.FmOpenLock.setOnClickListener(new View.OnClickListener() {

                    @Override

                    public void onClick(final View view) {
                        // The analytics event is logged before any check, so taps stopped by the
                        // checks below are counted too.
                        MobclickAgent.onEvent(mContext, "NORBETRO_SECOND_LANYA_OPEN_LOCK");
                        PackageManager packageManager = mContext.getPackageManager();
                        // Without BLE the tap ends with a toast, before any animation starts.
                        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            mToastCommon.ToastShow(mContext, R.drawable.toast_style, -1, "该设备暂不支持低功耗蓝牙");
                            return;
                        }

                        // 动态获取地理位置权限
                        String[] permissionStrings = new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION};
                        // From API level S, the Bluetooth scan, advertise and connect permissions
                        // are checked along with location.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            permissionStrings = new String[]{
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_ADVERTISE,
                                    Manifest.permission.BLUETOOTH_CONNECT
                            };
                        }
                        // mContext must be an Activity here. When checkPermission returns false,
                        // the tap ends without animation, and a later tap repeats every check.
                        if (!PermissionHelper.checkPermission((Activity) (mContext), permissionStrings)) {
                            return;
                        }
                        // 保存当前位置信息
                        SPUtil.getInstance(mContext).put("user_position",
                                DingUtils.getPhoneCurrentLocation(mContext));

                        // The flip starts before any network or Bluetooth work. Its ten-second
                        // timeout returns the button to the locked look when no success arrives.
                        rotateAnimHorizon(view, position);
                        MyLogger.ddLog("DeviceListAdapter").e("click position:" + position);
                        lockType = 0;
                        boolean isF2 = DingUtils.isHave(YDBleManager.F2C_MODEL_ARR, mLockInfo.getModel());
                        if (isF2) {
                            lockType = 1;
                        }
                        // initialize4C runs on every tap with this row's uuid, so the shared
                        // manager targets the most recently tapped lock.
                        mYDBleManager = YDBleManager.getInstance();
                        mYDBleManager.initialize4C(mContext, mLockInfo.getUuid());
                        if (null == mMethod4C) {
                            mMethod4C = new HttpMethod4C();
                        }
                        // Server time is fetched first, and the open request is sent only from
                        // this success callback, with that time and the logged-in user's phone.
                        mMethod4C.fetchServerTime(mContext, new HttpInterface.GeneralCallbackInBle() {

                                    @Override
                                    public void onSuccess(Object... objects) {
                                        // objects[1] must be a boxed Long, or the cast throws
                                        // ClassCastException.
                                        long currentTime = (long) objects[1];
                                        mYDBleManager.openLock4CNewProtocol(mContext, lockType, mLockInfo.getUuid(),
                                                GlobalParam.mUserInfo.getPhone(), currentTime,
                                                new YDBleCallback.GeneralCallback() {

                                                    @Override
                                                    public void onSuccess(Object... objects) {
                                                        // Status 5020 only posts the match-success toast
                                                        // through mUIHandler, and 0 runs the unlocked path.
                                                        // Any other status changes nothing and leaves the
                                                        // ten-second timeout to reset the button.
                                                        int status = (int) objects[0];

                                                        if (status == 5020) {
                                                            mUIHandler.sendEmptyMessage(UI_MSG_GET_UUID_SUCCESS);
                                                        } else if (status == 0) {
                                                            // view is the tapped FmOpenLock, the same view the
                                                            // flip runs on.
                                                            view.clearAnimation();
                                                            //开锁成功
                                                            holder.FmOpenLock.setBackgroundResource(R.drawable.oval_shape1);
                                                            holder.ivOpenLock.setImageResource(R.mipmap.lock_status_unlock);
                                                            // Raising the flag keeps the end listeners from
                                                            // restarting the flip. The 10 s runnable posted in
                                                            // rotateAnimHorizon stays queued and later applies
                                                            // the locked look again.
                                                            if (mShouldStopAnimList.size() > position) {
                                                                mShouldStopAnimList.set(position, true);
                                                            }
                                                            // Five seconds after success, the button returns to
                                                            // the locked background and icon.
                                                            mUIHandler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    holder.ivOpenLock.clearAnimation();
                                                                    holder.FmOpenLock.setBackgroundResource(R.drawable.oval_shape2);
                                                                    holder.ivOpenLock.setImageResource(R.mipmap.lock_status_locked);
                                                                }
                                                            }, 5000);

                                                        }
                                                    }

                                                    @Override
                                                    public void onError(int error, String errMsg) {

                                                    }

                                                    @Override
                                                    public void onProgress(int stage, String progress) {

                                                    }
                                                });
                                    }

                                    @Override
                                    public void onError(int code, String description) {
                                    }

                                    @Override
                                    public void onWrong(String description) {
                                    }

                                }
                        );
                    }
                });
            } else if (TextUtils.equals(mDeviceBaseInfo.getDeviceType(), "101")) {
                CenterInfo mCenterInfo = (CenterInfo) mDeviceBaseInfo.getDeviceObj();
                holder.tvSafe.setVisibility(View.VISIBLE);
                String safeStatus = "在线";
                holder.TvName.setText(DingUtils.getLimitLengthName(mCenterInfo.getSettings().getNickname()));
                holder.IvType.setImageResource(R.mipmap.icon_center_offline);
                holder.fm_lock_red.setVisibility(View.GONE);
                holder.FmOpenLock.setVisibility(View.GONE);
                holder.iv_battery.setVisibility(View.GONE);
                if (mCenterInfo.getOnoff_line() == 1) {
                    holder.tvSafe.setTextColor(mContext.getResources().getColor(R.color.main_poing_grey));
                    holder.IvType.setImageResource(R.mipmap.icon_center_online);
                } else {
                    holder.tvSafe.setTextColor(mContext.getResources().getColor(R.color.text_offline_color));
                    safeStatus = "离线";
                }
                holder.tvSafe.setText(safeStatus);
                holder.tvBindTime.setVisibility(View.VISIBLE);
                holder.tvBindTime.setText("已关联" + mCenterInfo.getRelated_device_count() + "个设备");
            } else if (TextUtils.equals(mDeviceBaseInfo.getDeviceType(), "103")) {
                SensorInfo mSensorInfo = (SensorInfo) mDeviceBaseInfo.getDeviceObj();
                holder.tvSafe.setVisibility(View.VISIBLE);
                String safeStatus = "在线";
                holder.TvName.setText(DingUtils.getLimitLengthName(mSensorInfo.getSettings().getNickname()));
                holder.IvType.setImageResource(R.mipmap.sensor);
                holder.fm_lock_red.setVisibility(View.GONE);
                holder.FmOpenLock.setVisibility(View.GONE);
                holder.iv_battery.setVisibility(View.VISIBLE);
                if (mSensorInfo.getPower() > 40) {
                    holder.iv_battery.setImageResource(R.mipmap.battery);
                } else if (mSensorInfo.getPower() <= 40 && mSensorInfo.getPower() > 10) {
                    holder.iv_battery.setImageResource(R.mipmap.battery_light_warning);
                } else if (mSensorInfo.getPower() <= 10) {
                    holder.iv_battery.setImageResource(R.mipmap.battery_warning);
                } else {
                    holder.iv_battery.setImageResource(R.mipmap.battery_warning);
                }
                if (mSensorInfo.getOnoff_line() == 1) {
                    holder.tvSafe.setTextColor(mContext.getResources().getColor(R.color.main_poing_grey));
                    holder.IvType.setImageResource(R.mipmap.icon_sensor_online);

                    if (mSensorInfo.getOpen_state() == 2) {
                        safeStatus = "关";
                    } else if (mSensorInfo.getOpen_state() == 1) {
                        safeStatus = "开";
                    }
                } else {
                    holder.tvSafe.setTextColor(mContext.getResources().getColor(R.color.text_offline_color));
                    safeStatus = "离线";
                }
                holder.tvSafe.setText(safeStatus);

                long current = System.currentTimeMillis();
                long createTime = mSensorInfo.getTime();
                holder.tvBindTime.setVisibility(View.VISIBLE);
                long distance = (current - createTime) / (1000 * 60 * 60 * 24) + 1;
                holder.tvBindTime.setText("守护中：" + "第" + distance + "天");
            } else if (TextUtils.equals(mDeviceBaseInfo.getDeviceType(), "104")) {

                CatCameraInfo mCatCameraInfo = (CatCameraInfo) mDeviceBaseInfo.getDeviceObj();
                holder.tvSafe.setVisibility(View.VISIBLE);
                String safeStatus = "在线";
                holder.TvName.setText(DingUtils.getLimitLengthName(mCatCameraInfo.getSettings().getNickname()));
                holder.IvType.setImageResource(R.mipmap.icon_door_mirror);
                holder.FmOpenLock.setVisibility(View.GONE);
                holder.fm_lock_red.setVisibility(View.GONE);
                holder.iv_battery.setVisibility(View.VISIBLE);

                if (mCatCameraInfo.getPower() > 40) {
                    holder.iv_battery.setImageResource(R.mipmap.battery);
                } else if (mCatCameraInfo.getPower() > 10) {
                    holder.iv_battery.setImageResource(R.mipmap.battery_light_warning);
                } else {
                    holder.iv_battery.setImageResource(R.mipmap.battery_warning);
                }
                if (mCatCameraInfo.getOnoff_line() == 1) {
                    holder.tvSafe.setTextColor(mContext.getResources().getColor(R.color.main_poing_grey));
                    holder.IvType.setImageResource(R.mipmap.icon_cat_camera_online);
                } else if (mCatCameraInfo.getOnoff_line() == 3) {
                    holder.tvSafe.setTextColor(mContext.getResources().getColor(R.color.main_poing_grey));
                    holder.IvType.setImageResource(R.mipmap.icon_door_mirror);
                    safeStatus = "检测中...";
                } else if (mCatCameraInfo.getOnoff_line() == 0) {
                    holder.IvType.setImageResource(R.mipmap.icon_door_mirror);
                    holder.tvSafe.setTextColor(mContext.getResources().getColor(R.color.text_offline_color));
                    safeStatus = "离线";
                } else {
                    safeStatus = "检测中...";
                }
                holder.tvSafe.setText(safeStatus);
                long current = System.currentTimeMillis();
                long bindTime = mCatCameraInfo.getSettings().getBind_time();
                if (bindTime == 0) {
                    bindTime = mCatCameraInfo.getTime();
                }
                long distance = (current - bindTime) / (1000 * 60 * 60 * 24) + 1;
                holder.tvBindTime.setVisibility(View.VISIBLE);
                holder.tvBindTime.setText("守护中：" + "第" + distance + "天");
            }
        }
    }

    /**
     * Empties and refills the list the adapter already holds, which may be the caller's own list.
     * It does not call notifyDataSetChanged and does not resize mShouldStopAnimList.
     */
    public void setDatas(ArrayList<DeviceBaseInfo> items) {
        mDeviceInfos.clear();
        mDeviceInfos.addAll(items);
    }

    //ViewHolder类
    public class VH extends RecyclerView.ViewHolder {
        ImageView IvType;
        public TextView TvName;
        TextView tvSafe;
        TextView tvBindTime;
        TextView tvOpenLock;

        Button BtnReceive;
        Button BtnRefuse;
        ImageView ivOpenLock;
        FrameLayout FmOpenLock;
        FrameLayout fm_lock_red;
        ImageView iv_battery;

        /**
         * Looks up each row view once per inflated layout, so binding does not search the view
         * tree again.
         */
        public VH(View itemView) {
            super(itemView);
            IvType = (ImageView) itemView.findViewById(R.id.Iv_type);
            TvName = (TextView) itemView.findViewById(R.id.tv_device_name);
            tvSafe = (TextView) itemView.findViewById(R.id.tv_safe);
            tvBindTime = (TextView) itemView.findViewById(R.id.tv_bind_time);
            tvOpenLock = (TextView) itemView.findViewById(R.id.tv_open_lock);
            BtnReceive = (Button) itemView.findViewById(R.id.btn_receive);
            BtnRefuse = (Button) itemView.findViewById(R.id.btn_refause);
            ivOpenLock = (ImageView) itemView.findViewById(R.id.iv_open_lock);
            FmOpenLock = (FrameLayout) itemView.findViewById(R.id.fm_open_lock);
            fm_lock_red = (FrameLayout) itemView.findViewById(R.id.fm_lock_red);
            iv_battery = (ImageView) itemView.findViewById(R.id.iv_battery);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return mDeviceInfos != null ? mDeviceInfos.size() : 0;
    }

    public Object getItem(int position) {

        // Throws IndexOutOfBoundsException for positions outside the list.
        return mDeviceInfos.get(position);
    }

    /**
     * 对外提供设置item点击事件的方法
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        // Replaces any earlier listener; passing null turns row clicks into no-ops.
        this.mClickListener = itemClickListener;
    }

    /**
     * Runs an endless flip on view made of two one-second Rotate3dAnimation halves; the first two
     * arguments give 0 to 180 in one half and 180 to 0 in the other. Each half starts the other
     * from its end listener while the position's flag is false, so one full cycle takes 2 s.
     */
    private void rotateAnimHorizon(final View view, final int positon) {

        // Cleared first, so a flag left true by an earlier success or timeout does not stop the
        // new loop after one half-turn.
        if (mShouldStopAnimList.size() > positon) {
            mShouldStopAnimList.set(positon, false);
        }
        // The pivot is the view's centre, read at call time from its current width and height.
        final float centerX = view.getWidth() / 2f;
        final float centerY = view.getHeight() / 2f;
        final Rotate3dAnimation rotatione1 = new Rotate3dAnimation(
                0, 180, centerX, centerY, 0.0f, true);
        rotatione1.setDuration(1000);

        final Rotate3dAnimation rotatione2 = new Rotate3dAnimation(
                180, 0, centerX, centerY, 0.0f, true);
        rotatione2.setDuration(1000);

        rotatione1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Positions beyond the flag list never restart, so for them the flip stops after
                // one half-turn.
                if (mShouldStopAnimList.size() > positon) {
                    if (mShouldStopAnimList.get(positon) == false) {
                        view.startAnimation(rotatione2);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        rotatione2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mShouldStopAnimList.size() > positon) {
                    if (mShouldStopAnimList.get(positon) == false) {
                        view.startAnimation(rotatione1);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The first half starts before the timeout is queued, and the old timeout is removed
        // before the new one is posted, so the new one survives.
        view.startAnimation(rotatione1);
        // view serves as the message token. Removing its callbacks cancels the timeout left by an
        // earlier tap on the same button, so a second tap restarts the ten seconds. Timeouts
        // posted for other buttons are untouched.
        mUIHandler.removeCallbacksAndMessages(view);
        // Fires 10,000 ms of uptime after the tap. It raises the stop flag, clears the flip, and
        // restores the locked background and the icon of the iv_open_lock view found inside view.
        mUIHandler.postAtTime(new Runnable() {

            @Override
            public void run() {
                if (mShouldStopAnimList.size() > positon) {
                    mShouldStopAnimList.set(positon, true);
                }
                view.clearAnimation();
                view.setBackgroundResource(R.drawable.oval_shape2);
                ((ImageView) view.findViewById(R.id.iv_open_lock)).setImageResource(R.mipmap.lock_status_locked);
            }
        }, view, SystemClock.uptimeMillis() + 10 * 1000);
    }


    /**
     * Clears only the view's current animation and leaves the position's flag in
     * mShouldStopAnimList unchanged.
     */
    private void stopOpenLockAnim(View view) {
        view.clearAnimation();
    }
}
