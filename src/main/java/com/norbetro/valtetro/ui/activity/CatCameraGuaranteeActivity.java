/*
 * Requests one camera's warranty record by its uuid and fills the name, dates, length and
 * days-left views from the LockInfo returned. Any error or wrong answer shows a toast. Only code
 * 15305 also swaps the scroll view for the no-warranty layout. The views are bound by ButterKnife
 * right after setContentView, before the request starts.
 */
package com.norbetro.valtetro.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.LockInfo;

/**
 * Warranty of one camera ("uuid"), opened from the camera settings: product name, start and end
 * date, length and the days left. A camera without warranty (error 15305) shows the no-warranty
 * view instead.
 */
public class CatCameraGuaranteeActivity extends BaseActivity {
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_start_time)
    TextView tv_start_time;
    @BindView(R.id.tv_end_time)
    TextView tv_end_time;
    @BindView(R.id.tv_time_length)
    TextView tv_time_length;
    @BindView(R.id.tv_rest)
    TextView tv_rest;
    @BindView(R.id.ll_not_quality_guarantee)
    LinearLayout ll_not_quality_guarantee;
    @BindView(R.id.sl_quality_guarantee)
    ScrollView sl_quality_guarantee;

    private String mUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_guarantee);
        ButterKnife.bind(this);
        mUuid = getIntent().getStringExtra("uuid");

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                }
            }
        });
        getGuaranteeInfo();
    }

    private void getGuaranteeInfo() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_CAT_GUARANTEE_INFO);
        // When getGeneralParam returns null, no request is sent and the views keep their layout
        // values.
        if (params == null) {
            return;
        }
        params.put("uuid", mUuid);
        params.put("timestamp", System.currentTimeMillis());

        GlobalParam.gHttpMethod.getGuaranteeInfo(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // args[0] is cast to LockInfo; a null record leaves the views as laid out.
                LockInfo info = (LockInfo) args[0];
                if (info != null) {
                    tv_name.setText(info.getName());
                    tv_start_time.setText(GuaranteeActivity.getDate(info.getBegin()));
                    tv_end_time.setText(GuaranteeActivity.getDate(info.getEnd()));
                    // getInterval is shown as a number of years.
                    tv_time_length.setText(info.getInterval() + "年");
                    tv_rest.setText(getRestDays(info.getEnd()));
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showNoGuarantee(errorCode, errorMsg);
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                showNoGuarantee(errorCode, errorMsg);
            }
        });
    }

    private void showNoGuarantee(int errorCode, String errorMsg) {
        // Every error shows its toast; the layout changes only for 15305.
        DingUtils.showErrorAndWrongToastCommon(this, errorCode, errorMsg);
        if (errorCode == 15305) {//没有保修
            sl_quality_guarantee.setVisibility(View.GONE);
            ll_not_quality_guarantee.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Whole days from now to the end date (milliseconds), never below 0.
     */
    private String getRestDays(String end) {
        // An empty end date gives empty text rather than 0 days.
        if (TextUtils.isEmpty(end)) {
            return "";
        }
        // end must be epoch milliseconds as decimal text, spaces trimmed; Long.valueOf throws on
        // anything else.
        long interval = Long.valueOf(end.trim()) - System.currentTimeMillis();
        if (interval < 0) {
            interval = 0;
        }
        // Integer division drops the partial day. For example, 900000000 ms left is 10 days
        // (864000000 ms) plus a remainder, so it shows 10天. The divisor 24*60*60*1000 is 86400000,
        // which fits in an int.
        return interval / (24 * 60 * 60 * 1000) + "天";
    }
}
