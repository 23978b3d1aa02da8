/*
 * Shows a paged, pull-to-refresh list of device event records (lock unlocks, lock credential
 * changes and door-camera alerts) and lets the user open the recorded video behind a row. Each
 * page from getRecordList is filtered and sorted by removeCatCamerFamilyRecord and appended to
 * mRecordList. showRecordList then either inserts day-header rows through restructureData or keeps
 * only non-zero priorities, and hands the result to the adapter. Tapping a row icon runs
 * checkVideoIsUpdate, which holds off further taps through mIsEnableClick and branches on the
 * server reply into a dialog or the player screen. mCurrentPosition remembers the tapped row so a
 * later VideoInfoUpdateEvent can rewrite its title.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.DDMDevice;
import com.valtetro.ydservice.model.FamilyRecordInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.valtetro.ydservice.model.VideoDetailInfo;
import com.valtetro.ydservice.model.VideoInfo;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CommonBottomDialog;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.event.VideoInfoUpdateEvent;
import com.norbetro.valtetro.oss.OssServiceManager;
import com.norbetro.valtetro.sql.CloudVideoDao;
import com.norbetro.valtetro.utils.DateUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.MyLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registered as mCloudVideoDao's change listener in onCreate, and subscribed to the event bus for
 * video title updates between onCreate and onDestroy.
 */
public class FamilyRecordActivity extends BaseActivity implements
        CloudVideoDao.IORMSQLiteOnChangeListener {

    /**
     * Created in initView. Every row is rendered by its convert override, and showRecordList
     * replaces its contents through update().
     */
    private CommonAdapter mAdapter = null;

    @BindView(R.id.pullToRefresh_listview)
    PullToRefreshListView pullToRefresh_listview;

    @BindView(R.id.iv_safety_degree)
    ImageView iv_safety_degree;

    @BindView(R.id.tv_safety_sel)
    TextView tv_safety_sel;

    /**
     * Replaced in initView by the "memberlist" intent extra, which is null when the caller did not
     * supply it.
     */
    private List<MemberInfo> mMemberList = new ArrayList<>();
    /**
     * Accumulates filtered, newest-first pages in request order and is cleared on pull-down. It
     * holds real records only, never the date-group rows that restructureData adds.
     */
    private List<FamilyRecordInfo> mRecordList = new ArrayList<>();
    /**
     * Scratch list that showRecordList rebuilds on each call when only non-zero-priority records
     * are shown.
     */
    private List<FamilyRecordInfo> mDangerousList = new ArrayList<>();

    /**
     * 0 shows all records grouped under day headers; 1 shows only records whose priority is not 0,
     * without headers.
     */
    private int mSafeType = 0;
    /**
     * Status from the last video check: 1 leads to the still-uploading dialog, 2 to the has-video
     * or expiry branch, and any other value to the deleted-video dialog.
     */
    private int mIsUpdate = 2;
    /**
     * Number of records the server has returned so far, before any are dropped locally.
     */
    private int mServerOffset = 0;
    /**
     * In this pattern the time starts at index 10, so substring(10) yields a space followed by
     * HH:mm. The fixed locale makes the output independent of device locale settings.
     */
    SimpleDateFormat mSdf = new SimpleDateFormat("MM/dd/yyyy HH:mm",
            Locale.CHINA);
    /**
     * Year-first pattern whose first ten characters are yyyy/MM/dd, used as the header label for
     * days older than yesterday.
     */
    SimpleDateFormat mSdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm",
            Locale.CHINA);

    /**
     * Tap gate. A row tap sets it false before starting a video check, and the check's callbacks
     * or the local expiry dialog set it back to true, so repeated taps don't start parallel
     * checks.
     */
    private boolean mIsEnableClick = true;

    private ToastCommon mToastCommon;

    /**
     * Stores VideoInfo objects fetched for playback. onEventMainThread reads titles back from it
     * by video id.
     */
    private CloudVideoDao mCloudVideoDao;
    /**
     * Position, in the adapter's current list, of the row whose video was last opened. -1 means no
     * tap yet, and onEventMainThread then does nothing.
     */
    private int mCurrentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tints the status bar with the title colour before the layout is inflated.
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_family_record);
        ButterKnife.bind(this);

        // Paired with unregister in onDestroy. Without this call VideoInfoUpdateEvent never
        // reaches onEventMainThread.
        EventBus.getDefault().register(this);
        mToastCommon = ToastCommon.createToastConfig();

        // Must be created before initView, because row tap handlers and the event handler both use
        // it.
        mCloudVideoDao = new CloudVideoDao(mContext);
        mCloudVideoDao.setIORMSQLiteOnChangeListener(this);
        // Runs after binding and DAO setup because it uses both views and DAO, and it also sends
        // the first page request.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end calls are paired across onResume and onPause so the analytics library
        // can time this screen.
        MobclickAgent.onPageStart("FamilyRecordActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FamilyRecordActivity");
        MobclickAgent.onPause(this);
    }

    private void initView() {

        // Unchecked cast of the serialized extra.
        mMemberList = (List<MemberInfo>) getIntent().getSerializableExtra(
                "memberlist");

        // BOTH enables pull-down to reload from the start and pull-up to fetch the next page.
        pullToRefresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefresh_listview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The list and the offset are reset together so paging restarts at 0.
                        // Keeping the old offset would skip the newest records after a reload.
                        mRecordList.clear();
                        mServerOffset = 0;
                        mAdapter.notifyDataSetChanged();
                        // Same page size of 20 as the initial load and pull-up.
                        getRecordList(0, 20);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The offset is the number of records the server has returned so far.
                        // It also counts the duplicates and unlisted event ids that
                        // removeCatCamerFamilyRecord dropped before they reached mRecordList.
                        getRecordList(mServerOffset, 20);
                    }
                });

        // Each adapter item is either a synthetic date-group row (dateGroup 1) made by
        // restructureData or a real record. convert shows one of the two layout sections and fills
        // it.
        mAdapter = new CommonAdapter<FamilyRecordInfo>(this, mRecordList,
                R.layout.family_record_list_item) {
            @Override
            public void convert(final ViewHolder helper,
                                final FamilyRecordInfo item, View convertView, final int position) {
                // Both strings come from the record's own time: curTime feeds the today/yesterday
                // checks and the HH:mm text, and time feeds the year-first header label.
                Date curDate = new Date(item.getTime());
                final String curTime = mSdf.format(curDate);
                String time = mSdf2.format(curDate);

                // Header rows carry only a time, so only the date section is shown and the record
                // section is hidden.
                if (item.getDateGroup() == 1) {
                    helper.setVisible(R.id.ll_date);
                    helper.setHideGone(R.id.ll_record_info);
                    try {
                        // DateUtils parses curTime, hence the caught ParseException. On failure
                        // the stack trace is printed and the date text is not set.
                        if (DateUtils.IsToday(curTime)) {
                            helper.setText(R.id.tv_date, "今天");
                        } else if (DateUtils.IsYesterday(curTime)) {
                            helper.setText(R.id.tv_date, "昨天");
                        } else {
                            // For a "yyyy/MM/dd HH:mm" string, the first ten characters are the
                            // "yyyy/MM/dd" part.
                            helper.setText(R.id.tv_date, time.substring(0, 10));
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                } else {
                    helper.setHideGone(R.id.ll_date);
                    helper.setVisible(R.id.ll_record_info);
                    // The play overlay starts hidden for every record row. Only rows with a
                    // playable video show it again further down.
                    helper.setHideGone(R.id.civ_event_play_icon);

                    // Any priority outside 0..9, such as a negative value, gets the same icon as
                    // 0.
                    int priority = item.getPriority();
                    // 0：安全，1~8：有风险，9：危险
                    if (priority == 0) {
                        helper.setImageResource(R.id.iv_circle,
                                R.mipmap.icon_family_safe);

                    } else if (priority >= 1 && priority < 9) {
                        helper.setImageResource(R.id.iv_circle,
                                R.mipmap.icon_family_venture);

                    } else if (priority == 9) {
                        helper.setImageResource(R.id.iv_circle,
                                R.mipmap.icon_family_danger);

                    } else {
                        helper.setImageResource(R.id.iv_circle,
                                R.mipmap.icon_family_safe);

                    }


                    // Unlock records. The name, time, description and icon are filled from the
                    // record's detail.
                    if (item.getEventid() == 2203) {
                        // 开锁记录
                        String name;
                        // Nickname is preferred and the source name is the fallback. Both may be
                        // empty.
                        if (!TextUtils.isEmpty(item.getDetail().getNickname())) {
                            name = item.getDetail().getNickname();
                        } else {
                            name = item.getDetail().getSource_name();
                        }
                        if (!TextUtils.isEmpty(name)) {
                            // Names over 8 characters are shortened. The current user's own phone
                            // becomes the "me" label; anything else keeps three characters at each
                            // end, so "abcdefghijk" becomes "abc...ijk". Names of 8 characters or
                            // fewer stay whole.
                            if (name.length() > 8) {
                                if (TextUtils.equals(GlobalParam.mUserInfo
                                                .getPhone(), name)) {
                                    name = "我";
                                } else {
                                    name = name.substring(0, 3) + "..."
                                            + name.substring(name.length() - 3,
                                            name.length());
                                }
                            }
                        }

                        // With no user id and no name, the row shows the "other password" label.
                        // With a user id, the name is shown as is, even when empty.
                        if (TextUtils.isEmpty(item.getDetail().getUserid())) {
                            if (TextUtils.isEmpty(name)) {
                                helper.setText(R.id.tv_event_or_user, "其他密码");
                            } else {
                                helper.setText(R.id.tv_event_or_user, name);
                            }
                        } else {
                            helper.setText(R.id.tv_event_or_user, name);

                        }
                        // substring(10) on "MM/dd/yyyy HH:mm" keeps " HH:mm", including the
                        // leading space.
                        helper.setText(R.id.tv_event_or_user_time, curTime.substring(10));

                        // The description begins with the device nickname, looked up among locks
                        // and then sensors, then " | " and the unlock method.
                        String desc = DingUtils.getLimitLengthName(getDeviceName(item.getUuid())) + " | ";
                        // Source 1 is phone, 2 password, 3 fingerprint, 4 button Bluetooth key and
                        // 7 NFC card. Any other value, including 5 and 6, reads as a mechanical
                        // key.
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

                        String avatar = item.getDetail().getAvatar();
                        final VideoDetailInfo videoDetailInfo = item.getDetail().getVideo_detail();
                        // Without an attached video, the icon is the avatar, or the app logo when
                        // there is none, and it is not tappable.
                        if (videoDetailInfo == null) {
                            helper.setText(R.id.tv_event_desc, desc);

                            if (TextUtils.isEmpty(avatar)) {
                                helper.setImageResource(R.id.civ_event_icon,
                                        R.mipmap.valtetro_logo);
                            } else {
                                helper.setImageByUrl(R.id.civ_event_icon, avatar);
                            }
                            helper.getView(R.id.civ_event_icon).setClickable(false);
                        } else {
                            // The video detail's uuid identifies the camera used for the thumbnail
                            // and for the video check. The record's own uuid is only used for the
                            // lock name.
                            final String cat_camera_uuid = videoDetailInfo.getUuid();
                            desc = desc + " | 有录像";
                            helper.setText(R.id.tv_event_desc, desc);
                            // The logo is set first so the row shows something while the thumbnail
                            // URL is fetched asynchronously.
                            helper.setImageResource(R.id.civ_event_icon,
                                    R.mipmap.valtetro_logo);
                            // Token setup for the camera must succeed before
                            // getInstance(...).getUrl is called. Both steps are asynchronous, and
                            // their error callbacks leave the logo in place.
                            OssServiceManager.initialize(
                                    FamilyRecordActivity.this,
                                    cat_camera_uuid,
                                    new OssServiceManager.OssGetTokenCallback() {
                                        @Override
                                        public void onSuccess() {
                                            OssServiceManager
                                                    .getInstance(
                                                            FamilyRecordActivity.this,
                                                            cat_camera_uuid)
                                                    .getUrl(
                                                            videoDetailInfo.getUuid(),
                                                            videoDetailInfo
                                                                    .getOss_detail()
                                                                    .getBucket(),
                                                            videoDetailInfo
                                                                    .getOss_detail()
                                                                    .getPic_key(),
                                                            new OssServiceManager.GetUrlCallback() {
                                                                @Override
                                                                public void onSuccess(
                                                                        String url) {
                                                                    // An empty URL keeps the logo. Otherwise the image
                                                                    // loads with the logo as its default.
                                                                    if (TextUtils
                                                                            .isEmpty(url)) {
                                                                        helper.setImageResource(
                                                                                R.id.civ_event_icon,
                                                                                R.mipmap.valtetro_logo);
                                                                    } else {
                                                                        helper.setImageByUrlHasDefaultIcon(
                                                                                R.id.civ_event_icon,
                                                                                url,
                                                                                R.mipmap.valtetro_logo);
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(
                                                                        int code,
                                                                        String errMsg) {

                                                                }
                                                            });
                                        }

                                        @Override
                                        public void onError(int code, String errMsg) {

                                        }
                                    });
                            // The tap handler captures this row's position and the video's camera
                            // uuid and time.
                            helper.getView(R.id.civ_event_icon).setClickable(true);
                            helper.getView(R.id.civ_event_icon).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Taps are ignored while an earlier check is pending.
                                            // position counts header rows too, because the adapter
                                            // holds the restructured list.
                                            if (mIsEnableClick) {
                                                mIsEnableClick = false;
                                                mCurrentPosition = position;
                                                checkVideoIsUpdate(
                                                        cat_camera_uuid,
                                                        videoDetailInfo.getVideo_time()
                                                );
                                            }
                                        }
                                    });
                            // The play overlay is shown only for unlock rows that carry a video.
                            helper.setVisible(R.id.civ_event_play_icon);
                        }
                    } else {
                        // 2206 rows fill no text or icon of their own.
                        if (item.getEventid() == 2206) {
                            // 该事件不显示内容
                        } else if (item.getEventid() == 2301
                                || item.getEventid() == 2302
                                || item.getEventid() == 2303
                                || item.getEventid() == 2304
                                || item.getEventid() == 2305
                                || item.getEventid() == 2306
                                || item.getEventid() == 2307
                                || item.getEventid() == 2308) {
                            // 2301-添加密码 2302-删除密码 2303-添加指纹 2304-删除指纹
                            // 2305-添加NFC门卡 2306-删除NFC门卡 2307-添加用户 2308-删除用户
                            String name = "";
                            // Same name choice and shortening as unlock rows, but when there is no
                            // user id and no name the label is "other operation".
                            if (!TextUtils.isEmpty(item.getDetail()
                                    .getNickname())) {
                                name = item.getDetail().getNickname();
                            } else {
                                name = item.getDetail().getSource_name();
                            }
                            if (!TextUtils.isEmpty(name)) {
                                if (name.length() > 8) {
                                    if (TextUtils.equals(
                                            GlobalParam.mUserInfo
                                                    .getPhone(), name)) {
                                        name = "我";
                                    } else {
                                        name = name.substring(0, 3)
                                                + "..."
                                                + name.substring(
                                                name.length() - 3,
                                                name.length());
                                    }
                                }
                            }
                            if (TextUtils.isEmpty(item.getDetail()
                                    .getUserid())) {
                                if (TextUtils.isEmpty(name)) {
                                    helper.setText(R.id.tv_event_or_user,
                                            "其他操作");
                                } else {
                                    helper.setText(R.id.tv_event_or_user,
                                            name);
                                }
                            } else {
                                helper.setText(R.id.tv_event_or_user, name);
                            }
                            helper.setText(R.id.tv_event_or_user_time,
                                    curTime.substring(10));
                            // Most messages include the source name. The fingerprint-added message
                            // (2303) and the user added or deleted messages (2307, 2308) leave it
                            // out.
                            String source_name = "";
                            if (!TextUtils.isEmpty(item.getDetail()
                                    .getSource_name())) {
                                source_name = item.getDetail()
                                        .getSource_name();
                            }

                            // Device prefix built the same way as for unlock rows: lock nickname
                            // first, then sensor nickname.
                            String desc = DingUtils.getLimitLengthName(getDeviceName(item.getUuid())) + " | ";
                            if (item.getEventid() == 2301) {
                                desc = desc + source_name + "密码添加成功";
                            } else if (item.getEventid() == 2302) {
                                desc = desc + source_name + "密码删除成功";
                            } else if (item.getEventid() == 2303) {
                                desc = desc + "指纹添加成功";
                            } else if (item.getEventid() == 2304) {
                                desc = desc + source_name + "指纹删除成功";
                            } else if (item.getEventid() == 2305) {
                                desc = desc + source_name + "NFC门卡添加成功";
                            } else if (item.getEventid() == 2306) {
                                desc = desc + source_name + "NFC门卡删除成功";
                            } else if (item.getEventid() == 2307) {
                                desc = desc + "用户添加成功";
                            } else if (item.getEventid() == 2308) {
                                desc = desc + "用户删除成功";
                            }
                            helper.setText(R.id.tv_event_desc, desc);

                            final String avatar = item.getDetail().getAvatar();
                            // Credential-change rows show the avatar or logo and never open a
                            // video.
                            if (TextUtils.isEmpty(avatar)) {
                                helper.setImageResource(R.id.civ_event_icon, R.mipmap.valtetro_logo);
                            } else {
                                helper.setImageByUrl(R.id.civ_event_icon, avatar);
                            }
                            helper.getView(R.id.civ_event_icon).setClickable(false);
                        } else if (item.getEventid() == 4202
                                || item.getEventid() == 4201
                                || item.getEventid() == 4203
                                || item.getEventid() == 4204
                                || item.getEventid() == 4205
                                || item.getEventid() == 4206) {
                            // 猫眼事件记录
                            final String cat_camera_uuid = item.getUuid();
                            // Camera events carry their uuid, video time, bucket and picture key
                            // directly in the detail, unlike unlock rows, which nest them in
                            // video_detail.
                            final long video_time = item.getDetail()
                                    .getVideo_time();
                            helper.setImageResource(R.id.civ_event_icon,
                                    R.mipmap.valtetro_logo);
                            // Thumbnail fetch uses the same token-then-URL sequence as unlock
                            // rows, with the record's own bucket and pic key.
                            OssServiceManager.initialize(FamilyRecordActivity.this,
                                    cat_camera_uuid,
                                    new OssServiceManager.OssGetTokenCallback() {
                                        @Override
                                        public void onSuccess() {
                                            OssServiceManager.getInstance(FamilyRecordActivity.this,
                                                    cat_camera_uuid).getUrl(item.getUuid(),
                                                    item.getDetail().getBucket(),
                                                    item.getDetail().getPic_key(),
                                                    new OssServiceManager.GetUrlCallback() {
                                                        @Override
                                                        public void onSuccess(String url) {
                                                            if (TextUtils.isEmpty(url)) {
                                                                helper.setImageResource(R.id.civ_event_icon,
                                                                        R.mipmap.valtetro_logo);
                                                            } else {
                                                                helper.setImageByUrlHasDefaultIcon(
                                                                        R.id.civ_event_icon, url,
                                                                        R.mipmap.valtetro_logo);
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(int code, String errMsg) {

                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onError(int code, String errMsg) {
                                        }
                                    });
                            // The icon is made visible explicitly for camera rows before the
                            // clickable state is chosen.
                            helper.setVisible(R.id.civ_event_icon);
                            // 4206 is the one-tap alarm and has no playable video, so its icon is
                            // inert and the play overlay stays hidden. The click handler below
                            // also returns early for it.
                            if (item.getEventid() == 4206) {
                                helper.getView(R.id.civ_event_icon).setClickable(false);
                                helper.setHideGone(R.id.civ_event_play_icon);
                            } else {
                                helper.getView(R.id.civ_event_icon).setClickable(true);
                                helper.setVisible(R.id.civ_event_play_icon);
                            }

                            String msg = item.getDetail().getMessage();
                            // The server's message is used when present. Default texts exist only
                            // for 4201, 4202, 4203, 4204 and 4206.
                            if (TextUtils.isEmpty(msg)) {
                                if (item.getEventid() == 4201) {
                                    msg = "有人在门口停留";
                                } else if (item.getEventid() == 4202) {
                                    msg = "有人在门口长时间停留";
                                } else if (item.getEventid() == 4203) {
                                    msg = "有人撬动猫眼";
                                } else if (item.getEventid() == 4204) {
                                    msg = "猫眼被遮挡";
                                } else if (item.getEventid() == 4206) {
                                    msg = "猫眼一键报警";
                                }
                            }

                            // The row shows the video time rather than the record time, so it can
                            // differ from the record time used for the day header.
                            final Date videoDate = new Date(video_time);
                            final String videoTime = mSdf.format(videoDate);
                            final String uuid = item.getUuid();

                            helper.setText(R.id.tv_event_or_user, msg);
                            helper.setText(R.id.tv_event_or_user_time,
                                    videoTime.substring(10));
                            // The description is the camera's nickname, looked up among cameras
                            // rather than locks and sensors.
                            helper.setText(
                                    R.id.tv_event_desc,
                                    DingUtils.getLimitLengthName(getCatCameraDeviceName(item.getUuid()))
                            );
                            helper.getView(R.id.civ_event_icon).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The alarm check sits inside the gate, so tapping an alarm
                                    // row leaves mIsEnableClick true.
                                    if (mIsEnableClick) {
                                        // 一键报警不播放录像
                                        if (item.getEventid() == 4206) {
                                            return;
                                        }
                                        mIsEnableClick = false;
                                        mCurrentPosition = position;
                                        checkVideoIsUpdate(uuid, video_time);
                                    }
                                }
                            });
                        }
                    }
                }
            }

        };
        // The adapter is attached before the first request so the first callback's update lands on
        // a bound list.
        pullToRefresh_listview.setAdapter(mAdapter);
        // First page: offset 0, 20 records.
        getRecordList(0, 20);

    }

    @OnClick(R.id.rl_back)
    public void onBackClicked() {
        finish();
    }

    /**
     * Requests one page. The success callback appends to mRecordList, so a caller that wants a
     * reload must clear the list and reset mServerOffset first, as pull-down does.
     */
    private void getRecordList(int offset, int num) {
        final RequestParams requestParams = HttpManager.getGeneralParam(this,
                HttpUrl.METHOD_GET_FAMILY_RECORD);
        // Without base params, nothing is sent.
        if (requestParams == null) {
            return;
        }
        // Timestamp, offset and limit are added to the general params on each call.
        requestParams.put("timestamp", System.currentTimeMillis());
        requestParams.put("offset", offset);
        requestParams.put("limit", num);
        GlobalParam.gHttpMethod.getFamilyRecord(this, requestParams,
                new HttpInterface.GeneralCallback() {
                    @Override
                    public void onSuccess(Object... objects) {

                        // The page list is objects[0] and may be null. A null page adds nothing,
                        // because removeCatCamerFamilyRecord returns an empty list for it.
                        List<FamilyRecordInfo> list = (List<FamilyRecordInfo>) objects[0];
                        MyLogger.ddLog(MyLogger.TAG).i("FamilyRecordGson:" + new Gson().toJson(list));
                        if (list != null) {
                            // The offset grows by the raw page size, before filtering. Example: 20
                            // records returned and 3 dropped leaves mRecordList 17 records longer,
                            // while the offset rises by 20, so the next pull-up continues from the
                            // server's position.
                            mServerOffset += list.size();
                        }
                        // Each page is sorted newest first on its own, and pages are appended in
                        // request order.
                        mRecordList.addAll(removeCatCamerFamilyRecord(list));
                        showRecordList();
                        // Stops the pull indicator on success. Both failure callbacks do the same.
                        pullToRefresh_listview.onRefreshComplete();
                    }

                    @Override
                    public void onError(int code, String error) {
                        // onError and onWrong are handled identically: a toast built from the code
                        // and message.
                        DingUtils.showErrorAndWrongToastCommon(
                                FamilyRecordActivity.this, code, error);
                        pullToRefresh_listview.onRefreshComplete();
                    }

                    @Override
                    public void onWrong(int code, String error) {
                        DingUtils.showErrorAndWrongToastCommon(
                                FamilyRecordActivity.this, code, error);
                        pullToRefresh_listview.onRefreshComplete();
                    }
                });

    }

    /**
     * The mode is chosen from the current label text, so the label and mSafeType must change
     * together. The "show all" label means the next tap switches to the filtered view.
     */
    @OnClick(R.id.tv_safety_sel)
    public void onSafeTypeClicked() {
        if (tv_safety_sel.getText().toString().equals("全部显示")) {
            // 只显示有风险的记录
            mSafeType = 1;
            // This update is replaced right away by showRecordList at the end of the method.
            mAdapter.update(mRecordList);
            tv_safety_sel.setText("只显示");
            iv_safety_degree.setImageResource(R.mipmap.icon_family_danger);

        } else {
            // 所有记录
            mSafeType = 0;
            mAdapter.update(mRecordList);
            tv_safety_sel.setText("全部显示");
            iv_safety_degree.setImageResource(R.mipmap.icon_safe_all);

        }
        // Rebuilds the adapter list for the newly chosen mode.
        showRecordList();
    }

    // 整理数据并显示
    private void showRecordList() {
        // Day headers are built only for the all-records mode. The filtered list is copied
        // straight from mRecordList and gets no date rows.
        List<FamilyRecordInfo> list = restructureData(mRecordList);
        if (mSafeType == 0) {// 所有记录
            mAdapter.update(list);

        } else {// 只显示有风险的记录
            mDangerousList.clear();
            for (int i = 0; i < mRecordList.size(); i++) {
                // Any non-zero priority counts, including values above 9.
                if (mRecordList.get(i).getPriority() != 0) {
                    mDangerousList.add(mRecordList.get(i));
                }
            }
            mAdapter.update(mDangerousList);
        }
    }

    // 录像仍在上传时弹出观看实时视频对话框
    private void showWatchVideoDialog(final String uuid) {
        // Shown for check status 1.
        DialogUtils dialog = new DialogUtils(this);
        dialog.setTitle("门口有人停留");
        dialog.setContent("门口视频录像正在上传云端");
        dialog.setOkBtnText("观看实时视频");
        dialog.setCancelBtnText("稍后观看录像");
        // Only the OK action is wired: it opens the live camera screen for this uuid. The cancel
        // button only gets a label.
        dialog.setOkListener(new DialogUtils.OKListener() {

            @Override
            public void onOKClicked() {
                Intent intent = new Intent(FamilyRecordActivity.this,
                        CatCameraDetailActivity.class);
                intent.putExtra("uuid", uuid);
                startActivity(intent);

            }
        });
        dialog.show();
    }

    // 录像已被删除时弹出提示框
    private void showVideoDeletedDialog(final String uuid) {
        // Bottom dialog with a single confirm action whose click handler is empty.
        new CommonBottomDialog
                .Builder(true)
                .setTips("该录像已被您删除")
                .setCancel("确定", new CommonBottomDialog.BottomDialogClickListener() {

                    @Override
                    public void click(CommonBottomDialog dialog) {
                    }
                }).build(mContext).show();
    }

    /**
     * Called from a row tap after mIsEnableClick was cleared. The local expiry dialog and the
     * request callbacks below set it back to true.
     */
    private void checkVideoIsUpdate(final String uuid, long time) {
        // Counts each playback attempt as an analytics event.
        MobclickAgent.onEvent(this, "jiatingjiluplay");

        // 只能查看30天内的录像
        long curTime = System.currentTimeMillis();
        // Age in seconds, checked against 60*60*24*30 = 2,592,000 s. A video 31 days old is about
        // 2,678,400 s old and is rejected locally, with no network call.
        long temp = (curTime - time) / 1000;
        if (temp > 60 * 60 * 24 * 30) {
            DialogUtils dialog = new DialogUtils(mContext);
            dialog.setTitle("提示");
            dialog.setContent("录像已过期");
            dialog.setOkBtnText("我知道了");
            // On this path the gate reopens only when OK is pressed.
            dialog.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                    mIsEnableClick = true;
                }
            });
            dialog.show();
            return;
        }

        // The check sends the camera uuid and the video time, in milliseconds, as a string.
        final RequestParams requestParams = HttpManager.getGeneralParam(this,
                "/api/ddm/v1/check_vidoe_is_update");
        requestParams.put("uuid", uuid);
        requestParams.put("video_time", String.valueOf(time));

        // Token setup for the camera runs before the check. Its failure is reported as no
        // permission to view this device's videos.
        OssServiceManager.initialize(this, uuid,
                new OssServiceManager.OssGetTokenCallback() {
                    @Override
                    public void onSuccess() {
                        GlobalParam.gHttpMethod.checkVideoIsUpdate(
                                FamilyRecordActivity.this,
                                requestParams,
                                new HttpInterface.GeneralCallback() {
                                    @Override
                                    public void onSuccess(
                                            Object... objects) {
                                        // The gate reopens as soon as the server answers, before
                                        // any dialog or navigation.
                                        mIsEnableClick = true;
                                        // Reply layout: objects[0] is the status, objects[1] the
                                        // VideoInfo, objects[2] the has-video flag, and objects[3]
                                        // the expiry code, which is read only when the flag is not
                                        // 1.
                                        mIsUpdate = (int) objects[0];
                                        if (mIsUpdate == 1) {
                                            showWatchVideoDialog(uuid);
                                        } else if (mIsUpdate == 2) {
                                            int isVideo = (int) objects[2];
                                            if (isVideo == 1) {
                                                // 有录像，直接打开地址
                                                final VideoInfo videoInfo = (VideoInfo) objects[1];
                                                // The video is stored in the DAO before playback.
                                                // onEventMainThread later reads its title from there
                                                // by video id.
                                                if (videoInfo != null) {
                                                    // 将视频添加到数据库
                                                    mCloudVideoDao.add(videoInfo);

                                                    // This callback opens the player. Its extras are
                                                    // filled from the three-argument getUrl for the
                                                    // video and picture keys rather than from the url
                                                    // passed in.
                                                    OssServiceManager.getInstance(FamilyRecordActivity.this, uuid).getUrl(videoInfo.getUuid(), videoInfo.getOss_detail().getBucket(), videoInfo.getOss_detail().getVideo_key(), new OssServiceManager.GetUrlCallback() {
                                                        @Override
                                                        public void onSuccess(String url) {
                                                            Intent intent = new Intent(
                                                                    FamilyRecordActivity.this,
                                                                    CatCameraRecordActivity.class);
                                                            // The numeric video id travels as a string extra.
                                                            intent.putExtra("video_id", videoInfo.getVideo_id() + "");//视频id
                                                            intent.putExtra(
                                                                    "video_url",
                                                                    OssServiceManager.getInstance(FamilyRecordActivity.this, uuid).getUrl(
                                                                            videoInfo.getUuid(),
                                                                            videoInfo.getOss_detail().getBucket(),
                                                                            videoInfo.getOss_detail().getVideo_key()
                                                                    )
                                                            );
                                                            intent.putExtra(
                                                                    "pic_url",
                                                                    OssServiceManager.getInstance(FamilyRecordActivity.this, uuid).getUrl(
                                                                            videoInfo.getUuid(),
                                                                            videoInfo.getOss_detail().getBucket(),
                                                                            videoInfo.getOss_detail().getPic_key()
                                                                    )
                                                            );
                                                            intent.putExtra(
                                                                    "uuid",
                                                                    videoInfo.getUuid()
                                                            );
                                                            intent.putExtra("from", FamilyRecordActivity.class.getName());
                                                            intent.putExtra("video_date_time", videoInfo.getVideo_time());
                                                            startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onError(int code, String errMsg) {

                                                        }
                                                    });
                                                }
                                            } else {
                                                // 视频过期
                                                int isExpire = (int) objects[3];
                                                // Expiry code 30 shows an info-only dialog. Codes 7
                                                // or 1 add a button that leads to the enhanced plan.
                                                // Any other code shows nothing.
                                                if (isExpire == 30) {// 只显示确定按钮
                                                    DialogUtils dialog = new DialogUtils(
                                                            mContext);
                                                    dialog.setTitle("提示");
                                                    dialog.setContent("录像已过期");
                                                    dialog.setOkBtnText("知道了");
                                                    dialog.setOkListener(new DialogUtils.OKListener() {
                                                        @Override
                                                        public void onOKClicked() {
                                                        }
                                                    });
                                                    dialog.show();
                                                } else if (isExpire == 7
                                                        || isExpire == 1) {
                                                    DialogUtils dialog = new DialogUtils(
                                                            mContext);
                                                    dialog.setTitle("提示");
                                                    dialog.setContent("录像已过期");
                                                    dialog.setCancelBtnText("知道了");
                                                    dialog.setCancelListener(new DialogUtils.CancelListener() {
                                                        @Override
                                                        public void onCancelClicked() {
                                                        }
                                                    });
                                                    dialog.setOkBtnText("增强版套餐");
                                                    dialog.setOkListener(new DialogUtils.OKListener() {
                                                        @Override
                                                        public void onOKClicked() {
                                                            // Hardware info is fetched first, and the plan page
                                                            // opens only if it returns a device.
                                                            getCatHardwareInfo(uuid);
                                                        }
                                                    });
                                                    dialog.show();
                                                }
                                            }
                                        } else {
                                            // Any status other than 1 or 2 is treated as a deleted
                                            // video.
                                            showVideoDeletedDialog(uuid);
                                        }
                                    }

                                    @Override
                                    public void onError(int code,
                                                        String error) {
                                        // Failures also reopen the gate so the user can tap again.
                                        mIsEnableClick = true;
                                        DingUtils
                                                .showErrorAndWrongToastCommon(
                                                        FamilyRecordActivity.this,
                                                        code, error);
                                    }

                                    @Override
                                    public void onWrong(int code,
                                                        String error) {
                                        mIsEnableClick = true;
                                        DingUtils
                                                .showErrorAndWrongToastCommon(
                                                        FamilyRecordActivity.this,
                                                        code, error);
                                    }
                                });
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        // A token failure reopens the gate and shows a fixed permission message
                        // instead of the server's text.
                        mIsEnableClick = true;
                        DingUtils.showErrorAndWrongToastCommon(
                                FamilyRecordActivity.this, code,
                                "没有权限查看此设备下的录像");
                    }
                });
    }

    /**
     * 重新构建数据，在每天的第一条记录前插入日期分组项
     */
    private List<FamilyRecordInfo> restructureData(List<FamilyRecordInfo> list) {
        // A header goes before the first record and before each record whose display day differs
        // from the current group's first record. Example: A and B on one day and C on the next
        // gives [hdr(A), A, B, hdr(C), C]. Only neighbours in sequence are compared, so unsorted
        // input can repeat headers for one day.
        List<FamilyRecordInfo> restructureList = new ArrayList<FamilyRecordInfo>();
        // Null or empty input gives an empty list.
        if (list != null && list.size() > 0) {
            FamilyRecordInfo temp = list.get(0);
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    // A header item carries only the group flag and the time of the record it
                    // precedes.
                    FamilyRecordInfo bean = new FamilyRecordInfo();
                    bean.setDateGroup(1);
                    bean.setTime(list.get(0).getTime());
                    restructureList.add(bean);
                    restructureList.add(list.get(0));
                } else {
                    // Day strings come from the ydbleapi DingUtils, a different class from the
                    // imported DingUtils used elsewhere here.
                    String date = com.norbetro.ydbleapi.util.DingUtils.getDisplayTimeDay(list.get(i)
                            .getTime());
                    String temDate = com.norbetro.ydbleapi.util.DingUtils.getDisplayTimeDay(temp.getTime());
                    if (date.equals(temDate)) {
                        restructureList.add(list.get(i));
                    } else {
                        FamilyRecordInfo bean = new FamilyRecordInfo();
                        bean.setDateGroup(1);
                        bean.setTime(list.get(i).getTime());
                        restructureList.add(bean);
                        restructureList.add(list.get(i));
                        // temp moves to the first record of each new day, so later records are
                        // compared against that day.
                        temp = list.get(i);
                    }
                }
            }
        }
        return restructureList;
    }

    /**
     * Orders records newest first. Example: times 100 and 200 compare to 1, so the 200 record
     * comes first. Equal times return 0 and keep their order, since Collections.sort is stable.
     */
    class FamilyRecordInfoComparator implements Comparator<FamilyRecordInfo> {

        @Override
        public int compare(FamilyRecordInfo o1, FamilyRecordInfo o2) {
            long time1 = o1.getTime();
            long time2 = o2.getTime();

            if (time1 > time2) {
                return -1;
            } else if (time1 < time2) {
                return 1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Looks among locks first, then sensors. A match without settings falls through to the next
     * lookup, and no match returns null.
     */
    private String getDeviceName(String uuid) {
        LockInfo lockInfo = DeviceInfoManager.getInstance(this).getLockerInfo(uuid);
        if (lockInfo != null && lockInfo.getSettings() != null) {
            return lockInfo.getSettings().getNickname();
        } else {
            SensorInfo sensorInfo = DeviceInfoManager.getInstance(this).getSensorInfo(uuid);
            if (sensorInfo != null && sensorInfo.getSettings() != null) {
                return sensorInfo.getSettings().getNickname();
            }
        }
        return null;
    }

    /**
     * Looks only among cameras. A missing camera or missing settings returns null.
     */
    private String getCatCameraDeviceName(String uuid) {
        CatCameraInfo cameraInfo = DeviceInfoManager.getInstance(this).getCatCameraInfo(uuid);
        if (cameraInfo != null && cameraInfo.getSettings() != null) {
            return cameraInfo.getSettings().getNickname();
        } else {
            return null;
        }
    }

    /**
     * Get device hardware info
     */
    private void getCatHardwareInfo(final String uuid) {
        HttpManager.getGeneralParam(this, "/api/ddm/v1/get_device_info");

        // Only a non-null device opens the plan page, with intent_type 4, the user's access token,
        // the device type and the uuid.
        GlobalParam.gHttpMethod.getDoorMirrorHardwareInfo(this, uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                DDMDevice ddmDevice = (DDMDevice) objects[0];
                if (ddmDevice != null) {
                    Intent intent = new Intent(mContext, AboutActivity.class);
                    intent.putExtra("intent_type", 4);
                    intent.putExtra("access_token", GlobalParam.mUserInfo.getAccessToken());
                    intent.putExtra("device_type", ddmDevice.getDevice_type());
                    intent.putExtra("uuid", uuid);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(int i, String s) {
                // Both failure callbacks show the same toast.
                DingUtils.showErrorAndWrongToastCommon(mContext, i, s);
            }

            @Override
            public void onWrong(int i, String s) {
                DingUtils.showErrorAndWrongToastCommon(mContext, i, s);
            }
        });
    }

    // 去除与开锁记录录像重复的猫眼门口停留记录，并按时间倒序排列
    private List<FamilyRecordInfo> removeCatCamerFamilyRecord(List<FamilyRecordInfo> familyRecordInfos) {
        // Sorts records into three buckets by event id. Ids outside all three, such as 2206, are
        // dropped from the page.
        List<FamilyRecordInfo> familyRecordInfoList = new ArrayList<>();
        if (familyRecordInfos != null) {
            List<FamilyRecordInfo> lockerRecordList = new ArrayList<>();
            List<FamilyRecordInfo> doorRecordList = new ArrayList<>();
            List<FamilyRecordInfo> catCameraRecordList = new ArrayList<>();

            for (int i = 0; i < familyRecordInfos.size(); i++) {
                FamilyRecordInfo recordInfo = familyRecordInfos.get(i);
                int eventIdTemp = recordInfo.getEventid();
                if (eventIdTemp == 2203
                        || eventIdTemp == 2301
                        || eventIdTemp == 2302
                        || eventIdTemp == 2303
                        || eventIdTemp == 2304
                        || eventIdTemp == 2305
                        || eventIdTemp == 2306
                        || eventIdTemp == 2307
                        || eventIdTemp == 2308) {
                    lockerRecordList.add(recordInfo);
                } else if (eventIdTemp == 4201
                        || eventIdTemp == 4202
                        || eventIdTemp == 4205) {
                    doorRecordList.add(recordInfo);
                } else if (
                        eventIdTemp == 4203
                                || eventIdTemp == 4204
                                || eventIdTemp == 4206) {
                    catCameraRecordList.add(recordInfo);
                }
            }

            // A door-stay record (4201, 4202 or 4205) is dropped when some lock record has a
            // video_detail with the same video_time. Example: a 2203 unlock with video time T and
            // a 4201 with video time T leave only the unlock row.
            if (lockerRecordList.size() > 0 && doorRecordList.size() > 0) {
                // Walking backwards lets remove(i) run without shifting indices not yet visited.
                // The break ends the inner loop once the record is removed.
                for (int i = doorRecordList.size() - 1; i >= 0; i--) {
                    FamilyRecordInfo recordInfo = doorRecordList.get(i);
                    for (int j = 0; j < lockerRecordList.size(); j++) {
                        VideoDetailInfo temp = lockerRecordList.get(j).getDetail().getVideo_detail();
                        if (temp != null) {
                            if (temp.getVideo_time() == recordInfo.getDetail().getVideo_time()) {
                                doorRecordList.remove(i);
                                break;
                            }
                        }
                    }

                }
            }

            // Concatenation order does not matter, because the sort below reorders everything.
            familyRecordInfoList.addAll(lockerRecordList);
            familyRecordInfoList.addAll(doorRecordList);
            familyRecordInfoList.addAll(catCameraRecordList);

            // The sort covers this page only.
            Collections.sort(familyRecordInfoList, new FamilyRecordInfoComparator());
        }
        return familyRecordInfoList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(final VideoInfoUpdateEvent event) {
        MyLogger.ddLog("FamilyRecordActivity")
                .i(" enter stop onEventBus FamilyRecordActivity mIsEnableClick: " + mIsEnableClick + ", mCurrentPosition: " + mCurrentPosition);
        // Acts only after a row has been tapped. The position is not reset afterwards, so later
        // events update the same row.
        if (mCurrentPosition != -1) {
            // 更新最近点击条目显示的录像标题
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Converts the adapter position to a visible child index by subtracting the
                    // first visible position and adding one for a leading row of the
                    // pull-to-refresh list. Rows scrolled off screen give null and are skipped.
                    View childAt = pullToRefresh_listview.getRefreshableView().getChildAt(mCurrentPosition - pullToRefresh_listview.getRefreshableView().getFirstVisiblePosition() + 1);
                    if (childAt != null) {
                        net.qiujuer.genius.ui.widget.TextView textView = (net.qiujuer.genius.ui.widget.TextView) childAt.findViewById(R.id.tv_event_or_user);
                        // The title is read from the DAO by the event's video id, so the video
                        // must have been stored there, as checkVideoIsUpdate does before playback.
                        String videoTitle = mCloudVideoDao.getVideoInfo(event.video_id).getVideo_title();
                        textView.setText(videoTitle);
                    }
                }
            });
        }
    }

    /**
     * Required by the DAO listener interface. The body does nothing on change.
     */
    @Override
    public void onChange(String video_id, String type) {

    }
}
