/*
 * Lists the open and close events of one sensor in a pull-to-refresh list. The uuid and display
 * name come from the starting intent, and the first page of twenty is requested when the view is
 * set up. Pulling down reloads from offset zero; pulling up asks for the next twenty, starting at
 * the number of events already held. Results land in a shared list that backs the adapter, and a
 * handler message then refreshes the adapter and ends the pull animation. The first row, and each
 * row whose day differs from the row above, shows a date header.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.SensorEvent;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.view.ToastCommon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SensorHistoryActivity extends BaseActivity implements CustomTitlebar.TitleBarOnClickListener {

    /**
     * The only message the UI handler acts on: refresh the list and stop the pull indicator.
     */
    private final int UI_MSG_HAS_HIS = 1;

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.pullToRefresh_listview)
    PullToRefreshListView pullToRefresh_listview;

    @BindView(R.id.ll_no_record)
    LinearLayout ll_no_record;

    /**
     * Backs the adapter directly; each change made in getHistoryList is followed by a message that
     * makes the adapter redraw.
     */
    private List<SensorEvent> mSensorHisList = new ArrayList<SensorEvent>();
    private CommonAdapter<SensorEvent> sensorHisAdapter=null;

    /**
     * Taken from the "extra_uuid" extra and sent with every history request to pick the sensor.
     */
    private String mUuid = "";

    private String mNickname = "";

    private ToastCommon mToastCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sensor_history);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        mUuid = intent.getStringExtra("extra_uuid");
        mNickname = intent.getStringExtra("nickname");

        mToastCommon = ToastCommon.createToastConfig();

        initView();
    }

    public void initView(){

        ll_no_record.setVisibility(View.GONE);

        // Both directions are enabled: pulling down refetches the first page, and pulling up
        // appends the next one.
        pullToRefresh_listview.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefresh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getHistoryList(0,20);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Using the current size as the offset pages forward: with 40 events loaded, this
                // requests items 40 to 59.
                getHistoryList(mSensorHisList.size(),20);
            }
        });

        sensorHisAdapter=new CommonAdapter<SensorEvent>(this, mSensorHisList, R.layout.sensor_history_item) {
            @Override
            public void convert(ViewHolder helper, SensorEvent item, View convertView, int position) throws ParseException{
                if ( mSensorHisList.size() > 0 ) {
                    helper.setText(R.id.tv_sensor_name, mNickname);


                    // Element 0 is the yyyy-MM-dd date and element 1 the HH:mm time; they are used
                    // for the header comparison and the row text.
                    String[] cTimearray = formatTimeInMillis(item.getTime());
                    String dateTime=cTimearray[0];

                    // show the date header only when the day differs from the previous entry
                    if (position == 0) {
                        helper.setVisible(R.id.ll_sensor_date);
                    } else {
                        // Compares against the previous item's day: if rows 3 and 4 fall on the
                        // same day, row 4's header is hidden, so a day's events group under one
                        // header.
                        SensorEvent info = mSensorHisList.get(position-1);
                        String[] cTimearray1 = formatTimeInMillis(info.getTime());
                        String dateTime1=cTimearray1[0];
                        if (dateTime.equals(dateTime1)){
                            helper.setHideGone(R.id.ll_sensor_date);
                        } else {
                            helper.setVisible(R.id.ll_sensor_date);
                        }

                    }


                    helper.setText(R.id.tv_sensor_date, cTimearray[0]);
                    helper.setText(R.id.tv_sensor_operation_time, cTimearray[1]);
                    // Event id 1 is shown as an open with its icon; any other id is shown as a
                    // close.
                    if (item.getEventid()==1) {
                        helper.setText(R.id.tv_sensor_operation, "打开");
                        helper.setImageResource(R.id.iv_sensor_icon, R.drawable.sensor_his_icon_open);
                    } else {
                        helper.setText(R.id.tv_sensor_operation, "关闭");
                        helper.setImageResource(R.id.iv_sensor_icon, R.drawable.sensor_his_icon_close);
                    }
                }
            }
        };

        pullToRefresh_listview.setAdapter(sensorHisAdapter);

        getHistoryList(0,20);

        titlebar.setAction(this);
    }

    @Override
    public void performAction(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * Builds the paged request and fills mSensorHisList from the response. Offset 0 replaces the
     * list and toggles the empty-records view; any other offset appends.
     */
    private void getHistoryList(final int offset,int pageCount) {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/dds/v1/history");
        // With no general parameters the request is skipped, but the handler message still goes
        // out so the pull indicator stops.
        if (params==null) {
            mUIHandler.sendEmptyMessage(UI_MSG_HAS_HIS);
            return;
        }
        params.put("uuid", mUuid);
        params.put("timestamp", System.currentTimeMillis());
        params.put("offset", offset);
        params.put("limit", pageCount);

        GlobalParam.gHttpMethod.getSensorHistory(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                List<SensorEvent> list = (List<SensorEvent>) data[0];

                if (offset == 0) {
                    mSensorHisList.clear();
                    // The empty-state view follows the first page only; later empty pages leave it
                    // unchanged.
                    if (list.size() == 0) {
                        ll_no_record.setVisibility(View.VISIBLE);
                    } else {
                        ll_no_record.setVisibility(View.GONE);
                    }
                }

                mSensorHisList.addAll(list);
                mUIHandler.sendEmptyMessage(UI_MSG_HAS_HIS);
            }

            @Override
            public void onError(int what, String err) {

                // Failures show a toast and stop the indicator but leave the current list as it
                // is.
                DingUtils.showErrorAndWrongToastCommon(SensorHistoryActivity.this, what, err);
                pullToRefresh_listview.onRefreshComplete();
            }

            @Override
            public void onWrong(int what, String wrong) {
                DingUtils.showErrorAndWrongToastCommon(SensorHistoryActivity.this, what, wrong);
                pullToRefresh_listview.onRefreshComplete();
            }
        });
    }

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructed the activity.
     */
    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_MSG_HAS_HIS:
                    sensorHisAdapter.notifyDataSetChanged();
                    pullToRefresh_listview.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Formats one timestamp in the default time zone into a two-element array of date and time;
     * each call creates its own formatters.
     */
    public static String[] formatTimeInMillis(long timeInMillis){
        Calendar calendar =Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        String[] cTimearray =new String[2];
        Date curDate=calendar.getTime();
        SimpleDateFormat sdformatTime = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdformatDate = new SimpleDateFormat("yyyy-MM-dd");
        cTimearray[0] = sdformatDate.format(curDate);
        cTimearray[1] = sdformatTime.format(curDate);
        return cTimearray;

    }
}
