/*
 * Lists a lock's stress fingerprints as at least three numbered slots, filling empty slots with
 * placeholder entries. Every onResume asks the server for the device's members and rebuilds the
 * list from their fingerprints that are marked as danger and have state 2, then posts a handler
 * message that refreshes the adapter. Tapping a placeholder starts the add flow, going straight to
 * member selection when a gateway parent is set or through a confirmation dialog otherwise.
 * Tapping a real entry opens its detail screen, and an OK result starts a once-per-second reload
 * that runs until onPause, so deletion countdowns keep updating.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.FpKeyInfo;
import com.valtetro.ydservice.model.StressFpInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.TextView;

/**
 * 胁迫指纹主页
 */
public class StressFpAlarmActivity extends BaseActivity {

    @BindView(R.id.stress_fp_alarm_titlebar)
    CustomTitlebar stress_fp_alarm_titlebar;

    @BindView(R.id.stress_fp_alarm_list)
    ListView stress_fp_alarm_list;

    private StressFpAdapter mStressFpAdapter;
    /**
     * The adapter holds this same list object, and both the fetch and the adapter's padding change
     * it in place, so placeholder entries live in this list and the click handler reads them by
     * position.
     */
    private List<StressFpInfo> mStressFpList2 = new ArrayList<>();

    /**
     * These three values come from the launching intent and are passed on to the detail and member
     * selection screens.
     */
    private String mUuid;
    private String mParent;
    private String mMaster;

    private static final int MSG_UPDATE_STRESS_FP = 0;
    private static final int MSG_UPDATE_STRESS_FP_AGAIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stress_fp_alarm);
        ButterKnife.bind(this);
        mUuid = getIntent().getStringExtra("uuid");
        mParent = getIntent().getStringExtra("parent");
        mMaster = getIntent().getStringExtra("master");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the activity comes back to the foreground, for example after the add
        // flow, so new fingerprints show up.
        getAuthMemberList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 移除定时器消息回调
        mUIHandler.removeMessages(MSG_UPDATE_STRESS_FP_AGAIN);
    }

    public void initView(){
        stress_fp_alarm_titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left){
                    finish();
                }
            }
        });

        // Placeholders are added before the adapter is created so that three slots appear before
        // the server responds.
        initStressFpList();
        mStressFpAdapter = new StressFpAdapter(this, mStressFpList2);
        stress_fp_alarm_list.setAdapter(mStressFpAdapter);
        // A null divider removes the separators between rows.
        stress_fp_alarm_list.setDivider(null);

        stress_fp_alarm_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Routing depends only on the entry's name: the placeholder name goes to the add
                // flow and any other name goes to the detail screen.
                judgeEnterAddOrDetail(mStressFpList2.get(position).getName(),position);

            }
        });
    }

    /**
     * The list is cleared first, so calling this again still leaves exactly three placeholder
     * entries.
     */
    private void initStressFpList(){
        mStressFpList2.clear();
        for (int i=0;i<3;i++){
            StressFpInfo stressFpInfo = new StressFpInfo();
            stressFpInfo.setName("未设置");
            mStressFpList2.add(stressFpInfo);
        }
    }

    /**
     * MSG_UPDATE_STRESS_FP_AGAIN reloads the list, then posts itself again after 1000 ms. This
     * repeats until onPause removes it, so the deletion countdown text updates each second.
     */
    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_UPDATE_STRESS_FP:
                    // update re-pads the shared list before notifyDataSetChanged, so a fetch that
                    // finds fewer than three fingerprints still shows three rows.
                    mStressFpAdapter.update(mStressFpList2);
                    mStressFpAdapter.notifyDataSetChanged();
                    break;
                case MSG_UPDATE_STRESS_FP_AGAIN:
                    getAuthMemberList();
                    mUIHandler.sendEmptyMessageDelayed(MSG_UPDATE_STRESS_FP_AGAIN,1000);
                    break;
            }
        }
    };

    /**
     * s is the tapped entry's name, and position picks the entry whose id, user id and name are
     * sent to the detail screen.
     */
    private void judgeEnterAddOrDetail(String s, int position) {

        //增加
        if (TextUtils.equals(s,"未设置")){
            addStressFpJudge();
        }else{//跳转到详情界面
            Intent intent = new Intent(StressFpAlarmActivity.this,StressFpDetailActivity.class);
            intent.putExtra("uuid",mUuid);
            intent.putExtra("parent",mParent);
            intent.putExtra("fp_id",mStressFpList2.get(position).getId());
            intent.putExtra("userid",mStressFpList2.get(position).getUserId());
            intent.putExtra("nickname",mStressFpList2.get(position).getName());
            // Request code 3009 is matched in onActivityResult to start the refresh loop.
            startActivityForResult(intent, 3009);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK do nothing here; the list is still reloaded by onResume
        // when this activity returns.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3009://详情界面返回
                    mUIHandler.sendEmptyMessage(MSG_UPDATE_STRESS_FP_AGAIN);
                    break;
            }
        }
    }

    private void addStressFpJudge(){

        // A parent that is non-empty and not "GOD" counts as a bound gateway; any other value asks
        // the user first.
        if (!mParent.equals("GOD") && !TextUtils.isEmpty(mParent)){
            //有网关 添加界面，下一步（选择成员）
            addDangerFpSelectMember();

        }else{
            //没绑定网管
            showAddStressFpNeedGatewayDialog();
        }
    }

    private void showAddStressFpNeedGatewayDialog(){
        // Only an OK listener is set, so confirming continues to member selection and any other
        // choice does not start the add flow.
        DialogUtils dialog = new DialogUtils(StressFpAlarmActivity.this);
        dialog.setTitle("提示");
        dialog.setContent( "胁迫指纹使用需网关支持，当前未绑定网关或网关离线，是否继续添加？");
        dialog.setOkBtnText(getString(R.string.ok));
        dialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                addDangerFpSelectMember();
            }
        });
        dialog.show();
    }

    /**
     * 添加胁迫指纹页面 -> 下一步
     */
    public void addDangerFpSelectMember(){
        Intent intent = new Intent(StressFpAlarmActivity.this, SelectMembersActivity.class);
        intent.putExtra("uuid",mUuid);
        intent.putExtra("parent",mParent);
        intent.putExtra("master",mMaster);
        intent.putExtra("add_open_type",LockDetailActivity.OPEN_TYPE_FP);
        intent.putExtra("is_danger",1);// 1--添加胁迫指纹
        // The lock model is forwarded unchanged from this activity's own intent.
        intent.putExtra("lock_model",getIntent().getStringExtra("lock_model"));
        startActivity(intent);
    }

    /**
     * 获取授权成员列表
     */
    private void getAuthMemberList(){

        // When no base parameters are available, the request is skipped and the list keeps
        // whatever it currently holds.
        RequestParams paramForGetMember = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_MEMBER);
        if (paramForGetMember == null) {
            return;
        }
        paramForGetMember.put("uuid",mUuid);
        paramForGetMember.put("detail","1");

        GlobalParam.gHttpMethod.getDeviceMembers(this, paramForGetMember, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {

                // The first callback argument is cast to the member list; the list is cleared only
                // on success, so a failed request leaves the previous entries in place.
                List<AuthMemberInfo> mAuthMemberList = (List<AuthMemberInfo>) objects[0];

                mStressFpList2.clear();

                if (mAuthMemberList != null && mAuthMemberList.size() > 0){
                    for (int i=0;i<mAuthMemberList.size();i++){
                        AuthMemberInfo authMemberInfo =  mAuthMemberList.get(i);
                        List<FpKeyInfo> mFpKeyInfos = authMemberInfo.getSettings().getPermission().getFp().getList();

                        if (mFpKeyInfos != null){
                            for (int m=0;m<mFpKeyInfos.size();m++){
                                final FpKeyInfo fpKeyInfo = mFpKeyInfos.get(m);

                                // Keeps only fingerprints with is_danger 1 and fp_state 2; for
                                // example, is_danger 0 or any other state is skipped. Entries are
                                // added in member order, then in fingerprint order.
                                if (fpKeyInfo.getIs_danger() ==1 && fpKeyInfo.getFp_state() == 2){
                                    StressFpInfo stressFpInfo = new StressFpInfo();
                                    stressFpInfo.setId(fpKeyInfo.getId());
                                    stressFpInfo.setName(fpKeyInfo.getName());
                                    stressFpInfo.setUserId(authMemberInfo.getUserid());
                                    stressFpInfo.setOperation(fpKeyInfo.getOperation());
                                    stressFpInfo.setOperation_stage(fpKeyInfo.getOperation_stage());
                                    mStressFpList2.add(stressFpInfo);
                                }
                            }
                        }
                    }
                }

                // Posting through mUIHandler runs the adapter refresh on the thread whose looper
                // the handler was created with, which is the thread that built this activity.
                mUIHandler.sendEmptyMessage(MSG_UPDATE_STRESS_FP);

            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            public void onWrong(int code, String message) {

            }
        });
    }

    class StressFpAdapter extends BaseAdapter {

        Context mContext;
        List<StressFpInfo> stressFpInfos;
        /**
         * A single holder field is reused, so it only refers to the row handled by the latest
         * getView call.
         */
        VH holder;

        public StressFpAdapter(Context mContext, List<StressFpInfo> stressFpInfos) {
            this.mContext = mContext;
            this.stressFpInfos = stressFpInfos;
            checkStressFpList();
        }

        public void update(List<StressFpInfo> stressFpInfos) {
            this.stressFpInfos = stressFpInfos;
            checkStressFpList();
        }

        @Override
        public int getCount() {
            return stressFpInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return stressFpInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so clicks are resolved by position and not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView= LayoutInflater.from(mContext).inflate(R.layout.stress_fp_alarm_item,null);
                holder = new VH(convertView);
                convertView.setTag(holder);

            }else{
                holder=(VH)convertView.getTag();
            }
            final StressFpInfo stressFpInfo = stressFpInfos.get(position);

            // Titles are numbered by position, so position 0 is shown as slot 1.
            holder.tv_name_stress_fp.setText("胁迫指纹"+(position+1));

            //判定是不是在被删除中
            if (stressFpInfo.getOperation() == 2){
                // The key combines mUuid from index 10 onward with the fingerprint id; when
                // nothing is stored, the current time is used, which makes the countdown read 120.
                long timeLong = ((long) SPUtil.getInstance(mContext).get("delete_fp_refresh_time" + mUuid.substring(10) + stressFpInfo.getId(), System.currentTimeMillis() / 1000));

                // 剩余时间（120秒倒计时）
                int costTime = (int) Math.max(0L, 120L - (System.currentTimeMillis() / 1000 - timeLong));

                // For example, stored 1000 and now 1050 give 120 - 50 = 70, shown as "删除中70s". The
                // value is clamped at 0 after 120 s.
                holder.tv_stress_fp_des.setText("删除中"+costTime+"s");
            }else{
                // Rows that are not being deleted show the stored name, so placeholder slots show
                // the placeholder name.
                holder.tv_stress_fp_des.setText(stressFpInfo.getName());
            }

            return convertView;
        }

        class VH {
            TextView tv_name_stress_fp;
            TextView tv_stress_fp_des;


            public VH(View v) {
                tv_name_stress_fp = (TextView) v.findViewById(R.id.tv_name_stress_fp);
                tv_stress_fp_des = (TextView) v.findViewById(R.id.tv_stress_fp_des);


            }
        }

        // 不足3项时用"未设置"占位补齐
        private void checkStressFpList(){
            // Pads the list it holds, which is the activity's list, up to three entries. For
            // example, one real entry gets two placeholders; three or more entries are left
            // unchanged.
            if (stressFpInfos.size() == 0){
                for (int i=0;i<3;i++){
                    StressFpInfo stressFpInfo = new StressFpInfo();
                    stressFpInfo.setName("未设置");
                    stressFpInfos.add(stressFpInfo);
                }
            }else if (stressFpInfos.size() == 1){
                for (int i=0;i<2;i++){
                    StressFpInfo stressFpInfo = new StressFpInfo();
                    stressFpInfo.setName("未设置");
                    stressFpInfos.add(stressFpInfo);
                }
            }else if(stressFpInfos.size() == 2){
                StressFpInfo stressFpInfo = new StressFpInfo();
                stressFpInfo.setName("未设置");
                stressFpInfos.add(stressFpInfo);
            }
        }
    }

}
