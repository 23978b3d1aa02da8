/*
 * Shows a device's passwords that have no user id, read from the locally stored list and kept up
 * to date while the screen is visible. onCreate asks YDBleManager to fetch the list from the
 * server, then builds the first filtered list from DeviceInfoManager.syncPwdFromFile. onResume
 * starts two self-repeating handler messages: one redraws the rows every second so countdowns
 * tick, the other repeats the server request, filters the stored list again and switches the
 * placeholder. onStop removes both messages, which ends both loops. Tapping a row opens
 * TempPwdDetailActivity for that password, marked as history data.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryPwdListActivity extends BaseActivity {

    /**
     * Singleton used to ask the server for this device's password list, here in onCreate and on
     * every refresh tick.
     */
    private YDBleManager mYDBleManager;
    private final static String TAG = "HistoryPwdListActivity";

    //只带历史受权信息的密码列表

    private TempPwdListViewAdapter tempPwdListViewAdapter;


    @BindView(R.id.iv_right)
    ImageView iv_right;



    private DeviceInfoManager mDeviceInfoManager;


    private String mUuid;
    private String mParent;



    private HttpMethod4C mHttpMethod4C;

    /**
     * Shared by the adapter, which is built on this same list object, by getView's last-row test
     * and by the click listener, so it is cleared and refilled in place, never replaced.
     */
    private ArrayList<LockPasswordInfo> tempPasswordInfos = new ArrayList<>();


    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.rv_pwd_list)
    ListView rv_pwd_list;
    @BindView(R.id.ll_no_record)
    ImageView ll_no_record;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.compat(this, getResources().getColor( R.color.colorBaseTitle));
        setContentView(R.layout.activity_temp_pwd_list);


        ButterKnife.bind(this);



        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {

                switch (view.getId()) {

                    case R.id.iv_left:

                       finish();

                        break;

                }
            }
        });

        titlebar.setTilte("历史密码");


        iv_right.setVisibility(View.GONE);


        mUuid = getIntent().getStringExtra("device_id");
        mParent = getIntent().getStringExtra("parent");

        mDeviceInfoManager =  DeviceInfoManager.getInstance(this);

        mYDBleManager = YDBleManager.getInstance();
        // Requests the server list for the device; the rows below come from the list stored in
        // file, not from this call.
        mYDBleManager.getPwdListFromServer4C(this, mUuid);



        tempPasswordInfos.clear();
        ArrayList<LockPasswordInfo> passwordInfos = mDeviceInfoManager.syncPwdFromFile(mUuid);

        // A password is kept only if it passes every check in turn, with no user id first and the
        // two operation and stage pairs last. The handler's refresh branch repeats the same chain,
        // so both must be changed together.
        for (LockPasswordInfo lockPasswordInfo : passwordInfos) {

            MyLogger.ddLog(TAG).e("psw--" + lockPasswordInfo.getName() +
                    "--getPwd_state=" + lockPasswordInfo.getPwd_state() +
                    "getOperation_stage" + lockPasswordInfo.getOperation_stage()
            );


            //只保留历史受权信息的密码
            if (lockPasswordInfo.getUserid()==null ||  lockPasswordInfo.getUserid().isEmpty()  )
            {

            }else
            {

                // Passwords that have a user id are skipped; only those with a null or empty user
                // id reach the later checks.
                continue;
            }

            if (lockPasswordInfo.getIs_default()==1)
            {   // default password not display

                continue;
            }

            //添加不成功的临时码不显示
            if (lockPasswordInfo.getPwd_state() == 1
                    && lockPasswordInfo.getOperation_stage() == 3) {
                // pwd_state 1 with operation_stage 3 is treated as a failed temporary password and
                // dropped.
                continue;
            }

            if (TextUtils.isEmpty(lockPasswordInfo.getName()))
            {
                continue;
            }

            // getPermission is dereferenced without a check, so each stored password must carry a
            // permission; only status 1 passes, which is why the adapter's status 2 branch is not
            // reached for these rows.
            if (lockPasswordInfo.getPermission().getStatus() != 1)
            {
                continue;
            }

            //可以添加了，但是不能删除
            if (lockPasswordInfo.getOperation() == 1 &&
                    lockPasswordInfo.getOperation_stage() == 2) {
                // For example, a password with operation 1, stage 3, pwd_state 2, permission
                // status 1, a name and an empty user id passes each check and is added.
                continue;
            }
            //可以删除了，但是不能添加
            if (lockPasswordInfo.getOperation() == 2 &&
                    lockPasswordInfo.getOperation_stage() == 3) {
                continue;
            }
            MyLogger.ddLog(TAG).e("psw--" + lockPasswordInfo.getName() +
                    "--getPwd_state=" + lockPasswordInfo.getPwd_state() +
                    "getOperation_stage" + lockPasswordInfo.getOperation_stage()
            );
            tempPasswordInfos.add(lockPasswordInfo);

        }
        MyLogger.ddLog(TAG).e("passwordInfos size:" + passwordInfos.size() + "tempPasswordInfos size:" + tempPasswordInfos.size());

        // The adapter gets the same list object, so later clear and add calls on tempPasswordInfos
        // change what it shows.
        tempPwdListViewAdapter = new TempPwdListViewAdapter(this, tempPasswordInfos);
        rv_pwd_list.setAdapter(tempPwdListViewAdapter);
        rv_pwd_list.setDivider(null) ;

        rv_pwd_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HistoryPwdListActivity.this,TempPwdDetailActivity.class);
                // Both the id and the whole password object are passed; the object cast to
                // Serializable requires LockPasswordInfo to implement it.
                intent.putExtra("pwd_id",tempPasswordInfos.get(position).getId());
                intent.putExtra("device_id",mUuid);
                intent.putExtra("pwd_name",tempPasswordInfos.get(position).getName());
                intent.putExtra("pwdInfo",(Serializable)tempPasswordInfos.get(position));
                intent.putExtra("parent",mParent);

                // Tells the detail screen that the password comes from the history list.
                intent.putExtra("is_history_data",true);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);


        // Removing both messages before sending keeps repeated resumes from starting a second copy
        // of either loop.
        mUIHandler.removeMessages(UI_MSG_UPDATE_TIME);
        mUIHandler.removeMessages(UI_MSG_REFRESH_LIST);
        mUIHandler.sendEmptyMessage(UI_MSG_UPDATE_TIME);
        // With a delay of 0 the first refresh is queued just after the first redraw, and each
        // message then reschedules itself.
        mUIHandler.sendEmptyMessageDelayed(UI_MSG_REFRESH_LIST, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both loops end here because each one only continues by posting itself again.
        mUIHandler.removeMessages(UI_MSG_UPDATE_TIME);
        mUIHandler.removeMessages(UI_MSG_REFRESH_LIST);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Row adapter for passwords. It reads from its own list reference, which is the activity's
     * list unless update swaps it.
     */
    class TempPwdListViewAdapter extends BaseAdapter {

        List<LockPasswordInfo> passwordInfos;

        Context mContext;

        public TempPwdListViewAdapter(Context context, List<LockPasswordInfo> list) {
            this.mContext = context;
            this.passwordInfos = list;
        }

        public void update(List<LockPasswordInfo> passwordInfos) {
            this.passwordInfos = passwordInfos;
        }

        @Override
        public int getCount() {
            return passwordInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return passwordInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row id is 0, so the click listener goes by position, not id.
            return 0;
        }

        /**
         * Holder kept in a field but only valid within one getView call; the view's tag keeps the
         * real pairing.
         */
        VH holder;
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.temp_pwd_item, null);
                holder = new VH(convertView);
                convertView.setTag(holder);
            } else {
                holder = (VH) convertView.getTag();
            }

            LockPasswordInfo passwordInfo = passwordInfos.get(position);
            holder.tv_name.setText(passwordInfo.getName());
            // The divider is hidden only on the last row, measured against the activity's list,
            // which is the one the adapter holds.
            if (position == tempPasswordInfos.size()-1){
                holder.divider_line.setVisibility(View.GONE);
            } else {
                holder.divider_line.setVisibility(View.VISIBLE);
            }
            if (passwordInfo.getOperation() == 1) {
                //添加
                if (passwordInfo.getOperation_stage() == 1) {
                    // The stored start time is in seconds, with 0 if missing; the countdown is 120
                    // minus the seconds elapsed. For example, 30 seconds after the stored time, it
                    // shows 90s. When the key is missing, the elapsed time is huge and the timeout
                    // text is shown.
                    long timeStamp = (long) SPUtil.getInstance(HistoryPwdListActivity.this).get( "add_pwd_refresh_time" + passwordInfo.getName(), new Long(0l));
                    int time = (int) (120 - (System.currentTimeMillis() / 1000 - timeStamp));
                    if (time > 0) {
                        holder.tv_desc.setText("添加中 " + time + "s");
                    } else {
                        holder.tv_desc.setText("添加超时");
                    }
                } else if (passwordInfo.getOperation_stage() == 3) {
                    //添加成功
                    if (passwordInfo.getPwd_state() == 1) {
                        holder.tv_desc.setText("已失效");
                    } else if (passwordInfo.getPwd_state() == 2) {
                        // Status 2 shows an end date: the end is in seconds, so it is multiplied
                        // by 1000 before formatting. Any other status shows as permanent.
                        if (passwordInfo.getPermission().getStatus() == 2) {
                            long timeStamp = passwordInfo.getPermission().getEnd();
                            holder.tv_desc.setText(DingUtils.getDisplayDate2(timeStamp * 1000) + "到期");
                        } else {
                            holder.tv_desc.setText("永久");
                        }
                    } else if (passwordInfo.getPwd_state() == 3) {
                        holder.tv_desc.setText("将生效");
                    } else if (passwordInfo.getPwd_state() == 4) {
                        holder.tv_desc.setText("已过期");
                    } else if (passwordInfo.getPwd_state() == 5) {
                        holder.tv_desc.setText("冻结");
                    } else {
                        //未知状态
                        holder.tv_desc.setText("未知");
                    }
                } else {
                    //添加失败
                    holder.tv_desc.setText("添加失败");
                }
            } else if (passwordInfo.getOperation() == 2) {
                //删除
                if (passwordInfo.getOperation_stage() == 1) {

                    // Same 120 second countdown as for adding, keyed by the delete time for this
                    // name.
                    long timeStamp = (long) SPUtil.getInstance(HistoryPwdListActivity.this).get( "delete_pwd_refresh_time" + passwordInfo.getName(), new Long(0l));
                    int time = (int) (120 - (System.currentTimeMillis() / 1000 - timeStamp));
                    if (time > 0) {
                        holder.tv_desc.setText("删除中 " + time + "s");
                    } else {
                        holder.tv_desc.setText("删除中超时");
                    }
                } else if (passwordInfo.getOperation_stage() == 2) {
                    //删除失败
                    holder.tv_desc.setText("删除失败");
                }

            }

            return convertView;
        }

        class VH {

            TextView tv_name;
            TextView tv_desc;
            View divider_line;
            public VH(View convertView) {
                tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                divider_line=convertView.findViewById(R.id.divider_line);

            }
        }
    }

    /**
     * Handles the two repeating messages started in onResume and removed in onStop.
     */
    Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case UI_MSG_UPDATE_TIME:
                    tempPwdListViewAdapter.notifyDataSetChanged();
                    // Redraws every second so the countdown text in each row moves.
                    mUIHandler.sendEmptyMessageDelayed(UI_MSG_UPDATE_TIME,1000);
                    break;
                case UI_MSG_REFRESH_LIST:
                    // Each refresh tick also repeats the server request, so while the screen is
                    // visible it is sent once a second.
                    mYDBleManager.getPwdListFromServer4C(HistoryPwdListActivity.this, mUuid);
                    tempPasswordInfos.clear();
                    ArrayList<LockPasswordInfo> passwordInfos = mDeviceInfoManager.syncPwdFromFile(mUuid);
                    MyLogger.ddLog("syncPwdFromFile").d(new Gson().toJson(passwordInfos));
                    for (LockPasswordInfo lockPasswordInfo : passwordInfos) {

                        //只保留历史受权信息的密码
                        if (lockPasswordInfo.getUserid()==null ||  lockPasswordInfo.getUserid().isEmpty()   )
                        {

                          }else
                        {

                            continue;
                        }

                        if (lockPasswordInfo.getIs_default()==1)
                        {   // default password not display

                            continue;
                        }
                        //添加不成功的临时码不显示
                        if (lockPasswordInfo.getPwd_state() == 1
                                && lockPasswordInfo.getOperation_stage() == 3) {
                            continue;
                        }

                        if (TextUtils.isEmpty(lockPasswordInfo.getName()))
                        {
                            continue;
                        }

                        // Same permission check as in onCreate; a password without a permission
                        // would throw here too.
                        if (lockPasswordInfo.getPermission().getStatus() != 1)
                        {
                            continue;
                        }



                        //可以添加了，但是不能删除
                        if (lockPasswordInfo.getOperation() == 1 &&
                                lockPasswordInfo.getOperation_stage() == 2) {
                            continue;
                        }
                        //可以删除了，但是不能添加
                        if (lockPasswordInfo.getOperation() == 2 &&
                                lockPasswordInfo.getOperation_stage() == 3) {
                            continue;
                        }

                        tempPasswordInfos.add(lockPasswordInfo);

                    }
                    // An empty result hides the list and shows the placeholder image; otherwise
                    // the reverse.
                    if (tempPasswordInfos.size()==0)
                    {
                        ll_no_record.setVisibility(View.VISIBLE);
                        rv_pwd_list.setVisibility(View.GONE);
                    }else
                    {
                        ll_no_record.setVisibility(View.GONE);
                        rv_pwd_list.setVisibility(View.VISIBLE);
                    }
                    // The list is the same object the adapter holds, so update changes nothing and
                    // notifyDataSetChanged does the redraw.
                    tempPwdListViewAdapter.update(tempPasswordInfos);
                    tempPwdListViewAdapter.notifyDataSetChanged();
                    // Schedules the next refresh in one second, keeping the list in step with the
                    // stored file.
                    mUIHandler.sendEmptyMessageDelayed(UI_MSG_REFRESH_LIST,1000);
                    break;
            }

        }
    };

    /**
     * Message codes for the two handler loops; they must differ so removeMessages stops only the
     * intended loop.
     */
    private static final int UI_MSG_UPDATE_TIME = 1;
    private static final int UI_MSG_REFRESH_LIST = 2;
}
