/*
 * Shows safety events as a pull-to-refresh expandable list with one group per event and exactly
 * one child per group, and lets the user confirm, select and batch-confirm them. Paged server
 * responses land in the shared list mSafeInfo, which is re-sorted by priority after each load and
 * read by MyAdapter by index, so a group position is always an index into that list. Each child
 * row is built from the event's warn_type and the device role, and its buttons post confirmations,
 * open system or device flows, or check a door-camera recording. An edit mode toggled from the
 * title bar shows checkboxes whose flags live on the SafeInfo objects themselves. checkSelStatus,
 * the select-all handler, the delete handler and delEvent share one eligibility test that decides
 * which flagged events are counted and sent in one request.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.DDMDevice;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.valtetro.ydservice.model.SafeInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.valtetro.ydservice.model.VideoInfo;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CommonBottomDialog;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.MyAnimatorListener;
import com.norbetro.valtetro.oss.OssServiceManager;
import com.norbetro.valtetro.sql.CloudVideoDao;
import com.norbetro.valtetro.utils.DensityUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.manager.YDBleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.qiujuer.genius.ui.widget.Button;

/**
 * 安全记录界面
 */

public class SecureRecordActivity extends BaseActivity {
    /**
     * Right-hand title-bar icon. initView shows it only when the launching intent says the account
     * has master equipment, and the title-bar listener routes its clicks to editRecord, which
     * swaps its icon when edit mode is entered or left.
     */
    @BindView(R.id.iv_right)
    ImageView iv_right;
    /**
     * Placeholder for an empty result. Only getSafeInfo1 toggles it: visible when the first page
     * is null or empty, hidden otherwise. Loading further pages and removing rows never change it,
     * so it reflects the last first-page response only.
     */
    @BindView(R.id.ll_no_record)
    ImageView ll_no_record;
    /**
     * Local store for recordings. checkVideoIsUpdate adds the server's VideoInfo here before it
     * resolves the recording's URLs and opens the playback screen.
     */
    private CloudVideoDao mCloudVideoDao;
    /**
     * Member list. onCreate starts it as an empty list, and each successful getMemberList response
     * replaces it as a whole; failed requests leave the previous list in place.
     */
    private List<MemberInfo> mMemberList;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    /**
     * Pull-to-refresh wrapper. getRefreshableView returns the inner ExpandableListView, which
     * holds the adapter, the expanded state of each group and the on-screen child views that anim
     * looks up by index.
     */
    @BindView(R.id.lv_danger_fragment)
    PullToRefreshExpandableListView mLvDangerFragment;
    private int expandPosition = -1;
    /**
     * Backing list for MyAdapter: group position i shows element i. getSafeInfo1 swaps in a new
     * list object, getSafeInfo2 appends to it, and sortList reorders it after both. confirmSafe
     * marks elements; confirmSafe2's animation end and onActivityResult remove them. An index
     * captured before any of these steps can refer to a different event afterwards, which is why
     * the click handlers re-check the size before reading.
     */
    private List<SafeInfo> mSafeInfo = new ArrayList<>();
    /**
     * Total event count taken from b[0] of the last page response. getSafeInfo1 and getSafeInfo2
     * both overwrite it.
     */
    private int mEventCount = 0;
    /**
     * Created once in initData and attached to the list view there. Every change to mSafeInfo in
     * this class ends with notifyDataSetChanged on it, because the adapter keeps no copy of the
     * data.
     */
    private MyAdapter mAdapter;
    /**
     * Toast helper built in onCreate. confirmSafe and confirmSafe2 show their success message
     * through it, while delEvent reports errors through the inherited mToast instead.
     */
    private ToastCommon mToastCommon;

    /**
     * Bar holding the select-all and delete controls. editRecord sets its visibility together with
     * mEditableMode, so it is visible exactly while edit mode is on.
     */
    @BindView(R.id.ll_bottom_bar)
    LinearLayout ll_bottom_bar;
    /**
     * Delete control. checkSelStatus changes only its text colour, as a hint whether anything can
     * be sent; clicks go to onDelBtnClicked, which recounts before acting.
     */
    @BindView(R.id.tv_delete_btn)
    TextView tv_delete_btn;
    /**
     * Select-all control. Its label doubles as state: onSelAllClicked reads the current text to
     * decide between selecting and clearing, and checkSelStatus rewrites the text from the flags.
     */
    @BindView(R.id.tv_sel_all_btn)
    TextView tv_sel_all_btn;
    /**
     * True while checkboxes and the bottom bar are shown. The refresh listener also reads it and
     * ends pull gestures without a request, so the list and the user's selection flags are not
     * replaced under an open selection.
     */
    private boolean mEditableMode = false;
    /**
     * Set by onSelAllClicked and cleared when edit mode is left. While it is set, rebinding in
     * edit mode leaves the group time label's translation as it is and places child rows at their
     * offset directly.
     */
    private boolean mIsSel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_safe_info1);

        // Binding has to come before initView, which reads titlebar, iv_right and the list view
        // straight away; unbound fields would still be null there.
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        mMemberList = new ArrayList<>();
        mCloudVideoDao = new CloudVideoDao(mContext);
        // getGroupView reads this array at fixed indices up to 25, so the resource has to keep at
        // least 26 entries in the same order. It is loaded before initView so that no row is bound
        // while the array is still null.
        group_text_array = this.getResources().getStringArray(R.array.secure_report_desc_array);
        // A missing extra counts as false. The value is read before initView, which uses it to
        // decide whether the edit icon is visible.
        mHasMasterEquipment = getIntent().getBooleanExtra("has_master_equipment", false);
        initView();
    }

    private void isNotification() {
    }

    /**
     * Set only in onCreate from the intent extra and read only by initView.
     */
    private boolean mHasMasterEquipment;
    /**
     * Row descriptions indexed by warn_type in getGroupView; filled in onCreate.
     */
    private String[] group_text_array;
    private int[] group_logo_array = new int[]{
            R.mipmap.icon_family_danger,
            R.mipmap.icon_family_venture,
    };

    /**
     * Wires the title bar, starts loading data, keeps groups open and sets edit-icon visibility.
     * Its order matters: initData creates and attaches the adapter before the group click listener
     * and icon state are set.
     */
    private void initView() {
        // The left icon closes the screen and the right icon toggles edit mode through editRecord;
        // clicks on any other id fall through the switch and do nothing.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.iv_right:
                        editRecord();
                        break;
                }
            }
        });
        initData();
        // Returning true consumes the click, so a group can never be collapsed by tapping it.
        // Together with the expandGroup loops after each load, this keeps every event's single
        // child on screen.
        mLvDangerFragment.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Visibility here comes only from the intent. getSafeInfo1 separately calls
        // setShow_right_button on the title bar depending on whether any events exist, so both
        // settings affect the right-hand control.
        if (mHasMasterEquipment) {
            iv_right.setVisibility(View.VISIBLE);
        } else {
            iv_right.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the member request and the first-page request, installs the refresh listener and
     * attaches the adapter. It is called once, from initView.
     */
    private void initData() {
        getMemberList();
        getSafeInfo1();
        //上下拉刷新
        mLvDangerFragment.setMode(PullToRefreshBase.Mode.BOTH);
        // Pull-down reloads the first page through getSafeInfo1; pull-up fetches the next page
        // through getSafeInfo2. Each path has to end in onRefreshComplete, or the spinner stays on
        // screen.
        mLvDangerFragment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // In edit mode the gesture is ended at once without a request, so checkbox flags
                // set by the user are not thrown away by a list swap.
                if (mEditableMode) {
                    mLvDangerFragment.onRefreshComplete();
                } else {
                    //下拉刷新
                    getSafeInfo1();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // The same edit-mode rule applies to pull-up. Outside edit mode the next page
                // starts at the current list size, for example offset 20 after one full page of 20
                // events.
                if (mEditableMode) {
                    mLvDangerFragment.onRefreshComplete();
                } else {
                    //上拉加载更多
                    getSafeInfo2(mSafeInfo.size());
                }
            }
        });
        // Null on the first call; the else branch only matters if initData ran again.
        if (mAdapter == null) {
            mAdapter = new MyAdapter();
        } else {
            mAdapter.notifyDataSetChanged();
        }
        // The adapter reads mSafeInfo through the field on every call, so swapping the list object
        // later needs only a notify, not a new adapter.
        mLvDangerFragment.getRefreshableView().setAdapter(mAdapter);
        //设置组默认为打开状态
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            // Expands the groups that exist at this moment. Groups added later by either page
            // request are expanded by the loops in those callbacks.
            mLvDangerFragment.getRefreshableView().expandGroup(i);
        }
    }

    /**
     * Requests the first page (offset 0, limit 20, new_version 1) and replaces the whole list with
     * it. Success, error and wrong responses all end the pull-to-refresh spinner.
     */
    public void getSafeInfo1() {
        RequestParams tmpParams = HttpManager.getGeneralParam(this, "/api/v1/safety/family_status");
        tmpParams.put("timestamp", System.currentTimeMillis());
        tmpParams.put("offset", 0);
        tmpParams.put("limit", 20);
        tmpParams.put("new_version", 1);
        GlobalParam.gHttpMethod.getSafeInfoList1(this, tmpParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... b) {
                // b[0] is the total event count and b[1] the page of events; the casts assume
                // getSafeInfoList1 delivers them in this order and with these types.
                int events_count = (int) b[0];
                // With a total of zero there is nothing to edit, so the title bar's right button
                // is hidden; any other count shows it.
                if (events_count == 0) {
                    titlebar.setShow_right_button(false);
                } else {
                    titlebar.setShow_right_button(true);
                }
                mEventCount = events_count;
                List<SafeInfo> safeInfoList = (List<SafeInfo>) b[1];
                // The placeholder depends only on this page: visible when the page is null or has
                // no entries.
                if (safeInfoList != null && safeInfoList.size() > 0) {
                    ll_no_record.setVisibility(View.GONE);
                } else {
                    ll_no_record.setVisibility(View.VISIBLE);
                }
                // The old list is emptied first, then the field is pointed at the response list,
                // or at a new empty list when the response has none. From here on the response
                // list is the backing list and is mutated in place by later appends and removals.
                mSafeInfo.clear();
                mSafeInfo = safeInfoList != null ? safeInfoList : new ArrayList<SafeInfo>();
                // Sorting comes before the expand loop and the notify, so the rows are bound once
                // in their final order; every group is expanded again because positions can now
                // hold events that were not shown before.
                sortList();
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mLvDangerFragment.getRefreshableView().expandGroup(i);
                }
                mAdapter.notifyDataSetChanged();
                // The spinner is ended last, after the list is in its new state.
                mLvDangerFragment.onRefreshComplete();
            }

            @Override
            public void onError(int error, String error_msg) {
                // Errors keep the previous list and its rows; only the spinner stops.
                mLvDangerFragment.onRefreshComplete();
            }

            @Override
            public void onWrong(int error, String error_msg) {
                mLvDangerFragment.onRefreshComplete();
            }
        });
    }

    /**
     * Requests the page starting at offset and appends it; the caller passes mSafeInfo.size().
     * Because the whole list is re-sorted after the append, new items interleave with earlier ones
     * by priority, and the next offset is still simply the number of items held.
     */
    public void getSafeInfo2(int offset) {
        RequestParams tmpParams = HttpManager.getGeneralParam(this, "/api/v1/safety/family_status");
        tmpParams.put("timestamp", System.currentTimeMillis());
        tmpParams.put("offset", offset);
        tmpParams.put("limit", 20);
        tmpParams.put("new_version", 1);
        GlobalParam.gHttpMethod.getSafeInfoList2(this, tmpParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... b) {
                // Unlike the first page, the title-bar right button and the empty placeholder are
                // not touched here.
                int events_count = (int) b[0];
                mEventCount = events_count;
                List<SafeInfo> safeInfoList = (List<SafeInfo>) b[1];
                // A null page adds nothing, but the list is still re-sorted, re-expanded and
                // rebound.
                if (safeInfoList != null) {
                    mSafeInfo.addAll(safeInfoList);
                }
                sortList();
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mLvDangerFragment.getRefreshableView().expandGroup(i);
                }
                mAdapter.notifyDataSetChanged();
                mLvDangerFragment.onRefreshComplete();
            }

            @Override
            public void onError(int error, String error_msg) {
                // Errors leave the list as it was; only the spinner stops, so the same offset is
                // requested again on the next pull-up.
                mLvDangerFragment.onRefreshComplete();
            }

            @Override
            public void onWrong(int error, String error_msg) {
                mLvDangerFragment.onRefreshComplete();
            }
        });
    }

    /**
     * 按照优先级降序排列list
     */
    private void sortList() {
        // Orders by descending priority: the event with the higher priority compares as smaller
        // and so comes first. Priorities 0, 9, 3 come out as 9, 3, 0. Collections.sort is stable,
        // so events of equal priority keep the order they had before the sort.
        Collections.sort(mSafeInfo, new Comparator<SafeInfo>() {
            @Override
            public int compare(SafeInfo u1, SafeInfo u2) {
                // Only the sign of the difference is used; the comparator returns -1, 1 or 0,
                // never the difference itself.
                double diff = u1.getPriority() - u2.getPriority();
                if (diff > 0) {
                    return -1;
                } else if (diff < 0) {
                    return 1;
                }
                return 0; //相等为0
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and session resume are reported together, and onPause reports the matching
        // page end and pause under the same page name, so the two lifecycle methods have to change
        // in pairs.
        MobclickAgent.onPageStart("SecureRecordActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SecureRecordActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Posts a one-event confirmation with the event's uuid, warn_type and time, then marks the
     * event at groupPosition as processed 1, so the rebind shows it with the closed layout.
     * groupPosition is the index captured when the row was bound.
     */
    private void confirmSafe(String uuid, int warn_type, Long time, final int groupPosition) {
        RequestParams tmpParams = HttpManager.getGeneralParam(this, "/api/v1/safety/operations/deal");
        // When the general parameters cannot be built, no request is sent and nothing changes.
        if (tmpParams == null) {
            return;
        }
        tmpParams.put("timestamp", System.currentTimeMillis());
        tmpParams.put("uuid", uuid);
        tmpParams.put("warn_type", warn_type);
        tmpParams.put("time", time);
        tmpParams.put("new_version", 1);
        GlobalParam.gHttpMethod.confirmSafe(tmpParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... b) {
                mToastCommon.ToastShow(SecureRecordActivity.this, R.drawable.toast_style, -1, "事件处理成功");
                // The size check keeps a late reply from indexing past a list that a refresh has
                // shortened; the adapter is notified in either case.
                if(mSafeInfo.size() > groupPosition ) {
                    mSafeInfo.get(groupPosition).setProcessed(1);
                }
                mAdapter.notifyDataSetChanged();
            }

            // Both failure callbacks do nothing. The button the caller disabled stays disabled
            // only until the next rebind, because getChildView inflates a new child view each
            // time.
            @Override
            public void onError(int error, String error_msg) {
            }

            @Override
            public void onWrong(int error, String error_msg) {
            }
        });
    }

    /**
     * Same request as confirmSafe, used by the door-camera rows. On success the row is collapsed
     * by anim, and the removal of the event and the notify wait for the end of that animation.
     */
    private void confirmSafe2(String uuid, int warn_type, Long time, final int groupPosition, final View childView, final View parent) {
        RequestParams tmpParams = HttpManager.getGeneralParam(this, "/api/v1/safety/operations/deal");
        tmpParams.put("timestamp", System.currentTimeMillis());
        tmpParams.put("uuid", uuid);
        tmpParams.put("warn_type", warn_type);
        tmpParams.put("time", time);
        tmpParams.put("new_version", 1);
        GlobalParam.gHttpMethod.confirmSafe(tmpParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... b) {
                mToastCommon.ToastShow(SecureRecordActivity.this, R.drawable.toast_style, -1, "事件处理成功");
                // childView is the inflated child row and parent the list passed to getChildView;
                // anim finds the group row itself from groupPosition.
                anim(childView, groupPosition, parent, new MyAnimatorListener(new MyAnimatorListener.EndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The event is removed rather than marked processed, so it disappears from
                        // the list; the size check covers a list shortened while the animation
                        // ran.
                        if (mSafeInfo.size() > groupPosition) {
                            mSafeInfo.remove(groupPosition);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }));
            }

            @Override
            public void onError(int error, String error_msg) {
            }

            @Override
            public void onWrong(int error, String error_msg) {
            }
        });
    }

    /**
     * Index of the 2105 row whose button last started the center flow; onActivityResult removes
     * that index when request code 2 returns.
     */
    private int curGroupPosition = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns from the app details settings opened by a 1000 row. If
        // notifications are now enabled, every 1000 event is dropped; otherwise nothing is
        // removed. Removing through the iterator avoids a ConcurrentModificationException while
        // walking the list.
        if (requestCode == 1) {
            Iterator<SafeInfo> iterator = mSafeInfo.iterator();
            while (iterator.hasNext()) {
                SafeInfo safeInfo = iterator.next();
                if (safeInfo.getWarn_type() == 1000) {
                    if (DingUtils.isNotificationEnabled(this)) {
                        iterator.remove();
                    }
                }
            }
        } else if (requestCode == 2) {
            // Request code 2 returns from the choose-center or add-center screen started by a 2105
            // row. The remembered row is removed whatever the result code, so a cancelled flow
            // also removes it.
            if (mSafeInfo.size() > curGroupPosition) {
                mSafeInfo.remove(curGroupPosition);
            }

        }
        // The adapter is notified for every request code, including codes this screen never uses.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the member list with detail 1 and replaces mMemberList on success; the error and
     * wrong callbacks leave the previous list untouched.
     */
    private void getMemberList() {
        RequestParams tmpParams = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        tmpParams.put("timestamp", System.currentTimeMillis());
        tmpParams.put("detail", 1);
        GlobalParam.gHttpMethod.getMembers(this, tmpParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... b) {
                mMemberList = (List<MemberInfo>) b[0];
            }

            @Override
            public void onError(int error, String error_msg) {
            }

            @Override
            public void onWrong(int error, String error_msg) {
            }
        });
    }

    /**
     * Returns the nickname from the event's detail object, mapping null to an empty string so
     * callers can concatenate it. It expects getDetail to be non-null for the event passed in.
     */
    private String getFingerName(SafeInfo currentSafeInfo) {
        String fingerName = currentSafeInfo.getDetail().getNickname();
        return fingerName == null ? "" : fingerName;
    }

    private void showWatchVideoDialog(final String uuid) {
        // Returns early when the activity is finishing, so no dialog is attached to a closing
        // window.
        if (this.isFinishing()) {
            return;
        }
        final DialogUtils mDialogUtils = new DialogUtils(this);
        mDialogUtils.setTitle("门口有人停留");
        mDialogUtils.setContent("门口视频录像正在上传云端");
        mDialogUtils.setOkBtnText("观看实时视频");
        mDialogUtils.setCancelBtnText("稍后观看录像");
        // The OK button opens the live camera detail screen for uuid. Only the cancel button's
        // label is set here, and no listener is attached to it.
        mDialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                Intent jumpIntent = new Intent(SecureRecordActivity.this, CatCameraDetailActivity.class);
                jumpIntent.putExtra("uuid", uuid);
                startActivity(jumpIntent);
            }
        });
        mDialogUtils.show();
    }

    private void showVideoDeletedDialog(final String uuid) {
        // Bottom dialog with a single dismiss button whose listener does nothing further.
        CommonBottomDialog waringDialog = new CommonBottomDialog.Builder(true)
                .setTips("该录像已被您删除")
                .setCancel("确定", new CommonBottomDialog.BottomDialogClickListener() {
                    @Override
                    public void click(CommonBottomDialog dialog) {

                    }
                }).build(mContext);
        waringDialog.show();
    }

    /**
     * Last status returned by the video check: 1 leads to the live-video dialog, 2 to the
     * recording or deadline handling, 3 to the deleted dialog. The initial 2 is overwritten before
     * it is read.
     */
    private int mIsUpdate = 2;
    /**
     * Guard against overlapping video checks. The check buttons clear it before calling
     * checkVideoIsUpdate and the completion paths below set it back, so a second tap during a
     * pending check is ignored.
     */
    private boolean mIsEnableClick = true;

    private void checkVideoIsUpdate(final String uuid, String video_time) {
        // video_time is treated as epoch milliseconds, since it is subtracted from
        // currentTimeMillis; Long.parseLong throws NumberFormatException for text that is not a
        // decimal long. The limit is 60*60*24*30 = 2,592,000 seconds. A recording 31 days old is
        // 2,678,400 seconds, over the limit, so only the local expiry dialog appears and no
        // request is made; one 29 days old (2,505,600 seconds) goes on to the server check.
        long currentTime = System.currentTimeMillis();
        //判断是否是30天以前的消息
        if ((currentTime - Long.parseLong(video_time)) / 1000 > 60 * 60 * 24 * 30) {
            //对话框
            final DialogUtils dialogUtils = new DialogUtils(mContext);
            dialogUtils.setTitle("提示");
            dialogUtils.setContent("录像已过期");
            dialogUtils.setOkBtnText("我知道了");
            // The flag is restored only when OK is tapped, so the check buttons stay inactive
            // until this dialog is acknowledged.
            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                    mIsEnableClick = true;
                }
            });
            dialogUtils.show();
        } else {
            // The parameters are built before the OSS token request and captured by its callback,
            // which sends them once a token is available.
            final RequestParams tmpParams = HttpManager.getGeneralParam(this, "/api/ddm/v1/check_vidoe_is_update");
            tmpParams.put("uuid", uuid);
            tmpParams.put("video_time", video_time);
            // The OSS client for this uuid is set up first, and the update check only runs after a
            // token arrives. A token failure just re-enables the check buttons without showing a
            // message.
            OssServiceManager.initialize(this, uuid, new OssServiceManager.OssGetTokenCallback() {
                @Override
                public void onSuccess() {
                    GlobalParam.gHttpMethod.checkVideoIsUpdate(SecureRecordActivity.this, tmpParams, new HttpInterface.GeneralCallback() {
                        @Override
                        public void onSuccess(Object... b) {
                            // The flag is restored before branching on the status, so the dialogs
                            // and navigation below do not block later checks.
                            mIsEnableClick = true;
                            mIsUpdate = (int) b[0];
                            // A status value other than 1, 2 or 3 leads to no dialog and no
                            // navigation.
                            if (mIsUpdate == 1) {
                                showWatchVideoDialog(uuid);
                            } else if (mIsUpdate == 2) {
                                // For status 2, b[2] says whether the recording exists and b[1]
                                // carries it; b[3], read only when it does not exist, carries the
                                // deadline value.
                                int hasExist = (int) b[2];
                                if (hasExist == 1) {
                                    final VideoInfo videoInfo = (VideoInfo) b[1];
                                    if (videoInfo != null) {
                                        // The recording is stored locally before any URL is
                                        // resolved, so it is saved even if the lookup below fails.
                                        mCloudVideoDao.add(videoInfo);
                                        // Success of this asynchronous picture-key lookup triggers
                                        // the jump. The intent's URLs come from the synchronous
                                        // getUrl overload, called once for the video key and once
                                        // for the picture key.
                                        OssServiceManager.getInstance(SecureRecordActivity.this, uuid).getUrl(videoInfo.getUuid(), videoInfo.getOss_detail().getBucket(), videoInfo.getOss_detail().getPic_key(), new OssServiceManager.GetUrlCallback() {
                                            @Override
                                            public void onSuccess(String url) {
                                                Intent jumpIntent = new Intent(SecureRecordActivity.this, CatCameraRecordActivity.class);
                                                jumpIntent.putExtra("video_id", "" + videoInfo.getVideo_id());
                                                jumpIntent.putExtra("video_url", OssServiceManager.getInstance(SecureRecordActivity.this, uuid).getUrl(videoInfo.getUuid(), videoInfo.getOss_detail().getBucket(), videoInfo.getOss_detail().getVideo_key()));
                                                jumpIntent.putExtra("pic_url", OssServiceManager.getInstance(SecureRecordActivity.this, uuid).getUrl(videoInfo.getUuid(), videoInfo.getOss_detail().getBucket(), videoInfo.getOss_detail().getPic_key()));
                                                jumpIntent.putExtra("uuid", videoInfo.getUuid());
                                                jumpIntent.putExtra("video_date_time", videoInfo.getVideo_time());
                                                startActivity(jumpIntent);
                                            }

                                            @Override
                                            public void onError(int error, String error_msg) {

                                            }
                                        });
                                    }
                                } else {
                                    // A deadline of 30 shows a single acknowledgement button. A
                                    // deadline of 1 or 7 adds a second button that calls
                                    // getCatHardwareInfo. Any other value shows nothing.
                                    int deadline = (int) b[3];
                                    if (deadline == 30) {
                                        final DialogUtils mCommonExceptionDialog = new DialogUtils(mContext);
                                        mCommonExceptionDialog.setTitle("提示");
                                        mCommonExceptionDialog.setContent("录像已过期");
                                        mCommonExceptionDialog.setOkBtnText("知道了");
                                        mCommonExceptionDialog.setOkListener(new DialogUtils.OKListener() {
                                            @Override
                                            public void onOKClicked() {
                                            }
                                        });
                                        mCommonExceptionDialog.show();
                                    } else if (deadline == 1 || deadline == 7) {
                                        final DialogUtils mCommonExceptionDialog = new DialogUtils(mContext);
                                        mCommonExceptionDialog.setTitle("提示");
                                        mCommonExceptionDialog.setContent("录像已过期");
                                        mCommonExceptionDialog.setCancelBtnText("知道了");
                                        mCommonExceptionDialog.setCancelListener(new DialogUtils.CancelListener() {
                                            @Override
                                            public void onCancelClicked() {
                                            }
                                        });
                                        mCommonExceptionDialog.setOkBtnText("增强版套餐");
                                        mCommonExceptionDialog.setOkListener(new DialogUtils.OKListener() {
                                            @Override
                                            public void onOKClicked() {
                                                //跳到增强版套餐类型选择
                                                getCatHardwareInfo(uuid);
                                            }
                                        });
                                        mCommonExceptionDialog.show();
                                    }
                                }
                            } else if (mIsUpdate == 3) {
                                // Status 3 shows the bottom dialog for a deleted recording.
                                showVideoDeletedDialog(uuid);
                            }
                        }

                        @Override
                        public void onError(int error, String error_msg) {
                            // Both failure kinds re-enable the check buttons and show the shared
                            // error toast.
                            mIsEnableClick = true;
                            DingUtils.showErrorAndWrongToastCommon(mContext, error, error_msg);
                        }

                        @Override
                        public void onWrong(int error, String error_msg) {
                            mIsEnableClick = true;
                            DingUtils.showErrorAndWrongToastCommon(mContext, error, error_msg);
                        }
                    });
                }

                @Override
                public void onError(int error, String error_msg) {
                    mIsEnableClick = true;
                }
            });
        }
    }

    /**
     * Collapses an event's group row and child row, then reports the end. The child first plays
     * scale_anim; when that ends it is set GONE and animGroup shrinks the heights to 0 over 400
     * ms. The group row, if it is on screen, fades with alpha_anim while the child scales and ends
     * GONE. listener runs only when the AnimatorSet ends, which is when the caller changes the
     * list.
     */
    public void anim(final View child, int groupPosition, View parent, final MyAnimatorListener listener) {
        MyLogger.ddLog("SecureRecordActivity").i("" + groupPosition);
        //每组含一个group和一个child，故group的可见索引为groupPosition * 2 - firstVisiblePosition
        int firstVisiblePosition = mLvDangerFragment.getRefreshableView().getFirstVisiblePosition();
        // For groupPosition 3 with firstVisiblePosition 4, the group row is child 2 of the list
        // view. An index outside the on-screen children makes getChildAt return null, and then
        // only the child row is animated.
        final View group = mLvDangerFragment.getRefreshableView().getChildAt(groupPosition * 2 - firstVisiblePosition);
        ValueAnimator groupA = null;
        if (group != null) {
            // The animation starts from the measured height, so the row must already have been
            // laid out; each frame writes the new height into its layout params and requests a
            // layout pass.
            groupA = ValueAnimator.ofInt(group.getMeasuredHeight(), 0);
            groupA.setInterpolator(new DecelerateInterpolator());
            groupA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int h = (int) valueAnimator.getAnimatedValue();
                    group.getLayoutParams().height = h;
                    group.requestLayout();
                }
            });
            groupA.setDuration(400);
        }

        // The child row shrinks the same way. It needs no restoring afterwards, because
        // getChildView inflates a new child view on every bind.
        ValueAnimator childA = ValueAnimator.ofInt(child.getMeasuredHeight(), 0);
        childA.setInterpolator(new DecelerateInterpolator());
        childA.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int h = (int) valueAnimator.getAnimatedValue();
                child.getLayoutParams().height = h;
                child.requestLayout();
            }
        });
        childA.setDuration(400);

        // With a group animator both heights shrink together; without one only the child does.
        final AnimatorSet animGroup = new AnimatorSet();
        if (groupA != null) {
            animGroup.play(groupA).with(childA);
        } else {
            animGroup.play(childA);
        }
        // On an AnimatorSet the interpolator and the duration below are passed on to its child
        // animators, replacing the equal values set on them above.
        animGroup.setInterpolator(new DecelerateInterpolator());
        animGroup.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // This is the only callback that reaches the caller; a cancelled set does not call
                // listener.
                listener.onAnimationEnd(animator);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animGroup.setDuration(400);

        // The AnimatorSet is not started here. It starts from the end of this view animation,
        // after the child has been hidden.
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_anim);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                child.setVisibility(View.GONE);
                animGroup.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        child.startAnimation(anim);
        if (group != null) {
            // The group fade runs in parallel with the child's scale animation and has no link to
            // the AnimatorSet, apart from the height animator that shrinks the same view.
            Animation group_anim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_anim);
            group_anim.setInterpolator(new DecelerateInterpolator());
            group_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    group.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            group.startAnimation(group_anim);
        }
    }

    /**
     * Toggles edit mode. Leaving it clears mIsSel and hides the bottom bar. Entering it shows the
     * bar, clears every selection flag so each session starts with nothing selected, and refreshes
     * the select-all label and the delete colour. Both paths swap the title icon and rebind all
     * rows, which adds or removes the row offsets and checkboxes.
     */
    private void editRecord() {
        if (mEditableMode) {
            mIsSel = false;
            titlebar.setRightIcon(R.mipmap.edit_icon);
            mEditableMode = false;
            ll_bottom_bar.setVisibility(View.GONE);
        } else {
            titlebar.setRightIcon(R.mipmap.comp_icon);
            mEditableMode = true;
            ll_bottom_bar.setVisibility(View.VISIBLE);
            for (int i = 0; i < mSafeInfo.size(); i++) {
                mSafeInfo.get(i).setSelect(false);
            }
            // With nothing selected the label shows the all text, unless no event is eligible; in
            // that case checkSelStatus finds no unselected eligible event and shows the cancel
            // text.
            checkSelStatus();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Caches the group row's views; one is created per inflated group view and stored as that
     * view's tag.
     */
    static class ViewHolder {
        @BindView(R.id.tv_danger_time)
        TextView mTvDangerTime;
        @BindView(R.id.iv_danger_item)
        ImageView mIvDangerItem;
        @BindView(R.id.tv_danger_line)
        TextView mTvDangerLine;
        @BindView(R.id.tv_danger_type)
        TextView mTvDangerType;
        @BindView(R.id.tv_danger_info)
        TextView mTvDangerInfo;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * One group per mSafeInfo entry and exactly one child per group. The child has no data object
     * of its own, and getChildView reads the event through its group position.
     */
    private class MyAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mSafeInfo.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mSafeInfo.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids are the group positions and child ids the child positions, which is always
            // 0 here.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Scratch value for the group being bound; it carries nothing from one call to the next.
         */
        private int mPriority;

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Group views are reused through the tag; child views are not reused at all.
            if (convertView == null) {
                convertView = View.inflate(SecureRecordActivity.this, R.layout.home_title_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // anim() leaves group views GONE with a height of 0. A recycled view must be made
                // visible and given its height back, or the row would stay hidden.
                convertView.setVisibility(View.VISIBLE);
                convertView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            String group_info;
            String time = mSafeInfo.get(groupPosition).getTime();
            // Icon by priority: 0 gives icon_family_safe, 1 through 8 icon_family_venture, exactly
            // 9 icon_family_danger, and anything else, negative or above 9, icon_family_safe.
            // Priority 5 therefore shows the venture icon.
            mPriority = mSafeInfo.get(groupPosition).getPriority();
            if (mPriority == 0) {
                holder.mIvDangerItem.setBackgroundResource(R.mipmap.icon_family_safe);
            } else if (mPriority >= 1 && mPriority < 9) {
                holder.mIvDangerItem.setBackgroundResource(R.mipmap.icon_family_venture);
            } else if (mPriority == 9) {
                holder.mIvDangerItem.setBackgroundResource(R.mipmap.icon_family_danger);
            } else {
                holder.mIvDangerItem.setBackgroundResource(R.mipmap.icon_family_safe);
            }
            // Text and colour come from warn_type. Most codes take a fixed entry of
            // group_text_array and either the dager or the valtetro_yellow colour; 2212 builds its
            // text from the finger name, and 5101, 2214 and 2215 use literal strings. Codes not
            // listed fall back to entry 8 in yellow.
            int warn_type = mSafeInfo.get(groupPosition).getWarn_type();
            String finger_name = mSafeInfo.get(groupPosition).getNickname();
            if (warn_type == 2204) {
                group_info = group_text_array[11];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 2206) {
                group_info = group_text_array[9];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.dager));
            } else if (warn_type == 2207) {
                group_info = group_text_array[6];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.dager));
            } else if (warn_type == 2201) {
                group_info = group_text_array[7];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.dager));
            } else if (warn_type == 2202) {
                group_info = group_text_array[5];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.dager));
            } else if (warn_type == 2103) {
                group_info = group_text_array[2];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 2205) {
                group_info = group_text_array[10];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 2102) {
                group_info = group_text_array[3];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 1102) {
                group_info = group_text_array[4];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 1000) {
                group_info = group_text_array[0];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 2105) {
                group_info = group_text_array[1];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 2208) {
                group_info = group_text_array[12];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 2209) {
                group_info = group_text_array[13];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 2210) {
                group_info = group_text_array[14];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 2211) {
                group_info = group_text_array[15];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 2212) {//胁迫指纹
                // With an empty name only the fixed suffix is shown.
                group_info = getFingerName(mSafeInfo.get(groupPosition)) + "胁迫指纹开门";
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.dager));
            } else if (warn_type == 3102) {
                group_info = group_text_array[17];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 3103){
                group_info = group_text_array[18];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            }
            else if (warn_type == 4101) {
                group_info = group_text_array[20];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 4203){
                group_info = group_text_array[21];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.dager));
            } else if (warn_type == 4202) {
                group_info = group_text_array[22];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.dager));
            } else if (warn_type == 4201) {
                group_info = group_text_array[23];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 4204) {
                group_info = group_text_array[24];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.dager));
            } else if (warn_type == 4102) {
                group_info = group_text_array[25];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if(warn_type == 5101) {
                holder.mTvDangerInfo.setText("电量低于10%");
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            } else if (warn_type == 2214) {
                holder.mTvDangerInfo.setText("关门后主锁舌未弹出");
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.dager));
            } else if (warn_type == 2215) {
                holder.mTvDangerInfo.setText("指纹和密码连续多次错误");
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.dager));
            } else {
                group_info = group_text_array[8];
                holder.mTvDangerInfo.setText(group_info);
                holder.mTvDangerInfo.setTextColor(getResources().getColor(R.color.valtetro_yellow));
            }
            holder.mTvDangerTime.setText(time);
            // In edit mode the time label moves 24 dp left unless select-all has been used, in
            // which case its current translation is kept. Outside edit mode it goes back to 0.
            if (mEditableMode) {
                if (!mIsSel) {
                    showAnimation(holder.mTvDangerTime, DensityUtils.dp2px(mContext, -24));
                }
            } else {
                showAnimation(holder.mTvDangerTime, DensityUtils.dp2px(mContext, 0));
            }

            // Only names longer than 8 characters are changed. One equal to the user's phone
            // number becomes the self label; any other keeps its first and last 3 characters
            // around an ellipsis, so a 10-character name abcdefghij shows as abc...hij. Names of 8
            // or fewer characters show unchanged, even when they equal the phone number.
            if (!TextUtils.isEmpty(finger_name) && finger_name.length() > 8) {
                if (TextUtils.equals(finger_name, GlobalParam.mUserInfo.getPhone())) {
                    finger_name = "我";
                } else {
                    String startStr = finger_name.substring(0, 3);
                    String endStr = finger_name.substring(finger_name.length() - 3, finger_name.length());
                    finger_name = startStr + "..." + endStr;
                }
            }

            holder.mTvDangerType.setText(finger_name);
            // Line and info are set visible on every bind, so a reused group view never keeps a
            // hidden state for them.
            holder.mTvDangerLine.setVisibility(View.VISIBLE);
            holder.mTvDangerInfo.setVisibility(View.VISIBLE);
            return convertView;
        }

        /**
         * Builds a new child view on every call: processed 1 takes the closed layout, otherwise
         * warn_type picks the layout and its controls. Device info for the event's uuid is looked
         * up on each bind. Lock rows read the role from lockInfo, door-camera rows from
         * catCameraInfo and the 3102 row from sensorInfo, so the lookup a branch uses has to be
         * non-null for that event.
         */
        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
            int warn_type = mSafeInfo.get(groupPosition).getWarn_type();
            int processed = mSafeInfo.get(groupPosition).getProcessed();
            DeviceInfoManager mDeviceInfoManager = DeviceInfoManager.getInstance(SecureRecordActivity.this);
            LockInfo lockInfo = mDeviceInfoManager.getLockerInfo(mSafeInfo.get(groupPosition).getUuid());
            CatCameraInfo catCameraInfo = mDeviceInfoManager.getCatCameraInfo(mSafeInfo.get(groupPosition).getUuid());
            SensorInfo sensorInfo = mDeviceInfoManager.getSensorInfo(mSafeInfo.get(groupPosition).getUuid());
            mDeviceInfoManager.getCenterInfo(mSafeInfo.get(groupPosition).getUuid());

            if (processed == 1) {
                convertView = View.inflate(SecureRecordActivity.this, R.layout.home_danger_close_item, null);
            } else {
                if (warn_type == 2206) {
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_danger_gessl_item, null);

                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_danger_confirm2);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    // Selectable rows share one pattern. In edit mode the checkbox shows and the
                    // row moves 14 dp left; a tap flips the event's select flag and refreshes the
                    // bottom bar, and a role other than master gets a grey box whose tap listener
                    // is replaced with a no-op. Outside edit mode the row sits 10 dp right and the
                    // checkbox is invisible but still takes its space.
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        // The listener reads the event through the captured groupPosition when it
                        // is tapped, not when it was bound.
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        // The checked state is copied from the model on every bind, because the
                        // view was just inflated and starts unchecked.
                        if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }

                    // Only the master role can confirm; for any other role the button is removed
                    // from the layout.
                    if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The list can shrink between binding and tapping, so a captured
                                // index past the end is ignored.
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                // The button is disabled right after the request is started, so
                                // repeated taps cannot send duplicates while the reply is pending.
                                confirmSafe(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                } else if (warn_type == 2207) {
                    // Same structure as the 2206 row, with the geserr layout and its
                    // bt_danger_confirm button.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_danger_geserr_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_danger_confirm);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }

                    if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                confirmSafe(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                } else if (warn_type == 2215) {//指纹和密码错误风险
                    // Same structure as the 2206 row, including the bt_danger_confirm2 button id.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_danger_pwdandfp_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_danger_confirm2);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }

                    if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                confirmSafe(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                } else if (warn_type == 2201) {//密码错误风险
                    // Same structure as the 2206 row, with the pwderr layout.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_danger_pwderr_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_danger_confirm2);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }

                    if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                confirmSafe(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                } else if (warn_type == 2202) {
                    // Same structure as the 2207 row, with the openkey layout and the
                    // bt_danger_confirm button.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_danger_openkey_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_danger_confirm);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }

                    if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                confirmSafe(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                } else if (warn_type == 2103) {
                    // This row can never be ticked: in edit mode it always gets the grey box and a
                    // no-op tap listener, whatever the role, and it has no confirm button. The
                    // eligibility test also excludes 2103.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_lowbattery_item, null);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        checkBox.setBackgroundResource(R.mipmap.chk_gray);
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                } else if (warn_type == 2102) {
                    // Not selectable in the view either. The eligibility test does not exclude
                    // 2102, but changeItemStatus skips it and its box has no working tap listener,
                    // so its flag can only be set by something outside this view.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_downkey_item, null);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        checkBox.setBackgroundResource(R.mipmap.chk_gray);
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                } else if (warn_type == 2105) {
                    // In edit mode the checkbox is grey and inert whatever the role; the second
                    // tap listener assignment replaces the first.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_unbindgateway_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_danger_confirm);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        checkBox.setBackgroundResource(R.mipmap.chk_gray);
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                    // The master-only button starts the lock-binding flow instead of sending a
                    // confirmation.
                    if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String bind_locker_type;
                                // The F3 list is checked first, so a model in both lists follows
                                // the F3 rules. Within F3, LOCKTYPECHEVY or TFPL801 gives
                                // LOCKTYPECHEVY, LOCKTYPEF4 or PFPL802 gives LOCKTYPEF4,
                                // LOCKTYPEP3 or PFPL803 gives LOCKTYPEP3, and any other F3 model
                                // gives LOCKTYPE2. Any model in F2 gives LOCKTYPE1. Outside both
                                // lists only an exact LOCKTYPECHEVY keeps that type; everything
                                // else becomes LOCKTYPE1S.
                                if (DingUtils.isHave(YDBleManager.F3_MODEL_ARR, lockInfo.getModel())) {
                                    if (TextUtils.equals(YDBleManager.LOCKTYPECHEVY, lockInfo.getModel()) || TextUtils.equals("TFPL801", lockInfo.getModel())) {
                                        bind_locker_type = YDBleManager.LOCKTYPECHEVY;
                                    } else if (TextUtils.equals(YDBleManager.LOCKTYPEF4, lockInfo.getModel()) || TextUtils.equals("PFPL802", lockInfo.getModel())) {
                                        bind_locker_type = YDBleManager.LOCKTYPEF4;
                                    } else if (TextUtils.equals(YDBleManager.LOCKTYPEP3, lockInfo.getModel()) || TextUtils.equals("PFPL803", lockInfo.getModel())) {
                                        bind_locker_type = YDBleManager.LOCKTYPEP3;
                                    } else {
                                        bind_locker_type = YDBleManager.LOCKTYPE2;
                                    }
                                } else if (DingUtils.isHave(YDBleManager.F2_MODEL_ARR, lockInfo.getModel())) {
                                    bind_locker_type = YDBleManager.LOCKTYPE1;
                                } else {
                                    if (TextUtils.equals(YDBleManager.LOCKTYPECHEVY, lockInfo.getModel())) {
                                        bind_locker_type = YDBleManager.LOCKTYPECHEVY;
                                    } else {
                                        bind_locker_type = YDBleManager.LOCKTYPE1S;
                                    }
                                }
                                // 按系统版本申请所需的动态权限
                                String[] permissionGroup = new String[]{
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.ACCESS_FINE_LOCATION};
                                // Below Android 12 (API 31, VERSION_CODES.S) the set is coarse and
                                // fine location. From API 31 on it is coarse location, external
                                // storage write and the three Bluetooth runtime permissions,
                                // without fine location.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    permissionGroup = new String[]{
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.BLUETOOTH_SCAN,
                                            Manifest.permission.BLUETOOTH_ADVERTISE,
                                            Manifest.permission.BLUETOOTH_CONNECT
                                    };
                                }

                                // A false result ends the click here without starting either
                                // screen and without updating curGroupPosition.
                                if (!PermissionHelper.checkPermission(SecureRecordActivity.this, permissionGroup)) {
                                    return;
                                }

                                //已有中心则选择中心，否则先添加中心
                                if (mDeviceInfoManager.getCenterCount() > 0) {
                                    Intent intent = new Intent(SecureRecordActivity.this, ChooseCenterActivity.class);
                                    intent.putExtra("bind_locker_type", bind_locker_type);
                                    intent.putExtra("jump_from", ChooseCenterActivity.JUMP_FROM_ADD_LOCK);
                                    startActivityForResult(intent, 2);
                                } else {
                                    // Both screens receive the same two extras and request code 2,
                                    // so onActivityResult treats a return from either one the same
                                    // way.
                                    Intent intent = new Intent(SecureRecordActivity.this, AddCenterStep1Activity.class);
                                    intent.putExtra("bind_locker_type", bind_locker_type);
                                    intent.putExtra("jump_from", ChooseCenterActivity.JUMP_FROM_ADD_LOCK);
                                    startActivityForResult(intent, 2);
                                }
                                // Recording the index after starting the activity still works,
                                // because the result is only delivered after this click handler
                                // has returned.
                                curGroupPosition = groupPosition;
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                } else if (warn_type == 1000) {//手机app通知权限
                    // Selectable for the master role, with the role read from lockInfo. Its button
                    // opens this app's system details page with request code 1, so
                    // onActivityResult can drop these events once notifications are enabled.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture__phoneper_item, null);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                    View mBtVentureOpen = convertView.findViewById(R.id.bt_venture_open);
                    mBtVentureOpen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package: URI with this app's own package name makes the settings
                            // screen open on this app.
                            intent.setData(Uri.parse("package:" + SecureRecordActivity.this.getPackageName()));
                            startActivityForResult(intent, 1);
                        }
                    });
                } else if (warn_type == 1102) {
                    // Not selectable: grey box, no-op listener, no confirm button.
                    // changeItemStatus also skips 1102.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_downboth_item, null);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        checkBox.setBackgroundResource(R.mipmap.chk_gray);
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                } else if (warn_type == 2205) {
                    // Not selectable, like 1102; changeItemStatus also skips 2205.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_relock_item, null);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        checkBox.setBackgroundResource(R.mipmap.chk_gray);
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                } else if (warn_type == 2204) {
                    // Selectable for the master role like the 2206 row, but it has no confirm
                    // button at all.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_timeerr_item, null);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                } else if (warn_type == 2208) {
                    // Same structure as the 2206 row, with its own button id
                    // bt_venture_clock_chip_error.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_clock_chip_error_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_venture_clock_chip_error);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }

                    if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                confirmSafe(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                } else if (warn_type == 2209) {
                    // Same structure as the 2206 row, with the button id
                    // bt_venture_ring_light_error.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_ring_light_error_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_venture_ring_light_error);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }

                    if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                confirmSafe(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                } else if (warn_type == 2210) {//指纹模组故障
                    // Same structure as the 2206 row, with the button id
                    // bt_venture_finger_sensor_error.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_finger_sensor_error_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_venture_finger_sensor_error);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }

                    if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                confirmSafe(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                } else if (warn_type == 2211) {//密码触摸板故障
                    // Same structure as the 2206 row, with the button id
                    // bt_venture_password_touch_error.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_password_touch_error_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_venture_password_touch_error);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }

                    if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                confirmSafe(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                } else if (warn_type == 2212) {//胁迫指纹
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_danger_finger_stress_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_danger_finger_stress);
                    TextView mDetailInfo = (TextView) convertView.findViewById(R.id.tv_danger_detailinfo);
                    //在详情中填入胁迫指纹的名称
                    String fingerInfoStr = mDetailInfo.getText().toString();
                    // String.format uses the layout's text as a template. If that text has no
                    // format specifier the name is left out without an error, and a % sign not
                    // followed by a valid conversion makes format throw.
                    mDetailInfo.setText(String.format(fingerInfoStr, getFingerName(mSafeInfo.get(groupPosition))));
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }

                    if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                confirmSafe(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                } else if (warn_type == 3103) {//传感器电量不足
                    // Not selectable and without a button; the eligibility test also excludes
                    // 3103.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_sensor_lowbattery_item, null);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        checkBox.setBackgroundResource(R.mipmap.chk_gray);
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                } else if (warn_type == 3102) {
                    // Selectable like the 2206 row, but the role comes from sensorInfo, and the
                    // row has no confirm button.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_sensor_downkey_item, null);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (sensorInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                } else if (warn_type == 4101) {//门镜电量不足
                    // Not selectable and without a button; the eligibility test also excludes
                    // 4101.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_door_mirror_lowbattery_item, null);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        checkBox.setBackgroundResource(R.mipmap.chk_gray);
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                } else if (warn_type == 4102) {
                    // Not selectable and without a button; the eligibility test also excludes
                    // 4102.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_door_mirror_less_lowbattery_item, null);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        checkBox.setBackgroundResource(R.mipmap.chk_gray);
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                } else if (warn_type == 4203) {
                    // Door-camera row. The role comes from catCameraInfo, the confirm button uses
                    // confirmSafe2 so the row animates away, and a second button checks the
                    // event's recording.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_danger_door_mirror_prize_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_danger_door_mirror_prize);
                    Button mBtCheckBtn = (Button) convertView.findViewById(R.id.bt_danger_door_mirror_check);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (catCameraInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                    // The inflated row is captured so confirmSafe2 and anim can collapse this
                    // exact view.
                    final View itemView = convertView;
                    if (catCameraInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                confirmSafe2(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition, itemView, parent);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                    mBtCheckBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mIsEnableClick blocks a second check while one is pending;
                            // video_time comes from the event's detail object.
                            if (mIsEnableClick) {
                                mIsEnableClick = false;
                                checkVideoIsUpdate(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getDetail().getVideo_time());
                            }
                        }
                    });
                } else if (warn_type == 4202) {
                    // Same structure as the 4203 row, with the long-stay layout; the confirm
                    // button id is bt_danger_door_stay.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_danger_door_long_stay_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_danger_door_stay);
                    Button mBtCheckBtn = (Button) convertView.findViewById(R.id.bt_danger_door_mirror_check);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (catCameraInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }

                    final View itemView = convertView;
                    if (catCameraInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                confirmSafe2(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition, itemView, parent);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                    mBtCheckBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mIsEnableClick) {
                                mIsEnableClick = false;
                                checkVideoIsUpdate(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getDetail().getVideo_time());
                            }
                        }
                    });
                } else if (warn_type == 4201) {//门口有人停留
                    // Same structure as the 4203 row, with the door-stay layout.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_danger_door_stay_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_danger_door_stay);
                    Button mBtCheckBtn = (Button) convertView.findViewById(R.id.bt_danger_door_mirror_check);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (catCameraInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                    final View itemView = convertView;
                    if (catCameraInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                confirmSafe2(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition, itemView, parent);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                    mBtCheckBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mIsEnableClick) {
                                mIsEnableClick = false;
                                checkVideoIsUpdate(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getDetail().getVideo_time());
                            }
                        }
                    });
                } else if (warn_type == 4204) {//猫眼被遮挡
                    // Same structure as the 4203 row, with the covered-camera layout and the
                    // bt_danger_door_stay button id.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_cat_camera_be_covered_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_danger_door_stay);
                    Button mBtCheckBtn = (Button) convertView.findViewById(R.id.bt_danger_door_mirror_check);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (catCameraInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                    final View itemView = convertView;
                    if (catCameraInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                confirmSafe2(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition, itemView, parent);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                    mBtCheckBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mIsEnableClick) {
                                mIsEnableClick = false;
                                checkVideoIsUpdate(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getDetail().getVideo_time());
                            }
                        }
                    });
                }else if(warn_type == 5101) {//智能密钥电量低
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_venture_intelligent_key_lowbattery_item, null);
                    TextView tv_danger_detailinfo = convertView.findViewById(R.id.tv_danger_detailinfo);
                    // The detail text starts with the event nickname and the low-battery phrase.
                    // When the lock named by the detail's lock_uuid is found and has settings, its
                    // nickname and a hyphen go in front, so a lock nickname Front door and an
                    // event nickname Key 1 give Front door-Key 1 followed by the phrase.
                    String detailinfo =  mSafeInfo.get(groupPosition).getNickname() + "电量低于10%" ;
                    LockInfo lockerInfo = mDeviceInfoManager.getLockerInfo(mSafeInfo.get(groupPosition).getDetail().getLock_uuid());
                    String real_name = "";
                    if (lockerInfo != null) {
                        if (lockerInfo.getSettings() != null) {
                            real_name = lockerInfo.getSettings().getNickname();
                            detailinfo = real_name + "-" + detailinfo;
                        }
                    }
                    tv_danger_detailinfo.setText(detailinfo);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        // Not selectable and without a confirm button; its box is grey whatever
                        // the role.
                        checkBox.setBackgroundResource(R.mipmap.chk_gray);
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                }else if (warn_type == 2214) {//关门后主锁舌未弹出
                    // Same structure as the 2206 row, with the locktongue layout and the
                    // bt_danger_confirm2 button.
                    convertView = View.inflate(SecureRecordActivity.this, R.layout.home_danger_unclose_locktongue_item, null);
                    Button mBtConfirm = (Button) convertView.findViewById(R.id.bt_danger_confirm2);
                    RelativeLayout rl_checkbox = convertView.findViewById(R.id.rl_checkbox);
                    CheckBox checkBox = convertView.findViewById(R.id.checkbox_history_item);
                    if (mEditableMode) {
                        checkBox.setVisibility(View.VISIBLE);
                        if (mIsSel) {
                            convertView.setTranslationX(DensityUtils.dp2px(mContext, -14));
                        } else {
                            showAnimation(convertView, DensityUtils.dp2px(mContext, -14));
                        }
                        rl_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSafeInfo.get(groupPosition).isSelect()) {
                                    checkBox.setChecked(false);
                                    mSafeInfo.get(groupPosition).setSelect(false);
                                } else {
                                    checkBox.setChecked(true);
                                    mSafeInfo.get(groupPosition).setSelect(true);
                                }
                                checkSelStatus();
                            }
                        });
                        if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                            checkBox.setBackgroundResource(R.mipmap.icon_no_choose);
                            if (mSafeInfo.get(groupPosition).isSelect()) {
                                checkBox.setChecked(true);
                            } else {
                                checkBox.setChecked(false);
                            }
                        } else {
                            checkBox.setBackgroundResource(R.mipmap.chk_gray);
                            rl_checkbox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                        }
                    } else {
                        convertView.setTranslationX(DensityUtils.dp2px(mContext, 10));
                        checkBox.setVisibility(View.INVISIBLE);
                    }

                    if (lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER) {
                        mBtConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (groupPosition >= mSafeInfo.size()) {
                                    return;
                                }
                                confirmSafe(mSafeInfo.get(groupPosition).getUuid(), mSafeInfo.get(groupPosition).getWarn_type(), mSafeInfo.get(groupPosition).getMilTime(), groupPosition);
                                ((Button) v).setEnabled(false);
                                ((Button) v).setClickable(false);
                            }
                        });
                    } else {
                        mBtConfirm.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children cannot be selected as list items; all interaction goes through the buttons
            // and checkbox areas inside them.
            return false;
        }
    }

    /**
     * Sets the translation immediately, without animating, to the given value, which callers
     * pass already converted to pixels.
     */
    private void showAnimation(View convertView, int dp) {
        convertView.setTranslationX(dp);
    }

    @OnClick(R.id.tv_sel_all_btn)
    public void onSelAllClicked() {
        // mIsSel is set before the zero check, so even a tap that changes nothing marks select-all
        // as used.
        mIsSel = true;
        if (getValidSelNum() == 0) {
            return;
        }
        // The current label decides the action. The all text selects every event not of type 2103,
        // 2102, 2105, 1102 or 2205 and switches to the cancel text; the cancel text clears those
        // flags. checkSelStatus then recomputes the label from the flags and can replace the text
        // just set.
        if (tv_sel_all_btn.getText().toString().equals("全部")) {
            changeItemStatus(true);
            tv_sel_all_btn.setText("取消");
        } else {
            changeItemStatus(false);
            tv_sel_all_btn.setText("全部");
        }
        checkSelStatus();
    }

    /**
     * Its type filter differs from the eligibility test: it also sets flags on 3103, 4101 and 4102
     * events and on events that are not owned or are already processed. Those flags are never
     * counted, because checkSelStatus, onDelBtnClicked and delEvent all require eligibility as
     * well.
     */
    private void changeItemStatus(boolean b) {
        for (int i = 0; i < mSafeInfo.size(); i++) {
            int type = mSafeInfo.get(i).getWarn_type();
            if (type != 2103 && type != 2102 && type != 2105 &&
                    type != 1102 && type != 2205) {
                mSafeInfo.get(i).setSelect(b);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * An event is eligible when isOnwer is true for its uuid, its type is not 2103, 3103, 4101 or
     * 4102, and processed is 0 or 2. The first loop looks for an eligible event that is not
     * selected; the second for one that is. With three eligible events of which two are selected,
     * the label reads all and the delete text is highlighted.
     */
    private void checkSelStatus() {
        boolean isAll = true;
        for (int i = 0; i < mSafeInfo.size(); i++) {
            // This condition appears again in onDelBtnClicked, its OK handler, delEvent and
            // getValidSelNum, and every copy has to change together.
            if (!mSafeInfo.get(i).isSelect() && isOnwer(mSafeInfo.get(i).getUuid()) && mSafeInfo.get(i).getWarn_type() != 2103
                    && mSafeInfo.get(i).getWarn_type() != 3103 && mSafeInfo.get(i).getWarn_type() != 4101
                    && mSafeInfo.get(i).getWarn_type() != 4102
                    && (mSafeInfo.get(i).getProcessed() == 2 || mSafeInfo.get(i).getProcessed() == 0)) {
                isAll = false;
                break;
            }
        }
        // With no eligible events isAll stays true, so the label shows the cancel text even though
        // nothing is selected.
        if (isAll) {
            tv_sel_all_btn.setText("取消");
        } else {
            tv_sel_all_btn.setText("全部");
        }

        boolean hasSelItem = false;
        for (int i = 0; i < mSafeInfo.size(); i++) {
            if (mSafeInfo.get(i).isSelect() && isOnwer(mSafeInfo.get(i).getUuid()) && mSafeInfo.get(i).getWarn_type() != 2103
                    && mSafeInfo.get(i).getWarn_type() != 3103 && mSafeInfo.get(i).getWarn_type() != 4101
                    && mSafeInfo.get(i).getWarn_type() != 4102
                    && (mSafeInfo.get(i).getProcessed() == 2 || mSafeInfo.get(i).getProcessed() == 0)) {
                hasSelItem = true;
                break;
            }
        }
        if (hasSelItem) {
            // Highlight colour when at least one eligible event is selected, grey otherwise. The
            // colour is only a hint: onDelBtnClicked counts again and returns when the count is
            // zero.
            tv_delete_btn.setTextColor(Color.parseColor("#ff8c00"));
        } else {
            tv_delete_btn.setTextColor(Color.parseColor("#FFAAAAAA"));
        }
    }

    @OnClick(R.id.tv_delete_btn)
    public void onDelBtnClicked() {
        // Counts the eligible selected events. Zero does nothing; more than 100 shows a notice; 1
        // to 100 asks for confirmation and sends on OK.
        int mValidEventCount = 0;
        for (int i = 0; i < mSafeInfo.size(); i++) {
            if (mSafeInfo.get(i).isSelect() && isOnwer(mSafeInfo.get(i).getUuid()) && mSafeInfo.get(i).getWarn_type() != 2103
                    && mSafeInfo.get(i).getWarn_type() != 3103 && mSafeInfo.get(i).getWarn_type() != 4101
                    && mSafeInfo.get(i).getWarn_type() != 4102
                    && (mSafeInfo.get(i).getProcessed() == 2 || mSafeInfo.get(i).getProcessed() == 0)) {
                mValidEventCount++;
            }
        }
        if (mValidEventCount == 0) {
            return;
        }
        // More than 100 sends nothing. The notice's OK trims the selection to 100, and the user
        // then has to tap delete again.
        if (mValidEventCount > 100) {
            DialogUtils dialogUtils = new DialogUtils(this);
            dialogUtils.setTitle("提示");
            dialogUtils.setContent("一次最多确认100条事件");
            dialogUtils.setOkBtnText("我知道了");
            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                    int dealEventNum = 0;
                    // Keeps the first 100 eligible selected events in list order and clears the
                    // rest: with 130 selected, 100 stay and 30 are cleared. Flags on events that
                    // are not eligible are left as they are.
                    for (int i = 0; i < mSafeInfo.size(); i++) {
                        if (mSafeInfo.get(i).isSelect()) {
                            if (isOnwer(mSafeInfo.get(i).getUuid()) && mSafeInfo.get(i).getWarn_type() != 2103
                                    && mSafeInfo.get(i).getWarn_type() != 3103 && mSafeInfo.get(i).getWarn_type() != 4101
                                    && mSafeInfo.get(i).getWarn_type() != 4102
                                    && (mSafeInfo.get(i).getProcessed() == 2 || mSafeInfo.get(i).getProcessed() == 0)) {
                                //前100条保持选中
                                if (dealEventNum < 100) {
                                    dealEventNum++;
                                } else {
                                    //剩下的设置为false
                                    mSafeInfo.get(i).setSelect(false);
                                }
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
            dialogUtils.show();
        } else {
            // The count in the message is taken now; delEvent builds its list from the flags again
            // when OK is tapped.
            DialogUtils dialogUtils = new DialogUtils(this);
            dialogUtils.setTitle("提示");
            dialogUtils.setContent("确认" + mValidEventCount + "条?");
            dialogUtils.setCancelBtnText("取消");
            dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                @Override
                public void onCancelClicked() {
                }
            });
            dialogUtils.setOkBtnText("确定 ");
            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                @Override
                public void onOKClicked() {
                    delEvent();
                }
            });
            dialogUtils.show();
        }
    }

    /**
     * Sends every eligible selected event in one deal request, as a JSON array in the list
     * parameter. mSentInfo keeps the SafeInfo objects themselves rather than indices, so the
     * success handler marks the events that were sent even if the list was reordered or replaced
     * in the meantime.
     */
    private void delEvent() {
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/v1/safety/operations/deal");
        requestParams.put("timestamp", System.currentTimeMillis());
        List<EventInfo> mDetails = new ArrayList<>();
        final List<SafeInfo> mSentInfo = new ArrayList<>();
        for (int i = 0; i < mSafeInfo.size(); i++) {
            if (mSafeInfo.get(i).isSelect() && isOnwer(mSafeInfo.get(i).getUuid()) && mSafeInfo.get(i).getWarn_type() != 2103
                    && mSafeInfo.get(i).getWarn_type() != 3103 && mSafeInfo.get(i).getWarn_type() != 4101
                    && mSafeInfo.get(i).getWarn_type() != 4102
                    && (mSafeInfo.get(i).getProcessed() == 2 || mSafeInfo.get(i).getProcessed() == 0)) {
                EventInfo eventInfo = new EventInfo();
                eventInfo.uuid = mSafeInfo.get(i).getUuid();
                eventInfo.warn_type = mSafeInfo.get(i).getWarn_type();
                eventInfo.time = mSafeInfo.get(i).getMilTime();
                mDetails.add(eventInfo);
                mSentInfo.add(mSafeInfo.get(i));
            }
        }
        // Gson writes the EventInfo field names as JSON keys, so renaming a field of EventInfo
        // changes the request body.
        requestParams.put("list", GlobalParam.mGson.toJson(mDetails));

        GlobalParam.gHttpMethod.delEvent(requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... b) {
                // Every event that was sent becomes processed 1. That fails the
                // eligibility test, so checkSelStatus greys the delete button. The flags
                // themselves stay set.
                for (SafeInfo safeInfo : mSentInfo) {
                    safeInfo.setProcessed(1);
                }
                mAdapter.notifyDataSetChanged();
                checkSelStatus();
            }


            @Override
            public void onError(int error, String error_msg) {
                // Errors leave the flags and the processed values unchanged, so the same selection
                // can be sent again.
                mToast.showError(error_msg);
            }

            @Override
            public void onWrong(int error, String error_msg) {
                mToast.showError(error_msg);
            }
        });
    }


    /**
     * Shape of one entry in the list parameter; its three public fields map one-to-one to the keys
     * uuid, warn_type and time.
     */
    private class EventInfo {
        public String uuid;
        public int warn_type;
        public long time;
    }

    /**
     * Counts eligible events whether they are selected or not; onSelAllClicked ignores the tap
     * when the result is zero.
     */
    private int getValidSelNum() {
        int count = 0;
        for (int i = 0; i < mSafeInfo.size(); i++) {
            if (isOnwer(mSafeInfo.get(i).getUuid()) && mSafeInfo.get(i).getWarn_type() != 2103
                    && mSafeInfo.get(i).getWarn_type() != 3103 && mSafeInfo.get(i).getWarn_type() != 4101
                    && mSafeInfo.get(i).getWarn_type() != 4102
                    && (mSafeInfo.get(i).getProcessed() == 2 || mSafeInfo.get(i).getProcessed() == 0)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Looks the uuid up as a lock, then a cat camera, then a sensor, then a center. The first kind
     * found decides, and the result is true only when that device's role is ROLE_MASTER. A uuid
     * that matches none returns false, which makes its event ineligible for selection.
     */
    private boolean isOnwer(String uuid) {
        DeviceInfoManager mDeviceInfoManager = DeviceInfoManager.getInstance(this);
        LockInfo lockInfo = mDeviceInfoManager.getLockerInfo(uuid);
        if (lockInfo != null) {
            return lockInfo.getRole() == DeviceInfoManager.ROLE_MASTER;
        }
        CatCameraInfo catCameraInfo = mDeviceInfoManager.getCatCameraInfo(uuid);
        if (catCameraInfo != null) {
            return catCameraInfo.getRole() == DeviceInfoManager.ROLE_MASTER;
        }
        SensorInfo sensorInfo = mDeviceInfoManager.getSensorInfo(uuid);
        if (sensorInfo != null) {
            return sensorInfo.getRole() == DeviceInfoManager.ROLE_MASTER;
        }

        CenterInfo centerInfo = mDeviceInfoManager.getCenterInfo(uuid);
        if (centerInfo != null) {
            return centerInfo.getRole() == DeviceInfoManager.ROLE_MASTER;
        }
        return false;
    }

    private void getCatHardwareInfo(final String uuid) {
        HttpManager.getGeneralParam(this, "/api/ddm/v1/get_device_info");
        // On success opens AboutActivity with intent_type 4, the user's access token, the device
        // type and the uuid; a null device does nothing, and both failure kinds show the shared
        // error toast.
        GlobalParam.gHttpMethod.getDoorMirrorHardwareInfo(this, uuid, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... b) {
                // b[0] carries the device; the cast assumes that shape.
                DDMDevice ddmDevice = (DDMDevice) b[0];
                if (ddmDevice != null) {
                    Intent jumpIntent = new Intent(mContext, AboutActivity.class);
                    jumpIntent.putExtra("intent_type", 4);
                    jumpIntent.putExtra("access_token", GlobalParam.mUserInfo.getAccessToken());
                    jumpIntent.putExtra("device_type", ddmDevice.getDevice_type());
                    jumpIntent.putExtra("uuid", uuid);
                    startActivity(jumpIntent);
                }
            }

            @Override
            public void onError(int error, String error_msg) {
                DingUtils.showErrorAndWrongToastCommon(mContext, error, error_msg);
            }

            @Override
            public void onWrong(int error, String error_msg) {
                DingUtils.showErrorAndWrongToastCommon(mContext, error, error_msg);
            }
        });
    }
}
