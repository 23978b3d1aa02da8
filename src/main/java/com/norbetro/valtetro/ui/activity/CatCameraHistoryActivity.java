/*
 * Shows one device's cloud video history as a list loaded in pages of 20. A strip of the last 60
 * days filters the list by day, and the list supports pull-to-refresh and load-more. An edit mode
 * adds check boxes so the user can mark chosen videos as read or delete them. The device uuid and
 * the user's role come from the launching intent. Each page from the server is written into the
 * local CloudVideoDao and added to mHistoryList, which the list adapter shares. Network callbacks
 * hand UI work to mUIHandler as UI_* messages. For the first page after start, after playback or
 * after a day is chosen, a one-time loading screen hides the list until the request returns;
 * isOnceRequestExist and isOnceRequestFinish control that screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.CalendarDate;
import com.valtetro.ydservice.model.VideoInfo;
import com.loopj.android.http.RequestParams;
import com.m7.imkfsdk.utils.DateUtil;
import com.m7.imkfsdk.utils.DensityUtil;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.CEn7DayRecyclerAdapter;
import com.norbetro.valtetro.adapter.CatCameraHistoryAdapter;
import com.norbetro.valtetro.customview.CustomPtrFrameLayout;
import com.norbetro.valtetro.customview.CustomPtrLoadingView;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.MyAnimatorListener;
import com.norbetro.valtetro.event.VideoInfoUpdateEvent;
import com.norbetro.valtetro.oss.OssServiceManager;
import com.norbetro.valtetro.sql.CloudVideoDao;
import com.norbetro.valtetro.utils.AnimUtil;
import com.norbetro.valtetro.utils.DateUtils;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers itself in onCreate as the DAO's change listener and receives those changes through
 * onChange.
 */
public class CatCameraHistoryActivity extends BaseActivity implements CloudVideoDao.IORMSQLiteOnChangeListener{

    public static final String TAG = "CatCameraHistoryActivity";

    @BindView(R.id.customRecycler_calendar)
    RecyclerView customRecycler_calendar;
    @BindView(R.id.ll_calendar)
    LinearLayout ll_calendar;
    @BindView(R.id.ll_calendar_bg)
    LinearLayout ll_calendar_bg;
    @BindView(R.id.ll_calendar_switch)
    LinearLayout ll_calendar_switch;
    @BindView(R.id.tv_calendar)
    TextView tv_calendar;
    @BindView(R.id.ll_calendar_container)
    LinearLayout ll_calendar_container;
    /**
     * Holds the operate bar that is added when edit mode starts and removed when it ends.
     */
    @BindView(R.id.rl_history_container)
    LinearLayout rl_history_container;
    @BindView(R.id.recycler_cat_camera_history)
    RecyclerView recyclerCatCameraHistory;
    /**
     * initPtr attaches the refresh and load-more listeners to this frame and clearPtr removes
     * them. Its visibility is switched off while the one-time load runs.
     */
    @BindView(R.id.ptr)
    CustomPtrFrameLayout pullToRefresh;
    /**
     * Plays the AnimationDrawable loading frames while the one-time load runs.
     */
    @BindView(R.id.pull_to_refresh_image)
    ImageView pull_to_refresh_image;
    @BindView(R.id.iv_left)
    ImageView iv_left;
    @BindView(R.id.iv_right)
    ImageView iv_right;
    @BindView(R.id.tv_left)
    TextView tv_left;
    @BindView(R.id.tv_right)
    TextView tv_right;
    @BindView(R.id.tv_history_date)
    TextView tvHistoryDate;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    /**
     * MODE_READ and MODE_EDIT are the two values of mActionMode. MODE_READ_CLICKED is used only as
     * a handler message code that recomputes whether the edit button is enabled.
     */
    private static final int MODE_EDIT = 2;
    private static final int MODE_READ = 1;
    private static final int MODE_READ_CLICKED = 3;
    /**
     * Message codes for mUIHandler. The ADD and DELETE cases do nothing and UPDATE only logs.
     * UI_REQUEST_ERROR may carry server error text in obj.
     */
    public static final int UI_REFRESH_FROM_SERVER = 1001;
    public static final int UI_REFRESH_FROM_DB_ADD = 1002;
    public static final int UI_REFRESH_FROM_DB_UPDATE = 1003;
    public static final int UI_REFRESH_FROM_DB_DELETE = 1004;
    public static final int UI_REQUEST_ERROR = 1005;
    public static final int UI_UPDATE_ADAPTER_SET_READED = 1006;
    /**
     * Polling message that checks whether the one-time load has finished.
     */
    private static final int UI_REFRESH_PULL_LIST = 1009;
    private ToastCommon mToastCommon;

    private String mUuid;
    private CatCameraHistoryAdapter mCatCameraHistoryAdapter;
    CustomPtrLoadingView custom_circles_head;
    LinearLayoutManager manager = null;

    /**
     * True while a one-time load is pending or showing. It starts as true so the first onResume
     * loads page 1. hideOncePtrLoading clears it, and showOncePtrLoading or a RESULT_OK return
     * from playback sets it again.
     */
    boolean isOnceRequestExist = true;
    /**
     * Set by any of the three video-request callbacks, but only while isOnceRequestExist is true.
     * The UI_REFRESH_PULL_LIST poll waits for it.
     */
    boolean isOnceRequestFinish = false;
    ValueAnimator onceAnim;
    TextView mPtrHeaderTv;
    /**
     * Read from the "role" extra, defaulting to 1. Only role 1 gets the edit button in the title
     * bar.
     */
    private int mRole;

    //缓存路径
    public static String cachePath = "/ddm/cache/" + GlobalParam.mUserInfo.getPhone() + "/";
    /**
     * Shared with mCatCameraHistoryAdapter. A page-1 result replaces its contents, later pages are
     * appended, and deleteHistory removes entries in place.
     */
    private List<VideoInfo> mHistoryList = new ArrayList<>();
    /**
     * Filled in initView with 60 days, oldest first, so index 0 is 59 days ago and index 59 is
     * today.
     */
    List<CalendarDate> mCalendarDay = new ArrayList<>();
    private CEn7DayRecyclerAdapter mCalendarDayAdapter;
    /**
     * Midnight of the chosen day in ms. A value of 0 means no time filter: it starts that way and
     * is set back to 0 when today is chosen.
     */
    private long mStartTime;
    /**
     * One day after mStartTime, but capped at the current time.
     */
    private long mEndTime;
    private CloudVideoDao cloudVideoDao;

    /**
     * hasMeasure makes the calendar's shown and hidden Y positions get measured only once, on the
     * first time the calendar opens.
     */
    private boolean hasMeasure = false;
    private float mHideY;
    private float mShowY;
    /**
     * Indexed by month minus one, so month "03" parses to 3 and picks index 2.
     */
    private String[] arrMonth = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月"};

    private int mActionMode = MODE_READ; //默认为阅读模式
    /**
     * 86,400,000 ms. The int product fits in int range before it is widened to long.
     */
    public static final long ONE_DAY_TIME = 1000 * 60 * 60 * 24;
    /**
     * These views are created again each time edit mode starts, and are null until edit mode is
     * first entered.
     */
    TextView tv_has_read_btn;
    TextView tv_delete_btn;
    View history_operate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cat_camera_history);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        cloudVideoDao = new CloudVideoDao(mContext);
        cloudVideoDao.setIORMSQLiteOnChangeListener(this);

        mUuid = getIntent().getStringExtra("uuid");
        mRole = getIntent().getIntExtra("role",1);
        mToastCommon = ToastCommon.createToastConfig();
        OssServiceManager.initialize(this,mUuid,null);

        initView();
        // Must come after initView, because its callback reads mCalendarDay and
        // mCalendarDayAdapter, which initView fills and creates.
        getHaveVideoDay();
        pullToRefresh.requestSuccess();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isOnceRequestExist){
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefresh.requestSuccess();
                    getCatCameraHistoryVideos(1);
                    pull_to_refresh_image.setImageResource(R.drawable.norbetro_valtetro_loading);
                    pull_to_refresh_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    AnimationDrawable animationDrawable = (AnimationDrawable)pull_to_refresh_image.getDrawable();
                    animationDrawable.start();
                    mUIHandler.sendEmptyMessageDelayed(UI_REFRESH_PULL_LIST,200);
                }
            },1000);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds the title bar actions, the history adapter and its scroll tracking, the pull
     * listeners, and the 60-day calendar. It must run after ButterKnife binding and after mRole is
     * read.
     */
    public void initView() {
        if (mRole == 1){
            iv_right.setVisibility(View.VISIBLE);
        }else{
            iv_right.setVisibility(View.GONE);
        }
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

            @Override
            public void performAction(View v) {
                // The title bar reports clicks by view id. iv_right means two things: in read mode
                // it enters edit mode, and in edit mode it toggles select-all.
                switch (v.getId()) {
                    case R.id.iv_left:
                        CatCameraHistoryActivity.this.finish(); //后退
                        break;
                    case R.id.iv_right:
                        if (mActionMode == MODE_READ){
                            mActionMode = MODE_EDIT;
                            // Pulling is turned off in edit mode so the list cannot be reloaded
                            // while rows are chosen.
                            clearPtr();
                            iv_left.setVisibility(View.INVISIBLE);
                            tv_left.setVisibility(View.VISIBLE);
                            tv_left.setText("取消");
                            ivRightIconChange(1);
                            // setShowCheckBox flips the adapter's current flag. Every path here
                            // relies on the flag being off in read mode and on in edit mode.
                            mCatCameraHistoryAdapter.setShowCheckBox(!mCatCameraHistoryAdapter.isShowCheckBox());
                            mCatCameraHistoryAdapter.notifyDataSetChanged();
                            if (mCatCameraHistoryAdapter.isShowCheckBox()){
                                // Inflates a new operate bar on each entry into edit mode, with
                                // weight 0, and adds it at the end of rl_history_container.
                                // Cancel, delete and mark-read remove it again.
                                history_operate = LayoutInflater.from(mContext).inflate(R.layout.layout_cat_camera_history_operate,null);
                                LinearLayout.LayoutParams history_operate_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,0);
                                history_operate.setLayoutParams(history_operate_params);
                                tv_has_read_btn = (TextView) history_operate.findViewById(R.id.tv_has_read_btn);
                                tv_delete_btn = (TextView) history_operate.findViewById(R.id.tv_delete_btn);
                                tv_has_read_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The mark-read and delete buttons do nothing until at
                                        // least one video is chosen.
                                        if (mCatCameraHistoryAdapter.getChoose().size() != 0){
                                            setVideoRead();
                                        }
                                    }
                                });
                                tv_delete_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (mCatCameraHistoryAdapter.getChoose().size() != 0){
                                            showDeleteDialog();
                                        }
                                    }
                                });
                                rl_history_container.addView(history_operate);
                            }
                        }else{
                            // Select-all toggle. If every row is already chosen, all choices are
                            // cleared; otherwise every row is chosen. For example, with 5 rows and
                            // 2 chosen it calls chooseAll, giving 5 of 5.
                            if (mCatCameraHistoryAdapter.getChoose().size() == mHistoryList.size()){
                                mCatCameraHistoryAdapter.unChooseAll();
                                ivRightIconChange(1);
                            }else{
                                mCatCameraHistoryAdapter.chooseAll();
                                ivRightIconChange(2);
                            }
                            // Recolors the buttons from the new choice count. With all rows
                            // chosen, delete is red, read is black and the choose-all icon shows.
                            // With none chosen, both buttons are grey. With some chosen, delete is
                            // red and read is black with the un-choose-all icon. This branch only
                            // runs in edit mode, so both buttons exist.
                            List<String> chooseVideo = mCatCameraHistoryAdapter.getChoose();
                            if (chooseVideo.size() == mHistoryList.size()){
                                ivRightIconChange(2);
                                tv_delete_btn.setTextColor(CatCameraHistoryActivity.this.getResources().getColor(R.color.dager));
                                tv_has_read_btn.setTextColor(CatCameraHistoryActivity.this.getResources().getColor(R.color.text_color_black1));
                            }else{
                                if(chooseVideo.size() == 0) {
                                    ivRightIconChange(1);
                                    tv_delete_btn.setTextColor(CatCameraHistoryActivity.this.getResources().getColor(R.color.text_color_grey1));
                                    tv_has_read_btn.setTextColor(CatCameraHistoryActivity.this.getResources().getColor(R.color.text_color_grey1));
                                }else {
                                    tv_delete_btn.setTextColor(CatCameraHistoryActivity.this.getResources().getColor(R.color.dager));
                                    tv_has_read_btn.setTextColor(CatCameraHistoryActivity.this.getResources().getColor(R.color.text_color_black1));
                                    ivRightIconChange(1);
                                }
                            }
                            mCatCameraHistoryAdapter.notifyDataSetChanged();
                        }
                        break;
                    case R.id.tv_left:
                        // Cancel returns to read mode. It turns pulling back on, shows the edit
                        // icon again, rechecks whether that icon is enabled, removes the operate
                        // bar and switches the check boxes off.
                        mActionMode = MODE_READ;
                        initPtr();
                        iv_left.setVisibility(View.VISIBLE);
                        tv_left.setVisibility(View.INVISIBLE);
                        ivRightIconChange(3);
                        mUIHandler.sendEmptyMessage(MODE_READ_CLICKED);
                        if (history_operate != null){
                            rl_history_container.removeView(history_operate);
                        }
                        mCatCameraHistoryAdapter.setShowCheckBox(!mCatCameraHistoryAdapter.isShowCheckBox());
                        mCatCameraHistoryAdapter.notifyDataSetChanged();
                        break;
                }
            }

        });

        // The screen starts in read mode, so the title bar shows the edit icon.
        ivRightIconChange(3);

        tvHistoryDate.setText("今天");

        ll_calendar_switch.setClickable(true);
        // Only darkens the background on press and lightens it on release. Returning false lets
        // the event go on, so the click still reaches onViewClicked.
        ll_calendar_switch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ll_calendar_switch.setBackgroundColor(getResources().getColor(R.color.cat_camera_calendar_click_bg_dark));
                        break;
                    case MotionEvent.ACTION_UP:
                        ll_calendar_switch.setBackgroundColor(getResources().getColor(R.color.cat_camera_calendar_click_bg_light));
                        break;
                }
                return false;
            }
        });

        // The adapter reads mHistoryList directly and gets cachePath, so changes to the list
        // appear only after a notify call.
        mCatCameraHistoryAdapter = new CatCameraHistoryAdapter(mContext, mHistoryList, cachePath);
        mCatCameraHistoryAdapter.setShowNoHistoryIcon(true);
        mCatCameraHistoryAdapter.setCatCameraHistoryListener(new CatCameraHistoryAdapter.ICatCameraHistoryListener() {

            @Override
            public void onItemClick(int position) {
                // Tapping a row plays the video only in read mode. In edit mode, rows are checked
                // through onItemCheckClick instead.
                if(mActionMode == MODE_READ) {
                    MobclickAgent.onEvent(CatCameraHistoryActivity.this, "lishijiluplay");
                    final VideoInfo info = mHistoryList.get(position);

                    // Asks for a URL for the video key without waiting. On success, the intent
                    // takes the video and picture URLs from the synchronous getUrl overload and
                    // starts playback with request code 3003, which onActivityResult checks.
                    OssServiceManager.getInstance(mContext,info.getUuid()).getUrl(info.getUuid(),info.getOss_detail().getBucket(), info.getOss_detail().getVideo_key(), new OssServiceManager.GetUrlCallback() {
                        @Override
                        public void onSuccess(String url) {
                            Intent intent = new Intent(mContext, CatCameraRecordActivity.class);
                            intent.putExtra("video_id", "" + info.getVideo_id());
                            intent.putExtra("video_url",OssServiceManager.getInstance(mContext,info.getUuid()).getUrl(info.getUuid(),info.getOss_detail().getBucket(), info.getOss_detail().getVideo_key()));
                            intent.putExtra("pic_url",OssServiceManager.getInstance(mContext,info.getUuid()).getUrl(info.getUuid(),info.getOss_detail().getBucket(), info.getOss_detail().getPic_key()));
                            intent.putExtra("uuid", info.getUuid());
                            intent.putExtra("video_date_time", info.getVideo_time());
                            startActivityForResult(intent, 3003);
                        }

                        @Override
                        public void onError(int code, String error) {
                            // Sends the error text to the handler. The handler shows it as a
                            // toast, or shows a general network-error text when the text is empty.
                            Message message = new Message();
                            message.what = UI_REQUEST_ERROR;
                            message.obj = error;
                            mUIHandler.sendMessage(message);
                        }
                    });
                }
            }

            @Override
            public void onItemCheckClick(int position) {
                // Uses the same recoloring rules as the select-all toggle, applied to the new
                // choice count after a single row is checked or unchecked.
                List<String> chooseVideo = mCatCameraHistoryAdapter.getChoose();
                if (chooseVideo.size() == mHistoryList.size()){
                    ivRightIconChange(2);
                    tv_delete_btn.setTextColor(CatCameraHistoryActivity.this.getResources().getColor(R.color.dager));
                    tv_has_read_btn.setTextColor(CatCameraHistoryActivity.this.getResources().getColor(R.color.text_color_black1));
                }else{
                    if(chooseVideo.size() == 0) {
                        ivRightIconChange(1);
                        tv_delete_btn.setTextColor(CatCameraHistoryActivity.this.getResources().getColor(R.color.text_color_grey1));
                        tv_has_read_btn.setTextColor(CatCameraHistoryActivity.this.getResources().getColor(R.color.text_color_grey1));
                    }else {
                        tv_delete_btn.setTextColor(CatCameraHistoryActivity.this.getResources().getColor(R.color.dager));
                        tv_has_read_btn.setTextColor(CatCameraHistoryActivity.this.getResources().getColor(R.color.text_color_black1));
                        ivRightIconChange(1);
                    }
                }
            }

        });

        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerCatCameraHistory.setLayoutManager(manager);
        recyclerCatCameraHistory.setAdapter(mCatCameraHistoryAdapter);
        recyclerCatCameraHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the date header on the first fully visible row. getIndexOfSur turns that
                // adapter position into an index in mHistoryList, and results outside the list are
                // skipped. video_time is parsed as a long and given to the same
                // DateUtils.getCalendarDate that receives System.currentTimeMillis elsewhere.
                int index = mCatCameraHistoryAdapter.getIndexOfSur(manager.findFirstCompletelyVisibleItemPosition());
                if (index < mHistoryList.size() && index >= 0) {
                    VideoInfo videoInfo = mHistoryList.get(index);
                    CalendarDate calendarDate = DateUtils.getCalendarDate(Long.parseLong(videoInfo.getVideo_time()));
                    if (DateUtils.getDateFromNum(System.currentTimeMillis(), "yyyy-MM-dd").equals(calendarDate.getDateFormat("yyyy-MM-dd"))) {
                        tvHistoryDate.setText("今天");
                    } else {
                        tvHistoryDate.setText(calendarDate.getDateFormat("yyyy年MM月dd日"));
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int index = mCatCameraHistoryAdapter.getIndexOfSur(manager.findFirstCompletelyVisibleItemPosition());
                if (index < mHistoryList.size() && index >= 0) {
                    VideoInfo videoInfo = mHistoryList.get(index);
                    CalendarDate calendarDate = DateUtils.getCalendarDate(Long.parseLong(videoInfo.getVideo_time()));
                    // Moves the calendar selection to that video's day. It searches from today
                    // back to older days and stops at the first match. A video older than the 60
                    // shown days changes nothing.
                    for (int i = mCalendarDay.size() - 1; i >= 0; i--) {
                        if (mCalendarDay.get(i).getDateFormat("yyyy-MM-dd").equals(calendarDate.getDateFormat("yyyy-MM-dd"))) {
                            mCalendarDayAdapter.chooseDate(i);
                            if (DateUtils.getDateFromNum(System.currentTimeMillis(), "yyyy-MM-dd").equals(mCalendarDay.get(i).getDateFormat("yyyy-MM-dd"))) {
                                tvHistoryDate.setText("今天");
                            } else {
                                tvHistoryDate.setText(mCalendarDay.get(i).getDateFormat("yyyy年MM月dd日"));
                            }
                            break;
                        }
                    }
                }
                // At the last row, once the adapter reports the bottom, pulling is turned off so
                // load-more cannot run. Otherwise pulling comes back, but only in read mode, so
                // edit mode stays without it.
                if (manager.findLastVisibleItemPosition() == mCatCameraHistoryAdapter.getItemCount() - 1 && mCatCameraHistoryAdapter.isReachBottom()) {
                    clearPtr();
                } else {
                    if (mActionMode == MODE_READ)
                        initPtr();
                }
            }
        });

        initPtr();

        // Each day is inserted at index 0, which pushes newer days to the right. When i is 1,
        // yesterday goes to index 0 and today moves to 1. After 60 inserts, today sits at index
        // 59.
        for (long i = 0; i < 60; i++) {
            CalendarDate calendarDate = DateUtils.getCalendarDate(System.currentTimeMillis() - i * ONE_DAY_TIME);
            mCalendarDay.add(0, calendarDate);
        }

        customRecycler_calendar = (RecyclerView) findViewById(R.id.customRecycler_calendar);

        LinearLayoutManager calendarLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        customRecycler_calendar.setLayoutManager(calendarLayoutManager);

        mCalendarDayAdapter = new CEn7DayRecyclerAdapter(this, mCalendarDay);
        mCalendarDayAdapter.setListener(new CEn7DayRecyclerAdapter.CEn7DayListener() {
            @Override
            public void onClickItem(int position, View clickView) {
                // Tapping a day updates the header, closes the calendar, works out the time range
                // and restarts the one-time load.
                CalendarDate date = mCalendarDay.get(position);
                if (DateUtils.getDateFromNum(System.currentTimeMillis(), "yyyy-MM-dd").equals(date.getDateFormat("yyyy-MM-dd"))) {
                    tvHistoryDate.setText("今天");
                } else {
                    tvHistoryDate.setText(date.getDateFormat("yyyy年MM月dd日"));
                }
                showOrHideCalendar();

                // Start is midnight of the chosen day and end is one day later, capped at now. For
                // example, a day two days back gives 86,400,000 ms. For the last position, today,
                // the start is set to 0, so the request sends no start_time or end_time at all.
                mStartTime = DateUtil.getDateZeroPointMills(Integer.parseInt(date.getYear()), Integer.parseInt(date.getMonth()), Integer.parseInt(date.getDay()));
                mEndTime = mStartTime + ONE_DAY_TIME;
                if (mEndTime > System.currentTimeMillis())
                    mEndTime = System.currentTimeMillis();
                Log.i("233", "start " + mStartTime + "   " + DateUtils.getDateFromNum(mStartTime, "yyyy年MM月dd日"));
                Log.i("233", "end " + mEndTime + "   " + DateUtils.getDateFromNum(mEndTime, "yyyy年MM月dd日"));
                if (position == mCalendarDay.size() - 1)
                    mStartTime = 0;
                // showOncePtrLoading hides the list and loads page 1 of the new range after its 1
                // s delay.
                pullToRefresh.requestSuccess();
                showOncePtrLoading();
            }
        });
        // The initial selection is today, the last index, which matches the unfiltered first load.
        mCalendarDayAdapter.chooseDate(mCalendarDay.size() - 1);
        tvHistoryDate.setText("今天");

        customRecycler_calendar.setAdapter(mCalendarDayAdapter);

        customRecycler_calendar.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Sets the month label when the first and last fully visible days fall in the same
                // month. A second check shows the current month whenever the last visible day is
                // in it. For example, Mar 28 to Apr 3 with April current shows April, taken from
                // arrMonth[3].
                if (mCalendarDay.get(lm.findFirstCompletelyVisibleItemPosition()).getMonth().equals(mCalendarDay.get(lm.findLastCompletelyVisibleItemPosition()).getMonth())) {
                    CalendarDate date = mCalendarDay.get(lm.findFirstCompletelyVisibleItemPosition());
                    Log.i("233", date.getYear() + " " + date.getMonth() + " " + date.getDay());
                    tv_calendar.setText(arrMonth[Integer.parseInt(mCalendarDay.get(lm.findFirstCompletelyVisibleItemPosition()).getMonth()) - 1]);
                }
                if (mCalendarDay.get(lm.findLastCompletelyVisibleItemPosition()).getMonth().equals(DateUtils.getMonth(System.currentTimeMillis()))) {
                    tv_calendar.setText(arrMonth[Integer.parseInt(mCalendarDay.get(lm.findLastCompletelyVisibleItemPosition()).getMonth()) - 1]);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // When scrolling stops, only the same-month rule is applied again.
                if (mCalendarDay.get(lm.findFirstCompletelyVisibleItemPosition()).getMonth().equals(mCalendarDay.get(lm.findLastCompletelyVisibleItemPosition()).getMonth())) {
                    tv_calendar.setText(arrMonth[Integer.parseInt(mCalendarDay.get(lm.findFirstCompletelyVisibleItemPosition()).getMonth()) - 1]);
                }
            }
        });

        // Opens the strip at its right end, on today.
        customRecycler_calendar.scrollToPosition(mCalendarDay.size() - 1);
    }

    /**
     * Installs the pull listeners: refresh loads page 1 and load-more loads the next page. A
     * successful network result posts UI_REFRESH_FROM_SERVER and a failed one posts
     * UI_REQUEST_ERROR with no text, which shows the general toast. Each call replaces the earlier
     * listeners.
     */
    public void initPtr() {
        pullToRefresh.setPullListener(new CustomPtrFrameLayout.PullListener() {
            @Override
            public void refresh() {
                MyLogger.ddLog(TAG).i("onRefreshBegin");
                pullToRefresh.requestRunning();
                getCatCameraHistoryVideos(1);
            }

            @Override
            public void loadMore() {
                MyLogger.ddLog(TAG).i("onLoadMoreBegin");
                pullToRefresh.requestRunning();
                // The next page comes from the current size. With 40 rows this is 40/20+1, page 3.
                // With 45 rows, integer division also gives page 3.
                getCatCameraHistoryVideos(mHistoryList.size() / 20 + 1);
            }
        });
        pullToRefresh.setNetResultListener(new CustomPtrFrameLayout.NetResultListener() {
            @Override
            public void onRequestSuccess() {
                pullToRefresh.refreshComplete();
                mUIHandler.sendEmptyMessage(UI_REFRESH_FROM_SERVER);
            }

            @Override
            public void onRequestError() {
                pullToRefresh.refreshComplete();
                mUIHandler.sendEmptyMessage(UI_REQUEST_ERROR);
            }
        });
        pullToRefresh.init();
        // The header takes 800 ms to close. clearPtr sets this to 0.
        pullToRefresh.setDurationToCloseHeader(800);
    }

    /**
     * Turns pulling off. Used in edit mode, when the bottom has been reached, and when both the
     * list and the new page are empty.
     */
    public void clearPtr() {
        pullToRefresh.setPtrHandler(null);
        pullToRefresh.clear();
        pullToRefresh.setDurationToCloseHeader(0);
    }

    /**
     * page counts from 1 and each page holds 20 videos. The time range is sent only when
     * mStartTime is not 0. If mUuid is empty, nothing is sent and no callback runs.
     */
    public void getCatCameraHistoryVideos(final int page) {
        String url = "/api/ddm/v1/get_device_videos";
        RequestParams params = HttpManager.getGeneralParam(mContext, url);
        if (!TextUtils.isEmpty(mUuid)) {
            params.put("uuid", mUuid);
            if (mStartTime != 0) {
                params.put("start_time",mStartTime);
                params.put("end_time",mEndTime);
            }
            params.put("page_start", page);
            params.put("page_size", 20);
            GlobalParam.gHttpMethod.getDeviceVideos(mContext, params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    // Marks the one-time load as finished so the UI_REFRESH_PULL_LIST poll can
                    // hide the loading screen.
                    if (isOnceRequestExist)
                        isOnceRequestFinish = true;
                    // Page 1 replaces the list. Any other page is added to it.
                    if (page == 1) {
                        mHistoryList.clear();
                    }
                    List<VideoInfo> datas = (List<VideoInfo>) objects[0];
                    if (datas == null)
                        datas = new ArrayList<>();

                    // For role 1 in read mode, the edit button is hidden when this page is empty
                    // and shown when it is not.
                    if (mRole == 1 && mActionMode == MODE_READ){
                        if (datas == null || datas.size() == 0){
                            iv_right.setVisibility(View.INVISIBLE);
                        }else{
                            iv_right.setVisibility(View.VISIBLE);
                        }
                    }

                    VideoInfo findTarget;
                    // Saves each returned video into the local DAO by video id. An existing row is
                    // updated and a new one is added.
                    for (int i = 0;i < datas.size();i++){
                        findTarget = datas.get(i);
                        if (cloudVideoDao.getVideoInfo(datas.get(i).getVideo_id()) != null){
                            findTarget.setIs_read(datas.get(i).getIs_read());
                            cloudVideoDao.update(findTarget);
                        }else{
                            cloudVideoDao.add(findTarget);
                        }
                    }
                    // Taken before the page is added, so 0 means the list is new. The handler uses
                    // this to choose between selecting a day and scrolling to the new rows. A new
                    // list also resets the adapter's bottom flag.
                    oldSize = mHistoryList.size();
                    if (oldSize == 0){
                        mCatCameraHistoryAdapter.setReachBottom(false);
                    }
                    if (mHistoryList.size() == 0 && datas.size() == 0){
                        pullToRefresh.clear();
                    }else{
                        initPtr();
                    }
                    // Marks the range as older than 30 days when its start is at or before now
                    // minus 31 days. A start of 0 makes this true. A day 10 days back makes it
                    // false, and the oldest calendar day, 59 days back, makes it true.
                    if (mStartTime <= System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 31){
                        mCatCameraHistoryAdapter.setOver30Days(true);
                    }else {
                        mCatCameraHistoryAdapter.setOver30Days(false);
                    }
                    // After the page is added, the enable state is rechecked, the adapter recounts
                    // its dates and refreshes its choices.
                    mHistoryList.addAll(datas);
                    mUIHandler.sendEmptyMessage(MODE_READ_CLICKED);
                    mCatCameraHistoryAdapter.countDate();
                    mCatCameraHistoryAdapter.refreshChoose();
                    newSize = mHistoryList.size();
                    // A short page means there are no more. For example, 13 returned marks the
                    // bottom; exactly 20 allows one more load-more, which may return nothing.
                    if (datas.size() < 20) {
                        mCatCameraHistoryAdapter.setReachBottom(true);
                    }
                    // If the frame is already in the success state, the refresh message is posted
                    // directly, before requestSuccess is called.
                    if (pullToRefresh.getRequestState() == CustomPtrFrameLayout.REQUEST_SUCCESS) {
                        mUIHandler.sendEmptyMessage(UI_REFRESH_FROM_SERVER);
                    }
                    pullToRefresh.requestSuccess();
                }

                @Override
                public void onError(int i, String s) {
                    // Both failure callbacks end the one-time load and put the frame into the
                    // error state.
                    if (isOnceRequestExist)
                        isOnceRequestFinish = true;
                    pullToRefresh.requestError();
                }

                @Override
                public void onWrong(int i, String s) {
                    if (isOnceRequestExist)
                        isOnceRequestFinish = true;
                    pullToRefresh.requestError();
                }
            });
        }
    }


    /**
     * Asks the server which days from now minus 31 days up to the start of tomorrow have videos,
     * then marks those days in the calendar. The end time is today's midnight plus 86,400,000 ms,
     * so older calendar days are never asked about.
     */
    public void getHaveVideoDay() {
        String url = "/api/ddm/v1/get_have_video_day";
        RequestParams params = HttpManager.getGeneralParam(mContext, url);
        if (params == null)
            return;
        params.put("uuid", mUuid);
        params.put("start_time",System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 31);
        CalendarDate calendarDate = DateUtils.getCalendarDate(System.currentTimeMillis());
        params.put("end_time",DateUtil.getDateZeroPointMills(Integer.parseInt(calendarDate.getYear()), Integer.parseInt(calendarDate.getMonth()), Integer.parseInt(calendarDate.getDay())) + 1000L * 60 * 60 * 24);
        GlobalParam.gHttpMethod.getHaveVideoDay(mContext, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                List<String> datas = (List<String>) objects[0];
                CalendarDate myDate;
                // Compares every calendar day, formatted as yyyy-MM-dd, with every returned
                // string. Only strings in exactly that format can match.
                for (int i = 0; i < mCalendarDay.size(); i++){
                    myDate = mCalendarDay.get(i);
                    for (String string : datas) {
                        if (myDate.getDateFormat("yyyy-MM-dd").equals(string)) {
                            mCalendarDayAdapter.setHaveDay(i);
                        }
                    }
                }
                mCalendarDayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i, String s) {
                // Both failure paths show the server text as a toast, or the general network-error
                // text when it is empty.
                Message message = new Message();
                message.what = UI_REQUEST_ERROR;
                message.obj = s;
                mUIHandler.sendMessage(message);
            }

            @Override
            public void onWrong(int i, String s) {
                Message message = new Message();
                message.what = UI_REQUEST_ERROR;
                message.obj = s;
                mUIHandler.sendMessage(message);
            }
        });

    }

    /**
     * oldSize is set in the video callback and read by the handler to tell a first page from a
     * load-more.
     */
    private int oldSize;
    private int newSize;

    /**
     * Created on the main thread when the activity is built, so it handles messages there. This
     * lets network and DAO callbacks reach the views safely.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_REFRESH_FROM_SERVER:
                    // First page: refreshes the list, then selects the calendar day of the newest
                    // video, at index 0, and sets the header. An empty list stops here.
                    if (oldSize == 0 && mHistoryList != null && mHistoryList.size() >= 0){
                        mCatCameraHistoryAdapter.notifyDataSetChanged();
                        if (mHistoryList.size() == 0)
                            return;
                        CalendarDate calendarDate = DateUtils.getCalendarDate(Long.parseLong(mHistoryList.get(0).getVideo_time()));
                        for (int i = mCalendarDay.size() - 1; i >= 0; i--) {
                            if (calendarDate.getDateFormat("yyyy-MM-dd").equals(mCalendarDay.get(i).getDateFormat("yyyy-MM-dd"))) {
                                mCalendarDayAdapter.chooseDate(i);
                                if (DateUtils.getDateFromNum(System.currentTimeMillis(), "yyyy-MM-dd").equals(mCalendarDay.get(i).getDateFormat("yyyy-MM-dd"))) {
                                    tvHistoryDate.setText("今天");
                                } else {
                                    tvHistoryDate.setText(mCalendarDay.get(i).getDateFormat("yyyy年MM月dd日"));
                                }
                            }
                        }

                    }else {
                        // Load-more: scrolls a few rows past the old end. For example, with 20
                        // rows before the load it scrolls to position 23.
                        mCatCameraHistoryAdapter.notifyDataSetChanged();
                        recyclerCatCameraHistory.scrollToPosition(oldSize + 3);
                    }
                    // Once the last page has arrived, pulling is turned off so load-more does not
                    // run again.
                    if (mCatCameraHistoryAdapter.isReachBottom()) {
                        clearPtr();
                    }
                    break;
                case UI_REFRESH_FROM_DB_ADD:
                    break;
                case UI_REFRESH_FROM_DB_DELETE:
                    break;
                case UI_REFRESH_FROM_DB_UPDATE:
                    MyLogger.ddLog(TAG).d("UI_REFRESH_FROM_DB_UPDATE------");
                    break;
                case MODE_READ_CLICKED:
                    setIVRightEnable();
                    break;
                case UI_UPDATE_ADAPTER_SET_READED:
                    mCatCameraHistoryAdapter.notifyDataSetChanged();
                    break;
                case UI_REQUEST_ERROR:
                    String errorMessage = (String)msg.obj;
                    if (TextUtils.isEmpty(errorMessage)){
                        mToastCommon.ToastShow(mContext,R.drawable.toast_style_red,-1,"网络错误，请检查网络");
                    }else{
                        mToastCommon.ToastShow(mContext,R.drawable.toast_style_red,-1,errorMessage);
                    }
                    break;
                case UI_REFRESH_PULL_LIST:
                    // Polls every 1000 ms after the first 200 ms check until the request callback
                    // sets isOnceRequestFinish, then shows the list.
                    if (isOnceRequestFinish) {
                        hideOncePtrLoading();
                    }else{
                        mUIHandler.sendEmptyMessageDelayed(UI_REFRESH_PULL_LIST,1000);
                    }
                    break;
            }

        }
    };

    /**
     * Sends the chosen ids as a JSON array. On success they are removed from mHistoryList and the
     * screen returns to read mode. Both failure paths do the same reset and also show the server
     * text.
     */
    public void deleteHistory() {
        String url = "/api/ddm/v1/del_videos";
        RequestParams params = HttpManager.getGeneralParam(mContext, url);
        if (params == null)
            return;
        params.put("uuid", mUuid);
        final List<String> idList = mCatCameraHistoryAdapter.getChoose();
        params.put("video_ids", new Gson().toJson(idList));
        GlobalParam.gHttpMethod.deleteVideos(mContext, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The index moves on only when nothing was removed, because removing an entry
                // shifts the next one into slot i. For example, deleting b from [a,b,c]: a is kept
                // and i becomes 1, b is removed, and c now at 1 is checked next.
                for (int i = 0; i < mHistoryList.size();) {
                    VideoInfo info = mHistoryList.get(i);
                    boolean isDeleted = false;
                    for (String string : idList) {
                        if (info.getVideo_id().equals(string)) {
                            mHistoryList.remove(info);
                            isDeleted = true;
                        }
                    }
                    if (!isDeleted){
                        i++;
                    }
                }
                mCatCameraHistoryAdapter.countDate();
                mActionMode = MODE_READ;
                initPtr();
                iv_left.setVisibility(View.VISIBLE);
                tv_left.setVisibility(View.INVISIBLE);
                ivRightIconChange(3);
                mUIHandler.sendEmptyMessage(MODE_READ_CLICKED);
                if (history_operate != null){
                    rl_history_container.removeView(history_operate);
                }
                // Switches the check boxes off and clears the choices before the list is redrawn.
                mCatCameraHistoryAdapter.setShowCheckBox(!mCatCameraHistoryAdapter.isShowCheckBox());
                mCatCameraHistoryAdapter.resetChoose();
                mCatCameraHistoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i, String s) {
                mActionMode = MODE_READ;
                initPtr();
                iv_left.setVisibility(View.VISIBLE);
                tv_left.setVisibility(View.INVISIBLE);
                iv_right.setImageResource(R.mipmap.icon_edit);
                ivRightIconChange(3);
                mUIHandler.sendEmptyMessage(MODE_READ_CLICKED);
                if (history_operate != null){
                    rl_history_container.removeView(history_operate);
                }
                mCatCameraHistoryAdapter.setShowCheckBox(!mCatCameraHistoryAdapter.isShowCheckBox());
                mCatCameraHistoryAdapter.resetChoose();
                mCatCameraHistoryAdapter.notifyDataSetChanged();
                Message message = new Message();
                message.what = UI_REQUEST_ERROR;
                message.obj = s;
                mUIHandler.sendMessage(message);
            }

            @Override
            public void onWrong(int i, String s) {
                mActionMode = MODE_READ;
                initPtr();
                iv_left.setVisibility(View.VISIBLE);
                tv_left.setVisibility(View.INVISIBLE);
                ivRightIconChange(3);
                mUIHandler.sendEmptyMessage(MODE_READ_CLICKED);
                if (history_operate != null){
                    rl_history_container.removeView(history_operate);
                }
                mCatCameraHistoryAdapter.setShowCheckBox(!mCatCameraHistoryAdapter.isShowCheckBox());
                mCatCameraHistoryAdapter.resetChoose();
                mCatCameraHistoryAdapter.notifyDataSetChanged();
                Message message = new Message();
                message.what = UI_REQUEST_ERROR;
                message.obj = s;
                mUIHandler.sendMessage(message);
            }
        });
    }

    /**
     * Marks the chosen videos as read on the server. On success, their is_read is set to "2" in
     * memory, saved to the DAO in the background, and a VideoInfoUpdateEvent is posted for each
     * one. The screen then leaves edit mode. Both failure paths only reset edit mode and log.
     */
    public void setVideoRead() {
        String url = "/api/ddm/v1/video_read";
        RequestParams params = HttpManager.getGeneralParam(CatCameraHistoryActivity.this, url);
        params.put("uuid", mUuid);
        final List<String> idList = mCatCameraHistoryAdapter.getChoose();
        params.put("video_ids", new Gson().toJson(idList));
        GlobalParam.gHttpMethod.setVideoRead(CatCameraHistoryActivity.this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                MyLogger.ddLog(TAG).i("设置 " + new Gson().toJson(idList) + "视频 为已查看 成功");
                List<VideoInfo> updateList = new ArrayList<>();
                for (int i = 0; i < mHistoryList.size(); i++){
                    VideoInfo info = mHistoryList.get(i);
                    for (String string : idList) {
                        if (info.getVideo_id().equals(string)) {
                            info.setIs_read("2");
                            updateList.add(info);
                        }
                    }
                }
                // AsyncTask takes varargs, so the list is passed as an array.
                VideoInfo[] updateArray = updateList.toArray(new VideoInfo[updateList.size()]);
                new AsyncTask<VideoInfo,Void,Void>(){
                    @Override
                    protected Void doInBackground(VideoInfo... params) {
                        for (VideoInfo info : params){
                            VideoInfo findData = cloudVideoDao.getVideoInfo(info.getVideo_id());
                            findData.setIs_read("2");
                            cloudVideoDao.update(findData);
                            VideoInfoUpdateEvent event = new VideoInfoUpdateEvent(findData.getVideo_id());
                            EventBus.getDefault().post(event);
                        }
                        return null;
                    }
                }.execute(updateArray);
                mCatCameraHistoryAdapter.countDate();
                mActionMode = MODE_READ;
                initPtr();
                iv_left.setVisibility(View.VISIBLE);
                tv_left.setVisibility(View.INVISIBLE);
                ivRightIconChange(3);
                mUIHandler.sendEmptyMessage(MODE_READ_CLICKED);
                if (history_operate != null){
                    rl_history_container.removeView(history_operate);
                }
                mCatCameraHistoryAdapter.setShowCheckBox(!mCatCameraHistoryAdapter.isShowCheckBox());
                mCatCameraHistoryAdapter.resetChoose();
                // The redraw goes through the handler, after the check boxes are switched off and
                // the choices cleared.
                mUIHandler.sendEmptyMessage(UI_UPDATE_ADAPTER_SET_READED);
            }

            @Override
            public void onError(int i, String s) {
                mActionMode = MODE_READ;
                initPtr();
                iv_left.setVisibility(View.VISIBLE);
                tv_left.setVisibility(View.INVISIBLE);
                ivRightIconChange(3);
                mUIHandler.sendEmptyMessage(MODE_READ_CLICKED);
                if (history_operate != null){
                    rl_history_container.removeView(history_operate);
                }
                mCatCameraHistoryAdapter.setShowCheckBox(!mCatCameraHistoryAdapter.isShowCheckBox());
                mCatCameraHistoryAdapter.resetChoose();
                mCatCameraHistoryAdapter.notifyDataSetChanged();
                MyLogger.ddLog(TAG).i("设置 " + new Gson().toJson(idList) + "视频 为已查看 失败" + s);
            }

            @Override
            public void onWrong(int i, String s) {
                mActionMode = MODE_READ;
                initPtr();
                iv_left.setVisibility(View.VISIBLE);
                tv_left.setVisibility(View.INVISIBLE);
                ivRightIconChange(3);
                mUIHandler.sendEmptyMessage(MODE_READ_CLICKED);
                if (history_operate != null){
                    rl_history_container.removeView(history_operate);
                }
                mCatCameraHistoryAdapter.setShowCheckBox(!mCatCameraHistoryAdapter.isShowCheckBox());
                mCatCameraHistoryAdapter.resetChoose();
                mCatCameraHistoryAdapter.notifyDataSetChanged();
                MyLogger.ddLog(TAG).i("设置 " + new Gson().toJson(idList) + "视频 为已查看 失败");
            }

        });
    }

    @Override
    public void onChange(String id, String action) {
        Message message = new Message();
        message.obj = id;
        if (action.equals("add")) {
            message.what = UI_REFRESH_FROM_DB_ADD;
        } else if (action.equals("delete")) {
            message.what = UI_REFRESH_FROM_DB_DELETE;
        } else if (action.equals("update")) {
            message.what = UI_REFRESH_FROM_DB_UPDATE;
        }
        mUIHandler.sendMessage(message);
    }

    @OnClick({R.id.ll_calendar_switch, R.id.tv_calendar})
    public void onViewClicked() {
        if(mActionMode == MODE_READ)
            showOrHideCalendar();
    }

    /**
     * Opening makes the views visible first so they can be measured, then slides the calendar from
     * mHideY to mShowY over 400 ms. Closing hides the backdrop at once but hides the calendar and
     * its container only when the slide ends, so the slide can be seen.
     */
    public void showOrHideCalendar() {
        if (ll_calendar.getVisibility() == View.INVISIBLE) {
            ll_calendar.setVisibility(View.VISIBLE);
            ll_calendar_bg.setVisibility(View.VISIBLE);
            ll_calendar_container.setVisibility(View.VISIBLE);
            if (!hasMeasure) {
                measureCalendarView();
            }
            ValueAnimator showAnim = AnimUtil.getValueAnimatorOfFloat(new float[]{mHideY, mShowY}, 400, 0, -1, AnimUtil.INTERPOLATOR_ACCELERATE, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ll_calendar.setY((float) animation.getAnimatedValue());
                }
            });
            showAnim.start();
        } else {
            ll_calendar_bg.setVisibility(View.INVISIBLE);
            ValueAnimator hideAnim = AnimUtil.getValueAnimatorOfFloat(new float[]{mShowY, mHideY}, 400, 0, -1, AnimUtil.INTERPOLATOR_ACCELERATE, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    ll_calendar.setY((float) animation.getAnimatedValue());
                }
            });
            hideAnim.addListener(new MyAnimatorListener(new MyAnimatorListener.EndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ll_calendar.setVisibility(View.INVISIBLE);
                    ll_calendar_container.setVisibility(View.INVISIBLE);
                }
            }));
            hideAnim.start();
        }
    }

    /**
     * The hidden position is one calendar height above the shown one. For example, Y 200 and
     * height 300 give mHideY -100 and mShowY 200. This needs the layout to have been measured
     * already.
     */
    public void measureCalendarView() {
        hasMeasure = true;
        mHideY = ll_calendar.getY() - ll_calendar.getMeasuredHeight();
        mShowY = ll_calendar.getY();
    }

    @Subscribe
    public void onEventMainThread(final VideoInfoUpdateEvent event){
    }

    /**
     * Runs only while a one-time load is active. It shows the list again, stops the poll and
     * clears the flag, so onResume does not reload.
     */
    public void hideOncePtrLoading() {
        if (isOnceRequestExist) {
            pullToRefresh.setVisibility(View.VISIBLE);
            mUIHandler.removeMessages(UI_REFRESH_PULL_LIST);
            isOnceRequestExist = false;
        }
    }

    /**
     * Hides the list and resets both flags. After 1 s it loads page 1 with the loading animation
     * and starts the 200 ms poll, the same sequence as onResume.
     */
    public void showOncePtrLoading() {
        isOnceRequestExist = true;
        isOnceRequestFinish = false;
        pullToRefresh.setVisibility(View.INVISIBLE);
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefresh.requestSuccess();
                getCatCameraHistoryVideos(1);
                pull_to_refresh_image.setImageResource(R.drawable.norbetro_valtetro_loading);
                pull_to_refresh_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                AnimationDrawable animationDrawable = (AnimationDrawable) pull_to_refresh_image.getDrawable();
                animationDrawable.start();
                mUIHandler.sendEmptyMessageDelayed(UI_REFRESH_PULL_LIST, 200);
            }
        }, 1000);
    }

    /**
     * Confirming calls deleteHistory. The cancel listener does nothing.
     */
    public void showDeleteDialog(){
        DialogUtils dialogUtils = new DialogUtils(CatCameraHistoryActivity.this);
        dialogUtils.setTitle("确定删除已选录像吗？");
        dialogUtils.setOkBtnText("确定");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                deleteHistory();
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

    /**
     * The edit button is disabled while the list is empty, so edit mode cannot start with nothing
     * to choose.
     */
    private void setIVRightEnable(){
        if (mHistoryList.size() == 0){
            iv_right.setEnabled(false);
        }else{
            iv_right.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 3003){
            isOnceRequestExist = true;
        }
    }

    RelativeLayout.LayoutParams mIvRightIconParams;//Activity生命周期内参数只存在一个，不需要每次设置时都创建一个。
    /**
     * Type 1 shows the un-choose-all icon and type 2 the choose-all icon. Both use no right margin
     * and setPadding(left, top, right, bottom) of 15 dp, 15 dp, 8 dp, 15 dp. Type 3 shows the edit
     * icon with a 10 dp right margin and 14 raw pixels of padding on every side. Any other type
     * changes nothing.
     */
    public void ivRightIconChange(int type) {
        if (mIvRightIconParams == null) {//初始化的时候先弄出来参数
            mIvRightIconParams = (RelativeLayout.LayoutParams) iv_right.getLayoutParams();
        }
        if (type == 1){
            mIvRightIconParams.setMargins(0, 0, DensityUtil.dp2px(0f), 0);
            iv_right.setLayoutParams(mIvRightIconParams);
            int top = DensityUtil.dp2px(15f);
            int right = DensityUtil.dp2px(8f);
            iv_right.setPadding(top, top, right, top);
            iv_right.setImageResource(R.mipmap.icon_un_choose_all);
        }else if (type == 2){
            mIvRightIconParams.setMargins(0, 0, DensityUtil.dp2px(0f), 0);
            iv_right.setLayoutParams(mIvRightIconParams);
            int top = DensityUtil.dp2px(15f);
            int right = DensityUtil.dp2px(8f);
            iv_right.setPadding(top, top, right, top);
            iv_right.setImageResource(R.mipmap.icon_choose_all);
        }else if (type == 3){
            mIvRightIconParams.setMargins(0, 0, DensityUtil.dp2px(10f), 0);
            iv_right.setLayoutParams(mIvRightIconParams);
            iv_right.setPadding(14, 14, 14, 14);
            iv_right.setImageResource(R.mipmap.icon_edit);
        }
    }

}
