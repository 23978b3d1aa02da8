/*
 * Runs the home screen. It shows three things: a horizontal strip of the user's accepted devices,
 * the ten most recent family records, and an animated security-status ring. onResume first
 * rebuilds the device strip from DeviceInfoManager's cache. It then sends three requests: the
 * device list (merged with live state), members followed by records, and the security report. The
 * security report drives a timed ring sequence through mHandler, and cancelAnimation drops any
 * steps still pending. Device taps go through checkPPDlg's privacy and permission checks; when a
 * permission is missing, onRequestPermissionsResult later starts the parked intent.
 */
package com.norbetro.valtetro.ui.fragment.home.child;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.DDMDevice;
import com.valtetro.ydservice.model.DeviceBaseInfo;
import com.valtetro.ydservice.model.DeviceStates;
import com.valtetro.ydservice.model.FamilyRecordInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.PPInfo;
import com.valtetro.ydservice.model.SecureReportInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.valtetro.ydservice.model.VideoDetailInfo;
import com.valtetro.ydservice.model.VideoInfo;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.DeviceRecyclerViewAdapter;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.ArcAnimation;
import com.norbetro.valtetro.customview.BallView;
import com.norbetro.valtetro.customview.CommonBottomDialog;
import com.norbetro.valtetro.customview.CommonDialog;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.event.AcceptAuthEvent;
import com.norbetro.valtetro.oss.OssServiceManager;
import com.norbetro.valtetro.sql.CloudVideoDao;
import com.norbetro.valtetro.ui.activity.AboutActivity;
import com.norbetro.valtetro.ui.activity.CatCameraDetailActivity;
import com.norbetro.valtetro.ui.activity.CatCameraRecordActivity;
import com.norbetro.valtetro.ui.activity.CenterDetailActivity;
import com.norbetro.valtetro.ui.activity.FamilyRecordActivity;
import com.norbetro.valtetro.ui.activity.LockDetailActivity;
import com.norbetro.valtetro.ui.activity.LockRedCardDetailActivity;
import com.norbetro.valtetro.ui.activity.MainActivity;
import com.norbetro.valtetro.ui.activity.SecureRecordActivity;
import com.norbetro.valtetro.ui.activity.SensorDetailActivity;
import com.norbetro.valtetro.ui.fragment.home.ValtetroFirstFragment;
import com.norbetro.valtetro.utils.DateUtils;
import com.norbetro.valtetro.utils.DingNetUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.NetUtils;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.view.MoreWindow;
import com.norbetro.valtetro.view.ToastCommon;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment casts its parent to ValtetroFirstFragment in reset and its activity to MainActivity
 * for toasts, so it must be hosted by both.
 */
public class HomeFragment extends SupportFragment {

    private static final int REQUESTCODE = 8;
    /**
     * This field is static, so every HomeFragment instance shares the one storage-permission
     * dialog. onRequestPermissionsResult creates it when storage is denied; onResume dismisses it
     * once both storage permissions are granted, and onDestroy dismisses it too.
     */
    private static DialogUtils dialogUtils;

    @BindView(R.id.ll_animation_range)
    RelativeLayout ll_animation_range;
    @BindView(R.id.tv_more_record)
    TextView tv_more_record;
    @BindView(R.id.ll_ring_out)
    LinearLayout ll_ring_out;
    @BindView(R.id.ll_ring_inner)
    LinearLayout ll_ring_inner;
    @BindView(R.id.iv_more)
    ImageView iv_more;
    @BindView(R.id.lv_record_list)
    ListView lv_record_list;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.recycler_devices)
    RecyclerView recycler_devices;
    @BindView(R.id.ll_device_container)
    LinearLayout ll_device_container;
    @BindView(R.id.rl_ball_container)
    RelativeLayout rl_ball_container;
    @BindView(R.id.tv_status_descrpition1)
    TextView tv_status_descrpition1;
    @BindView(R.id.tv_status_descrpition2)
    TextView tv_status_descrpition2;

    /**
     * getRecordList replaces this reference rather than filling the list, and hands the new list
     * to mAdapter.update. onMoreClicked sends whatever list is current to FamilyRecordActivity.
     */
    private List<FamilyRecordInfo> mRecordList = new ArrayList<>();

    /**
     * Built in onViewCreated. getDeviceList's success callback calls notifyDataSetChanged on it so
     * record rows re-read device names from the refreshed cache.
     */
    private CommonAdapter mAdapter = null;
    private DeviceRecyclerViewAdapter mRecyclerAdapter = null;
    private static boolean justOnce;
    private MoreWindow mMoreWindow;
    /**
     * Holds every cached or fetched device wrapped with a type code: "101" center, "102" lock,
     * "103" sensor, "104" cat camera. It includes devices that are not accepted;
     * showDeviceRecycler does the filtering.
     */
    private List<DeviceBaseInfo> mDeviceList = new ArrayList<>();
    private List<MemberInfo> mMemberList = new ArrayList<>();
    /**
     * Filled from the security report response (args[0] and args[2]) and read by the delayed
     * status step in checkSecureStatus.
     */
    private List<SecureReportInfo> mSecureList = new ArrayList<>();
    private List<SecureReportInfo> mStateWarnList = new ArrayList<>();


    /**
     * Produces 16-character strings in the form yyyy/MM/dd HH:mm. substring(0, 10) keeps the
     * yyyy/MM/dd part, and substring(5) drops the year and slash, leaving MM/dd HH:mm.
     */
    SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
    /**
     * The four status dots made by drawSmallBall. onResume nulls them each pass, and the colour
     * methods only recolour when all four are non-null.
     */
    private BallView mBallTop = null;
    private BallView mBallLeft = null;
    private BallView mBallBottom = null;
    private BallView mBallRight = null;
    /**
     * Both arcs are created in initBigCircleAnimation and stay null when the fragment is offline
     * or detached, so every later use checks for null.
     */
    private ArcAnimation mInnerArcAnimation = null;
    private ArcAnimation mOutArcAnimation = null;
    private ToastCommon mToastCommon;
    private CloudVideoDao mCloudVideoDao;
    /**
     * Guards the record video icon against repeated taps. A tap clears it before
     * checkVideoIsUpdate runs. It is set back to true by the expiry dialog's button, by the update
     * check's callbacks, and by the OSS token failure.
     */
    private boolean mIsEnableClick = true;

    /**
     * Every delayed status step is posted here, so cancelAnimation's
     * removeCallbacksAndMessages(null) can drop them all at once.
     */
    Handler mHandler = new Handler();

    /**
     * Rotates the ball container while the report loads. setEndSecureStatus cancels it without a
     * null check, so smallCircleAnimation must have run earlier in the same pass.
     */
    private ObjectAnimator mObjectAnimator;
    /**
     * Count returned as args[1] of the security report. When it is zero, neither getSecureDegree
     * nor the status text treats priority-9 items as danger.
     */
    private int mCnt;
    /**
     * Reset to false at the start of onResume. getDeviceList sets it when any fetched device's
     * role is ROLE_MASTER, and the final ring click passes it to SecureRecordActivity.
     */
    private boolean mHasMasterEquipment;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Loaded in onCreateView. getSecureDetailInfo indexes it up to position 28, so the resource
     * array needs at least 29 entries.
     */
    private String[] secure_report_desc_array;

    /**
     * Returns a fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds the ButterKnife views and creates the toast helper, video DAO and description array.
     * onViewCreated and onResume rely on all of these already being set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        mToastCommon = ToastCommon.createToastConfig();
        mCloudVideoDao = new CloudVideoDao(getContext());
        secure_report_desc_array = getResources().getStringArray(R.array.secure_report_desc_array);
        return view;
    }

    private String lastestVer = "";

    /**
     * Builds the record list adapter and registers for EventBus events. The isRegistered check
     * stops a second registration when the view is created again while the fragment instance
     * survives.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // convert fills one family-record row. It picks icons, text and click behaviour from the
        // record's event id. Events without a branch here keep whatever text the reused row
        // already held.
        mAdapter = new CommonAdapter<FamilyRecordInfo>(getActivity(), mRecordList,
                R.layout.family_record_list_item) {

            @Override
            public void convert(final ViewHolder helper, final FamilyRecordInfo item, View convertView, int position) {
                // The record time is in milliseconds; the row's time label and date label both
                // come from this formatted string.
                Date time = new Date(item.getTime());
                String date = mSdf.format(time);
                // Tags the icon view with the record itself. The asynchronous thumbnail callbacks
                // compare this tag with their item and skip the update if the view has since been
                // bound to a different record.
                helper.getView(R.id.civ_event_icon).setTag(R.id.civ_event_icon, item);
                // For date-group rows, the label is a fixed today or yesterday word when DateUtils
                // matches the formatted string. Otherwise it is the first ten characters, the
                // yyyy/MM/dd part.
                if (item.getDateGroup() == 1) {

                    helper.setHideGone(R.id.ll_date);
                    helper.setHideGone(R.id.ll_record_info);
                    // DateUtils parses the formatted string and may throw ParseException; if it
                    // does, the stack trace is printed and the date label keeps its previous text.
                    try {
                        if (DateUtils.isToday(date)) {
                            helper.setText(R.id.tv_date, "今天");
                        } else if (DateUtils.IsYesterday(date)) {
                            helper.setText(R.id.tv_date, "昨天");
                        } else {
                            helper.setText(R.id.tv_date, date.substring(0, 10));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The play icon is hidden here by default and shown again only by the branches
                    // that have a video. A reused row therefore never carries a stale play icon.
                    helper.setHideGone(R.id.ll_date);
                    helper.setVisible(R.id.ll_record_info);
                    helper.setHideGone(R.id.civ_event_play_icon);
                    // Priority 0 gives the safe icon, 1 to 8 the venture icon, and 9 the danger
                    // icon. Any other value, such as -1 or 12, falls back to the safe icon; for
                    // example, priority 5 shows venture.
                    int priority = item.getPriority();
                    if (priority == 0) {
                        helper.setImageResource(R.id.iv_circle, R.mipmap.icon_family_safe);
                    } else if (priority >= 1 && priority < 9) {
                        helper.setImageResource(R.id.iv_circle, R.mipmap.icon_family_venture);
                    } else if (priority == 9) {
                        helper.setImageResource(R.id.iv_circle, R.mipmap.icon_family_danger);
                    } else {
                        helper.setImageResource(R.id.iv_circle, R.mipmap.icon_family_safe);
                    }


                    // Unlock event. The display name is the nickname when present, otherwise the
                    // source name.
                    if (item.getEventid() == 2203) {

                        String name = "";
                        if (!TextUtils.isEmpty(item.getDetail().getNickname())) {
                            name = item.getDetail().getNickname();
                        } else {
                            name = item.getDetail().getSource_name();
                        }

                        // Only names longer than eight characters change. If the name equals the
                        // logged-in user's phone it becomes a fixed self label; otherwise it keeps
                        // three characters at each end, so an 11-character "abcdefghijk" becomes
                        // "abc...ijk".
                        if (!TextUtils.isEmpty(name) && name.length() > 8) {
                            if (TextUtils.equals(GlobalParam.mUserInfo.getPhone(), name)) {
                                name = "我";
                            } else {
                                String newName = name.substring(0, 3) + "..." + name.substring(name.length() - 3, name.length());
                                name = newName;
                            }

                        }
                        // Only when both the user id and the name are empty is a fixed fallback
                        // label shown; in every other case the name is shown as is.
                        if (TextUtils.isEmpty(item.getDetail().getUserid())) {
                            if (TextUtils.isEmpty(name)) {
                                name = "其他密码";
                                helper.setText(R.id.tv_event_or_user, name);
                            } else {
                                helper.setText(R.id.tv_event_or_user, name);
                            }
                        } else {
                            helper.setText(R.id.tv_event_or_user, name);
                        }
                        // Shows MM/dd HH:mm; the year is dropped because substring(5) skips
                        // "yyyy/".
                        helper.setText(R.id.tv_event_or_user_time, date.substring(5));

                        // getDeviceName looks only at cached locks and sensors and may return
                        // null; DingUtils.getLimitLengthName receives that value as is.
                        String msg = DingUtils.getLimitLengthName(getDeviceName(item.getUuid())) + " | ";
                        // Source codes 1, 2, 3, 4 and 7 each have their own unlock-method text.
                        // Every other value, including 5, 6 and 0, gets the mechanical-key text.
                        if (item.getDetail().getSource() == 1) {
                            msg += "手机开锁";
                        } else if (item.getDetail().getSource() == 2) {
                            msg += "密码开锁";
                        } else if (item.getDetail().getSource() == 3) {
                            msg += "指纹开锁";
                        } else if (item.getDetail().getSource() == 4) {
                            msg += "纽扣蓝牙钥匙开锁";
                        } else if (item.getDetail().getSource() == 7) {
                            msg += "NFC门卡开锁";
                        } else {
                            msg += "机械钥匙开锁";
                        }

                        String avatarUrl = item.getDetail().getAvatar();

                        // A null video detail means no recording is linked. The icon then shows
                        // the avatar, or the logo when the avatar URL is empty, and is made
                        // unclickable.
                        final VideoDetailInfo detail = item.getDetail().getVideo_detail();
                        if (detail == null) {//视频没查到
                            helper.setText(R.id.tv_event_desc, msg);
                            if (TextUtils.isEmpty(avatarUrl)) {
                                helper.setImageResource(R.id.civ_event_icon, R.mipmap.valtetro_logo);
                            } else {
                                helper.setImageByUrl(R.id.civ_event_icon, avatarUrl);
                            }
                            helper.getView(R.id.civ_event_icon).setClickable(false);
                        } else {
                            // The recording belongs to the camera named in the video detail, not
                            // to the lock, so this uuid is used for both the OSS token and the
                            // later video check.
                            final String cat_camera_uuid = detail.getUuid();
                            msg += " | 有录像";
                            helper.setText(R.id.tv_event_desc, msg);
                            helper.setImageResource(R.id.civ_event_icon, R.mipmap.valtetro_logo);

                            // The logo is shown first. After an OSS token is obtained for the
                            // camera, a signed URL for the picture key is requested; either
                            // failure callback leaves the logo in place.
                            OssServiceManager.initialize(getContext(), cat_camera_uuid, new OssServiceManager.OssGetTokenCallback() {
                                @Override
                                public void onSuccess() {
                                    OssServiceManager.getInstance(getContext(), cat_camera_uuid).getUrl(detail.getUuid(),
                                            detail.getOss_detail().getBucket(), detail.getOss_detail().getPic_key(), new OssServiceManager.GetUrlCallback() {
                                                @Override
                                                public void onSuccess(String url) {
                                                    // Skips the update if the row has been re-bound to
                                                    // another record since the request started, so a
                                                    // late URL cannot land on the wrong row.
                                                    if (helper.getView(R.id.civ_event_icon).getTag(R.id.civ_event_icon) != item) {
                                                        return;
                                                    }
                                                    if (TextUtils.isEmpty(url)) {
                                                        helper.setImageResource(R.id.civ_event_icon, R.mipmap.valtetro_logo);
                                                    } else {
                                                        helper.setImageByUrlHasDefaultIcon(R.id.civ_event_icon, url, R.mipmap.valtetro_logo);
                                                    }
                                                }

                                                @Override
                                                public void onError(int errCode, String errMsg) {

                                                }
                                            });
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {

                                }
                            });

                            // Tapping the thumbnail runs checkVideoIsUpdate with the camera uuid
                            // and the video time from the detail. mIsEnableClick blocks a second
                            // tap until that check reports back.
                            helper.getView(R.id.civ_event_icon).setClickable(true);
                            helper.getView(R.id.civ_event_icon).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mIsEnableClick) {
                                        mIsEnableClick = false;
                                        checkVideoIsUpdate(cat_camera_uuid, detail.getVideo_time());
                                    }
                                }
                            });

                            // The play icon shows only for unlock rows that have a linked
                            // recording.
                            helper.setVisible(R.id.civ_event_play_icon);
                        }

                    } else if (item.getEventid() == 2206) {
                        // nothing more to show for this event

                    } else if (item.getEventid() == 4202 || item.getEventid() == 4201
                            || item.getEventid() == 4203 || item.getEventid() == 4204
                            || item.getEventid() == 4205 || item.getEventid() == 4206) {
                        // For camera events the record's own uuid identifies the camera, and the
                        // video time comes straight from the detail, which also supplies the
                        // bucket and picture key.
                        final String uuid = item.getUuid();
                        final long video_time = item.getDetail().getVideo_time();

                        // Same placeholder-then-signed-URL flow as unlock rows, using the detail's
                        // bucket and picture key; the tag check below drops results for rows that
                        // have since been reused.
                        helper.setImageResource(R.id.civ_event_icon, R.mipmap.valtetro_logo);
                        OssServiceManager.initialize(getContext(), uuid, new OssServiceManager.OssGetTokenCallback() {
                            @Override
                            public void onSuccess() {
                                OssServiceManager.getInstance(getContext(), uuid).getUrl(item.getUuid(),
                                        item.getDetail().getBucket(), item.getDetail().getPic_key(), new OssServiceManager.GetUrlCallback() {
                                            @Override
                                            public void onSuccess(String url) {
                                                if (helper.getView(R.id.civ_event_icon).getTag(R.id.civ_event_icon) != item) {
                                                    return;
                                                }
                                                if (TextUtils.isEmpty(url)) {
                                                    helper.setImageResource(R.id.civ_event_icon, R.mipmap.valtetro_logo);
                                                } else {
                                                    helper.setImageByUrlHasDefaultIcon(R.id.civ_event_icon, url, R.mipmap.valtetro_logo);
                                                }
                                            }

                                            @Override
                                            public void onError(int errCode, String errMsg) {

                                            }
                                        });
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {

                            }
                        });
                        // Forces the icon visible, since this branch always shows at least the
                        // logo.
                        helper.setVisible(R.id.civ_event_icon);

                        // Event 4206 gets no play icon and an unclickable icon. The other camera
                        // events get both, because their recordings can be checked and played.
                        if (item.getEventid() == 4206) {
                            helper.getView(R.id.civ_event_icon).setClickable(false);
                            helper.setHideGone(R.id.civ_event_play_icon);
                        } else {
                            helper.getView(R.id.civ_event_icon).setClickable(true);
                            helper.setVisible(R.id.civ_event_play_icon);
                        }


                        // The server's message wins. When it is empty, a fixed text is chosen for
                        // 4201 to 4204 and 4206; 4205 has no fallback, so its label stays empty.
                        String message = item.getDetail().getMessage();
                        if (TextUtils.isEmpty(message)) {
                            if (item.getEventid() == 4201) {
                                message = "有人在门口停留";
                            } else if (item.getEventid() == 4202) {
                                message = "有人在门口长时间停留";
                            } else if (item.getEventid() == 4203) {
                                message = "有人撬动猫眼";
                            } else if (item.getEventid() == 4204) {
                                message = "猫眼被遮挡";
                            } else if (item.getEventid() == 4206) {
                                message = "猫眼一键报警";
                            }
                        }

                        // Camera rows show the video time rather than the record time, again
                        // trimmed to MM/dd HH:mm.
                        Date event_time = new Date(video_time);
                        String deviceTime = mSdf.format(event_time);
                        helper.setText(R.id.tv_event_or_user, message);
                        helper.setText(R.id.tv_event_or_user_time, deviceTime.substring(5));
                        // The description is the camera's cached nickname, looked up separately
                        // because getDeviceName does not search cameras.
                        helper.setText(R.id.tv_event_desc, DingUtils.getLimitLengthName(getCatCameraDeviceName(item.getUuid())));
                        helper.getView(R.id.civ_event_icon).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Event 4206 returns before the flag is cleared, so a tap on it
                                // leaves other rows' icons usable.
                                if (mIsEnableClick) {

                                    if (item.getEventid() == 4206) {
                                        return;
                                    }

                                    mIsEnableClick = false;
                                    checkVideoIsUpdate(uuid, video_time);
                                }
                            }
                        });
                    } else if (item.getEventid() == 2301 || item.getEventid() == 2302
                            || item.getEventid() == 2303 || item.getEventid() == 2304
                            || item.getEventid() == 2305 || item.getEventid() == 2306
                            || item.getEventid() == 2307 || item.getEventid() == 2308) {
                        // Credential and user management events use the same name and shortening
                        // rules as unlock rows, with a different fallback label when both user id
                        // and name are empty.
                        String name = "";
                        if (!TextUtils.isEmpty(item.getDetail().getNickname())) {
                            name = item.getDetail().getNickname();
                        } else {
                            name = item.getDetail().getSource_name();
                        }

                        if (!TextUtils.isEmpty(name) && name.length() > 8) {
                            if (TextUtils.equals(GlobalParam.mUserInfo.getPhone(), name)) {
                                name = "我";
                            } else {
                                String newName = name.substring(0, 3) + "..." + name.substring(name.length() - 3, name.length());
                                name = newName;
                            }

                        }
                        if (TextUtils.isEmpty(item.getDetail().getUserid())) {
                            if (TextUtils.isEmpty(name)) {
                                name = "其他操作";
                                helper.setText(R.id.tv_event_or_user, name);
                            } else {
                                helper.setText(R.id.tv_event_or_user, name);
                            }
                        } else {
                            helper.setText(R.id.tv_event_or_user, name);
                        }
                        helper.setText(R.id.tv_event_or_user_time, date.substring(5));

                        // The source name, or an empty string, is put in front of the success text
                        // for 2301, 2302, 2304, 2305 and 2306. The texts for 2303, 2307 and 2308
                        // have no prefix.
                        String sourceName = "";
                        if (!TextUtils.isEmpty(item.getDetail().getSource_name())) {
                            sourceName = item.getDetail().getSource_name();
                        }

                        // For example, event 2301 with source name "A" on a lock named "Door"
                        // yields "Door | A" followed by the password-added text.
                        String msg_type = DingUtils.getLimitLengthName(getDeviceName(item.getUuid())) + " | ";
                        if (item.getEventid() == 2301) {
                            msg_type += (sourceName + "密码添加成功");
                        } else if (item.getEventid() == 2302) {
                            msg_type += (sourceName + "密码删除成功");
                        } else if (item.getEventid() == 2303) {
                            msg_type += "指纹添加成功";
                        } else if (item.getEventid() == 2304) {
                            msg_type += (sourceName + "指纹删除成功");
                        } else if (item.getEventid() == 2305) {
                            msg_type += (sourceName + "NFC门卡添加成功");
                        } else if (item.getEventid() == 2306) {
                            msg_type += (sourceName + "NFC门卡删除成功");
                        } else if (item.getEventid() == 2307) {
                            msg_type += "用户添加成功";
                        } else if (item.getEventid() == 2308) {
                            msg_type += "用户删除成功";
                        }

                        String avatarUrl = item.getDetail().getAvatar();

                        helper.setText(R.id.tv_event_desc, msg_type);

                        // These rows show the avatar, or the logo when there is none, and are
                        // never clickable.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            helper.setImageResource(R.id.civ_event_icon, R.mipmap.valtetro_logo);
                        } else {
                            helper.setImageByUrl(R.id.civ_event_icon, avatarUrl);
                        }
                        helper.getView(R.id.civ_event_icon).setClickable(false);
                    }
                }
            }
        };
        lv_record_list.setAdapter(mAdapter);
        // A matching unregister call happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Refreshes everything each time the fragment becomes visible, and AcceptAuthEvent calls it
     * directly for the same refresh. The cache fills the strip at once, and the network results
     * replace it later.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Cleared before getDeviceList so the flag reflects only devices fetched in this pass.
        mHasMasterEquipment = false;
        // Replaces the listener set by setEndSecureStatus with a no-op, so tapping the rings does
        // nothing until a new final status is reached.
        ll_animation_range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Rebuilt in the order locks, sensors, cat cameras, centers, the same order getDeviceList
        // uses, before showDeviceRecycler filters and sorts.
        mDeviceList.clear();
        List<LockInfo> lockers = DeviceInfoManager.getInstance(getActivity()).getmLockers();
        List<SensorInfo> sensors = DeviceInfoManager.getInstance(getActivity()).getmSensors();
        List<CenterInfo> centers = DeviceInfoManager.getInstance(getActivity()).getmCenters();
        List<CatCameraInfo> catCameras = DeviceInfoManager.getInstance(getActivity()).getCatCameras();


        if (lockers != null && lockers.size() > 0) {
            for (int i = 0; i < lockers.size(); ++i) {
                DeviceBaseInfo baseInfo = new DeviceBaseInfo();
                baseInfo.setDeviceType("102");
                baseInfo.setDeviceObj(lockers.get(i));
                mDeviceList.add(baseInfo);
            }
        }

        if (sensors != null && sensors.size() > 0) {
            for (int i = 0; i < sensors.size(); ++i) {
                DeviceBaseInfo baseInfo = new DeviceBaseInfo();
                baseInfo.setDeviceType("103");
                baseInfo.setDeviceObj(sensors.get(i));
                mDeviceList.add(baseInfo);
            }
        }

        if (catCameras != null && catCameras.size() > 0) {
            for (int i = 0; i < catCameras.size(); ++i) {
                DeviceBaseInfo deviceBaseInfo = new DeviceBaseInfo();
                deviceBaseInfo.setDeviceType("104");
                deviceBaseInfo.setDeviceObj(catCameras.get(i));
                mDeviceList.add(deviceBaseInfo);
            }
        }

        if (centers != null && centers.size() > 0) {
            for (int i = 0; i < centers.size(); ++i) {
                DeviceBaseInfo baseInfo = new DeviceBaseInfo();
                baseInfo.setDeviceType("101");
                baseInfo.setDeviceObj(centers.get(i));
                mDeviceList.add(baseInfo);
            }
        }

        // Posted on a new Handler rather than mHandler, so cancelAnimation just below does not
        // remove it and the cached strip still appears after 100 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    showDeviceRecycler();
            }
        }, 100);

        // Both calls are asynchronous. getMemberList only goes on to fetch records when at least
        // one member comes back.
        getDeviceList();
        getMemberList();

        // Stops the rotation and drops any steps still pending on mHandler from an earlier pass.
        // The ball and arc references are then cleared and the ring containers emptied, so the
        // views about to be drawn are fresh instead of piling on old ones.
        cancelAnimation();
        mBallTop = null;
        mBallLeft = null;
        mBallBottom = null;
        mBallRight = null;
        mInnerArcAnimation = null;
        mOutArcAnimation = null;
        // Shows the grey syncing label until checkSecureStatus sets the final or error text.
        tv_status_descrpition1.setVisibility(View.GONE);
        tv_status_descrpition2.setVisibility(View.VISIBLE);
        tv_status_descrpition2.setText("同步家庭安防信息...");
        tv_status_descrpition2.setTextColor(getActivity().getResources().getColor(R.color.ring_grey));
        ll_ring_inner.removeAllViews();
        ll_ring_out.removeAllViews();

            // Run 100 ms later on mHandler. drawSmallBall reads the container's width and height,
            // and a cancelAnimation before then also drops the security check.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rl_ball_container.setVisibility(View.VISIBLE);
                    if(isAdded()) {
                        drawSmallBall();
                    }
                    checkSecureStatus();
                }
            }, 100);


        // Only a toast; the requests above are still sent, and checkSecureStatus runs its own
        // network check.
        if (getContext() != null) {
            if (!NetUtils.isConnected(getContext())) {
                mToastCommon.ToastShow(getContext(), R.drawable.toast_style_red, -1, "网络错误，请检查网络");
            }
        }

        // When the user comes back with both storage permissions granted, the static dialog from
        // the denial flow is closed and released.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.disMiss();
                dialogUtils = null;
            }
        }
    }

    /**
     * Builds the horizontal device strip. Only devices whose accepted value is 2 are shown;
     * unknown type codes are dropped. The layout manager and adapter are rebuilt on every call.
     */
    public void showDeviceRecycler() {

        List<DeviceBaseInfo> newDeviceList = new ArrayList<>();
        for (int i=0; i<mDeviceList.size(); i++) {
            // Each type code is cast to its matching model class; an entry whose object does not
            // match its code would throw ClassCastException here.
            if(mDeviceList.get(i).getDeviceType().equals("102")) {
                // 被ban不显示
                if (((LockInfo)mDeviceList.get(i).getDeviceObj()).getAccepted() == 2) {
                    newDeviceList.add(mDeviceList.get(i));
                }


            } else if(mDeviceList.get(i).getDeviceType().equals("101")) {
                if (((CenterInfo)mDeviceList.get(i).getDeviceObj()).getAccepted() == 2) {
                    newDeviceList.add(mDeviceList.get(i));
                }
            } else if(mDeviceList.get(i).getDeviceType().equals("103")) {
                if (((SensorInfo)mDeviceList.get(i).getDeviceObj()).getAccepted() == 2) {
                    newDeviceList.add(mDeviceList.get(i));
                }
            } else if(mDeviceList.get(i).getDeviceType().equals("104")) {
                if (((CatCameraInfo)mDeviceList.get(i).getDeviceObj()).getAccepted() == 2) {
                    newDeviceList.add(mDeviceList.get(i));
                }
            }
        }

        // Sorts by device time, oldest first, with centers after all other devices.
        Collections.sort(newDeviceList, new DeviceBaseInfoComparator());
        // Adds an empty DeviceBaseInfo with no type at position 0 after sorting, so it stays first
        // whatever the device times are.
        newDeviceList.add(0, new DeviceBaseInfo());
        // One span and horizontal orientation make the grid a single scrolling row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        recycler_devices.setLayoutManager(gridLayoutManager);
        mRecyclerAdapter = new DeviceRecyclerViewAdapter(getContext(), newDeviceList, new DeviceRecyclerViewAdapter.IDeviceRecyclerAdapterListener() {
            @Override
            public void onClickAdd(View view) {
                MobclickAgent.onEvent(getActivity(), "NORBETRO_FIRST_ADD_DEVICES");
                addDevice(view);
            }

            @Override
            public void onClickDevice(DeviceBaseInfo device) {
                // Locks need Bluetooth LE; without it a toast is shown and nothing opens.
                if (device.getDeviceType().equals("102")) {
                    if(!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        mToastCommon.ToastShow(getActivity(), R.drawable.toast_style, -1, "该设备暂不支持低功耗蓝牙");
                        return;
                    }

                    // The current location is saved before the location-service check, so it is
                    // stored even when the GPS dialog then stops the tap.
                    SPUtil.getInstance(getContext()).put("user_position", DingUtils.getPhoneCurrentLocation(getContext()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!DingUtils.isLocationEnable(getActivity())) {
                            showGpsDialog();
                            return;
                        }
                    }
                    LockInfo lockInfo = (LockInfo) device.getDeviceObj();

                    Intent intent;
                    // One lock model opens a different detail activity; all others use
                    // LockDetailActivity.
                    if (lockInfo.getModel().equals("TFPL911")) {
                        intent = new Intent(getActivity(), LockRedCardDetailActivity.class);
                    } else {
                        intent = new Intent(getActivity(), LockDetailActivity.class);
                    }

                    // The whole DeviceBaseInfo wrapper is passed as a serializable "deviceobj"
                    // extra rather than just the uuid.
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("deviceobj", device);
                    intent.putExtras(bundle);

                    // The privacy type code is "10" for one lock model and "11" for every other
                    // lock; checkPPDlg passes it to PrivacyManager.
                    final String deviceType = TextUtils.equals(lockInfo.getModel(), "DSL-C04") ? "10" : "11";
                    // From API 31 (S) the Bluetooth scan, advertise and connect permissions are
                    // required as well as coarse and fine location; before that, only location is
                    // checked.
                    checkPPDlg(
                            deviceType,
                            lockInfo.getModel(),
                            lockInfo.getSn(),
                            intent,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new String[]{
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_ADVERTISE,
                                    Manifest.permission.BLUETOOTH_CONNECT
                            } : new String[]{
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                            }
                    );

                } else if (device.getDeviceType().equals("101")) {
                    // Centers open directly, with no privacy dialog or permission check.
                    Intent intent = new Intent(getActivity(), CenterDetailActivity.class);
                    intent.putExtra("uuid", ((CenterInfo) device.getDeviceObj()).getUuid());
                    startActivity(intent);
                } else if (device.getDeviceType().equals("103")) {
                    // Sensors use privacy type "30" with no permissions, so once the dialog is
                    // accepted, or was accepted before, the detail opens straight away.
                    Intent intent = new Intent(getActivity(), SensorDetailActivity.class);
                    final Bundle bundle = new Bundle();
                    intent.putExtra("uuid", ((SensorInfo) device.getDeviceObj()).getUuid());
                    intent.putExtras(bundle);
                    checkPPDlg(
                            "30",
                            ((SensorInfo) device.getDeviceObj()).getModel(),
                            ((SensorInfo) device.getDeviceObj()).getSn(),
                            intent,
                            null
                    );
                } else if (device.getDeviceType().equals("104")) {
                    // Cat cameras use privacy type "40"; checkPPDlg trims part of the dialog text
                    // for this type.
                    Intent intent = new Intent(getActivity(), CatCameraDetailActivity.class);
                    intent.putExtra("uuid", ((CatCameraInfo) device.getDeviceObj()).getUuid());
                    checkPPDlg(
                            "40",
                            ((CatCameraInfo) device.getDeviceObj()).getModel(),
                            ((CatCameraInfo) device.getDeviceObj()).getSn(),
                            intent,
                            null
                    );
                }
            }
        });
        recycler_devices.setAdapter(mRecyclerAdapter);
    }

    /**
     * Fetches all devices and live state. It merges the state into each model, replaces
     * DeviceInfoManager's lists, and rebuilds mDeviceList and the strip. Both failure callbacks do
     * nothing, so the cached strip from onResume stays on screen.
     */
    private void getDeviceList() {

        RequestParams p = HttpManager.getGeneralParam(getActivity(), HttpUrl.METHOD_GET_DEVICES);
        // No parameters means no request is sent and the cached state is kept.
        if (p == null) {
            return;
        }

        p.put("timestamp", System.currentTimeMillis());
        // The callback's argument order is: 0 locks, 1 centers, 2 states, 3 sensors, 4 cat
        // cameras.
        HttpMethods.getUserDeviceList(getActivity(), p, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                ArrayList<LockInfo> locks = (ArrayList<LockInfo>) args[0];
                ArrayList<DeviceStates> states = (ArrayList<DeviceStates>) args[2];
                ArrayList<SensorInfo> sensors = (ArrayList<SensorInfo>) args[3];
                ArrayList<CatCameraInfo> catCameras = (ArrayList<CatCameraInfo>) args[4];
                ArrayList<CenterInfo> centers = (ArrayList<CenterInfo>) args[1];

                // Each lock is matched against every state entry by uuid, ignoring case, so the
                // work grows with locks times states.
                for (int i = 0; i < locks.size(); ++i) {//合并状态信息
                    for (int j = 0; j < states.size(); ++j) {
                        if (locks.get(i).getUuid().equalsIgnoreCase(states.get(j).getUuid())) {
                            // A fetched lock that has no hardware info borrows it from the cached
                            // lock. This must happen before replaceLockList below overwrites the
                            // cache.
                            if(locks.get(i).getHardwareInfo() == null) {
                                LockInfo lockerInfo = DeviceInfoManager.getInstance(getContext()).getLockerInfo(locks.get(i).getUuid());
                                if(lockerInfo != null) {
                                    locks.get(i).setHardwareInfo(lockerInfo.getHardwareInfo());
                                }
                            }
                            locks.get(i).setOnoff_line(states.get(j).getOnoff_line());
                            locks.get(i).setPower(states.get(j).getPower());
                            locks.get(i).setLockStatus(states.get(j).getLocker_status());
                            locks.get(i).setParent(states.get(j).getParent());
                        }
                    }
                    // Any lock, sensor, center or camera with ROLE_MASTER sets the flag; none of
                    // the loops ever clears it.
                    if (locks.get(i).getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mHasMasterEquipment = true;
                    }
                }

                for (int i = 0; i < sensors.size(); ++i) {
                    for (int j = 0; j < states.size(); ++j) {
                        if (sensors.get(i).getUuid().equalsIgnoreCase(states.get(j).getUuid())) {
                            sensors.get(i).setOnoff_line(states.get(j).getOnoff_line());
                            sensors.get(i).setPower(states.get(j).getPower());
                            sensors.get(i).setParent(states.get(j).getParent());
                        }
                    }
                    if (sensors.get(i).getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mHasMasterEquipment = true;
                    }
                }

                // Centers take only the online state from the matching entry; power and parent are
                // not copied.
                for (int i = 0; i < centers.size(); ++i) {
                    for (int j = 0; j < states.size(); ++j) {
                        if (centers.get(i).getUuid().equalsIgnoreCase(states.get(j).getUuid())) {
                            centers.get(i).setOnoff_line(states.get(j).getOnoff_line());
                        }
                    }
                    if (centers.get(i).getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mHasMasterEquipment = true;
                    }
                }

                for (int i = 0; i < catCameras.size(); ++i) {
                    for (int j = 0; j < states.size(); ++j) {
                        if (catCameras.get(i).getUuid().equalsIgnoreCase(states.get(j).getUuid())) {
                            // A camera with a matching state entry gets online value 3 whatever
                            // that entry holds.
                            catCameras.get(i).setOnoff_line(3);
                        }
                    }
                    if (catCameras.get(i).getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mHasMasterEquipment = true;
                    }
                }

                // The cache is replaced with the merged lists before the record list is refreshed,
                // so getDeviceName resolves against the new data.
                DeviceInfoManager.getInstance(getActivity()).replaceLockList(locks);
                DeviceInfoManager.getInstance(getActivity()).replaceCenterList(centers);
                DeviceInfoManager.getInstance(getActivity()).replaceSensorList(sensors);
                DeviceInfoManager.getInstance(getActivity()).replaceCatCameraList(catCameras);
                // Record rows re-run convert so device names in their descriptions follow any
                // renames.
                mAdapter.notifyDataSetChanged();

                // Built in the same order as onResume, and this time from the server lists rather
                // than the cache.
                mDeviceList.clear();
                for (int i = 0; i < locks.size(); ++i) {
                    DeviceBaseInfo baseInfo = new DeviceBaseInfo();
                    baseInfo.setDeviceType("102");
                    baseInfo.setDeviceObj(locks.get(i));
                    mDeviceList.add(baseInfo);
                }

                for (int i = 0; i < sensors.size(); ++i) {
                    DeviceBaseInfo baseInfo = new DeviceBaseInfo();
                    baseInfo.setDeviceType("103");
                    baseInfo.setDeviceObj(sensors.get(i));
                    mDeviceList.add(baseInfo);
                }

                for (int i = 0; i < catCameras.size(); ++i) {
                    DeviceBaseInfo baseInfo = new DeviceBaseInfo();
                    baseInfo.setDeviceType("104");
                    baseInfo.setDeviceObj(catCameras.get(i));
                    mDeviceList.add(baseInfo);
                }

                for (int i = 0; i < centers.size(); ++i) {
                    DeviceBaseInfo baseInfo = new DeviceBaseInfo();
                    baseInfo.setDeviceType("101");
                    baseInfo.setDeviceObj(centers.get(i));
                    mDeviceList.add(baseInfo);
                }

                // With no devices at all, the parent fragment reinitialises. reset casts the
                // parent to ValtetroFirstFragment.
                if (mDeviceList.size() <= 0) {
                    reset();
                }

                // Passes every fetched device, accepted or not, to PrivacyManager before the strip
                // is redrawn.
                PrivacyManager.getInstance().selfCheckMark(getActivity(), mDeviceList);
                showDeviceRecycler();
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }

            @Override
            public void onWrong(int errCode, String errMsg) {
            }
        });
    }

    /**
     * Passes the current member and record lists as Serializable extras to the full record screen.
     */
    @OnClick(R.id.tv_more_record)
    public void onMoreClicked() {
        Intent intent = new Intent(getActivity(), FamilyRecordActivity.class);
        intent.putExtra("memberlist", (Serializable) mMemberList);
        intent.putExtra("recordlist", (Serializable) mRecordList);
        startActivity(intent);
    }

    /**
     * Requests the first ten family records. After filtering by removeCatCamerFamilyRecord they
     * replace the list. When the server returns none, the old rows stay and the more link is
     * hidden.
     */
    private void getRecordList() {
        RequestParams p = HttpManager.getGeneralParam(getActivity(), HttpUrl.METHOD_GET_FAMILY_RECORD);
        if (p == null) {
            return;
        }
        p.put("timestamp", System.currentTimeMillis());
        p.put("offset", 0);
        p.put("limit", 10);
        GlobalParam.gHttpMethod.getFamilyRecord(getActivity(), p, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                List<FamilyRecordInfo> eventinfos = (List<FamilyRecordInfo>) args[0];
                // The more link shows whenever the server returned records, even if filtering
                // leaves none to display.
                if (eventinfos != null && eventinfos.size() > 0) {
                    // Replaces the list object, and mAdapter.update below receives the new
                    // reference.
                    mRecordList = removeCatCamerFamilyRecord(eventinfos);
                    if (mRecordList.size() == 0) {
                        // Only set once filtering has emptied the list; from then on tvContent
                        // shows whenever the list has no rows.
                        lv_record_list.setEmptyView(tvContent);
                    }
                    mAdapter.update(mRecordList);
                    iv_more.setVisibility(View.VISIBLE);
                    tv_more_record.setVisibility(View.VISIBLE);
                } else {
                    iv_more.setVisibility(View.INVISIBLE);
                    tv_more_record.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }

            @Override
            public void onWrong(int errCode, String errMsg) {
            }
        });
    }

    /**
     * The popup window is built and initialised once, on first use, then reused. The
     * camera-permission branch of onRequestPermissionsResult relies on it existing.
     */
    private void addDevice(View v) {
        if(mMoreWindow == null) {
            mMoreWindow = new MoreWindow(getActivity());
            mMoreWindow.init();
        }
        
        mMoreWindow.showMoreWindow(v, 450);
    }

    /**
     * Requests members with detail 1. Records are only fetched after a non-empty member list
     * arrives, so with no members the record list is never refreshed.
     */
    private void getMemberList() {

        RequestParams p = HttpManager.getGeneralParam(getActivity(), HttpUrl.METHOD_GET_MEMBERS);
        if (p == null) {
            return;
        }

        p.put("timestamp", System.currentTimeMillis());
        p.put("detail", 1);

        GlobalParam.gHttpMethod.getMembers(getActivity(), p, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                mMemberList = (List<MemberInfo>) args[0];
                // A null or empty member list stops the chain here; mMemberList keeps whatever the
                // server returned, null included.
                if (mMemberList != null && mMemberList.size() > 0) {
                    getRecordList();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
            }

            @Override
            public void onWrong(int errCode, String errMsg) {
            }
        });
    }

    /**
     * Places four 15-pixel-radius balls 20 pixels in from the midpoint of each edge of the
     * container. For a 400 by 300 container the centres are (200,20), (20,150), (200,280) and
     * (380,150).
     */
    private void drawSmallBall() {
        int statusWidth = rl_ball_container.getWidth();
        int statusHeight = rl_ball_container.getHeight();

        mBallTop = new BallView(getActivity());
        mBallTop.setRadius(15f);
        mBallTop.setBallColor(getActivity().getResources().getColor(R.color.ring_grey));
        // The width and height are read when this runs, which is why onResume delays the call by
        // 100 ms; unmeasured views report 0 and all balls would crowd the top-left.
        mBallTop.setCenterPoint(statusWidth / 2, 20);

        mBallLeft = new BallView(getActivity());
        mBallLeft.setRadius(15f);
        mBallLeft.setBallColor(getActivity().getResources().getColor(R.color.ring_grey));
        mBallLeft.setCenterPoint(20, statusHeight/2);

        mBallBottom = new BallView(getActivity());
        mBallBottom.setRadius(15f);
        mBallBottom.setBallColor(getActivity().getResources().getColor(R.color.ring_grey));
        mBallBottom.setCenterPoint(statusWidth / 2, statusHeight - 20);

        mBallRight = new BallView(getActivity());
        mBallRight.setRadius(15f);
        mBallRight.setBallColor(getActivity().getResources().getColor(R.color.ring_grey));
        mBallRight.setCenterPoint(statusWidth - 20, statusHeight/ 2);

        rl_ball_container.addView(mBallTop);
        rl_ball_container.addView(mBallLeft);
        rl_ball_container.addView(mBallBottom);
        rl_ball_container.addView(mBallRight);
    }

    /*****
     * 获取安防状态
     *
     ****/
    private void checkSecureStatus() {
        // When offline, the dialog is shown only while the stored preference (default true) is
        // still true, and it is set to false first, so later offline visits skip it. The grey
        // syncing state stays.
        if (!DingNetUtils.isNetworkAvailable(getContext())) {
            boolean isShowNetDlg = (Boolean) SPUtil.getInstance(getContext()).get("home_showing_not_network_dialog", true);
            if (isShowNetDlg) {
                SPUtil.getInstance(getContext()).put("home_showing_not_network_dialog", false);
                showNetConnectDialog();
            }
            return;
        }
        // The ball rotation starts at once. The arcs are only built while the fragment is
        // attached, because they need the activity's resources.
        ll_ring_out.setBackgroundResource(R.drawable.home_ring_blank_bg);
        ll_ring_inner.setBackgroundResource(R.drawable.home_ring_blank_bg);
        smallCircleAnimation();
        if(isAdded()) {
            initBigCircleAnimation();
        }
        // The request is sent one second later through mHandler, so leaving the screen within that
        // second cancels it. In all, the balls appear at 100 ms and the request goes out about 1.1
        // s after onResume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestParams p = HttpManager.getGeneralParam(getActivity(), "/api/v1/safety/family_status");
                if (p == null) {
                    return;
                }
                p.put("timestamp", System.currentTimeMillis());
                p.put("offset", 0);
                p.put("new_version", 1);
                GlobalParam.gHttpMethod.getSecureReport(getActivity(), p, new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... args) {
                        // Argument order: 0 report items, 1 count, 2 state warnings. The count is
                        // cast straight to int.
                        mSecureList = (List<SecureReportInfo>) args[0];
                        mCnt = (int) args[1];
                        mStateWarnList = (List<SecureReportInfo>) args[2];
                        // The degree, from 0 to 3, drives the arcs at once and again one second
                        // later. The final text and colours come two seconds after the response
                        // and use their own rules.
                        final int degree = getSecureDegree(mSecureList);
                        if(isAdded()) {
                            lowSecureBigCircleAnimation(degree);
                        }
                        // Goes to the second arc stage, which turns red for degrees 2 and 3 and
                        // fills both arcs to a full circle.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isAdded()) {
                                    highSecureBigCircleAnimation(degree);
                                }
                            }
                        }, 1000);
                        // frontColor ends as 0 for normal, 1 for risk or 2 for danger. It can
                        // differ from the degree: a priority-9 item whose warn type has no
                        // description makes the arcs red at one second, yet this step may still
                        // settle on green.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int frontColor = 0;
                                cancelAnimation();
                                // Danger needs a non-zero count, and then the first item that has
                                // priority 9, a known description, and processed 2 or 0; the first
                                // match wins.
                                if (mCnt != 0) {
                                    for (int i = 0; i < mSecureList.size(); ++i) {
                                        if (mSecureList.get(i).getPriority() == 9 && !TextUtils.isEmpty(getSecureDetailInfo(mSecureList.get(i).getWarn_type()))
                                                && (mSecureList.get(i).getProcessed() == 2
                                                || mSecureList.get(i).getProcessed() == 0)) {
                                            tv_status_descrpition1.setVisibility(View.VISIBLE);
                                            tv_status_descrpition1.setText("危险");
                                            tv_status_descrpition1.setTextColor(Color.parseColor("#FFFFFF"));

                                            tv_status_descrpition2.setVisibility(View.VISIBLE);
                                            tv_status_descrpition2.setText(getSecureDetailInfo(mSecureList.get(i).getWarn_type()));
                                            // Warn type 2212 puts the finger nickname in front of
                                            // the description, or nothing when the nickname is
                                            // null.
                                            if(mSecureList.get(i).getWarn_type() == 2212){
                                                tv_status_descrpition2.setText(getFingerName(mSecureList.get(i)) + getSecureDetailInfo(mSecureList.get(i).getWarn_type()));
                                            }

                                            tv_status_descrpition2.setTextColor(Color.parseColor("#FFFFFF"));
                                            frontColor = 2;
                                            break;
                                        }
                                    }

                                }

                                // Risk picks the first item whose priority is neither 0 nor 9 and
                                // whose description is known; processed is not checked here. For
                                // example, items [priority 3 / 2105, priority 9 / processed 1]
                                // give risk with description 1.
                                if (frontColor != 2) {
                                    for (int i = 0; i < mSecureList.size(); ++i) {
                                        if (mSecureList.get(i).getPriority() != 9 && mSecureList.get(i).getPriority() != 0
                                                && !TextUtils.isEmpty(getSecureDetailInfo(mSecureList.get(i).getWarn_type()))) {
                                            tv_status_descrpition1.setVisibility(View.VISIBLE);
                                            tv_status_descrpition1.setText("有风险");
                                            tv_status_descrpition1.setTextColor(Color.parseColor("#FFFFFF"));

                                            tv_status_descrpition2.setVisibility(View.VISIBLE);
                                            tv_status_descrpition2.setText(getSecureDetailInfo(mSecureList.get(i).getWarn_type()));
                                            tv_status_descrpition2.setTextColor(Color.parseColor("#FFFFFF"));
                                            frontColor = 1;
                                            break;

                                        }

                                    }
                                }

                                // Normal is shown only when neither loop matched, and the second
                                // line is hidden.
                                if (frontColor == 0) {
                                    tv_status_descrpition1.setVisibility(View.VISIBLE);
                                    tv_status_descrpition1.setText("一切正常");
                                    tv_status_descrpition1.setTextColor(Color.parseColor("#FFFFFF"));
                                    tv_status_descrpition2.setVisibility(View.GONE);
                                }
                                // Skipped when detached, because setEndSecureStatus reads the
                                // activity's resources without a null check.
                                if(isAdded()) {
                                    setEndSecureStatus(frontColor);
                                }
                            }
                        }, 2000);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // On failure the rings turn red and the message turns red.
                        highSecureBigCircleAnimation(2);
                        // cancelAnimation stops the rotation and drops any mHandler tasks still
                        // pending. The balls stay visible, and the ring's click listener stays the
                        // no-op set in onResume.
                        cancelAnimation();
                        tv_status_descrpition1.setVisibility(View.GONE);
                        tv_status_descrpition2.setVisibility(View.VISIBLE);
                        tv_status_descrpition2.setText("获取安全报告失败");
                        tv_status_descrpition2.setTextColor(Color.RED);
                    }

                    @Override
                    public void onWrong(int errCode, String errMsg) {
                        // Handled the same way as onError: red full arcs, stopped animation, and a
                        // red failure message.
                        highSecureBigCircleAnimation(2);
                        cancelAnimation();
                        tv_status_descrpition1.setVisibility(View.GONE);
                        tv_status_descrpition2.setVisibility(View.VISIBLE);
                        tv_status_descrpition2.setText("获取安全报告失败");
                        tv_status_descrpition2.setTextColor(Color.RED);

                    }
                });
            }
        }, 1000);

    }

    /**
     * Swings the ball container from 0 to 90, back to 0, to -90 and back to 0 over two seconds.
     * With a repeat count of 100 it runs 101 times, about 202 s, unless setEndSecureStatus or
     * cancelAnimation stops it first.
     */
    private void smallCircleAnimation() {
        mObjectAnimator = ObjectAnimator
                .ofFloat(rl_ball_container, "rotation", 0.0F, 90F, 0F, -90F, 0F);
        mObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mObjectAnimator.setDuration(2000);
        // The count is finite, so if no final status arrives the rotation stops by itself after
        // its last repeat.
        mObjectAnimator.setRepeatCount(100);
        mObjectAnimator.start();
    }

    /**
     * Creates both arcs sized to their containers at this moment, inset by 3 pixels. The inner arc
     * is solid and sweeps 120 degrees from 90; the outer is dashed and sweeps -120. Both start
     * green.
     */
    private void initBigCircleAnimation() {
        mInnerArcAnimation = new ArcAnimation(getActivity());
        int width = ll_ring_inner.getWidth()-3;
        int height = ll_ring_inner.getHeight()-3;
        // For a 300 by 300 container the rect is (3, 3, 297, 297).
        mInnerArcAnimation.setRect(3, 3, width, height);
        mInnerArcAnimation.setAngle(90, 120);
        mInnerArcAnimation.setFrontColor(getActivity().getResources().getColor(R.color.ring_green));
        ll_ring_inner.addView(mInnerArcAnimation);
        mInnerArcAnimation.render();

        mOutArcAnimation = new ArcAnimation(getActivity());
        int widthOut = ll_ring_out.getWidth()-3;
        int heightOut = ll_ring_out.getHeight()-3;
        mOutArcAnimation.setRect(3, 3, widthOut, heightOut);
        mOutArcAnimation.setAngle(90, -120);
        mOutArcAnimation.setFrontSolidLine(false);
        mOutArcAnimation.setFrontColor(getActivity().getResources().getColor(R.color.ring_green));
        ll_ring_out.addView(mOutArcAnimation);
        mOutArcAnimation.render();
    }

    /**
     * First stage after the response: both arcs grow to a 240 degree sweep, the outer one
     * negative.
     */
    private void lowSecureBigCircleAnimation(int frontColor) {
        int color = 0;
        // Only degrees 1 and 3 switch to orange. For degrees 0 and 2, color stays 0, and the balls
        // and arcs keep their current colour.
        if (frontColor == 1 || frontColor == 3) {
            color = getActivity().getResources().getColor(R.color.ring_orange);
        }

        if (color != 0 && mBallTop != null && mBallLeft != null && mBallBottom != null && mBallRight != null) {
            mBallTop.setBallColor(color);
            mBallLeft.setBallColor(color);
            mBallBottom.setBallColor(color);
            mBallRight.setBallColor(color);
        }

        if (mInnerArcAnimation != null) {
            mInnerArcAnimation.setAngle(90, 240);
            if (color != 0) {
                mInnerArcAnimation.setFrontColor(color);
            }
            mInnerArcAnimation.refresh();
        }

        if (mOutArcAnimation != null) {
            mOutArcAnimation.setAngle(90, -240);
            mOutArcAnimation.setFrontSolidLine(false);
            if (color != 0) {
                mOutArcAnimation.setFrontColor(color);
            }
            mOutArcAnimation.refresh();
        }
    }

    /**
     * Second stage: both arcs become full 360 degree circles. Degrees 2 and 3 turn red; degree 1
     * keeps the orange from the first stage, and degree 0 stays green. If the activity is gone,
     * color stays 0 and only the sweep changes.
     */
    private void highSecureBigCircleAnimation(int frontColor) {

        int color = 0;
        if (frontColor == 2 || frontColor == 3) {
            if(getActivity() != null) {
                color = getActivity().getResources().getColor(R.color.ring_red);
            }
        }

        if (color != 0 && mBallTop != null && mBallLeft != null && mBallBottom != null && mBallRight != null) {
            mBallTop.setBallColor(color);
            mBallLeft.setBallColor(color);
            mBallBottom.setBallColor(color);
            mBallRight.setBallColor(color);
        }

        if (mInnerArcAnimation != null) {
            mInnerArcAnimation.setAngle(90, 360);
            if (color != 0) {
                mInnerArcAnimation.setFrontColor(color);
            }
            mInnerArcAnimation.refresh();
        }
        if (mOutArcAnimation != null) {
            mOutArcAnimation.setAngle(90, 360);
            mOutArcAnimation.setFrontSolidLine(false);
            if (color != 0) {
                mOutArcAnimation.setFrontColor(color);
            }
            mOutArcAnimation.refresh();
        }
    }

    /**
     * Final state: picks green, orange or red from frontColor, any other value also giving red. It
     * sets the matching inner ring image and hides the balls. It then paints both arcs as full
     * circles and turns on the tap that opens SecureRecordActivity.
     */
    private void setEndSecureStatus(int frontColor) {
        int color = getActivity().getResources().getColor(R.color.ring_green);
        if (frontColor == 0) {
            color = getActivity().getResources().getColor(R.color.ring_green);
            ll_ring_inner.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.device_status_green));
        } else if (frontColor == 1) {
            color = getActivity().getResources().getColor(R.color.ring_orange);
            ll_ring_inner.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.device_status_yellow));
        } else {
            color = getActivity().getResources().getColor(R.color.ring_red);
            ll_ring_inner.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.device_status_red));
        }

        // The balls are hidden and their rotation stopped; they are still recoloured below so
        // their state matches the ring.
        rl_ball_container.setVisibility(View.INVISIBLE);
        mObjectAnimator.cancel();
        rl_ball_container.clearAnimation();

        if (mBallTop != null && mBallLeft != null && mBallBottom != null && mBallRight != null) {
            mBallTop.setBallColor(color);
            mBallLeft.setBallColor(color);
            mBallBottom.setBallColor(color);
            mBallRight.setBallColor(color);
        }

        if (mInnerArcAnimation != null) {
            mInnerArcAnimation.setAngle(90, 360);
            mInnerArcAnimation.setFrontColor(color);
            mInnerArcAnimation.refresh();
        }
        if (mOutArcAnimation != null) {
            mOutArcAnimation.setAngle(90, 360);
            mOutArcAnimation.setFrontSolidLine(false);
            mOutArcAnimation.setFrontColor(color);
            mOutArcAnimation.refresh();
        }
        // Only the green state sets the outer ring spinning.
        if (frontColor == 0) {
            outRingEndStatusAnimation(true);
        } else {
            outRingEndStatusAnimation(false);
        }
        // This replaces the no-op listener from onResume, so the ring only opens the security
        // record once a final status is reached.
        ll_animation_range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "NORBETRO_FIRST_PAGE_RISK");
                Intent intent = new Intent(getActivity(), SecureRecordActivity.class);
                intent.putExtra("has_master_equipment", mHasMasterEquipment);
                startActivity(intent);
            }
        });
    }

    /**
     * A full turn every 10 s, repeating forever, pivoting on the view's centre. Only the green
     * state spins; the animation is still built for the others.
     */
    private void outRingEndStatusAnimation(boolean isGreen) {
        // The outer ring's background is reset to the blank ring before the spin is built.
        ll_ring_out.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.home_ring_blank_bg));
        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(10000L);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        if (isGreen) {
            ll_ring_out.startAnimation(rotateAnimation);
        }
    }

    /**
     * Every check is for null because this runs from onResume before any animation exists, and
     * from onStop and onDestroy.
     */
    private void cancelAnimation() {
        if(mObjectAnimator != null){
            mObjectAnimator.cancel();
        }
        // Removes every pending runnable on mHandler: the delayed ball drawing, the pending
        // request, and both post-response steps.
        mHandler.removeCallbacksAndMessages(null);
        if(rl_ball_container != null) {
            rl_ball_container.clearAnimation();
        }
        if(ll_ring_out != null) {
            ll_ring_out.clearAnimation();
        }
        if(mInnerArcAnimation != null) {
            mInnerArcAnimation.clearAnimation();
        }
        if(mOutArcAnimation != null) {
            mOutArcAnimation.clearAnimation();
        }
    }

    /**
     * Stopping here means no delayed status step runs while the fragment is not visible; onResume
     * starts the whole sequence again.
     */
    @Override
    public void onStop() {
        super.onStop();
         cancelAnimation();
    }

    /**
     * Unregisters from EventBus, stops animations and pending steps, and dismisses and releases
     * the static permission dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cancelAnimation();
        // The field is static, so this also dismisses a dialog created by another instance.
        if (dialogUtils != null) {
            if (dialogUtils.isShowing()) {
                dialogUtils.disMiss();
            }
            dialogUtils = null;
        }
    }


    /**
     * Maps a warn type to its description in secure_report_desc_array; for example, 2105 gives
     * entry 1 and 2215 entry 28. Unknown types give an empty string, which keeps that item out of
     * the status text.
     */
    private String getSecureDetailInfo(int warnType) {
        String detailInfo = "";
        if (warnType == 1000) {
            detailInfo = secure_report_desc_array[0];
        } else if (warnType == 2105) {
            detailInfo = secure_report_desc_array[1];
        } else if (warnType == 2103) {
            detailInfo = secure_report_desc_array[2];
        } else if (warnType == 2102) {
            detailInfo = secure_report_desc_array[3];
        } else if (warnType == 1102) {
            detailInfo = secure_report_desc_array[4];
        } else if (warnType == 2202) {
            detailInfo = secure_report_desc_array[5];
        } else if (warnType == 2207) {
            detailInfo = secure_report_desc_array[6];
        } else if (warnType == 2201) {
            detailInfo = secure_report_desc_array[7];
        } else if (warnType == 2206){
            detailInfo = secure_report_desc_array[9];
        } else if (warnType == 2205) {
            detailInfo = secure_report_desc_array[10];
        } else if (warnType == 2204) {
            detailInfo = secure_report_desc_array[11];
        } else if (warnType == 2208) {
            detailInfo = secure_report_desc_array[12];
        } else if (warnType == 2209) {
            detailInfo = secure_report_desc_array[13];
        } else if (warnType == 2210) {
            detailInfo = secure_report_desc_array[14];
        } else if (warnType == 2211) {
            detailInfo = secure_report_desc_array[15];
        } else if (warnType == 2212) {
            detailInfo = secure_report_desc_array[16];
        } else if (warnType == 3102) {
            detailInfo = secure_report_desc_array[17];
        } else if (warnType == 3103) {
            detailInfo = secure_report_desc_array[18];
        } else if (warnType == 4101) {
            detailInfo = secure_report_desc_array[20];
        } else if(warnType == 4203){
            detailInfo = secure_report_desc_array[21];
        } else if(warnType == 4202){
            detailInfo = secure_report_desc_array[22];
        } else if(warnType == 4201){
            detailInfo = secure_report_desc_array[23];
        } else if(warnType == 4204){
            detailInfo = secure_report_desc_array[24];
        } else if(warnType == 4102){
            detailInfo = secure_report_desc_array[25];
        } else if(warnType == 5101){
            detailInfo = secure_report_desc_array[26];
        } else if(warnType == 2214){
            detailInfo = secure_report_desc_array[27];
        } else if(warnType == 2215){
            detailInfo = secure_report_desc_array[28];
        } else {
            detailInfo = "";
        }
        return detailInfo;
    }

    /**
     * Scores the report: 1 for medium risk only, 2 for high only, 3 for both, 0 for neither. It
     * reads the mCnt field rather than a parameter, so mCnt must be set before the call.
     */
    private int getSecureDegree(List<SecureReportInfo> secureReportInfoList) {

        boolean isHighSecure = false;

        // With mCnt 0, a priority-9 item processed 0 can never make the result high; with no
        // medium items, the result is then 0.
        if (mCnt != 0) {
            for (int i = 0; i < secureReportInfoList.size(); ++i) {
                if (secureReportInfoList.get(i).getPriority() == 9
                        && (secureReportInfoList.get(i).getProcessed() == 2
                        || secureReportInfoList.get(i).getProcessed() == 0)) {
                    isHighSecure = true;
                    break;
                }
            }
        }

        boolean isMiddleSecure = false;
        for (int i = 0; i < secureReportInfoList.size(); ++i) {
            if (secureReportInfoList.get(i).getPriority() != 9 && secureReportInfoList.get(i).getPriority() != 0) {
                isMiddleSecure = true;
                break;
            }
        }

        // For example, items [priority 4, priority 9 processed 2] with mCnt 5 give 3; with mCnt 0
        // they give 1.
        int degreeColor = 0;
        if (isMiddleSecure == true && isHighSecure == true) {
            degreeColor = 3;
        } else if (isMiddleSecure == true && isHighSecure == false) {
            degreeColor = 1;
        } else if (isMiddleSecure == false && isHighSecure == true) {
            degreeColor = 2;
        } else {
            degreeColor = 0;
        }
        return degreeColor;
    }

    /**
     * Runs the full onResume refresh. No threadMode is given, so EventBus calls this on the
     * posting thread, and the event must be posted on the main thread because onResume touches
     * views.
     */
    @Subscribe
    public void onEventMainThread(AcceptAuthEvent event) {
        onResume();
    }

    /**
     * Bound by ButterKnife to the bottom text view; shows the sync explanation dialog.
     */
    @OnClick(R.id.lv_bottom_text3)
    public void familyDes() {
        FamilyDes();
    }

    /**
     * Uses the report detail's nickname, with null turned into an empty string so the status text
     * does not show "null".
     */
    private String getFingerName(SecureReportInfo secureReportInfo) {
        String fingerName = secureReportInfo.getDetail().getNickname();
        return fingerName == null ? "" : fingerName;
    }

    /**
     * 弹出dialog，提示【观看最新视频】
     */
    private void showWatchVideoDialog(final String uuid) {
        // This local dialog hides the static field of the same name. Only the OK button acts: it
        // opens the camera detail with "is_open" set; the cancel button just closes the dialog.
        final DialogUtils dialogUtils = new DialogUtils(getContext());
        dialogUtils.setTitle("门口有人停留");
        dialogUtils.setContent("门口视频录像正在上传云端");
        dialogUtils.setOkBtnText("观看实时视频");
        dialogUtils.setCancelBtnText("稍后观看录像");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                Intent intent = new Intent(getActivity(), CatCameraDetailActivity.class);
                intent.putExtra("is_open", true);
                intent.putExtra("uuid", uuid);
                startActivity(intent);
            }
        });
        dialogUtils.show();
    }

    /**
     * 弹出dialog，提示【录像被删除】
     */
    private void showVideoDeletedDialog(final String uuid) {
        // A bottom dialog whose single button only closes it.
        CommonBottomDialog.Builder builder = new CommonBottomDialog.Builder(true);
        builder.setTips("该录像已被您删除");
        builder.setCancel("确定", new CommonBottomDialog.BottomDialogClickListener() {
            @Override
            public void click(CommonBottomDialog dialog) {
            }
        });

        CommonBottomDialog dialog = builder.build(getContext());
        dialog.show();
    }

    /**
     * Decides what a record video tap does. Videos more than 30 days old are refused locally;
     * otherwise the server check picks one of four outcomes: live view, playback, an expiry
     * notice, or a deleted notice.
     */
    private void checkVideoIsUpdate(final String uuid, long videoTime) {
        MobclickAgent.onEvent(getContext(), "jiatingjiluplay");
        long now = System.currentTimeMillis();
        // The age is in seconds, and the limit is 2,592,000 s (30 days). A video 31 days old is
        // 2,678,400 s, so it gets the expiry dialog and no request is sent.
        long video_times = (now - videoTime) / 1000;
        if (video_times > 60 * 60 * 24 * 30) {
            DialogUtils dialogUtils = new DialogUtils(getContext());
            dialogUtils.setTitle("提示");
            dialogUtils.setContent("录像已过期");
            dialogUtils.setOkBtnText("我知道了");
            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                    mIsEnableClick = true;
                }
            });
            dialogUtils.show();
            return;
        }
        // The uuid and the video time, sent as a string of milliseconds, identify the recording to
        // check.
        final RequestParams p = HttpManager.getGeneralParam(getActivity(), "/api/ddm/v1/check_vidoe_is_update");
        p.put("uuid", uuid);
        p.put("video_time", String.valueOf(videoTime));
        // An OSS token for the camera is needed first. If that fails, the error toast uses a fixed
        // no-permission message instead of the server's text.
        OssServiceManager.initialize(getContext(), uuid, new OssServiceManager.OssGetTokenCallback() {
            @Override
            public void onSuccess() {
                GlobalParam.gHttpMethod.checkVideoIsUpdate(getActivity(), p, new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... args) {
                        mIsEnableClick = true;
                        // update_type 1 offers live video. Type 2 means the recording is ready and
                        // args[2] says whether it is the newest. Any other value shows the deleted
                        // dialog.
                        int update_type = (Integer) args[0];
                        if (update_type == 1) {
                            showWatchVideoDialog(uuid);
                        } else if (update_type == 2) {//已更新
                            int is_new = (Integer) args[2];
                            if (is_new == 1) {//最新
                                final VideoInfo info = (VideoInfo) args[1];
                                if (info != null) {
                                    // The video record is saved to the local DAO before the player
                                    // opens.
                                    mCloudVideoDao.add(info);
                                    // The asynchronous URL request must succeed before the player
                                    // opens. The intent itself takes URLs from the synchronous
                                    // getUrl overload, for both the video key and the picture key.
                                    OssServiceManager.getInstance(getContext(), uuid).getUrl(info.getUuid(),
                                            info.getOss_detail().getBucket(), info.getOss_detail().getVideo_key(), new OssServiceManager.GetUrlCallback() {
                                                @Override
                                                public void onSuccess(String url) {
                                                    if (getActivity() == null) {
                                                        return;
                                                    }
                                                    Intent intent = new Intent(getActivity(), CatCameraRecordActivity.class);
                                                    intent.putExtra("video_id", "" + info.getVideo_id());
                                                    String urlByName = OssServiceManager.getInstance(getContext(), uuid).getUrl(info.getUuid(),
                                                            info.getOss_detail().getBucket(), info.getOss_detail().getVideo_key());
                                                    intent.putExtra("video_url", urlByName);
                                                    String urlByName1 = OssServiceManager.getInstance(getContext(), uuid).getUrl(info.getUuid(),
                                                            info.getOss_detail().getBucket(), info.getOss_detail().getPic_key());
                                                    intent.putExtra("pic_url", urlByName1);
                                                    intent.putExtra("uuid", info.getUuid());
                                                    intent.putExtra("video_date_time", info.getVideo_time());
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void onError(int errCode, String errMsg) {
                                                    DingUtils.showErrorAndWrongToastCommon(getContext(), errCode, errMsg);
                                                }
                                            });
                                }
                            } else {
                                // expire_flag 30 shows a plain expiry notice. Flags 7 and 1 add a
                                // button that fetches hardware info and opens the plan page. Any
                                // other flag shows nothing.
                                final int expire_flag = (Integer) args[3];
                                if (expire_flag == 30) {
                                    final DialogUtils dialogUtils = new DialogUtils(getActivity());
                                    dialogUtils.setTitle("提示");
                                    dialogUtils.setContent("录像已过期");
                                    dialogUtils.setOkBtnText("知道了");
                                    dialogUtils.setOkListener(new DialogUtils.OKListener() {
                                        @Override
                                        public void onOKClicked() {

                                        }
                                    });
                                    dialogUtils.show();
                                } else if (expire_flag == 7 || expire_flag == 1) {
                                    // The OK button here leads to getCatHardwareInfo rather than
                                    // just closing the dialog.
                                    final DialogUtils dialogUtils = new DialogUtils(getActivity());
                                    dialogUtils.setTitle("提示");
                                    dialogUtils.setContent("录像已过期");
                                    dialogUtils.setCancelBtnText("知道了");
                                    dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                                        @Override
                                        public void onCancelClicked() {

                                        }
                                    });
                                    dialogUtils.setOkBtnText("增强版套餐");
                                    dialogUtils.setOkListener(new DialogUtils.OKListener() {
                                        @Override
                                        public void onOKClicked() {
                                            getCatHardwareInfo(uuid);
                                        }
                                    });
                                    dialogUtils.show();
                                }
                            }
                        } else {
                            showVideoDeletedDialog(uuid);
                        }
                    }

                    // Both failure callbacks re-enable taps and show the server's error through
                    // DingUtils.
                    @Override
                    public void onError(int errCode, String errMsg) {
                        mIsEnableClick = true;
                        DingUtils.showErrorAndWrongToastCommon(getContext(), errCode, errMsg);
                    }

                    @Override
                    public void onWrong(int errCode, String errMsg) {
                        mIsEnableClick = true;
                        DingUtils.showErrorAndWrongToastCommon(getContext(), errCode, errMsg);

                    }
                });
            }

            // The token failure also re-enables taps, so the user can try again.
            @Override
            public void onError(int errCode, String errMsg) {
                mIsEnableClick = true;
                DingUtils.showErrorAndWrongToastCommon(getContext(), errCode, "没有权限查看此设备下的录像");
            }
        });

    }

    /**
     * Sorts by device time, oldest first. Centers ("101") sort after all other devices without
     * comparing times.
     */
    class DeviceBaseInfoComparator implements Comparator<DeviceBaseInfo> {
        /**
         * Examples: center against lock gives 1, lock against center gives -1, two centers give 0,
         * and a lock at time 100 against a sensor at time 200 gives -1. A type outside the four
         * codes counts as time 0.
         */
        @Override
        public int compare(DeviceBaseInfo o1, DeviceBaseInfo o2) {
            long o1_time = 0;
            long o2_time = 0;
            // When o1 is a center the result is settled here, so o2's time is never read.
            if (TextUtils.equals(o1.getDeviceType(), "101")) {
                return TextUtils.equals(o2.getDeviceType(), "101") ? 0 : 1;
            } else if (TextUtils.equals(o1.getDeviceType(), "102")) {
                o1_time = ((LockInfo) o1.getDeviceObj()).getTime();
            } else if (TextUtils.equals(o1.getDeviceType(), "103")) {
                o1_time = ((SensorInfo) o1.getDeviceObj()).getTime();
            } else if (TextUtils.equals(o1.getDeviceType(), "104")) {
                o1_time = ((CatCameraInfo) o1.getDeviceObj()).getTime();
            }

            // Any non-center o1 sorts before a center o2 whatever its time.
            if (TextUtils.equals(o2.getDeviceType(), "101")) {
                return -1;
            } else if (TextUtils.equals(o2.getDeviceType(), "102")) {
                o2_time = ((LockInfo) o2.getDeviceObj()).getTime();
            } else if (TextUtils.equals(o2.getDeviceType(), "103")) {
                o2_time = ((SensorInfo) o2.getDeviceObj()).getTime();
            } else if (TextUtils.equals(o2.getDeviceType(), "104")) {
                o2_time = ((CatCameraInfo) o2.getDeviceObj()).getTime();
            }

            if (o1_time > o2_time) {
                return 1;
            } else if (o1_time < o2_time) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Looks up a lock first, then a sensor, and returns its nickname. It returns null when the
     * uuid is in neither cache or the matching device has no settings; cat cameras are not
     * searched here.
     */
    private String getDeviceName(String uuid) {


        LockInfo lockInfo = DeviceInfoManager.getInstance(getContext()).getLockerInfo(uuid);
        if (lockInfo != null && lockInfo.getSettings() != null) {
            return lockInfo.getSettings().getNickname();
        }
        SensorInfo sensorInfo = DeviceInfoManager.getInstance(getContext()).getSensorInfo(uuid);
        if (sensorInfo != null && sensorInfo.getSettings() != null) {
            return sensorInfo.getSettings().getNickname();
        }
        return null;
    }

    /**
     * Returns the cached camera's nickname, or null when the camera or its settings are missing.
     */
    private String getCatCameraDeviceName(String uuid) {

        CatCameraInfo catcameraInfo = DeviceInfoManager.getInstance(getContext()).getCatCameraInfo(uuid);
        if (catcameraInfo != null) {
            if (catcameraInfo.getSettings() != null) {
                return catcameraInfo.getSettings().getNickname();
            }
        }
        return null;
    }

    /**
     * Simple notice with one button that only closes it; checkSecureStatus shows it at most once
     * per stored flag.
     */
    private void showNetConnectDialog() {
        DialogUtils dialogUtils = new DialogUtils(getContext());
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("当前网络不可用，请检查网络连接");
        dialogUtils.setOkBtnText("我知道了");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
            }
        });
        dialogUtils.show();
    }

    /**
     * Reloads the parent fragment when the device list is empty
     */
    public void reset() {
        ((ValtetroFirstFragment)getParentFragment()).onLazyInitView(null);
    }


    /**
     * Requests the camera's hardware info and, when a device comes back, opens AboutActivity with
     * intent type 4, the access token, the device type and the uuid. A null device does nothing.
     */
    private void getCatHardwareInfo(final String uuid) {
        HttpManager.getGeneralParam(getActivity(), "/api/ddm/v1/get_device_info");
        GlobalParam.gHttpMethod.getDoorMirrorHardwareInfo(getActivity(), uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                DDMDevice ddmDevice = (DDMDevice) args[0];
                if (ddmDevice == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), AboutActivity.class);
                intent.putExtra("intent_type", 4);
                intent.putExtra("access_token", GlobalParam.mUserInfo.getAccessToken());
                intent.putExtra("device_type", ddmDevice.getDevice_type());
                intent.putExtra("uuid", uuid);
                startActivity(intent);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                DingUtils.showErrorAndWrongToastCommon(getActivity(), errCode, errMsg);
            }

            @Override
            public void onWrong(int errCode, String errMsg) {
                DingUtils.showErrorAndWrongToastCommon(getActivity(), errCode, errMsg);
            }
        });

    }

    /**
     * Keeps only lock records and camera records. It drops camera records already covered by a
     * lock record's video, then merges the three groups and sorts them newest first. Any other
     * event id, 2206 included, is left out.
     */
    private List<FamilyRecordInfo> removeCatCamerFamilyRecord(List<FamilyRecordInfo> recordInfoList) {
        List<FamilyRecordInfo> resultList = new ArrayList<>();
        if (recordInfoList != null) {

            List<FamilyRecordInfo> doorLockInfoList = new ArrayList<>();
            List<FamilyRecordInfo> catCameraInfoList = new ArrayList<>();
            List<FamilyRecordInfo> botInfoList = new ArrayList<>();

            for (int h = 0; h < recordInfoList.size(); ++h) {
                FamilyRecordInfo recordInfo = recordInfoList.get(h);
                int eventid = recordInfo.getEventid();
                // The lock group covers the unlock event and the credential and user events 2301
                // to 2308. Camera events 4201, 4202 and 4205 may be dropped as duplicates; 4203,
                // 4204 and 4206 are always kept.
                if (eventid == 2203 ||
                        eventid == 2301 ||
                        eventid == 2302 ||
                        eventid == 2303 ||
                        eventid == 2304 ||
                        eventid == 2305 ||
                        eventid == 2306 ||
                        eventid == 2307 ||
                        eventid == 2308) {
                    doorLockInfoList.add(recordInfo);
                } else if (eventid == 4201 ||
                        eventid == 4202 ||
                        eventid == 4205) {
                    catCameraInfoList.add(recordInfo);
                } else if (eventid == 4203 ||
                        eventid == 4204 ||
                        eventid == 4206) {
                    botInfoList.add(recordInfo);
                }
            }

            // drop cat camera records whose video is already attached to a door lock record
            if (doorLockInfoList.size() > 0 && catCameraInfoList.size() > 0) {
                // Walks backwards so remove(j) only shifts entries that have already been checked.
                for (int j = catCameraInfoList.size() - 1; j >= 0; --j) {
                    FamilyRecordInfo catCameraInfo = catCameraInfoList.get(j);
                    for (int i = 0; i < doorLockInfoList.size(); ++i) {
                        FamilyRecordInfo doorLockInfo = doorLockInfoList.get(i);
                        VideoDetailInfo videoDetailInfo = doorLockInfo.getDetail().getVideo_detail();
                        // A camera record is dropped when a lock record's video time equals its
                        // own. For example, an unlock with video time T and a 4201 record with
                        // time T show as a single row.
                        if (videoDetailInfo != null && videoDetailInfo.getVideo_time() == catCameraInfo.getDetail().getVideo_time()) {
                            catCameraInfoList.remove(j);
                            break;
                        }
                    }
                }
            }

            // Insertion order does not matter because the sort that follows orders all records by
            // time.
            resultList.addAll(doorLockInfoList);
            resultList.addAll(catCameraInfoList);
            resultList.addAll(botInfoList);

            Collections.sort(resultList, new FamilyRecordInfoComparator());
        }


        return resultList;
    }

    /**
     * Sorts newest first: times 200 and 100 compare as -1, so 200 comes first, and equal times
     * keep their relative order.
     */
    class FamilyRecordInfoComparator implements Comparator<FamilyRecordInfo> {

        @Override
        public int compare(FamilyRecordInfo o1, FamilyRecordInfo o2) {
            long o1_time = o1.getTime();
            long o2_time = o2.getTime();

            if (o1_time > o2_time) {
                return -1;
            } else if (o1_time < o2_time) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Neither button opens the lock; after turning location on in system settings, the user must
     * tap the device again.
     */
    private void showGpsDialog() {
        DialogUtils dialogUtils = new DialogUtils(getActivity());
        dialogUtils.setTitle("权限申请");
        dialogUtils.setContent("该功能需要打开您的定位服务");
        dialogUtils.setOkBtnText("打开");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                setLocationService();
            }
        });
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
            }
        });
        dialogUtils.show();
    }

    // 打开GPS设置界面
    private void setLocationService() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }


    /**
     * Kept so showPrivacyPoliciesNew can refuse to stack a second dialog on one already showing.
     */
    private DialogUtils mPrivacyDialog;

    /**
     * Shows the terms dialog with cancel and agree buttons and two links. The links open the
     * agreement and the policy as HTML, with a PDF named after agreeName or priName.
     */
    private void showPrivacyPoliciesNew(PPInfo ppInfo, PPDlgBtnListener listener) {

        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            return;
        }

        mPrivacyDialog = new DialogUtils(getActivity());
        mPrivacyDialog.setTitle("声明与条款");
        mPrivacyDialog.setContent(ppInfo.dlgContent);
        mPrivacyDialog.setCancelBtnText("取消");
        mPrivacyDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                listener.onCancel();
            }
        });

        mPrivacyDialog.setOkBtnText("同意并继续");
        mPrivacyDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                listener.onConfirm();
            }
        });
        mPrivacyDialog.setUserAgreementListener(new DialogUtils.UserAgreementListener() {
            @Override
            public void onClicked() {
                HttpRequestUtils.toHtmlPage(getActivity(), ppInfo.userAgreementHtmlUrl, ppInfo.userAgreementPdfUrl, ppInfo.agreeName + ".pdf", "用户协议");
            }
        });

        mPrivacyDialog.setPrivacyPolicyListener(new DialogUtils.PrivacyPolicyListener() {
            @Override
            public void onClicked() {
                HttpRequestUtils.toHtmlPage(getActivity(), ppInfo.privacyPolicyHtmlUrl, ppInfo.privacyPolicyPdfUrl, ppInfo.priName + ".pdf", "隐私政策");
            }
        });
        mPrivacyDialog.showPrivacyPolicies(true);
    }

    /**
     * Lets checkPPDlg decide what agree and cancel do without the dialog code knowing about
     * intents or permissions.
     */
    interface PPDlgBtnListener {
        public void onCancel();

        public void onConfirm();
    }

    /**
     * A single-button dialog showing the sync explanation from resources; the button only closes
     * it.
     */
    private void FamilyDes() {
        if (getActivity() == null) {
            return;
        }
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setMessage(getString(R.string.family_sync_des))
                .setTitle("开启手动同步")
                .setSingle(true)
                .setPositive("我知道了")
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                    }
                }).show();
    }

    /**
     * The detail intent that waits for permissions. It is started, and cleared first, only when a
     * later permission result reports everything granted.
     */
    private Intent mIntentAfterPermission = null;

    /**
     * PermissionHelper decides whether all requested permissions were granted; the camera
     * request-code check below runs afterwards regardless.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.OnPermissionHandleOverListener() {
            @Override
            public void onHandleOver(boolean isOkExactly, Map<String, Integer> resultMap) {
                // On denial, a request that included no storage permission only gets a toast. A
                // request that included storage gets the static blocking dialog.
                if (!isOkExactly) {
                    boolean isStorageDenied = false;
                    for (String permission : permissions) {
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            isStorageDenied = true;
                            break;
                        }
                    }

                    // Only a toast; the parked intent stays stored and would start after a later
                    // fully granted result.
                    if(!isStorageDenied) {
                        ((MainActivity)getActivity()).ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
                        return;
                    }

                    // The OK button opens this app's system settings page. The cancel button
                    // finishes the whole activity.
                    dialogUtils = new DialogUtils(getActivity());
                    dialogUtils.setTitle(getActivity().getString(R.string.title_hint));
                    dialogUtils.setContent(getActivity().getString(R.string.hint_alert_set_permission));
                    dialogUtils.setOkBtnText("去设置");
                    dialogUtils.setNewOkListener(new DialogUtils.NewOKListener() {
                        @Override
                        public boolean onClicked() {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            startActivity(intent);
                            return false;
                        }
                    });
                    dialogUtils.setCancelBtnText("退出");
                    dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                        @Override
                        public void onCancelClicked() {
                            getActivity().finish();
                        }
                    });
                    dialogUtils.setOnKeyListener(true);
                    dialogUtils.showNew();
                } else {
                    // The parked detail intent is cleared before starting, so a second grant
                    // result cannot open it twice.
                    if(mIntentAfterPermission != null) {
                        Intent intent = mIntentAfterPermission;
                        mIntentAfterPermission = null;
                        startActivity(intent);
                    }
                }
            }
        });

        // For the camera request only the first result is checked, and mMoreWindow must already
        // exist because addDevice created it.
        switch (requestCode) {
            case MoreWindow.REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mMoreWindow.requestSuccess();
                } else {
                    ((MainActivity)getActivity()).ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
                }
                break;

            default:
        }

    }

    /**
     * Gets the stored privacy state for this device type, serial and model. If it was agreed
     * before, the detail opens when the permissions are held. Otherwise the terms dialog is shown,
     * and agreeing records the choice before the same permission check. A denial leaves the intent
     * parked.
     */
    private void checkPPDlg(final String type, final String model, final String sn, final Intent intent, final String[] permissions) {
        PrivacyManager.getInstance().checkAppPrivacy(getContext(), type, sn, model, "", new PrivacyManager.Callback() {
            @Override
            public void onResult(String everShow, PPInfo ppInfo) {

                // For camera devices a section of the dialog text is cut out, but only when both
                // markers are found.
                if (type == "40") {
                    int p1 = ppInfo.dlgContent.indexOf("\u2022 \u4F4D\u7F6E\u4FE1\u606F");
                    int p2 = ppInfo.dlgContent.indexOf("\u8FDE\u63A5\u9644\u8FD1\u7684\u8BBE\u5907");
                    if (p1 != -1 && p2 != -1) {
                        String content1 = ppInfo.dlgContent.substring(0, p1);
                        String content2 = ppInfo.dlgContent.substring(p2 + "连接附近的设备".length());
                        ppInfo.dlgContent = content1 + content2;
                    }
                }


                // The string "false" means the dialog is not needed. This path calls
                // checkPermission with the given array, which is null for sensors and cameras.
                if (everShow.equals("false")) {
                    if (PermissionHelper.checkPermission(getActivity(), permissions)) {
                        startActivity(intent);
                    } else {
                        mIntentAfterPermission = intent;
                    }
                } else {
                    // Cancel does nothing, so the detail does not open and the next tap asks
                    // again.
                    showPrivacyPoliciesNew(ppInfo, new PPDlgBtnListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            // Agreement is recorded before opening, so the next tap on this device
                            // takes the no-dialog path.
                            PrivacyManager.getInstance().markDown(getContext(), type, sn, model, true, "");

                            // A null or empty permission list opens the detail straight away;
                            // otherwise it opens when every permission is held and is parked when
                            // any is missing.
                            if (permissions == null || permissions.length <= 0) {
                                startActivity(intent);
                            } else {
                                if (PermissionHelper.checkPermission(getActivity(), permissions)) {
                                    startActivity(intent);
                                } else {
                                    mIntentAfterPermission = intent;
                                }
                            }
                        }
                    });
                }


            }

            // A failed privacy lookup opens nothing and shows a network toast through
            // MainActivity.
            @Override
            public void onWrong() {
                ((MainActivity) getActivity()).ydShowToast(1, "网络错误，请检查网络");
            }

        });
    }

    /**
     * Clears the static justOnce flag, which every HomeFragment instance shares, whenever this
     * fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        justOnce = false;
    }

}
