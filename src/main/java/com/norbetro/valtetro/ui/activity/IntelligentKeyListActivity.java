/*
 * Lists the button Bluetooth keys of one lock and lets the user open a key or start adding one.
 * Each time the screen resumes it asks the server for the lock's members, gathers every member's
 * key list into one flat list, and posts a message to mUIHandler. The handler shows either the
 * filled ListView or the empty-state layout. The adapter reads the same list object the activity
 * fills, so a clear-and-refill followed by notifyDataSetChanged redraws the rows. Adding first
 * checks the total key count against a limit of 50 and then opens a member-selection screen with
 * this lock's extras.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.IntelligentKeyInfo;
import com.valtetro.ydservice.model.Permission;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import java.util.ArrayList;
import java.util.List;

public class IntelligentKeyListActivity extends BaseActivity {
    private static final String TAG = "IntelligentKeyListActivity";

    @BindView(R.id.intelligent_key_list)
    ListView intelligent_key_list;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.ll_no_intelligent_key)
    RelativeLayout ll_no_intelligent_key;


    private ToastCommon mToastCommon;

    /**
     * The lock id read from the "device_id" extra. It is sent to the server as "uuid" and passed
     * on to the detail and add screens; mParent and mMaster are only forwarded unchanged.
     */
    private String mUuid;
    private String mParent;
    private String mMaster;

    /**
     * Message codes for mUIHandler. The network callback posts these instead of touching views
     * itself.
     */
    private static final int UI_MSG_NO_INTELLIGENT_KEY = 1;
    private static final int UI_MSG_REFRESH_INTELLIGENT_KEY_LIST = 2;

    /**
     * The one list shared with the adapter. onSuccess clears and refills it in place, and row
     * clicks index into it by list position.
     */
    private List<IntelligentKeyInfo> mIntelligentKeyList = new ArrayList<>();

    private IntelligentKeyListViewAdapter mIntelligentKeyListViewAdapter;

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it, here
     * the main thread, so view changes in handleMessage run there whatever thread the callback
     * used.
     */
    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UI_MSG_REFRESH_INTELLIGENT_KEY_LIST:
                    // The right title button runs addIntelligentKeyHas, so it is shown only while
                    // there are keys to list.
                    titlebar.setShow_right_button(true);
                    ll_no_intelligent_key.setVisibility(View.GONE);
                    intelligent_key_list.setVisibility(View.VISIBLE);
                    // update hands back the same list instance, so it is notifyDataSetChanged that
                    // actually redraws the rows.
                    mIntelligentKeyListViewAdapter.update(mIntelligentKeyList);
                    mIntelligentKeyListViewAdapter.notifyDataSetChanged();
                    break;

                case UI_MSG_NO_INTELLIGENT_KEY:
                    titlebar.setShow_right_button(false);
                    ll_no_intelligent_key.setVisibility(View.VISIBLE);
                    intelligent_key_list.setVisibility(View.GONE);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));// 设置状态栏颜色
        setContentView(R.layout.activity_intelligent_key_list);

        ButterKnife.bind(this);
        mUuid = getIntent().getStringExtra("device_id");
        mParent = getIntent().getStringExtra("parent");
        // This value is only forwarded, as "master", to the add screen.
        mMaster = getIntent().getStringExtra("master");

        mToastCommon = ToastCommon.createToastConfig();

        titlebar = (CustomTitlebar)findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {

                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.iv_right:
                    case R.id.tv_right:
                        addIntelligentKeyHas();
                        break;
                }
            }
        });
        titlebar.setTvRight("  ");

        mIntelligentKeyListViewAdapter = new IntelligentKeyListViewAdapter(this, mIntelligentKeyList);
        intelligent_key_list.setAdapter(mIntelligentKeyListViewAdapter);
        // The divider is removed because each row draws its own separator line, which getView
        // hides on the last row.
        intelligent_key_list.setDivider(null);
        intelligent_key_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intelligentKeyDetail = new Intent(IntelligentKeyListActivity.this, IntelligentKeyDetailActivity.class);
                // The position indexes mIntelligentKeyList directly; this is valid because the
                // adapter reads that same list.
                intelligentKeyDetail.putExtra("intelligent_key_uuid", mIntelligentKeyList.get(position).getUuid());
                intelligentKeyDetail.putExtra("intelligent_key_id", mIntelligentKeyList.get(position).getId());
                intelligentKeyDetail.putExtra("lock_uuid", mUuid);
                intelligentKeyDetail.putExtra("parent", mParent);
                startActivity(intelligentKeyDetail);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and is paired with the end call in onPause.
        MobclickAgent.onPageStart("IntelligentKeyListActivity");
        MobclickAgent.onResume(this);

        // Reloading on every resume makes the list current after returning from the detail or add
        // screens.
        getIntelligentKeyList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("IntelligentKeyListActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The OK button returns RESULT_OK to the caller and closes this screen; the cancel button only
     * dismisses the dialog.
     */
    private void showNoMatchLockDialog() {
        DialogUtils dialog = new DialogUtils(IntelligentKeyListActivity.this);
        dialog.setTitle("提示");
        dialog.setContent("您未进行门锁配置，请先配置后再尝试添加");
        dialog.setCancelBtnText("取消");
        dialog.setOkBtnText("前去配置");
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 从网络获取纽扣蓝牙钥匙列表
     */
    private void getIntelligentKeyList()
    {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_MEMBER);

        // When no general params are produced, no request is sent and the views keep their last
        // state.
        if (params == null)
        {
            return;
        }

        params.put("uuid",mUuid);

        GlobalParam.gHttpMethod.getDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The list is cleared before refilling, so repeated resumes do not pile up
                // duplicate keys.
                mIntelligentKeyList.clear();

                List<AuthMemberInfo> authMemberInfos = (List<AuthMemberInfo>)objects[0];
                // For example, members A with 2 keys and B with a null permission give a list of 2
                // and the refresh message. Members with no permission or no ble_key add nothing.
                for (int i=0; i<authMemberInfos.size(); i++) {
                    Permission permission = authMemberInfos.get(i).getSettings().getPermission();
                    if (permission != null && permission.getBle_key() != null) {
                        mIntelligentKeyList.addAll(permission.getBle_key().getList());
                    }
                }

                // An empty result switches to the empty-state layout and hides the add button in
                // the title bar.
                if (mIntelligentKeyList.size() > 0) {
                    mUIHandler.sendEmptyMessage(UI_MSG_REFRESH_INTELLIGENT_KEY_LIST);
                }
                else {
                    mUIHandler.sendEmptyMessage(UI_MSG_NO_INTELLIGENT_KEY);
                }
            }

            // Errors and wrong codes leave the views as they were.
            @Override
            public void onError(int errorCode, String errorMessage) {

            }

            @Override
            public void onWrong(int wrongCode, String msg) {

            }
        });
    }

    @OnClick(R.id.btn_add_intelligent_key_buy)
    public void addIntelligentKeyBuy() {
    }

    @OnClick(R.id.btn_add_intelligent_key_has)
    public void addIntelligentKeyHas() {
        //此处需要判断，系统是否已经受过的蓝牙钥匙超过了上限，50个
        if (mIntelligentKeyList.size() >= 50) {
            mToastCommon.ToastShow(IntelligentKeyListActivity.this, R.drawable.toast_style_red, -1, "门锁纽扣蓝牙钥匙已满！");
        }
        else {
            // Clearing this stored flag means the member-selection screen's
            // showAddIntelligentKeyFragment, which reads the same key, skips its first-time intro.
            SPUtil.getInstance(this).put("is_first_add_intelligent_key", false);
            Intent hasAddIntelligentKey = new Intent(this, SelectMembersActivity.class);
            hasAddIntelligentKey.putExtra("uuid",mUuid);
            // This is also the default that IntelligentKeySelectMembersListActivity uses for
            // "add_open_type".
            hasAddIntelligentKey.putExtra("add_open_type", LockDetailActivity.OPEN_TYPE_INTELLIGENT_KEY);

            hasAddIntelligentKey.putExtra("parent",mParent);
            hasAddIntelligentKey.putExtra("master",mMaster);
            // lock_model is copied straight from this screen's own intent, and is null if the
            // caller never set it.
            hasAddIntelligentKey.putExtra("lock_model",getIntent().getStringExtra("lock_model"));

            startActivity(hasAddIntelligentKey);
        }

    }

    /**
     * Adapter over the flat key list, showing one row with the key name per key.
     */
    class IntelligentKeyListViewAdapter extends BaseAdapter {
        Context mContext;

        //纽扣蓝牙钥匙的数据源
        List<IntelligentKeyInfo> intelligentKeyInfos;

        public IntelligentKeyListViewAdapter(Context context, List<IntelligentKeyInfo> intelligentKeyInfos) {
            this.mContext = context;
            this.intelligentKeyInfos = intelligentKeyInfos;
        }

        /**
         * This only swaps the reference; the caller must still call notifyDataSetChanged to
         * redraw.
         */
        public void update(List<IntelligentKeyInfo> intelligentKeyInfos) {
            this.intelligentKeyInfos = intelligentKeyInfos;
        }

        @Override
        public int getCount() {
            return intelligentKeyInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return intelligentKeyInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click listener relies on position, not id.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row inflates the layout and keeps its ViewHolder in the tag. A recycled row
            // reuses that holder without calling findViewById again.
            if (null == convertView)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.intelligent_key_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            IntelligentKeyInfo intelligentKeyInfo = intelligentKeyInfos.get(i);
            holder.tv_name.setText(intelligentKeyInfo.getName());

            //最后一行去掉底部分隔线
            if (intelligentKeyInfos.size() == i + 1)
            {
                holder.iv_intelligent_key_item_line.setVisibility(View.GONE);
            }
            else
            {
                holder.iv_intelligent_key_item_line.setVisibility(View.VISIBLE);
            }

            return convertView;
        }


        /**
         * Caches the name text and separator views of one row.
         */
        class ViewHolder
        {
            TextView tv_name;
            View iv_intelligent_key_item_line;

            //构造函数
            public ViewHolder(View convertView)
            {
                //初始化组件
                tv_name = convertView.findViewById(R.id.tv_name);
                iv_intelligent_key_item_line = convertView.findViewById(R.id.iv_intelligent_key_item_line);
            }

        }
    }
}
