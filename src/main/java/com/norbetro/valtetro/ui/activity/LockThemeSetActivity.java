/*
 * Shows a lock's themes in a two-column grid and lets the user switch the lock to one of them. The
 * lock's uuid and serial number come from the launching intent. Each resume fetches the theme list
 * from the server by serial number. Tapping a cell writes that theme to the lock over Bluetooth,
 * then records it on the server, then fetches the list again. Network and Bluetooth callbacks
 * refill the shared mLockThemeInfos list and post message codes to mHandler, which cancels the
 * spinner, refreshes the adapter or shows dialogs.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpMethods;
import com.valtetro.ydservice.model.ble.LockThemeInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.LockThemeRecyclerViewAdapter;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.blecallback.YDBleCallback;
import com.norbetro.ydbleapi.manager.YDBleManager;

import java.util.ArrayList;
import java.util.List;

public class LockThemeSetActivity extends BaseActivity {

    /**
     * Lock identifier passed to every Bluetooth call; read from the "uuid" intent extra.
     */
    private String mUuid;
    private YDBleManager mYDBleManager;
    /**
     * Set only when UI_MSG_LOCK_CONNECT_SUCCESS is handled, whether a server fetch or a Bluetooth
     * read posted it; showConnected checks it before switching to the grid.
     */
    private boolean mHasConnect;
    /**
     * tv_process and iv_loading are bound only when initUI inflates the connect layout, so the
     * animation and status helpers need that layout shown first.
     */
    TextView tv_process;
    ImageView iv_loading;
    /**
     * Serial number sent as "sn" with both server requests.
     */
    private String mLockSn;
    CustomTitlebar titlebar;
    private RelativeLayout mRoot;
    RecyclerView gv_lock_theme_set;

    /**
     * One list shared by the adapter and every fetch callback: callbacks clear and refill it in
     * place, so the adapter reads the new items without being handed a new list.
     */
    private List<LockThemeInfo> mLockThemeInfos;
    private ToastCommon mToastCommon;

    // UI显示状态
    private int mViewType = 1;
    // 连接锁
    private static final int VIEW_TYPE_CONNECT_LOCK = 1;
    // 设置音量
    private static final int VIEW_TYPE_SET_VOICE_SIZE = 2;

    LockThemeRecyclerViewAdapter mLockThemeRecyclerViewAdapter;

    /**
     * Message codes posted to mHandler; the callbacks that post them leave view work to the
     * handler.
     */
    private static final int UI_MSG_LOCK_CONNECT_SUCCESS = 1; //锁连接成功
    private static final int UI_MSG_LOCK_CONNECT_FAIL = 2;    //锁连接失败
    private static final int UI_MSG_LOCK_SET_VOICE_FAIL = 3; //设置声音大小失败
    private static final int UI_MSG_LOCK_UPDATE_VOICE_SHOW = 4; //界面更新音量显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏透明
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        // This connect layout is replaced straight away when initUI below inflates the theme grid
        // and sets it as the content view.
        setContentView(R.layout.activity_connect_lock);
        mToastCommon = ToastCommon.createToastConfig();
        mUuid = getIntent().getStringExtra("uuid");
        mLockSn = getIntent().getStringExtra("sn");
        mLockThemeInfos = new ArrayList<>();
        mYDBleManager = YDBleManager.getInstance();
        // Prepares the shared Bluetooth manager for this lock's uuid before any theme write from
        // an item click.
        mYDBleManager.initialize4C(this, mUuid);
        initUI(VIEW_TYPE_SET_VOICE_SIZE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen always shows the spinner and reloads
        // the list from the server.
        getLockThemeListFromService();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Created together with the activity, so its messages run on the thread that built it, where
     * adapter and dialog work has to happen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case UI_MSG_LOCK_CONNECT_SUCCESS:      //锁连接成功
                    // Whichever source filled mLockThemeInfos, the adapter is pointed at it again
                    // and told to redraw.
                    mHasConnect = true;
                    ProgressUtils.cancel();
                    mLockThemeRecyclerViewAdapter.update(mLockThemeInfos);
                    mLockThemeRecyclerViewAdapter.notifyDataSetChanged();
                    break;
                case UI_MSG_LOCK_CONNECT_FAIL:      //锁连接失败
                    ProgressUtils.cancel();
                    // A dialog cannot be shown on a finishing activity, so once the spinner is
                    // cancelled the failure is dropped.
                    if (isFinishing()) {
                        return;
                    }
                    DialogUtils utils = new DialogUtils(LockThemeSetActivity.this);
                    utils.setTitle(getString(R.string.title_hint));
                    utils.setContent("蓝牙连接失败，请返回重试");
                    utils.setOkBtnText(getString(R.string.ok));
                    utils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            finish();
                        }
                    });
                    utils.show();
                    break;
                // Failure while writing a theme to the lock: unlike a connect failure, pressing OK
                // keeps the screen open and reloads the list from the server.
                case UI_MSG_LOCK_SET_VOICE_FAIL:
                    ProgressUtils.cancel();
                    DialogUtils dialogUtils = new DialogUtils(LockThemeSetActivity.this);
                    dialogUtils.setTitle(getString(R.string.title_hint));
                    dialogUtils.setContent("蓝牙连接失败，请返回重试");
                    dialogUtils.setOkBtnText(getString(R.string.ok));
                    dialogUtils.setOkListener(new DialogUtils.OKListener() {
                        @Override
                        public void onOKClicked() {
                            getLockThemeListFromService();
                        }
                    });
                    dialogUtils.show();
                    break;
                // Posted after the server has recorded the new theme; fetching the list again lets
                // each cell show its updated state.
                case UI_MSG_LOCK_UPDATE_VOICE_SHOW:
                    ProgressUtils.cancel();
                    getLockThemeListFromService();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the theme list from the lock itself, using mode 0 and theme id -1, the read
     * counterpart of the mode 1 write in setLockTheme. The request is made only when the device
     * reports Bluetooth LE support.
     */
    private void getLockVoiceSize() {
        ProgressUtils.showProgressRotateNoBackgroud(this, "获取中...");
        // 检查是否支持蓝牙
        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // 请求蓝牙数据
            mYDBleManager.syncLockThemes(LockThemeSetActivity.this, mUuid, 0, -1, new YDBleCallback.GeneralCallback() {
                @Override
                public void onSuccess(Object... t) {
                    // The first callback argument is cast to the theme list; a null list leaves
                    // the current items unchanged and posts nothing.
                    List<LockThemeInfo> list = (List<LockThemeInfo>) t[0];
                    if (list != null) {
                        mLockThemeInfos.clear();
                        mLockThemeInfos.addAll(list);
                        mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_SUCCESS);
                    }
                }

                @Override
                public void onProgress(int i, String s) {
                    // Progress code 6001 is handled as a failed connection and ends in the dialog
                    // whose OK closes the screen.
                    if (i == 6001) {
                        mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_FAIL);
                    }
                }

                @Override
                public void onError(int code, String error) {
                }
            });
        }
    }

    /**
     * Only drops the reference to the current root; the setContentView call in initUI is what
     * actually replaces the layout.
     */
    void resetView() {
        if (mRoot != null) {
            mRoot = null;
        }
    }

    /**
     * Inflates one of two layouts as the whole content view and binds only the views that layout
     * holds; fields bound from the other layout keep their earlier references.
     */
    void initUI(int type) {
        switch (type) {
            case VIEW_TYPE_CONNECT_LOCK:
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(
                        R.layout.activity_connect_lock, null);
                setContentView(mRoot);
                tv_process = (TextView) findViewById(R.id.tv_process);
                iv_loading = (ImageView) findViewById(R.id.iv_loading);
                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        if (view.getId() == R.id.iv_left) {
                            finish();
                        }
                    }
                });
                titlebar.setTilte("主题");
                break;
            case VIEW_TYPE_SET_VOICE_SIZE:
                mRoot = (RelativeLayout) LayoutInflater.from(this).inflate(
                        R.layout.activity_lock_theme_set, null);
                setContentView(mRoot);
                gv_lock_theme_set = (RecyclerView) findViewById(R.id.gv_lock_theme_set);
                titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
                titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
                    @Override
                    public void performAction(View view) {
                        if (view.getId() == R.id.iv_left) {
                            finish();
                        }
                    }
                });
                titlebar.setTilte("主题");

                // Two columns laid out vertically; the cast in SpaceItemDecoration works because
                // GridLayoutManager extends LinearLayoutManager.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
                gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
                gv_lock_theme_set.setLayoutManager(gridLayoutManager);
                mLockThemeRecyclerViewAdapter = new LockThemeRecyclerViewAdapter(this, mLockThemeInfos);
                // With arguments 15 and 60, every cell gets 15 px on its left and right and 60 px
                // above, so neighbouring cells in a row sit 30 px apart.
                gv_lock_theme_set.addItemDecoration(new SpaceItemDecoration(15,60));
                gv_lock_theme_set.setAdapter(mLockThemeRecyclerViewAdapter);
                mLockThemeRecyclerViewAdapter.setOnItemClickListener(new LockThemeRecyclerViewAdapter.OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The id of the tapped cell's entry in the shared list is the value
                        // written to the lock.
                        setLockTheme(position, mLockThemeInfos.get(position).getId());
                    }
                });
                break;
        }
    }

    /**
     * @Description: 设置锁主题
     */
    private void setLockTheme(final int position, final int theme_id) {
        ProgressUtils.showProgressRotateNoBackgroud(this, "请稍后...");
        // Mode 1 with a theme id writes that theme to the lock; the server is told only in
        // onSuccess, so it is updated only after the lock accepts the write.
        mYDBleManager.syncLockThemes(LockThemeSetActivity.this, mUuid, 1, theme_id, new YDBleCallback.GeneralCallback() {
            @Override
            public void onSuccess(Object... t) {
                setLockThemeToService(theme_id);
            }

            @Override
            public void onProgress(int i, String s) {
                // Progress code 6001 and any error lead to the same dialog, whose OK reloads the
                // list.
                if (i == 6001) {
                    mHandler.sendEmptyMessage(UI_MSG_LOCK_SET_VOICE_FAIL);
                }
            }

            @Override
            public void onError(int code, String error) {
                mHandler.sendEmptyMessage(UI_MSG_LOCK_SET_VOICE_FAIL);
            }
        });
    }

    /**
     * @Description: 开启连接中旋转动画
     */
    private void startConnectingAnim() {
        // The rotation comes from resources and is given a linear interpolator, so it turns at a
        // constant speed.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            iv_loading.startAnimation(operatingAnim);
        }
    }

    /**
     * @Description: 显示已连接
     */
    private void showConnected() {
        // Stops the spinner before showing the success icon and text; the switch to the grid
        // happens only if the connection flag is already set.
        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_success);
        tv_process.setText("已连接");

        if (mHasConnect) {
            resetView();
            initUI(VIEW_TYPE_SET_VOICE_SIZE);
        }
    }

    /**
     * @Description: 显示连接失败
     */
    private void showDisConnected() {
        iv_loading.clearAnimation();
        iv_loading.setImageResource(R.mipmap.loading_fail);
        tv_process.setText("连接失败");
    }

    /**
     * @Description: 从服务器获取锁主题列表
     */
    private void getLockThemeListFromService() {
        // The spinner shown here is cancelled by the handler's success message or by either
        // failure callback.
        ProgressUtils.showProgressRotateNoBackgroud(this, "获取中...");
        RequestParams params = new RequestParams();
        params.put("sn", mLockSn);
        HttpMethods.getLockThemeList(mContext, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... t) {
                // The first callback argument is cast to the theme list; a null list posts no
                // message and leaves the items as they were.
                List<LockThemeInfo> list = (List<LockThemeInfo>) t[0];
                if (list != null) {
                    mLockThemeInfos.clear();
                    mLockThemeInfos.addAll(list);
                    mHandler.sendEmptyMessage(UI_MSG_LOCK_CONNECT_SUCCESS);
                }
            }

            @Override
            public void onError(int code, String error) {
                // Server failure is reported only by a red toast; the list keeps whatever it held
                // before.
                mToastCommon.ToastShow(LockThemeSetActivity.this, R.drawable.toast_style_red, -1, " 服务器异常，请返回重试！");
                ProgressUtils.cancel();
            }

            // Handled like an error: the progress is cancelled and the user is told.
            @Override
            public void onWrong(int code, String error) {
                mToastCommon.ToastShow(LockThemeSetActivity.this, R.drawable.toast_style_red, -1, " 服务器异常，请返回重试！");
                ProgressUtils.cancel();
            }
        });
    }

    /**
     * @Description: 设置主题到服务器
     */
    private void setLockThemeToService(int theme_id) {
        // Records the chosen theme on the server under the lock's serial number and theme id; both
        // failure callbacks show the same dialog.
        RequestParams params = new RequestParams();
        params.put("sn", mLockSn);
        params.put("id", theme_id);
        HttpMethods.setLockTheme(mContext, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... t) {
                mToastCommon.ToastShow(LockThemeSetActivity.this, R.drawable.toast_style, -1, "更换成功");
                // The handler cancels the spinner that was opened before the lock write and
                // fetches the list again.
                mHandler.sendEmptyMessage(UI_MSG_LOCK_UPDATE_VOICE_SHOW);
            }

            @Override
            public void onError(int code, String error) {
                showSetThemeToServiceFailDialog();
            }

            @Override
            public void onWrong(int code, String error) {
                showSetThemeToServiceFailDialog();
            }
        });
    }

    /**
     * Reached only after the lock already holds the new theme. Pressing OK closes the screen
     * rather than retrying, and nothing is shown if the activity is already finishing.
     */
    private void showSetThemeToServiceFailDialog() {
        if (isFinishing()) {
            return;
        }
        DialogUtils utils = new DialogUtils(LockThemeSetActivity.this);
        utils.setTitle(getString(R.string.title_hint));
        utils.setContent("锁内设置成功，服务器同步失败，请重新设置");
        utils.setOkBtnText(getString(R.string.ok));
        utils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });
        utils.show();
    }

    /**
     * List adapter that shows each theme as an image with an in-use marker, reusing views through
     * a holder stored in the view's tag.
     */
    public class GridViewAdapter extends BaseAdapter {

        private Context context;
        private List<LockThemeInfo> data;

        GridViewAdapter(List<LockThemeInfo> data, Context context) {
            this.data = data;
            this.context = context;
        }

        /**
         * Replaces the list reference without notifying; the caller has to call
         * notifyDataSetChanged for the grid to redraw.
         */
        public void update(List<LockThemeInfo> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are list positions, so an id follows its position rather than its theme when the
            // list changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new view is inflated and its holder bound only when no view is offered for reuse;
            // a reused view brings its holder back through the tag.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.lock_theme_set_item, viewGroup, false);
                holder = new ViewHolder();
                holder.lock_theme_image = view.findViewById(R.id.lock_theme_image);
                holder.lock_selected_image = view.findViewById(R.id.lock_selected_image);
                holder.lock_theme_status = view.findViewById(R.id.lock_theme_status);
                holder.lock_theme_image_above = view.findViewById(R.id.lock_theme_image_above);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The image is loaded from the theme's file path into the holder's image view.
            ImageLoader.getInstance().displayImage(data.get(i).getFilePath(), holder.lock_theme_image);
            // State 4 marks the theme in use: both overlays appear and the label reads "in use".
            // Any other state hides them and shows "change", which also clears overlays left on a
            // reused view.
            if (data.get(i).getState() == 4) {
                holder.lock_selected_image.setVisibility(View.VISIBLE);
                holder.lock_theme_image_above.setVisibility(View.VISIBLE);
                holder.lock_theme_status.setText("使用中");
            } else {
                holder.lock_selected_image.setVisibility(View.GONE);
                holder.lock_theme_image_above.setVisibility(View.GONE);
                holder.lock_theme_status.setText("更换");
            }
            return view;
        }

        private class ViewHolder {
            ImageView lock_theme_image;
            ImageView lock_selected_image;
            View lock_theme_image_above;
            TextView lock_theme_status;
        }
    }

    /**
     * Adds fixed pixel spacing around each RecyclerView item, set on each side according to the
     * layout manager's orientation.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int leftRight;
        private int topBottom;
        public SpaceItemDecoration(int leftRight, int topBottom){
            this.leftRight = leftRight;
            this.topBottom = topBottom;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The cast holds for GridLayoutManager, which extends LinearLayoutManager; any other
            // kind of layout manager would throw here.
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

            if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                // Only the item at the last adapter position gets bottom spacing: in a two-column
                // grid of 6 items, position 5 gets 60 px below it, while position 4 beside it gets
                // none.
                if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                    outRect.bottom = topBottom;
                }
                outRect.top = topBottom;
                outRect.left = leftRight;
                outRect.right = leftRight;
            } else {
                // Horizontal layouts mirror this: only the last item gets right spacing, and every
                // item gets top, bottom and left spacing.
                if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                    outRect.right = leftRight;
                }
                outRect.top = topBottom;
                outRect.left = leftRight;
                outRect.bottom = topBottom;
            }
        }
    }
}
