/*
 * Shows a lock's warranty details. The LockInfo passed in the intent under "lockinfo" fills the
 * screen at once, then a request keyed by its uuid fetches fresh data and redraws the same views
 * through setGuaranteeInfo. Dates arrive as strings of epoch milliseconds; getDate formats them,
 * and getDay turns the end date into whole days left. A reply whose enrolled value is 2 also
 * raises a dialog with a tappable customer-service number. The no-warranty error code hides the
 * details scroll view and shows the empty layout instead.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.LockInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GuaranteeActivity extends BaseActivity  {
    @BindView(R.id.titlebar)                          CustomTitlebar titlebar;
    @BindView(R.id.tv_name)                           TextView tv_name;
    @BindView(R.id.tv_start_time)                     TextView tv_start_time;
    @BindView(R.id.tv_end_time)                       TextView tv_end_time;
    @BindView(R.id.tv_time_length)                    TextView tv_time_length;
    @BindView(R.id.tv_rest)                           TextView tv_rest;
    @BindView(R.id.ll_not_quality_guarantee)          LinearLayout ll_not_quality_guarantee;
    @BindView(R.id.sl_quality_guarantee)              ScrollView sl_quality_guarantee;

    /**
     * Set from the intent extra. Its uuid keys the request, so the activity needs that extra to
     * start.
     */
    private LockInfo mLockInfo = null;

    private ToastCommon mToastCommon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_guarantee);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();

    }

    private void initView() {
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                int id = view.getId();
                if(id == R.id.iv_left){
                    finish();
                }
            }
        });
        // The intent data is shown before the request, so the screen is filled while the reply is
        // loading.
        mLockInfo = (LockInfo) getIntent().getSerializableExtra("lockinfo");
        setGuaranteeInfo(mLockInfo);
        //请求后台数据
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_GUARANTEE_INFO);

        params.put("uuid", mLockInfo.getUuid());
        // The current time in milliseconds is added alongside the general parameters built for
        // this method.
        params.put("timestamp", System.currentTimeMillis());

        GlobalParam.gHttpMethod.getGuaranteeInfo(this, params, new HttpInterface.GeneralCallback(){

            @Override
            public void onSuccess(Object... args) {
                LockInfo lockInfo = (LockInfo) args[0];
                if(lockInfo != null){
                    // The dialog is shown, and the returned data is still displayed beneath it.
                    if(lockInfo.getEnrolled() == 2){//有保修，但是找不到工单信息
                        showHasNotWorkOrderDialog();
                    }
                    setGuaranteeInfo(lockInfo);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors and wrong replies are handled the same way: a toast, and for the
                // no-warranty code the details are swapped for the empty layout.
                DingUtils.showErrorAndWrongToastCommon(GuaranteeActivity.this, errorCode, errorMsg);
                if(errorCode == 15305){//没有保修
                    sl_quality_guarantee.setVisibility(View.GONE);
                    ll_not_quality_guarantee.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onWrong(int errorCode, String errorMsg) {
                DingUtils.showErrorAndWrongToastCommon(GuaranteeActivity.this, errorCode, errorMsg);
                if(errorCode == 15305){//没有保修
                    sl_quality_guarantee.setVisibility(View.GONE);
                    ll_not_quality_guarantee.setVisibility(View.VISIBLE);
                }
            }

        });

    }

    private void setGuaranteeInfo(LockInfo lockInfo){
        tv_name.setText(lockInfo.getName());
        tv_start_time.setText(getDate(lockInfo.getBegin()));
        tv_end_time.setText(getDate(lockInfo.getEnd()));
        // The interval is shown as a number of years; for example, 3 displays as 3年.
        tv_time_length.setText(lockInfo.getInterval()+"年");
        tv_rest.setText(getDay(lockInfo.getEnd()));
    }

    /**
     * 日期转换
     * @param date
     * @return
     */
    public static String getDate(String date) {

        if(TextUtils.isEmpty(date)){
            return "";
        }

        // The pattern uses the device's default time zone, so "0" formats as 1970年01月01日 under
        // UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        // A non-numeric string throws NumberFormatException, and unlike getDay this method does
        // not trim spaces first.
        long lcc_time = Long.valueOf(date);

        return sdf.format(new Date(lcc_time));
    }

    /**
     * 计算剩余天数
     * @param date
     * @return
     */
    private String getDay(String date) {

        if(TextUtils.isEmpty(date)){
            return "";
        }
        long lcc_time = Long.valueOf(date.trim());
        // Time left until the end. Past end dates clamp to zero rather than showing negative days.
        long interval = lcc_time - System.currentTimeMillis();

        if(interval < 0){
            interval = 0;
        }

        final long DAY = 24 * 60 * 60 * 1000;
        // Integer division drops partial days: 36 hours left (129,600,000 ms) gives 1, and 23
        // hours gives 0.
        interval = interval / DAY;

        return interval + "天";
    }

    //显示无工单对话框
    private void showHasNotWorkOrderDialog() {
        // The dialog is skipped if the activity is finishing, since the reply can arrive after the
        // user has left.
        if(isFinishing()){
            return;
        }
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("检测到当前设备没有工单信息，请联系商家尽快为您提交，否则将影响您的质保服务。客服电话：" + getResources().getString(R.string.client_service_phone));
        dialogUtils.setOkBtnText("我知道了");
        dialogUtils.setContentListener(new DialogUtils.ContentListener() {
            @Override
            public void onContentClicked() {
                // Tapping the dialog text opens the dialer with the service number filled in
                // through a tel: URI. ACTION_VIEW does not place the call itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("tel:" + getResources().getString(R.string.client_service_phone)));
                startActivity(intent);
            }
        });
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {

            }
        });
        dialogUtils.show();
    }



}
