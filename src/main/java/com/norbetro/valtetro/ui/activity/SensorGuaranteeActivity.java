/*
 * Shows the guarantee period of one sensor. It displays the SensorInfo passed in the starting
 * intent at once, then requests fresh guarantee data from the server for that sensor's uuid and
 * redraws the same views when a non-null result arrives. Start and end values are millisecond
 * timestamps held as strings and shown as dates; the end value also gives the whole days left.
 * Request errors are reported as toasts and leave the first values on screen.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.SensorInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SensorGuaranteeActivity extends BaseActivity {
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_start_time)
    TextView tv_start_time;
    @BindView(R.id.tv_end_time)
    TextView tv_end_time;
    @BindView(R.id.tv_rest)
    TextView tv_rest;
    @BindView(R.id.tv_time_length)
    TextView tv_time_length;

    /**
     * Read from the intent extra "sensorInfo"; initView requires it to be present because its uuid
     * is put into the request.
     */
    private SensorInfo mSensorInfo = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_guarantee);
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        SensorGuaranteeActivity.this.finish();
                        break;
                }
            }
        });

        mSensorInfo = (SensorInfo)getIntent().getSerializableExtra("sensorInfo");

        setGuaranteeInfo(mSensorInfo);

        RequestParams params = HttpManager.getGeneralParam(SensorGuaranteeActivity.this, HttpUrl.METHOD_GET_GUARANTEE_INFO);
        params.put("uuid", mSensorInfo.getUuid());
        params.put("timestamp", System.currentTimeMillis());
        GlobalParam.gHttpMethod.getSensorGuaranteeInfo(SensorGuaranteeActivity.this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... data) {
                SensorInfo sensorInfo = (SensorInfo) data[0];
                if (sensorInfo != null) {
                    setGuaranteeInfo(sensorInfo);
                }
            }

            @Override
            public void onError(int what, String err) {
                DingUtils.showErrorAndWrongToastCommon(mContext, what, err);
            }

            @Override
            public void onWrong(int what, String wrong) {
                DingUtils.showErrorAndWrongToastCommon(mContext, what, wrong);
            }
        });

    }

    private void setGuaranteeInfo(SensorInfo sensorInfo) {
        tv_name.setText(sensorInfo.getName());
        tv_start_time.setText(getDate(sensorInfo.getBegin()));
        tv_end_time.setText(getDate(sensorInfo.getEnd()));
        // The interval is shown as a count of years, with the 年 suffix appended directly.
        tv_time_length.setText(sensorInfo.getInterval() + "年");
        tv_rest.setText(getDay(sensorInfo.getEnd()));
    }

    /**
     * Parses the string as decimal milliseconds since the epoch and formats it as year, month and
     * day in the device's default time zone. An empty or null string gives "", and a non-numeric
     * one throws NumberFormatException.
     */
    public static String getDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }

        SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日");

        long timestampTime;
        Long timestampLong = new Long(time);
        timestampTime = timestampLong.longValue();

        return f.format(new Date(timestampTime));
    }

    private String getDay(String endTime) {
        if (TextUtils.isEmpty(endTime)) {
            return "";
        }

        // Trimmed before parsing, unlike in getDate, so surrounding spaces are accepted here.
        long endTimeL = new Long(endTime.trim()) - System.currentTimeMillis();
        // A past end time is clamped to zero, so the screen shows 0 days instead of a negative
        // count.
        if (endTimeL < 0) {
            endTimeL = 0;
        }

        // Integer division keeps whole days only: 129,600,000 ms left (a day and a half) gives 1.
        return endTimeL/(24*60*60*1000) + "天";
    }
}
