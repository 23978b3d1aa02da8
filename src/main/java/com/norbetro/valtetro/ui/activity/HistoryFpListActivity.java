/*
 * Lists the fingerprints of one lock that have no user id, and opens HistoryFpDetailActivity for a
 * tapped row. Rows come from the fingerprint file kept by DeviceInfoManager, read after asking
 * YDBleManager to fetch the list from the server; the same filter runs in onCreate and on each
 * refresh. A Handler created with the activity drives two loops. One redraws the list every second
 * so the countdowns tick, and the other reloads and refilters the data, repeating each second only
 * when the parent is non-null and not "GOD". onResume restarts both loops, and onStop removes
 * their pending messages.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.valtetro.ydservice.http.HttpMethod4C;
import com.valtetro.ydservice.model.ble.FingerPrint;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;
import com.norbetro.ydbleapi.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryFpListActivity extends AppCompatActivity{

    private static final String TAG = "HistoryFpListActivity";

    @BindView(R.id.rv_fp_list)
    ListView rv_fp_list;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.ll_no_record)
    ImageView ll_no_record;

    private TempFpListViewAdapter tempFpListViewAdapter;
    /**
     * Shared with the adapter, which keeps this same list object. Clearing and refilling it here
     * changes what the list shows once notifyDataSetChanged runs.
     */
    private ArrayList<FingerPrint> tempFpInfos = new ArrayList<>();
    private String mUuid;//设备uuid
    private String mParent;
    private DeviceInfoManager mDeviceInfoManager;
    private HttpMethod4C mHttpMethod4C;
    private YDBleManager mYDBleManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this,getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_temp_fp_list);
        StatusBarCompat.setRootViewFitsSystemWindows(this,true);
        ButterKnife.bind(this);
        setTitleBarStyle();

        mUuid = getIntent().getStringExtra("device_id");
        mParent = getIntent().getStringExtra("parent");

        mDeviceInfoManager = DeviceInfoManager.getInstance(this);
        mYDBleManager = YDBleManager.getInstance();

        mYDBleManager.getFpListFromServer4C(mUuid);
        tempFpInfos.clear();
        ArrayList<FingerPrint> fingerPrints = mDeviceInfoManager.syncFingerPrintListFromFile(mUuid);
        // Keeps only fingerprints whose user id is null or empty; any fingerprint tied to a user
        // is left out.
        for (FingerPrint fingerPrint : fingerPrints) {
            if (fingerPrint.getUserid() == null || fingerPrint.getUserid().isEmpty()) {
                tempFpInfos.add(fingerPrint);
            }
        }
        MyLogger.ddLog(TAG).e("fingerPrints size:" + fingerPrints.size() + "tempFpInfos size:" + tempFpInfos.size());

        tempFpListViewAdapter = new TempFpListViewAdapter(this,tempFpInfos);
        rv_fp_list.setAdapter(tempFpListViewAdapter);
        rv_fp_list.setDivider(null);

        rv_fp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the row's fingerprint id together with the device uuid and parent, which
                // are the three extras HistoryFpDetailActivity reads in onCreate.
                Intent intent = new Intent(HistoryFpListActivity.this,HistoryFpDetailActivity.class);
                intent.putExtra("fp_id",tempFpInfos.get(i).getId());
                intent.putExtra("device_id",mUuid);
                intent.putExtra("parent",mParent);
                startActivity(intent);
            }
        });
    }

    private void setTitleBarStyle() {
        titlebar = (CustomTitlebar)findViewById(R.id.titlebar);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()){
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });
    }

    private static final int UI_MSG_UPDATE_TIME = 1;
    private static final int UI_MSG_REFRESH_LIST = 2;

    Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UI_MSG_UPDATE_TIME:
                    tempFpListViewAdapter.notifyDataSetChanged();
                    // Re-posts itself every second, so each row's countdown is recomputed from the
                    // current time; onStop removes it.
                    mUIHandler.sendEmptyMessageDelayed(UI_MSG_UPDATE_TIME,1000);
                    break;
                case UI_MSG_REFRESH_LIST:
                    mYDBleManager.getFpListFromServer4C(mUuid);
                    // Repeats the onCreate load: a fetch request, a file read, then the filter by
                    // empty user id.
                    tempFpInfos.clear();
                    ArrayList<FingerPrint> fingerPrints = mDeviceInfoManager.syncFingerPrintListFromFile(mUuid);
                    MyLogger.ddLog("syncFpFromFile").d(new Gson().toJson(fingerPrints));
                    for (FingerPrint fingerPrint : fingerPrints) {
                        if (fingerPrint.getUserid() == null || fingerPrint.getUserid().isEmpty()) {
                            tempFpInfos.add(fingerPrint);
                        }
                    }
                    
                    // With no matching fingerprints, the empty-state image replaces the list.
                    if (tempFpInfos.size() == 0){
                        ll_no_record.setVisibility(View.VISIBLE);
                        rv_fp_list.setVisibility(View.GONE);
                    }else {
                        ll_no_record.setVisibility(View.GONE);
                        rv_fp_list.setVisibility(View.VISIBLE);
                    }
                    // update receives the same list object the adapter already holds, so it is
                    // notifyDataSetChanged that makes the new rows appear.
                    tempFpListViewAdapter.update(tempFpInfos);
                    tempFpListViewAdapter.notifyDataSetChanged();

                    // Only a parent that is non-null and not "GOD" (case-insensitive) keeps
                    // polling; otherwise the data loads once per onResume.
                    if (mParent != null && !mParent.equalsIgnoreCase("GOD"))
                        mUIHandler.sendEmptyMessageDelayed(UI_MSG_REFRESH_LIST,1000);

                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HistoryFpListActivity");
        MobclickAgent.onResume(this);
        // Removes pending messages first, so repeated resumes never run two copies of either loop.
        mUIHandler.removeMessages(UI_MSG_UPDATE_TIME);
        mUIHandler.removeMessages(UI_MSG_REFRESH_LIST);
        mUIHandler.sendEmptyMessage(UI_MSG_UPDATE_TIME);
        mUIHandler.sendEmptyMessageDelayed(UI_MSG_REFRESH_LIST,0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HistoryFpListActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops both loops while the screen is not visible; onResume starts them again.
        mUIHandler.removeMessages(UI_MSG_UPDATE_TIME);
        mUIHandler.removeMessages(UI_MSG_REFRESH_LIST);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Draws each fingerprint as its name, an underscore and its id, plus a status line chosen from
     * its operation and operation stage.
     */
    class TempFpListViewAdapter extends BaseAdapter {
        Context mContext;
        List<FingerPrint> fpKeyInfos;
        VH holder;

        public TempFpListViewAdapter(Context mContext,List<FingerPrint> fpKeyInfos){
            this.mContext = mContext;
            this.fpKeyInfos = fpKeyInfos;
        }

        public void update(List<FingerPrint> fpKeyInfos){
            this.fpKeyInfos = fpKeyInfos;
        }

        @Override
        public int getCount() {
            return fpKeyInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return fpKeyInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null){
                view = LayoutInflater.from(mContext).inflate(R.layout.temp_fp_item,null);
                holder = new VH(view);
                view.setTag(holder);
            }else{
                holder = (VH) view.getTag();
            }

            // Hides the divider under the last row only.
            if (i == fpKeyInfos.size()-1){
                holder.divider_line.setVisibility(View.GONE);
            }else {
                holder.divider_line.setVisibility(View.VISIBLE);
            }

            FingerPrint tmpFingerPrint = fpKeyInfos.get(i);
            holder.tv_name.setText(tmpFingerPrint.getName()+"_"+tmpFingerPrint.getId());
            // Cleared first because rows are recycled. Without this, a pair that sets no text
            // (operation 2 with a stage other than 1 or 2, or any other operation) would keep the
            // previous row's status.
            holder.tv_desc.setText("");
            if(tmpFingerPrint.getOperation() == 1){
                if (tmpFingerPrint.getOperation_stage() == 1){
                    // Reads the epoch seconds saved by HistoryFpDetailActivity after a gateway
                    // delete, defaulting to 0. The countdown is 120 - (now - saved): saved 1000
                    // and now 1030 give 90, shown as "90s". At 120 or more seconds elapsed, the
                    // timeout text shows instead. With no saved entry, the elapsed time is the
                    // whole epoch, so the timeout text shows at once.
                    long deleteFpTime = (long) SPUtil.getInstance(HistoryFpListActivity.this).get("delete_fp_refresh_time"+mUuid.substring(10)+tmpFingerPrint.getId(),new Long(0));
                    long curTime = System.currentTimeMillis()/1000L;
                    int timingWheel = (int)(120 - (curTime - deleteFpTime));
                    if (timingWheel > 0){
                        holder.tv_desc.setText("添加中 "+timingWheel+"s");
                    }else {
                        holder.tv_desc.setText("添加超时");
                    }
                }else if(tmpFingerPrint.getOperation_stage() == 3){
                    holder.tv_desc.setText("");
                }else {
                    holder.tv_desc.setText("添加失败");
                }
            }else if (tmpFingerPrint.getOperation() == 2){
                if (tmpFingerPrint.getOperation_stage() == 1){
                    // Same countdown as above, but with the deleting and delete-timeout texts.
                    long deleteFpTime = (long)SPUtil.getInstance(HistoryFpListActivity.this)
                            .get("delete_fp_refresh_time"+mUuid.substring(10)+tmpFingerPrint.getId(),new Long(0));
                    long curTime = System.currentTimeMillis()/1000;
                    int timingWheel = (int)(120 - (curTime - deleteFpTime));
                    if (timingWheel > 0){
                        holder.tv_desc.setText("删除中 "+timingWheel+"s");
                    }else {
                        holder.tv_desc.setText("删除超时");
                    }
                }else if (tmpFingerPrint.getOperation_stage() == 2){
                    holder.tv_desc.setText("删除失败");
                }
            }
            return view;
        }

        /**
         * Holds a row's views and is stored in the view tag, so a recycled row skips the
         * findViewById lookups.
         */
        class VH{
            TextView tv_name;
            TextView tv_desc;
            View divider_line;

            public VH(View view){
                this.tv_name = (TextView)view.findViewById(R.id.tv_name);
                this.tv_desc = (TextView)view.findViewById(R.id.tv_desc);
                this.divider_line = view.findViewById(R.id.divider_line);
            }
        }
    }
}
