/*
 * Runs the home tab: a horizontal strip of the account's devices, an animated security-status
 * ring, and a short list of recent family records. Each onResume clears the screen state and
 * starts two request chains. One loads devices into the strip. The other loads members and, only
 * when some exist, the family records. A 100 ms post then draws four balls and calls
 * checkSecureStatus, which rotates them, requests the safety report after 1 s, and recolours the
 * rings at 0, 1 and 2 s after the reply. Every delayed step goes through mHandler, so
 * cancelAnimation (called from onResume, onStop and onDestroy) drops any step still pending.
 * mIsEnableClick blocks a second video check until the first one answers.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydblecore.utils.MainTaskExecutor;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.entity.CommonDevice;
import com.valtetro.ydservice.entity.UserDevicesEntity;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetDeviceManager;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.DDMDevice;
import com.valtetro.ydservice.model.DeviceBaseInfo;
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
import com.norbetro.valtetro.adapter.NewDeviceRecyclerViewAdapter;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.ArcAnimation;
import com.norbetro.valtetro.customview.BallView;
import com.norbetro.valtetro.customview.CommonBottomDialog;
import com.norbetro.valtetro.customview.CommonDialog;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.event.AcceptAuthEvent;
import com.norbetro.valtetro.newui.RnBundleManager;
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
import com.norbetro.valtetro.ui.fragment.home.NewValtetroFirstFragment;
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
 * EventBus registration happens in onViewCreated and is undone in onDestroy. An AcceptAuthEvent
 * therefore re-runs the full refresh for as long as the fragment exists, even while its view is
 * stopped.
 */
public class NewHomeFragment extends SupportFragment {

    /**
     * Created on the first add-device tap and then reused. onRequestPermissionsResult calls
     * requestSuccess on it when the camera request code is granted, so that path expects an
     * earlier add-device tap.
     */
    private MoreWindow mMoreWindow;
    private ToastCommon mToastCommon;
    /**
     * Second value of the safety-report reply. When it is 0, priority-9 entries are ignored both
     * by getSecureDegree and by the final status text, so the ring can never turn red from them.
     */
    private int mCnt;
    /**
     * Reset to false on every onResume and handed to SecureRecordActivity when the finished status
     * ring is tapped.
     */
    private boolean mHasMasterEquipment;
    /**
     * Kept so showPrivacyPoliciesNew can return early while a previous privacy dialog is still on
     * screen, instead of stacking a second one.
     */
    private DialogUtils mPrivacyDialog;
    /**
     * Stores each VideoInfo that the cloud check reports as ready, just before the player screen
     * opens.
     */
    private CloudVideoDao mCloudVideoDao;
    /**
     * Loaded once in onCreateView. getSecureDetailInfo reads fixed indices up to 28, so the
     * resource array must have at least 29 entries or that lookup throws.
     */
    private String[] secure_report_desc_array;
    /**
     * getRecordList replaces this list with a filtered and sorted one rather than editing it. The
     * adapter receives the new list through update, and the "more" screen receives the current
     * one.
     */
    private List<FamilyRecordInfo> mRecordList = new ArrayList<>();
    private CommonAdapter mAdapter = null;
    private NewDeviceRecyclerViewAdapter mRecyclerAdapter = null;

    /**
     * Cleared on resume and then replaced by the list object from the server reply.
     * showDeviceRecycler builds its adapter over whatever list this field holds at that moment.
     */
    private List<CommonDevice> mDeviceList = new ArrayList<>();
    private List<MemberInfo> mMemberList = new ArrayList<>();
    /**
     * Secure entries from the first slot of the safety-report reply. Both the degree calculation
     * and the final status text scan this list in order.
     */
    private List<SecureReportInfo> mSecureList = new ArrayList<>();
    private List<SecureReportInfo> mStateWarnList = new ArrayList<>();
    /**
     * Always yields 16 characters. substring(0, 10) keeps the year/month/day part for date
     * headers, and substring(5) drops the year and slash, leaving month/day plus hour:minute for
     * row times.
     */
    SimpleDateFormat mSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);


    /**
     * The four balls exist only between drawSmallBall and the next onResume, which nulls them. The
     * colour methods check all four for null so they can skip the balls once they are cleared.
     */
    private BallView mBallTop = null;
    private BallView mBallLeft = null;
    private BallView mBallBottom = null;
    private BallView mBallRight = null;
    /**
     * The two arcs are added to the ring containers by initBigCircleAnimation and nulled on
     * resume. The low, high and end steps update only the arcs that still exist.
     */
    private ArcAnimation mInnerArcAnimation = null;
    private ArcAnimation mOutArcAnimation = null;
    /**
     * Rotation animator over the ball container. setEndSecureStatus cancels it without a null
     * check, so smallCircleAnimation must have run before the final status step.
     */
    private ObjectAnimator mObjectAnimator;

    /**
     * Set to false when a video thumbnail tap starts checkVideoIsUpdate. Every result path sets it
     * back to true, and the local "expired" dialog does so only when its OK button is pressed.
     * This stops rapid taps from firing several checks at once.
     */
    private boolean mIsEnableClick = true;
    /**
     * Carries the 100 ms, 1 s and 2 s steps of the status sequence. cancelAnimation calls
     * removeCallbacksAndMessages(null), which discards every pending step at once.
     */
    Handler mHandler = new Handler();
    private String lastestVer = "";
    /**
     * Static, so the value is shared by every instance of this fragment. It is reset to false
     * whenever an instance detaches.
     */
    private static boolean justOnce;


    @BindView(R.id.ll_device_container)
    LinearLayout ll_device_container;
    @BindView(R.id.recycler_devices)
    RecyclerView recycler_devices;
    @BindView(R.id.lv_record_list)
    ListView lv_record_list;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.rl_ball_container)
    RelativeLayout rl_ball_container;
    @BindView(R.id.ll_ring_inner)
    LinearLayout ll_ring_inner;
    @BindView(R.id.ll_ring_out)
    LinearLayout ll_ring_out;
    @BindView(R.id.ll_animation_range)
    RelativeLayout ll_animation_range;
    @BindView(R.id.tv_status_descrpition1)
    TextView tv_status_descrpition1;

    @BindView(R.id.tv_status_descrpition2)
    TextView tv_status_descrpition2;

    @BindView(R.id.iv_more)
    ImageView iv_more;
    @BindView(R.id.tv_more_record)
    TextView tv_more_record;

    private static final int REQUESTCODE = 8;
    /**
     * Static storage-permission dialog built in onRequestPermissionsResult. onResume dismisses it
     * once both storage permissions are granted, and onDestroy dismisses it and clears the field.
     */
    private static DialogUtils dialogUtils;

    /**
     * An intent deferred until permissions come back. checkPPDlg stores it when permissions are
     * missing, and onRequestPermissionsResult starts it and clears the field only when every
     * requested permission was granted.
     */
    private Intent mIntentAfterPermission = null;


    /**
     * Attaches an empty arguments bundle, so the fragment reads no parameters from it.
     */
    public static NewHomeFragment newInstance() {

        Bundle args = new Bundle();

        NewHomeFragment fragment = new NewHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding must come before any @BindView field is used; every view method below relies on
        // these fields being set.
        ButterKnife.bind(this, view);
        mToastCommon = ToastCommon.createToastConfig();
        mCloudVideoDao = new CloudVideoDao(getContext());
        // Read here rather than in the constructor because getResources needs the fragment to be
        // attached.
        secure_report_desc_array = getResources().getStringArray(R.array.secure_report_desc_array);


        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置adapter
        mAdapter = new CommonAdapter<FamilyRecordInfo>(getActivity(), mRecordList, R.layout.family_record_list_item) {
            @Override
            public void convert(final ViewHolder helper, final FamilyRecordInfo item, View convertView, int position) {
                Date curDate = new Date(item.getTime());
                String str = mSdf.format(curDate);
                // Tags the icon view with this row's item. The asynchronous OSS callbacks compare
                // the tag with their item before setting an image, so a recycled row showing
                // another record is left alone.
                helper.getView(R.id.civ_event_icon).setTag(R.id.civ_event_icon, item);
                // Header rows hide both containers while still filling tv_date: "today",
                // "yesterday", or the first 10 characters of the formatted time.
                if (item.getDateGroup() == 1) {
                    helper.setHideGone(R.id.ll_date);
                    helper.setHideGone(R.id.ll_record_info);

                    try {
                        if (DateUtils.isToday(str)) {
                            helper.setText(R.id.tv_date, "今天");
                        } else if (DateUtils.IsYesterday(str)) {
                            helper.setText(R.id.tv_date, "昨天");
                        } else {
                            helper.setText(R.id.tv_date, str.substring(0, 10));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Ordinary record rows hide the date header and show the info block. The play
                    // icon is hidden by default and only the video branches show it again.
                    helper.setHideGone(R.id.ll_date);
                    helper.setVisible(R.id.ll_record_info);
                    helper.setHideGone(R.id.civ_event_play_icon);

                    // Picks the circle icon from priority: 0 is safe, 1 to 8 is venture, 9 is
                    // danger, and anything else (negative or above 9) falls back to safe.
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

                    // Event 2203 is an unlock record. The shown name is the nickname if present,
                    // otherwise the source name.
                    if (item.getEventid() == 2203) {
                        String name = "";
                        if (!TextUtils.isEmpty(item.getDetail().getNickname())) {
                            name = item.getDetail().getNickname();
                        } else {
                            name = item.getDetail().getSource_name();
                        }


                        // Names longer than 8 characters become "me" when they match the logged-in
                        // phone number. Otherwise they are cut to their first and last three
                        // characters, so an 11-character "abcdefghijk" becomes "abc...ijk". Names
                        // of 8 characters or fewer are shown whole.
                        if (!TextUtils.isEmpty(name) && name.length() > 8) {
                            if (TextUtils.equals(GlobalParam.mUserInfo.getPhone(), name)) {
                                name = "我";
                            } else {
                                name = name.substring(0, 3) + "..." + name.substring(name.length() - 3, name.length());
                            }

                        }
                        // Without a user id and without any name, the row falls back to a generic
                        // "other password" label.
                        if (!TextUtils.isEmpty(item.getDetail().getUserid())) {
                            helper.setText(R.id.tv_event_or_user, name);
                        } else {
                            if (!TextUtils.isEmpty(name)) {
                                helper.setText(R.id.tv_event_or_user, name);
                            } else {
                                helper.setText(R.id.tv_event_or_user, "其他密码");
                            }
                        }
                        helper.setText(R.id.tv_event_or_user_time, str.substring(5));
                        // The description is the length-limited device nickname, then " | ", then
                        // the unlock method by source code: 1 phone, 2 password, 3 fingerprint, 4
                        // button Bluetooth key, 7 NFC card. Any other source code, including 5, 6
                        // or 0, is described as a mechanical key.
                        String desc = DingUtils.getLimitLengthName(getDeviceName(item.getUuid())) + " | ";
                        if (item.getDetail().getSource() == 1) {
                            desc = desc + "手机开锁";
                        } else if (item.getDetail().getSource() == 2) {
                            desc = desc + "密码开锁";
                        } else if (item.getDetail().getSource() == 3) {
                            desc = desc + "指纹开锁";
                        } else if (item.getDetail().getSource() == 4) {
                            desc = desc + "纽扣蓝牙钥匙开锁";
                        } else if (item.getDetail().getSource() == 7) {
                            desc = desc + "NFC门卡开锁";
                        } else {
                            desc = desc + "机械钥匙开锁";
                        }

                        final String avatar = item.getDetail().getAvatar();
                        final VideoDetailInfo videoDetailInfo = item.getDetail().getVideo_detail();
                        // With no attached video, the icon is the avatar URL or the logo, and it
                        // is made non-clickable so a listener left from a recycled row cannot
                        // fire.
                        if (videoDetailInfo == null) {
                            helper.setText(R.id.tv_event_desc, desc);
                            if (TextUtils.isEmpty(avatar)) {
                                helper.setImageResource(R.id.civ_event_icon, R.mipmap.valtetro_logo);
                            } else {
                                helper.setImageByUrl(R.id.civ_event_icon, avatar);
                            }

                            helper.getView(R.id.civ_event_icon).setClickable(false);
                        } else {
                            // With a video, the logo is shown first as a placeholder. An OSS token
                            // is then set up for the camera uuid and a signed picture URL is
                            // requested. Failures at either stage leave the placeholder in place.
                            final String cat_camera_uuid = videoDetailInfo.getUuid();
                            helper.setText(R.id.tv_event_desc, desc + " | " + "有录像");
                            helper.setImageResource(R.id.civ_event_icon, R.mipmap.valtetro_logo);

                            OssServiceManager.initialize(getContext(), cat_camera_uuid, new OssServiceManager.OssGetTokenCallback() {
                                @Override
                                public void onSuccess() {
                                    OssServiceManager.getInstance(getContext(), cat_camera_uuid).getUrl(videoDetailInfo.getUuid(), videoDetailInfo.getOss_detail().getBucket(),
                                            videoDetailInfo.getOss_detail().getPic_key(),
                                            new OssServiceManager.GetUrlCallback() {
                                                @Override
                                                public void onSuccess(String url) {
                                                    // The row may have been rebound to a different
                                                    // record while the URL was being fetched; in that
                                                    // case this result is dropped.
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
                                                public void onError(int errorCode, String errorInfo) {

                                                }
                                            });
                                }

                                @Override
                                public void onError(int errorCode, String errorInfo) {

                                }
                            });

                            helper.getView(R.id.civ_event_icon).setClickable(true);
                            helper.getView(R.id.civ_event_icon).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Starts the video check with the time stored in the unlock
                                    // record's video detail. Further taps are ignored until
                                    // mIsEnableClick comes back true.
                                    if (mIsEnableClick) {
                                        mIsEnableClick = false;
                                        checkVideoIsUpdate(cat_camera_uuid, videoDetailInfo.getVideo_time());
                                    }
                                }
                            });
                            helper.setVisible(R.id.civ_event_play_icon);
                        }
                    } else if (item.getEventid() == 2206) {

                    } else if (item.getEventid() == 4202 ||
                            item.getEventid() == 4201 ||
                            item.getEventid() == 4203 ||
                            item.getEventid() == 4204 ||
                            item.getEventid() == 4205 ||
                            item.getEventid() == 4206) {

                        // Door-camera events 4201 to 4206 load their thumbnail from the record's
                        // own uuid, bucket and picture key, with the same placeholder and tag
                        // check as the unlock branch.
                        final String cat_camera_uuid = item.getUuid();
                        final long video_time = item.getDetail().getVideo_time();
                        helper.setImageResource(R.id.civ_event_icon, R.mipmap.valtetro_logo);

                        OssServiceManager.initialize(getContext(), cat_camera_uuid, new OssServiceManager.OssGetTokenCallback() {
                            @Override
                            public void onSuccess() {
                                OssServiceManager.getInstance(getContext(), cat_camera_uuid).getUrl(item.getUuid(), item.getDetail().getBucket(), item.getDetail().getPic_key(), new OssServiceManager.GetUrlCallback() {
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
                                    public void onError(int errorCode, String errorInfo) {

                                    }
                                });
                            }

                            @Override
                            public void onError(int errorCode, String errorInfo) {

                            }
                        });

                        helper.setVisible(R.id.civ_event_icon);
                        // 4206 rows get no play icon and a non-clickable icon. Their click
                        // listener also returns early for 4206, so the video check never starts
                        // from them.
                        if (item.getEventid() == 4206) {
                            helper.getView(R.id.civ_event_icon).setClickable(false);
                            helper.setHideGone(R.id.civ_event_play_icon);
                        } else {
                            helper.getView(R.id.civ_event_icon).setClickable(true);
                            helper.setVisible(R.id.civ_event_play_icon);
                        }
                        String messageDisPrlay = item.getDetail().getMessage();

                        // The server message takes priority. Only 4201, 4202, 4203, 4204 and 4206
                        // have a built-in default text, so a 4205 record without a message shows
                        // an empty title.
                        if (TextUtils.isEmpty(messageDisPrlay)) {
                            if (item.getEventid() == 4201) {
                                messageDisPrlay = "有人在门口停留";
                            } else if (item.getEventid() == 4202) {
                                messageDisPrlay = "有人在门口长时间停留";
                            } else if (item.getEventid() == 4203) {
                                messageDisPrlay = "有人拨动猫眼";
                            } else if (item.getEventid() == 4204) {
                                messageDisPrlay = "猫眼被遮挡";
                            } else if (item.getEventid() == 4206) {
                                messageDisPrlay = "猫眼一键报警";
                            }

                        }

                        // Camera rows show the video time instead of the record time, using the
                        // same month/day hour:minute slice.
                        Date curDate2 = new Date(video_time);
                        String str2 = mSdf.format(curDate2);
                        helper.setText(R.id.tv_event_or_user, messageDisPrlay);
                        helper.setText(R.id.tv_event_or_user_time, str2.substring(5));
                        helper.setText(R.id.tv_event_desc, DingUtils.getLimitLengthName(getCatCameraDeviceName(item.getUuid())));

                        helper.getView(R.id.civ_event_icon).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mIsEnableClick) {
                                    if (item.getEventid() == 4206) {
                                        return;
                                    }
                                    mIsEnableClick = false;
                                    checkVideoIsUpdate(cat_camera_uuid, video_time);
                                }
                            }
                        });
                    } else if (item.getEventid() == 2301 ||
                            item.getEventid() == 2302 ||
                            item.getEventid() == 2303 ||
                            item.getEventid() == 2304 ||
                            item.getEventid() == 2305 ||
                            item.getEventid() == 2306 ||
                            item.getEventid() == 2307 ||
                            item.getEventid() == 2308) {
                        // Management events 2301 to 2308 use the same name shortening as unlock
                        // rows, with a generic "other operation" fallback when no name exists.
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
                                name = name.substring(0, 3) + "..." + name.substring(name.length() - 3, name.length());
                            }

                        }
                        if (!TextUtils.isEmpty(item.getDetail().getUserid())) {
                            helper.setText(R.id.tv_event_or_user, name);
                        } else {
                            if (!TextUtils.isEmpty(name)) {
                                helper.setText(R.id.tv_event_or_user, name);
                            } else {
                                helper.setText(R.id.tv_event_or_user, "其他操作");
                            }
                        }
                        helper.setText(R.id.tv_event_or_user_time, str.substring(5));
                        String source;
                        // The source name is placed in front of the action for password,
                        // fingerprint-delete and NFC events. The fingerprint-add, user-add and
                        // user-delete texts leave it out.
                        if (!TextUtils.isEmpty(item.getDetail().getSource_name())) {
                            source = item.getDetail().getSource_name();
                        } else {
                            source = "";
                        }
                        String desc = DingUtils.getLimitLengthName(getDeviceName(item.getUuid())) + " | ";
                        if (item.getEventid() == 2301) {
                            desc = desc + source + "密码添加成功";
                        } else if (item.getEventid() == 2302) {
                            desc = desc + source + "密码删除成功";
                        } else if (item.getEventid() == 2303) {
                            desc = desc + "指纹添加成功";
                        } else if (item.getEventid() == 2304) {
                            desc = desc + source + "指纹删除成功";
                        } else if (item.getEventid() == 2305) {
                            desc = desc + source + "NFC门卡添加成功";
                        } else if (item.getEventid() == 2306) {
                            desc = desc + source + "NFC门卡删除成功";
                        } else if (item.getEventid() == 2307) {
                            desc = desc + "用户添加成功";
                        } else if (item.getEventid() == 2308) {
                            desc = desc + "用户删除成功";
                        }
                        final String avatar = item.getDetail().getAvatar();

                        helper.setText(R.id.tv_event_desc, desc);
                        if (TextUtils.isEmpty(avatar)) {
                            helper.setImageResource(R.id.civ_event_icon, R.mipmap.valtetro_logo);
                        } else {
                            helper.setImageByUrl(R.id.civ_event_icon, avatar);
                        }

                        // Management rows never open video, so the icon is explicitly made
                        // non-clickable.
                        helper.getView(R.id.civ_event_icon).setClickable(false);
                    }
                }

            }
        };
        lv_record_list.setAdapter(mAdapter);
        // onViewCreated runs again whenever the view is recreated. EventBus throws when one
        // subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The whole home refresh restarts from here, both on normal resume and when an
        // AcceptAuthEvent calls this method directly.
        mHasMasterEquipment = false;

        // Installs a do-nothing listener so the ring does not open the secure-record screen during
        // the animation. setEndSecureStatus later replaces it with the real listener.
        ll_animation_range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mDeviceList.clear();
        // 获取设备列表
        getDeviceList();
        // 获取成员列表
        getMemberList();

        // The order matters here. Pending handler steps from an earlier run are cancelled first,
        // so they cannot recolour the new views, and only then are the ball and arc references
        // dropped. The colour methods then skip them until the views are drawn again.
        cancelAnimation();
        mBallTop = null;
        mBallLeft = null;
        mBallBottom = null;
        mBallRight = null;
        mInnerArcAnimation = null;
        mOutArcAnimation = null;
        tv_status_descrpition1.setVisibility(View.GONE);
        tv_status_descrpition2.setVisibility(View.VISIBLE);
        tv_status_descrpition2.setText("同步家庭安防信息...");
        tv_status_descrpition2.setTextColor(getActivity().getResources().getColor(R.color.ring_grey));

        // Removes the previous arcs from the ring containers, so initBigCircleAnimation adds
        // exactly one arc to each.
        ll_ring_inner.removeAllViews();
        ll_ring_out.removeAllViews();
        // The 100 ms delay gives the ball container a layout pass before drawSmallBall reads its
        // width and height. isAdded guards against the fragment having been detached in the
        // meantime.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rl_ball_container.setVisibility(View.VISIBLE);
                if(isAdded()){
                    drawSmallBall();
                }

                checkSecureStatus();
            }
        }, 100);
        // 检测网络
        if (getContext() != null && !NetUtils.isConnected(getContext())) {
            mToastCommon.ToastShow(getContext(), R.drawable.toast_style_red, -1, "网络错误，请检查网络");
        }


        // If the user granted both storage permissions from the settings screen, the static dialog
        // opened by onRequestPermissionsResult is dismissed on return. It stays up as long as
        // either permission is still missing.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (dialogUtils != null) {
                if (dialogUtils.isShowing()) {
                    dialogUtils.disMiss();
                    dialogUtils = null;
                }
            }
        }
    }


    /**
     * 创建设备recyclerview
     */
    public void showDeviceRecycler() {
        // 创建布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, LinearLayoutManager.HORIZONTAL, false);
        // A grid with one span and horizontal orientation gives a single row that scrolls
        // sideways.
        recycler_devices.setLayoutManager(layoutManager);
        // A new adapter is created on every call, over the list currently in mDeviceList. This is
        // why getDeviceList calls this method after each successful load.
        mRecyclerAdapter = new NewDeviceRecyclerViewAdapter(getContext(), mDeviceList, new NewDeviceRecyclerViewAdapter.IDeviceRecyclerAdapterListener() {
            @Override
            public void onClickAdd(View view) {
                // Logs an analytics event and then opens the add-device window anchored at the
                // tapped view.
                MobclickAgent.onEvent(getActivity(), "NORBETRO_FIRST_ADD_DEVICES");
                addDevice(view);
            }

            @Override
            public void onClickDevice(CommonDevice info) {
                // Old-type devices are routed by model. DC-MC01 and DC-MC02 open the center detail
                // screen. DDM-01, LSC-C01 and LSC-C01S open the cat-camera detail screen. DDS-02
                // opens the sensor detail screen. Every other model is treated as a lock and needs
                // permissions first.
                if (info.isOldDeviceType()) {
                    if (TextUtils.equals(info.getModel(), "DC-MC01") || TextUtils.equals(info.getModel(), "DC-MC02")) {
                        Intent intent = new Intent(getActivity(), CenterDetailActivity.class);
                        intent.putExtra("uuid", info.getUuid());
                        startActivity(intent);
                    } else if (TextUtils.equals(info.getModel(), "DDM-01") || TextUtils.equals(info.getModel(), "LSC-C01") || TextUtils.equals(info.getModel(), "LSC-C01S")) {
                        Intent intent = new Intent(getActivity(), CatCameraDetailActivity.class);
                        intent.putExtra("uuid", info.getUuid());
                        startActivity(intent);
                    } else if (TextUtils.equals(info.getModel(), "DDS-02")) {
                        Intent intent = new Intent(getActivity(), SensorDetailActivity.class);
                        intent.putExtra("uuid", info.getUuid());
                        startActivity(intent);
                    } else {
                        String[] ACCESS_COARSE_AND_FINE = new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        };

                        String[] permissions = ACCESS_COARSE_AND_FINE;

                        // Android 12 and later need the Bluetooth scan, advertise and connect
                        // permissions as well as location. Older versions need location only.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            String[] ACCESS_BLUETOOTH = new String[]{
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.BLUETOOTH_SCAN,
                                    Manifest.permission.BLUETOOTH_ADVERTISE,
                                    Manifest.permission.BLUETOOTH_CONNECT
                            };
                            permissions = ACCESS_BLUETOOTH;
                        }

                        // Nothing opens while any of the listed permissions is missing, and the
                        // tap is not remembered.
                        if (!PermissionHelper.checkPermission(getActivity(), permissions)) {
                            return;
                        }

                        Intent intent;
                        // Model TFPL911 uses the red-card lock screen. Every other lock model goes
                        // to the standard lock detail screen.
                        if (TextUtils.equals(info.getModel(), "TFPL911")) {
                            intent = new Intent(getActivity(), LockRedCardDetailActivity.class);
                        } else {
                            intent = new Intent(getActivity(), LockDetailActivity.class);
                        }

                        // The lock screen reads a DeviceBaseInfo of type "102" wrapping a LockInfo
                        // copied field by field from the CommonDevice. It is passed as a
                        // serializable extra under "deviceobj".
                        DeviceBaseInfo deviceObj = new DeviceBaseInfo();
                        deviceObj.setDeviceType("102");
                        LockInfo mLockInfo = new LockInfo();
                        mLockInfo.setUuid(info.getUuid());
                        mLockInfo.setModel(info.getModel());
                        mLockInfo.setUserid(info.getUserid());
                        mLockInfo.setSn(info.getSn());
                        mLockInfo.setRole(info.getRole());
                        mLockInfo.setMaster(info.getMaster());
                        mLockInfo.setCtime(info.getTime());
                        mLockInfo.setNickname(info.getNickname());
                        deviceObj.setDeviceObj(mLockInfo);

                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("deviceobj", deviceObj);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                } else {

                    // New-type devices go through the same permission gate as locks and are then
                    // opened in the React Native page instead of a native screen.
                    String[] ACCESS_COARSE_AND_FINE = new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    };

                    String[] permissions = ACCESS_COARSE_AND_FINE;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        String[] ACCESS_BLUETOOTH = new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_ADVERTISE,
                                Manifest.permission.BLUETOOTH_CONNECT
                        };
                        permissions = ACCESS_BLUETOOTH;
                    }

                    if (!PermissionHelper.checkPermission(getActivity(), permissions)) {
                        return;
                    }
                    String macAddress = info.getMac();
                    StringBuffer buffer = new StringBuffer();
                    // Reverses the MAC two characters at a time and joins the pairs with colons.
                    // For "A1B2C3", i takes the values 5, 3 and 1 and produces "C3:B2:A1". No
                    // colon follows the last pair because i is then 1. An even-length string is
                    // required, since i - 1 must stay at 0 or above.
                    for (int i = macAddress.length() - 1; i >= 0; i -= 2) {
                        buffer.append(macAddress.charAt(i - 1));
                        buffer.append(macAddress.charAt(i));
                        if (i != 1) {
                            buffer.append(":");
                        }
                    }


                    RnBundleManager.RnBaseBundleInitConfig config = new RnBundleManager.RnBaseBundleInitConfig();
                    config.device_mac = buffer.toString();
                    config.device_uuid = info.getUuid();
                    config.device_model = info.getModel();
                    RnBundleManager.getInstance().startPageRnActivity(getActivity(), config, "amgpro");
                }

            }
        });
        recycler_devices.setAdapter(mRecyclerAdapter);
    }


    /**
     * 获取该账号下的设备列表
     */
    private void getDeviceList() {
        // On success the server list replaces mDeviceList. The adapter is then built on the UI
        // thread through MainTaskExecutor, because this callback is not guaranteed to run there.
        // Failures leave the strip empty, since onResume has already cleared the list.
        NetDeviceManager.getInstance().getUserDevices(new OnUiCallBackListener() {
            @Override
            public void onUiCallback(boolean isSuccess, Object obj) {
                if (isSuccess) {
                    UserDevicesEntity mUserDevicesEntity = (UserDevicesEntity) obj;
                    mDeviceList = mUserDevicesEntity.getData();

                    MainTaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDeviceRecycler();
                        }
                    });
                }

            }
        });
    }


    /**
     * 获取家庭记录
     */
    private void getRecordList() {
        // Requests only the newest page: offset 0, at most 10 records. It returns silently when
        // the general parameters cannot be built.
        String strUrl = HttpUrl.METHOD_GET_FAMILY_RECORD;
        RequestParams keyParam = HttpManager.getGeneralParam(getActivity(), strUrl);
        if (keyParam == null) {
            return;
        }
        keyParam.put("timestamp", System.currentTimeMillis());
        keyParam.put("offset", 0);
        keyParam.put("limit", 10);


        GlobalParam.gHttpMethod.getFamilyRecord(getActivity(), keyParam, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                List<FamilyRecordInfo> returnList = (List<FamilyRecordInfo>) data[0];

                if (returnList != null && returnList.size() > 0) {
                    // The filter can remove every record. Only then is the empty view attached,
                    // and the "more" controls are still shown because the server did return
                    // records.
                    mRecordList = removeCatCamerFamilyRecord(returnList);

                    if (mRecordList.size() == 0) {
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
            public void onError(int errcode, String errmsg) {

            }

            @Override
            public void onWrong(int errcode, String errmsg) {

            }
        });
    }

    @OnClick(R.id.iv_more)
    public void onMoreClicked() {
        // Hands over the current member and record lists as serializable extras, casting the
        // java.util lists.
        Intent intent = new Intent(getActivity(), FamilyRecordActivity.class);
        intent.putExtra("memberlist", (Serializable) mMemberList);
        intent.putExtra("recordlist", (Serializable) mRecordList);
        startActivity(intent);
    }


    private void addDevice(View view) {
        // The window is created and initialised once and then reused, always with a height of 450.
        if (mMoreWindow == null) {
            mMoreWindow = new MoreWindow(getActivity());
            mMoreWindow.init();
        }
        int height = 450;
        mMoreWindow.showMoreWindow(view, height);
    }


    /**
     * Requests members with full detail. The record list is fetched only after at least one member
     * comes back, so an account without members never loads records.
     */
    private void getMemberList() {
        String strUrl = HttpUrl.METHOD_GET_MEMBERS;

        RequestParams keyParam = HttpManager.getGeneralParam(getActivity(), strUrl);
        if (keyParam == null) {
            return;
        }
        keyParam.put("timestamp", System.currentTimeMillis());
        keyParam.put("detail", 1);

        GlobalParam.gHttpMethod.getMembers(getActivity(), keyParam, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                List<MemberInfo> returnList = (List<MemberInfo>) data[0];
                mMemberList = returnList;
                if (mMemberList != null && mMemberList.size() > 0) {
                    getRecordList();
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
            }

            @Override
            public void onWrong(int errcode, String errmsg) {

            }
        });
    }

    private void drawSmallBall() {
       // Each ball has radius 15 and is centred 20 px in from the middle of one edge. For a 400 ×
       // 300 container the centres are top (200, 20), left (20, 150), bottom (200, 280) and right
       // (380, 150).
       final int screenWidth = rl_ball_container.getWidth();
        final int screenHeight = rl_ball_container.getHeight();
        mBallTop = new BallView(getActivity());
        mBallTop.setRadius(15);

        mBallTop.setBallColor(getActivity().getResources().getColor(R.color.ring_grey));
        mBallTop.setCenterPoint(screenWidth / 2, 20);

        mBallLeft = new BallView(getActivity());
        mBallLeft.setRadius(15);
        mBallLeft.setBallColor(getActivity().getResources().getColor(R.color.ring_grey));
        mBallLeft.setCenterPoint(20, screenHeight / 2);

        mBallBottom = new BallView(getActivity());
        mBallBottom.setRadius(15);
        mBallBottom.setBallColor(getActivity().getResources().getColor(R.color.ring_grey));
        mBallBottom.setCenterPoint(screenWidth / 2, screenHeight - 20);

        mBallRight = new BallView(getActivity());
        mBallRight.setRadius(15);
        mBallRight.setBallColor(getActivity().getResources().getColor(R.color.ring_grey));
        mBallRight.setCenterPoint(screenWidth - 20, screenHeight / 2);

        rl_ball_container.addView(mBallTop);
        rl_ball_container.addView(mBallLeft);
        rl_ball_container.addView(mBallBottom);
        rl_ball_container.addView(mBallRight);
    }

    private void checkSecureStatus() {
        // When offline, only a one-time dialog is shown. The preference flag is switched off here,
        // so later offline visits show nothing. No animation starts, and the status stays at the
        // "syncing" text set in onResume.
        if (!DingNetUtils.isNetworkAvailable(getContext())) {
            Boolean isShowingNotNetworkDialog = (Boolean) SPUtil.getInstance(getContext()).get("home_showing_not_network_dialog", true);
            if (isShowingNotNetworkDialog) {
                SPUtil.getInstance(getContext()).put("home_showing_not_network_dialog", false);
                showNetConnectDialog();
            }

        } else {
            // Online, the balls start swinging and thin arcs are drawn at once. The report request
            // waits 1 s, so the syncing animation is visible before any result arrives.
            ll_ring_out.setBackgroundResource(R.drawable.home_ring_blank_bg);
            ll_ring_inner.setBackgroundResource(R.drawable.home_ring_blank_bg);

            // 小球动画开始
            smallCircleAnimation();

            // 绘制并开始动画
            if(isAdded()){
                initBigCircleAnimation();
            }


            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //发送请求获取安全报告
                    String strUrl = "/api/v1/safety/family_status";
                    // Requests the family safety status with offset 0 and new_version 1. It
                    // quietly stops if the general parameters cannot be built, which leaves the
                    // animation running.
                    RequestParams keyParam = HttpManager.getGeneralParam(getActivity(), strUrl);
                    if (keyParam == null) {
                        return;
                    }
                    keyParam.put("timestamp", System.currentTimeMillis());
                    keyParam.put("offset", 0);
                    keyParam.put("new_version", 1);
                    GlobalParam.gHttpMethod.getSecureReport(getActivity(), keyParam, new HttpInterface.GeneralCallback() {
                        @Override
                        public void onSuccess(Object... data) {
                            // The reply carries three values in order: the secure entry list, a
                            // count that gates danger handling, and a separate state-warning list.
                            mSecureList = (List<SecureReportInfo>) data[0];
                            mCnt = (int) data[1];
                            mStateWarnList = (List<SecureReportInfo>) data[2];
                            // The degree recolours the arcs right away (orange for 1 or 3) and
                            // again 1 s later (red for 2 or 3). The final status follows 2 s after
                            // the reply. getSecureDegree ignores whether an entry has a
                            // description, but the final text does not, so the arcs can turn
                            // orange or red during the animation and still end green.
                            int degree = getSecureDegree(mSecureList);
                            if(isAdded()){
                                lowSecureBigCircleAnimation(degree);
                            }

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(isAdded()){
                                        highSecureBigCircleAnimation(degree);
                                    }

                                }
                            }, 1000);


                            // By the time this 2 s step runs, the 1 s step has already executed.
                            // cancelAnimation removes only what is still pending and stops the
                            // ball rotation before the final colours are set.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 小圆点取消动画重绘
                                    cancelAnimation();

                                    // 判断背景色应该设置为什么色彩
                                    int flag = 0;
                                    // Danger wins first. It needs a non-zero count and a
                                    // priority-9 entry that has a description and a processed
                                    // value of 0 or 2. The first such entry in list order supplies
                                    // the second line of text.
                                    if (mCnt != 0) {
                                        for (int i = 0; i < mSecureList.size(); i++) {
                                            if (mSecureList.get(i).getPriority() == 9) {
                                                String str = getSecureDetailInfo(mSecureList.get(i).getWarn_type());
                                                if (!TextUtils.isEmpty(str)) {
                                                    if (mSecureList.get(i).getProcessed() == 2 || mSecureList.get(i).getProcessed() == 0) {
                                                        flag = 2;

                                                        tv_status_descrpition1.setVisibility(View.VISIBLE);
                                                        tv_status_descrpition1.setText("危险");
                                                        tv_status_descrpition1.setTextColor(Color.parseColor("#FFFFFF"));
                                                        tv_status_descrpition2.setVisibility(View.VISIBLE);
                                                        tv_status_descrpition2.setText(getSecureDetailInfo(mSecureList.get(i).getWarn_type()));
                                                        // For warn type 2212, the nickname from the entry's
                                                        // detail is put in front of the description. A null
                                                        // nickname adds nothing.
                                                        if (mSecureList.get(i).getWarn_type() == 2212) {
                                                            tv_status_descrpition2.setText(getFingerName(mSecureList.get(i)) + getSecureDetailInfo(mSecureList.get(i).getWarn_type()));
                                                        }
                                                        tv_status_descrpition2.setTextColor(Color.parseColor("#FFFFFF"));
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // If no danger was found, the first entry whose priority is
                                    // neither 0 nor 9 and which has a description marks the state
                                    // as risky.
                                    if (flag != 2) {
                                        for (int i = 0; i < mSecureList.size(); i++) {
                                            if (mSecureList.get(i).getPriority() != 9 && mSecureList.get(i).getPriority() != 0) {
                                                String str = getSecureDetailInfo(mSecureList.get(i).getWarn_type());
                                                if (!TextUtils.isEmpty(str)) {
                                                    flag = 1;
                                                    tv_status_descrpition1.setVisibility(View.VISIBLE);
                                                    tv_status_descrpition1.setText("有风险");
                                                    tv_status_descrpition1.setTextColor(Color.parseColor("#FFFFFF"));

                                                    tv_status_descrpition2.setVisibility(View.VISIBLE);
                                                    tv_status_descrpition2.setText(getSecureDetailInfo(mSecureList.get(i).getWarn_type()));
                                                    tv_status_descrpition2.setTextColor(Color.parseColor("#FFFFFF"));
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // When neither scan matched, the status is "all normal" and
                                    // the second line is hidden.
                                    if (flag == 0) {
                                        tv_status_descrpition1.setVisibility(View.VISIBLE);
                                        tv_status_descrpition1.setText("一切正常");
                                        tv_status_descrpition1.setTextColor(Color.parseColor("#FFFFFF"));

                                        tv_status_descrpition2.setVisibility(View.GONE);

                                    }
                                    // The flag passed here is 0 for normal, 1 for risk or 2 for
                                    // danger, matching the three cases of setEndSecureStatus.
                                    if(isAdded()){
                                        setEndSecureStatus(flag);
                                    }

                                }
                            }, 2000);
                        }

                        @Override
                        public void onError(int errcode, String errmsg) {
                            // On failure the arcs are filled red with degree 2, the swinging
                            // stops, and a red failure text replaces the status.
                            // setEndSecureStatus is not reached, so the ring keeps the do-nothing
                            // click listener.
                            highSecureBigCircleAnimation(2);
                            cancelAnimation();
                            tv_status_descrpition1.setVisibility(View.GONE);
                            tv_status_descrpition2.setVisibility(View.VISIBLE);
                            tv_status_descrpition2.setText("获取安全报告失败");
                            tv_status_descrpition2.setTextColor(Color.RED);
                        }

                        @Override
                        public void onWrong(int errcode, String errmsg) {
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
    }


    /**
     * 小球动画
     */
    private void smallCircleAnimation() {

        // Rotates the whole ball container through 0, 90, 0, -90 and back to 0 in each 2 s cycle.
        mObjectAnimator = ObjectAnimator.ofFloat(rl_ball_container, "rotation",
                0f, 90f, 0f, -90f, 0f);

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
        // A repeat count of 100 means 101 cycles in all, about 202 s, unless setEndSecureStatus or
        // cancelAnimation stops it sooner.
        mObjectAnimator.setRepeatCount(100);
        mObjectAnimator.start();

    }


    /**
     * 绘制大球画在圆上
     */

    private void initBigCircleAnimation() {
        mInnerArcAnimation = new ArcAnimation(getActivity());
        // The arcs are inset 3 px from each container edge and start green. The inner arc's second
        // angle argument grows through 120, 240 and 360 in the later steps. The outer arc uses
        // negative values with a non-solid front line until both reach 360.
        mInnerArcAnimation.setRect(3, 3, ll_ring_inner.getWidth() - 3, ll_ring_inner.getHeight() - 3);
        // Reads the ring containers' measured sizes, so it depends on the 100 ms and 1 s delays
        // having let layout finish.
        mInnerArcAnimation.setAngle(90, 120);
        mInnerArcAnimation.setFrontColor(getActivity().getResources().getColor(R.color.ring_green));
        ll_ring_inner.addView(mInnerArcAnimation);
        mInnerArcAnimation.render();

        mOutArcAnimation = new ArcAnimation(getActivity());
        mOutArcAnimation.setRect(3, 3, ll_ring_out.getWidth() - 3, ll_ring_out.getHeight() - 3);
        mOutArcAnimation.setAngle(90, -120);
        mOutArcAnimation.setFrontSolidLine(false);
        mOutArcAnimation.setFrontColor(getActivity().getResources().getColor(R.color.ring_green));
        ll_ring_out.addView(mOutArcAnimation);
        mOutArcAnimation.render();

    }

    private void lowSecureBigCircleAnimation(int degree) {
        // A colour of 0 means "keep the current colour". Only degrees 1 and 3 switch the balls and
        // arcs to orange, but the arcs advance to the 240 step whatever the degree.
        int colorFlag = 0;
        if (degree == 1 || degree == 3) {
            colorFlag = getActivity().getResources().getColor(R.color.ring_orange);
        }

        // 设置小球的颜色
        if (colorFlag != 0) {
            if (mBallTop != null && mBallLeft != null && mBallBottom != null && mBallRight != null) {
                mBallTop.setBallColor(colorFlag);
                mBallLeft.setBallColor(colorFlag);
                mBallBottom.setBallColor(colorFlag);
                mBallRight.setBallColor(colorFlag);

            }
        }

        if (mInnerArcAnimation != null) {
            mInnerArcAnimation.setAngle(90, 240);
            if (colorFlag != 0) {
                mInnerArcAnimation.setFrontColor(colorFlag);
            }

            mInnerArcAnimation.refresh();
        }


        if (mOutArcAnimation != null) {
            mOutArcAnimation.setAngle(90, -240);
            mOutArcAnimation.setFrontSolidLine(false);
            if (colorFlag != 0) {
                mOutArcAnimation.setFrontColor(colorFlag);
            }
            mOutArcAnimation.refresh();
        }
    }

    private void highSecureBigCircleAnimation(int degree) {
        int colorFlag = 0;
        // Only degrees 2 and 3 switch to red, and only while an activity is attached. The arcs
        // advance to the full 360 step either way.
        if ((degree == 2 || degree == 3) && getActivity() != null) {
            colorFlag = getActivity().getResources().getColor(R.color.ring_red);
        }

        // 设置小球的颜色
        if (colorFlag != 0) {
            if (mBallTop != null && mBallLeft != null && mBallBottom != null && mBallRight != null) {
                mBallTop.setBallColor(colorFlag);
                mBallLeft.setBallColor(colorFlag);
                mBallBottom.setBallColor(colorFlag);
                mBallRight.setBallColor(colorFlag);

            }
        }

        if (mInnerArcAnimation != null) {
            mInnerArcAnimation.setAngle(90, 360);
            if (colorFlag != 0) {
                mInnerArcAnimation.setFrontColor(colorFlag);
            }

            mInnerArcAnimation.refresh();
        }


        if (mOutArcAnimation != null) {
            mOutArcAnimation.setAngle(90, 360);
            mOutArcAnimation.setFrontSolidLine(false);
            if (colorFlag != 0) {
                mOutArcAnimation.setFrontColor(colorFlag);
            }
            mOutArcAnimation.refresh();
        }

    }

    /**
     * @param degree 0-安全状态；
     *               1-有风险状态；
     *               其他-危险状态;
     */
    private void setEndSecureStatus(int degree) {
        // The green default is overwritten in every branch. 0 gives green, 1 gives orange, and
        // every other value gives red, together with the matching inner-ring picture.
        int bgColor = getActivity().getResources().getColor(R.color.ring_green);
        if (degree == 0) {
            bgColor = getActivity().getResources().getColor(R.color.ring_green);
            ll_ring_inner.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.device_status_green));
        } else if (degree == 1) {
            bgColor = getActivity().getResources().getColor(R.color.ring_orange);
            ll_ring_inner.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.device_status_yellow));
        } else {
            bgColor = getActivity().getResources().getColor(R.color.ring_red);
            ll_ring_inner.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.device_status_red));
        }
        // The balls are hidden and their rotation is stopped here. The animator must exist at this
        // point, which the normal path guarantees because smallCircleAnimation runs before the
        // report request.
        rl_ball_container.setVisibility(View.INVISIBLE);
        mObjectAnimator.cancel();
        rl_ball_container.clearAnimation();
        if (mBallTop != null && mBallLeft != null && mBallBottom != null && mBallRight != null) {
            mBallTop.setBallColor(bgColor);
            mBallLeft.setBallColor(bgColor);
            mBallBottom.setBallColor(bgColor);
            mBallRight.setBallColor(bgColor);
        }


        if (mInnerArcAnimation != null) {
            mInnerArcAnimation.setAngle(90, 360);
            mInnerArcAnimation.setFrontColor(bgColor);
            mInnerArcAnimation.refresh();
        }


        if (mOutArcAnimation != null) {
            mOutArcAnimation.setAngle(90, 360);
            mOutArcAnimation.setFrontSolidLine(false);
            mOutArcAnimation.setFrontColor(bgColor);
            mOutArcAnimation.refresh();
        }

        // Only the safe state keeps the outer ring moving. Risk and danger leave it still.
        if (degree == 0) {
            outRingEndStatusAnimation(true);
        } else {
            outRingEndStatusAnimation(false);
        }


        // From here on, tapping the ring opens the secure-record screen with the master-equipment
        // flag. This is the listener that replaces the no-op set in onResume.
        ll_animation_range.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "NORBETRO_FIRST_PAGE_RISK");
                Intent intent = new Intent(getActivity(), SecureRecordActivity.class);
                intent.putExtra("has_master_equipment", mHasMasterEquipment);
                startActivity(intent);
            }
        });
    }

    /**
     * 安全状态时外环开始转圈
     * false 对应风险态
     * true 对应安全态
     */
    private void outRingEndStatusAnimation(boolean isStart) {
        ll_ring_out.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.home_ring_blank_bg));
        // A full turn about the ring's own centre every 10 s, repeating without end (-1) at
        // constant speed. The background is reset in both cases, but only the safe case starts the
        // turn.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(10000);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        if (isStart) {
            ll_ring_out.startAnimation(rotateAnimation);
        }

    }

    /**
     * 清除动画
     */
    private void cancelAnimation() {
        // Every reference is null-checked because this runs from onResume and from the lifecycle
        // ends, possibly before any animation or view exists. Cancelling the animator leaves the
        // container at whatever rotation angle it had reached.
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
        }

        // Drops every pending Runnable on this handler, including the delayed report request and
        // the timed recolouring steps, so a stopped fragment never receives them.
        mHandler.removeCallbacksAndMessages(null);
        if (rl_ball_container != null) {
            rl_ball_container.clearAnimation();
        }

        if (ll_ring_out != null) {
            ll_ring_out.clearAnimation();
        }


        if (mInnerArcAnimation != null) {
            mInnerArcAnimation.clearAnimation();
        }

        if (mOutArcAnimation != null) {
            mOutArcAnimation.clearAnimation();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Any status sequence still in progress is abandoned here. The next onResume starts it
        // again from the beginning.
        cancelAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onViewCreated. The static permission dialog is dismissed and
        // the field is cleared even when the dialog is not showing.
        EventBus.getDefault().unregister(this);
        cancelAnimation();
        if (dialogUtils != null) {
            if (dialogUtils.isShowing()) {
                dialogUtils.disMiss();
            }
            dialogUtils = null;
        }
    }

    private String getSecureDetailInfo(int warnType) {
        // Maps a warn type to a fixed index of the description array. Unknown warn types return
        // "", and both status scans treat that as "no description", skipping the entry. Indices 8
        // and 19 are never read.
        String str = "";
        if (warnType == 1000) {
            str = secure_report_desc_array[0];
        } else if (warnType == 2105) {
            str = secure_report_desc_array[1];
        } else if (warnType == 2103) {
            str = secure_report_desc_array[2];
        } else if (warnType == 2102) {
            str = secure_report_desc_array[3];
        } else if (warnType == 1102) {
            str = secure_report_desc_array[4];
        } else if (warnType == 2202) {
            str = secure_report_desc_array[5];
        } else if (warnType == 2207) {
            str = secure_report_desc_array[6];
        } else if (warnType == 2201) {
            str = secure_report_desc_array[7];
        } else if (warnType == 2206) {
            str = secure_report_desc_array[9];
        } else if (warnType == 2205) {
            str = secure_report_desc_array[10];
        } else if (warnType == 2204) {
            str = secure_report_desc_array[11];
        } else if (warnType == 2208) {
            str = secure_report_desc_array[12];
        } else if (warnType == 2209) {
            str = secure_report_desc_array[13];
        } else if (warnType == 2210) {
            str = secure_report_desc_array[14];
        } else if (warnType == 2211) {
            str = secure_report_desc_array[15];
        } else if (warnType == 2212) {
            str = secure_report_desc_array[16];
        } else if (warnType == 3102) {
            str = secure_report_desc_array[17];
        } else if (warnType == 3103) {
            str = secure_report_desc_array[18];
        } else if (warnType == 4101) {
            str = secure_report_desc_array[20];
        } else if (warnType == 4203) {
            str = secure_report_desc_array[21];
        } else if (warnType == 4202) {
            str = secure_report_desc_array[22];
        } else if (warnType == 4201) {
            str = secure_report_desc_array[23];
        } else if (warnType == 4204) {
            str = secure_report_desc_array[24];
        } else if (warnType == 4102) {
            str = secure_report_desc_array[25];
        } else if (warnType == 5101) {
            str = secure_report_desc_array[26];
        } else if (warnType == 2214) {
            str = secure_report_desc_array[27];
        } else if (warnType == 2215) {
            str = secure_report_desc_array[28];
        }
        return str;
    }

    /**
     * @param secureList
     * @return 0-安全状态；
     * 1-小风险状态；
     * 2-单一大风险状态；
     * 3-风险叠加大风险;
     */
    private int getSecureDegree(List<SecureReportInfo> secureList) {
        // Returns 3 when both a small and a big danger exist, 1 for small only, 2 for big only,
        // and 0 otherwise. With a non-zero count, priorities [9 with processed 1, 5] give big 0
        // and small 1, so the result is 1. [9 with processed 0, 5] gives 3. An empty list gives 0.
        int ret = 0;
        int bigDangerFlag = 0; // 大风险
        int smallDangerFlag = 0; // 小风险

        if (mCnt != 0) {
            for (int j = 0; j < secureList.size(); j++) {
                // A priority-9 entry counts as a big danger only while its processed value is 0 or
                // 2. An entry marked 1 is skipped.
                if (secureList.get(j).getPriority() == 9) {
                    if (secureList.get(j).getProcessed() == 2 || secureList.get(j).getProcessed() == 0) {
                        bigDangerFlag = 1;
                        break;
                    }
                }
            }
        }

        for (int i = 0; i < secureList.size(); i++) {
            // Any priority other than 0 and 9 counts as a small danger, whatever its processed
            // value.
            if (secureList.get(i).getPriority() != 9 && secureList.get(i).getPriority() != 0) {
                smallDangerFlag = 1;
                break;
            }
        }

        if (smallDangerFlag == 1 && bigDangerFlag == 1) {
            ret = 3;
        } else if (smallDangerFlag == 1 && bigDangerFlag == 0) {
            ret = 1;
        } else if (smallDangerFlag == 0 && bigDangerFlag == 1) {
            ret = 2;
        } else {
            ret = 0;
        }

        return ret;
    }

    @Subscribe
    public void onEventMainThread(AcceptAuthEvent event) {
        // Calls onResume directly, so the accepted authorisation triggers the full refresh:
        // devices, members, records and a new status animation.
        onResume();
    }

    @OnClick(R.id.ll_family_des)
    public void familyDes() {
        FamilyDes();
    }

    private String getFingerName(SecureReportInfo item) {
        // Returns the detail nickname, or "" when it is null, so the concatenation in the status
        // text never shows the word "null".
        String nickname = item.getDetail().getNickname();
        return nickname == null ? "" : nickname;
    }


    private void showWatchVideoDialog(final String uuid) {
        // Used when the camera has no recording yet. Confirming opens the live camera screen with
        // is_open set, and the cancel button only closes the dialog.
        DialogUtils mDialog = new DialogUtils(getContext());
        mDialog.setTitle("门口有人停留");
        mDialog.setContent("门口视频录像正在上传云端");
        mDialog.setOkBtnText("观看实时视频");
        mDialog.setCancelBtnText("稍后观看录像");
        mDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                Intent intent = new Intent(getActivity(), CatCameraDetailActivity.class);
                intent.putExtra("is_open", true);
                intent.putExtra("uuid", uuid);
                startActivity(intent);
            }
        });
        mDialog.show();
    }

    private void showVideoDeletedDialog(final String uuid) {
        // Shows a bottom sheet with a single confirm button whose handler does nothing beyond
        // closing the sheet.
        new CommonBottomDialog.Builder(true)
                .setTips("该录像已被您删除")
                .setCancel("确定", new CommonBottomDialog.BottomDialogClickListener() {
                    @Override
                    public void click(CommonBottomDialog dialog) {

                    }
                })
                .build(getContext()).show();
    }


    private void checkVideoIsUpdate(final String uuid, long video_time) {
        MobclickAgent.onEvent(getContext(), "jiatingjiluplay");
        // 2,592,000 s is 30 days. Older videos get a local "expired" dialog without any request,
        // and taps are re-enabled only by its OK button.
        if ((System.currentTimeMillis() - video_time) / 1000 > 2592000) {
            DialogUtils mDialog = new DialogUtils(getContext());
            mDialog.setTitle("提示");
            mDialog.setContent("录像已过期");
            mDialog.setOkBtnText("我知道了");
            mDialog.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                    mIsEnableClick = true;
                }
            });
            mDialog.show();
            return;
        }



        // The check request carries the camera uuid and the video time as a string. The OSS token
        // is set up first because the success path needs signed URLs from the same manager.
        final RequestParams requestParams = HttpManager.getGeneralParam(getActivity(), "/api/ddm/v1/check_vidoe_is_update");
        requestParams.put("uuid", uuid);
        requestParams.put("video_time", String.valueOf(video_time));

        OssServiceManager.initialize(getContext(), uuid, new OssServiceManager.OssGetTokenCallback() {
            @Override
            public void onSuccess() {
                GlobalParam.gHttpMethod.checkVideoIsUpdate(getActivity(), requestParams, new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... data) {
                        mIsEnableClick = true;
                        // The first reply value picks the case. 1 means the device has not
                        // uploaded the recording yet. 2 means the server knows the video and its
                        // state is in the third value. Any other value is treated as a video the
                        // user deleted.
                        int check = (int) data[0];
                        // check = 1  设备上还没有录像
                        if (check == 1) {
                            showWatchVideoDialog(uuid);
                        } else if (check == 2) {
                            int state = (int) data[2];
                            // State 1 means the video is available. It is stored locally, then the
                            // player opens with separately signed video and picture URLs, its id
                            // and its time. The player does not open if the fragment has lost its
                            // activity by then.
                            if (state == 1) {
                                final VideoInfo videoInfo = (VideoInfo) data[1];
                                if (videoInfo != null) {
                                    mCloudVideoDao.add(videoInfo);
                                    // 跳转到视频播放界面
                                    OssServiceManager.getInstance(getContext(), uuid).getUrl(videoInfo.getUuid(), videoInfo.getOss_detail().getBucket(), videoInfo.getOss_detail().getVideo_key(), new OssServiceManager.GetUrlCallback() {
                                        @Override
                                        public void onSuccess(String url) {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            Intent intent = new Intent(getActivity(), CatCameraRecordActivity.class);
                                            intent.putExtra("video_id", "" + videoInfo.getVideo_id());
                                            intent.putExtra("video_url", OssServiceManager.getInstance(getContext(), uuid).getUrl(videoInfo.getUuid(), videoInfo.getOss_detail().getBucket(), videoInfo.getOss_detail().getVideo_key()));
                                            intent.putExtra("pic_url", OssServiceManager.getInstance(getContext(), uuid).getUrl(videoInfo.getUuid(), videoInfo.getOss_detail().getBucket(), videoInfo.getOss_detail().getPic_key()));
                                            intent.putExtra("uuid", videoInfo.getUuid());
                                            intent.putExtra("video_date_time", videoInfo.getVideo_time());
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorInfo) {
                                            DingUtils.showErrorAndWrongToastCommon(getContext(), errorCode, errorInfo);
                                        }
                                    });
                                }
                            } else {
                                // Other states carry an error code in the fourth value. 30 shows a
                                // plain "expired" dialog. 7 and 1 add a plan button that fetches
                                // the camera's hardware info. Any other code shows nothing.
                                int errcode = (int) data[3];
                                if (errcode == 30) {
                                    //录像已过期
                                    DialogUtils mDialog = new DialogUtils(getActivity());
                                    mDialog.setTitle("提示");
                                    mDialog.setContent("录像已过期");
                                    mDialog.setOkBtnText("知道了");
                                    mDialog.setOkListener(new DialogUtils.OKListener() {
                                        @Override
                                        public void onOKClicked() {

                                        }
                                    });
                                    mDialog.show();
                                } else if (errcode == 7) {

                                    DialogUtils mDialog = new DialogUtils(getActivity());
                                    mDialog.setTitle("提示");
                                    mDialog.setContent("录像已过期");
                                    mDialog.setCancelBtnText("知道了");
                                    mDialog.setCancelListener(new DialogUtils.CancelListener() {
                                        @Override
                                        public void onCancelClicked() {

                                        }
                                    });
                                    mDialog.setOkBtnText("增强版套餐");
                                    mDialog.setOkListener(new DialogUtils.OKListener() {
                                        @Override
                                        public void onOKClicked() {
                                            getCatHardwareInfo(uuid);
                                        }
                                    });
                                    mDialog.show();
                                } else if (errcode == 1) {
                                    DialogUtils mDialog = new DialogUtils(getActivity());
                                    mDialog.setTitle("提示");
                                    mDialog.setContent("录像已过期");
                                    mDialog.setCancelBtnText("知道了");
                                    mDialog.setCancelListener(new DialogUtils.CancelListener() {
                                        @Override
                                        public void onCancelClicked() {

                                        }
                                    });
                                    mDialog.setOkBtnText("增强版套餐");
                                    mDialog.setOkListener(new DialogUtils.OKListener() {
                                        @Override
                                        public void onOKClicked() {
                                            getCatHardwareInfo(uuid);
                                        }
                                    });
                                    mDialog.show();
                                }
                            }
                        } else {
                            // 该录像已被您删除
                            showVideoDeletedDialog(uuid);
                        }
                    }

                    @Override
                    public void onError(int errcode, String errmsg) {
                        // Every failure path re-enables taps before the error toast, so a failed
                        // check never locks the thumbnails.
                        mIsEnableClick = true;
                        DingUtils.showErrorAndWrongToastCommon(getContext(), errcode, errmsg);
                    }

                    @Override
                    public void onWrong(int errcode, String errmsg) {
                        mIsEnableClick = true;
                        DingUtils.showErrorAndWrongToastCommon(getContext(), errcode, errmsg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorInfo) {
                // A token failure is shown as a "no permission to view this device's recordings"
                // message, with the original error code.
                mIsEnableClick = true;
                DingUtils.showErrorAndWrongToastCommon(getContext(), errorCode, "没有权限查看此设备下的录像");
            }
        });


    }

    private String getDeviceName(String uuid) {
        // Looks the uuid up as a lock first and then as a sensor, taking the nickname from
        // whichever has settings. It returns null when neither matches, and the row text then
        // comes from getLimitLengthName applied to null.
        LockInfo mLockInfo = DeviceInfoManager.getInstance(getContext()).getLockerInfo(uuid);
        if (mLockInfo != null && mLockInfo.getSettings() != null) {
            return mLockInfo.getSettings().getNickname();
        }

        SensorInfo mSensorInfo = DeviceInfoManager.getInstance(getContext()).getSensorInfo(uuid);
        if (mSensorInfo != null && mSensorInfo.getSettings() != null) {
            return mSensorInfo.getSettings().getNickname();
        }
        return null;

    }

    private String getCatCameraDeviceName(String uuid) {

        // Same lookup for door cameras only. A missing camera or missing settings gives null.
        CatCameraInfo mDDMDevice = DeviceInfoManager.getInstance(getContext()).getCatCameraInfo(uuid);
        if (mDDMDevice != null && mDDMDevice.getSettings() != null) {
            return mDDMDevice.getSettings().getNickname();
        }
        return null;

    }





    private void showNetConnectDialog() {
        // Information-only dialog; its OK handler does nothing beyond closing it.
        DialogUtils mDialog = new DialogUtils(getContext());
        mDialog.setTitle("提示");
        mDialog.setContent("当前网络不可用，请检查网络连接");
        mDialog.setOkBtnText("我知道了");
        mDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
            }
        });
        mDialog.show();
    }


    /**
     * The parent fragment must be a NewValtetroFirstFragment, or the cast throws.
     */
    public void reset() {
        NewValtetroFirstFragment lastFragment = (NewValtetroFirstFragment) getParentFragment();
        // Re-runs the parent's lazy initialisation with no saved state.
        lastFragment.onLazyInitView(null);
    }

    private void getCatHardwareInfo(final String uuid) {

        final String strUrl = "/api/ddm/v1/get_device_info";
        HttpManager.getGeneralParam(getActivity(), strUrl);
        // Looks up the door camera's hardware info by uuid. A non-null device opens AboutActivity
        // in mode 4 with the access token, device type and uuid. A null device does nothing, and
        // errors show a toast.
        GlobalParam.gHttpMethod.getDoorMirrorHardwareInfo(getActivity(), uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                DDMDevice device = (DDMDevice) data[0];
                if (device != null) {
                    Intent intent = new Intent(getActivity(), AboutActivity.class);
                    intent.putExtra("intent_type", 4);
                    intent.putExtra("access_token", GlobalParam.mUserInfo.getAccessToken());
                    intent.putExtra("device_type", device.getDevice_type());
                    intent.putExtra("uuid", uuid);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(int errcode, String errmsg) {
                DingUtils.showErrorAndWrongToastCommon(getActivity(), errcode, errmsg);

            }

            @Override
            public void onWrong(int errcode, String errmsg) {
                DingUtils.showErrorAndWrongToastCommon(getActivity(), errcode, errmsg);
            }
        });
    }

    private List<FamilyRecordInfo> removeCatCamerFamilyRecord(List<FamilyRecordInfo> returnList) {
        List<FamilyRecordInfo> tempList = new ArrayList<>();
        if (returnList != null) {
            List<FamilyRecordInfo> userRecordList = new ArrayList<>();
            List<FamilyRecordInfo> catCamerUnlockRecordList = new ArrayList<>();
            List<FamilyRecordInfo> catCamerRecordList = new ArrayList<>();

            // Sorts records into three groups: unlock and management events, camera events 4201,
            // 4202 and 4205, and camera events 4203, 4204 and 4206. Any other event id, such as
            // 2206, is dropped from the home list.
            for (int i = 0; i < returnList.size(); i++) {
                FamilyRecordInfo info = returnList.get(i);
                if (info.getEventid() == 2203 ||
                        info.getEventid() == 2301 ||
                        info.getEventid() == 2302 ||
                        info.getEventid() == 2303 ||
                        info.getEventid() == 2304 ||
                        info.getEventid() == 2305 ||
                        info.getEventid() == 2306 ||
                        info.getEventid() == 2307 ||
                        info.getEventid() == 2308) {
                    userRecordList.add(info);
                    continue;
                } else if (info.getEventid() == 4201 ||
                        info.getEventid() == 4202 ||
                        info.getEventid() == 4205) {
                    catCamerUnlockRecordList.add(info);
                } else if (info.getEventid() == 4203 ||
                        info.getEventid() == 4204 ||
                        info.getEventid() == 4206) {
                    catCamerRecordList.add(info);
                }
            }

            if (userRecordList.size() > 0 && catCamerUnlockRecordList.size() > 0) {
                // Drops camera records whose video time equals the video time attached to some
                // unlock record, so an unlock that already shows its clip is not listed twice.
                // Walking backwards keeps remove(i) from shifting entries that have not been
                // visited yet.
                for (int i = catCamerUnlockRecordList.size() - 1; i >= 0; i--) {
                    FamilyRecordInfo info = catCamerUnlockRecordList.get(i);
                    for (int j = 0; j < userRecordList.size(); j++) {
                        VideoDetailInfo detail = userRecordList.get(j).getDetail().getVideo_detail();
                        if (detail != null && detail.getVideo_time() == info.getDetail().getVideo_time()) {
                            catCamerUnlockRecordList.remove(i);
                            break;
                        }
                    }
                }
            }
            // The groups are joined and sorted newest first, so the order within the groups does
            // not affect the final list.
            tempList.addAll(userRecordList);
            tempList.addAll(catCamerUnlockRecordList);
            tempList.addAll(catCamerRecordList);
            Collections.sort(tempList, new FamilyRecordInfoComparator());
        }
        return tempList;
    }

    private void showGpsDialog() {
        // Offers to open the location settings. Cancel only closes the dialog.
        DialogUtils mDialog = new DialogUtils(getActivity());
        mDialog.setTitle("权限申请");
        mDialog.setContent("该功能需要打开您的定位服务");
        mDialog.setOkBtnText("打开");
        mDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                setLocationService();
            }
        });

        mDialog.setCancelBtnText("取消");
        mDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
            }
        });
        mDialog.show();
    }

    private void setLocationService() {
        // Opens the system location-source settings screen.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);

    }


    // 隐私政策新样式

    private void showPrivacyPoliciesNew(final PPInfo ppInfo, final PPDlgBtnListener listener) {
        // Re-entrancy guard: a second call while the dialog is visible is ignored, and the
        // listener from that second call is never invoked.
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
                // Each link opens the agreement by its HTML URL, with the PDF URL and the name
                // plus ".pdf" also supplied.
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

    private void FamilyDes() {
        // Returns quietly if the fragment is no longer attached, since the dialog needs an
        // activity.
        if (getActivity() == null) {
            return;
        }
        final CommonDialog dialog = new CommonDialog(getActivity());
        // Single-button dialog explaining manual family sync. The positive button dismisses it and
        // the negative callback is empty.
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
     * The callbacks for the two privacy-dialog buttons: confirm records the consent and continues,
     * cancel does nothing here.
     */
    interface PPDlgBtnListener {
        void onConfirm();

        void onCancel();
    }

    class FamilyRecordInfoComparator implements Comparator<FamilyRecordInfo> {
        @Override
        public int compare(FamilyRecordInfo o1, FamilyRecordInfo o2) {
            long a = o1.getTime();
            long b = o2.getTime();
            if (a > b) {
                return -1;
            } else if (a < b) {
                return 1;
            }
            return 0;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If any requested permission is refused and the request included a storage permission, a
        // blocking dialog offers the app's settings page or exits the activity. Other refusals
        // only show a toast. When everything is granted, a deferred intent is started and cleared.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.OnPermissionHandleOverListener() {
            @Override
            public void onHandleOver(boolean isOkExactly, Map<String, Integer> result) {
                if (!isOkExactly) {
                    boolean isErrorPermission = false;

                    for (String permission : permissions) {
                        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            isErrorPermission = true;
                            break;
                        }
                    }

                    if (!isErrorPermission) {
                        ((MainActivity) getActivity()).ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
                        return;
                    }

                    // Stored in the static field so onResume can dismiss it once storage access is
                    // granted from the settings screen.
                    dialogUtils = new DialogUtils(getActivity());
                    dialogUtils.setTitle(getActivity().getString(R.string.title_hint));
                    dialogUtils.setContent(getActivity().getString(R.string.hint_alert_set_permission));
                    dialogUtils.setOkBtnText("去设置");
                    dialogUtils.setNewOkListener(new DialogUtils.NewOKListener() {
                        @Override
                        public boolean onClicked() {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                            intent.setData(uri);
                            startActivity(intent);
                            // Returning false from the new-style OK listener is how this handler
                            // tells DialogUtils it did not consume the click; the settings page is
                            // already open at that point.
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
                    // The dialog is shown through the key-listener and showNew variants of
                    // DialogUtils, and both exits are the settings page or finishing the activity.
                    dialogUtils.setOnKeyListener(true);
                    dialogUtils.showNew();

                    return;
                }
                if (mIntentAfterPermission != null) {
                    Intent intent = mIntentAfterPermission;
                    mIntentAfterPermission = null;
                    startActivity(intent);
                }
            }
        });

        // The camera request from the add-device window is judged only by the first grant result.
        // An empty result array counts as a refusal.
        if (requestCode == MoreWindow.REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mMoreWindow.requestSuccess();
            } else {
                ((MainActivity) getActivity()).ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
            }
        }
    }

    private void checkPPDlg(final String type, final String model, final String sn, final Intent intent, final String[] permissions) {
        PrivacyManager.getInstance().checkAppPrivacy(getContext(), type, sn, model, "", new PrivacyManager.Callback() {
            @Override
            public void onResult(String everShow, final PPInfo ppInfo) {
                // For type "40", the consent text loses everything from the location bullet
                // through the nearby-devices phrase. end + 7 skips the seven characters of that
                // phrase itself. If either marker is missing, the text is left unchanged.
                if ("40".equals(type)) {
                    int start = ppInfo.dlgContent.indexOf("• 位置信息");
                    int end = ppInfo.dlgContent.indexOf("连接附近的设备");
                    if (start != -1 && end != -1) {
                        ppInfo.dlgContent = ppInfo.dlgContent.substring(0, start) + ppInfo.dlgContent.substring(end + 7);
                    }
                }


                // everShow "false" skips the dialog. The intent starts at once when the
                // permissions are already held, and otherwise waits for the permission result. The
                // dialog path also handles a null or empty permission list by starting
                // immediately.
                if (everShow.equals("false")) {
                    if (PermissionHelper.checkPermission(getActivity(), permissions)) {
                        startActivity(intent);
                    } else {
                        mIntentAfterPermission = intent;
                    }
                } else {
                    showPrivacyPoliciesNew(ppInfo, new PPDlgBtnListener() {
                        @Override
                        public void onConfirm() {
                            // Consent is recorded before navigating, so the next check for the
                            // same type, serial and model skips the dialog.
                            PrivacyManager.getInstance().markDown(getContext(), type, sn, model, true, "");
                            if (permissions != null && permissions.length > 0) {
                                if (PermissionHelper.checkPermission(getActivity(), permissions)) {
                                    startActivity(intent);
                                } else {
                                    mIntentAfterPermission = intent;
                                }
                            } else {
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }

            @Override
            public void onWrong() {
                ((MainActivity) getActivity()).ydShowToast(1, "网络错误，请检查网络");
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Resets the shared static flag whenever any instance detaches.
        justOnce = false;
    }
}
