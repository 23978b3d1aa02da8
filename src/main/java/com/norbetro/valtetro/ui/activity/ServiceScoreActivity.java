/*
 * Lets the user rate a device, identified by the "sn" extra, on three star bars and submit the
 * scores. Any rating change sets mIsExit to false. From then on, the back key and the title-bar
 * back icon ask for confirmation before leaving. The submit button is enabled only while all three
 * ratings are above zero. commitEvaluate posts the three float ratings. On success it either
 * closes with a thank-you toast or, when the first response value is true, shows a questionnaire
 * dialog built from the second value as a URL.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.view.ToastCommon;

import net.qiujuer.genius.ui.widget.Button;

/**
 * 服务评分
 */
public class ServiceScoreActivity extends BaseActivity {

    @BindView(R.id.iv_goods)
    ImageView ivGoods;
    @BindView(R.id.textView7)
    TextView textView7;
    @BindView(R.id.ratingBar1)
    RatingBar ratingBar1;
    @BindView(R.id.ratingBar2)
    RatingBar ratingBar2;
    @BindView(R.id.ratingBar3)
    RatingBar ratingBar3;
    @BindView(R.id.btn_confirm_service_score)
    Button btn_confirm_service_score;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_right)
    TextView tv_right;
    private ToastCommon mToastCommon;

    /**
     * Starts true, so leaving right away needs no dialog. It stays false after any bar change,
     * even if every bar is set back to zero.
     */
    private boolean mIsExit = true;//判断是否退出本页
    /**
     * Written by commitEvaluate's callbacks and read by the questionnaire dialog's cancel button.
     */
    private boolean mIsCommitSuccess; //数据是否提交成功
    private String mLockSn;//门锁SN号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_score);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        // Null when the extra is absent. The value is sent as given in the request.
        mLockSn = getIntent().getStringExtra("sn");

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        if (mIsExit) {
                            finish();
                        } else {
                            showExitDialog();
                        }
                        break;
                }

            }
        });

        initRatingBar();
    }

    // 初始化星星评分条
    private void initRatingBar() {

        // Starts disabled because all three bars begin unrated.
        changeButtonBackground(false);
        ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mIsExit = false;

                // All three bars must be above zero. For example, ratings 4, 2, 0 keep the button
                // disabled, while 4, 2, 1 enable it. Each of the three listeners checks every bar,
                // not only its own.
                if (ratingBar1.getRating() > 0 && ratingBar2.getRating() > 0 && ratingBar3.getRating() > 0) {
                    changeButtonBackground(true);
                } else {
                    changeButtonBackground(false);
                }
            }
        });

        ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                mIsExit = false;
                if (ratingBar1.getRating() > 0 && ratingBar2.getRating() > 0 && ratingBar3.getRating() > 0) {
                    changeButtonBackground(true);
                } else {
                    changeButtonBackground(false);
                }


            }
        });

        ratingBar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mIsExit = false;


                if (ratingBar1.getRating() > 0 && ratingBar2.getRating() > 0 && ratingBar3.getRating() > 0) {
                    changeButtonBackground(true);
                } else {
                    changeButtonBackground(false);
                }

            }
        });

        btn_confirm_service_score.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                commitEvaluate();
            }
        });
    }

    private void changeButtonBg(boolean state) {
        if (state) {
            tv_right.setEnabled(true);
            tv_right.setTextColor(getResources().getColor(R.color.valtetro_yellow));
        } else {
            tv_right.setEnabled(false);
            tv_right.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }

    /**
     * Switches the enabled state and the background together. The text stays white in both states.
     */
    private void changeButtonBackground(boolean state) {
        if (state) {
            btn_confirm_service_score.setEnabled(true);
            btn_confirm_service_score.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_style_color));
            btn_confirm_service_score.setTextColor(getResources().getColor(R.color.white));
        } else {
            btn_confirm_service_score.setEnabled(false);
            btn_confirm_service_score.setBackgroundDrawable(getResources().getDrawable(R.drawable.service_score_button_style_grey));
            btn_confirm_service_score.setTextColor(getResources().getColor(R.color.white));
        }
    }

    // 评分
    private void commitEvaluate() {
        RequestParams mRequestParams = HttpManager.getGeneralParam(this, "/api/v1/device/rank");

        mRequestParams.put("sn", mLockSn);
        // Ratings are sent as the floats getRating returns. The parameter names pair the first bar
        // with buying, the second with delivery and installation, and the third with use.
        mRequestParams.put("buying_experience", ratingBar1.getRating());
        mRequestParams.put("delivery_installation", ratingBar2.getRating());
        mRequestParams.put("use_perception", ratingBar3.getRating());

        GlobalParam.gHttpMethod.uploadDeviceRank(this, mRequestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... responses) {
                // Set before the responses are read, so the questionnaire dialog's cancel path
                // sees a successful submit.
                mIsCommitSuccess = true;

                // responses[0] is unboxed as a Boolean. responses[1] is read only when it is true
                // and is passed on as text.
                boolean isShowQuestionnaireSurveyDialog = (Boolean) responses[0]; //是否需要弹出问卷调查

                if (isShowQuestionnaireSurveyDialog) {
                    String url = responses[1].toString();
                    showDialog(url);
                } else {
                    mToastCommon.ToastShow(ServiceScoreActivity.this, R.drawable.toast_style, -1, "感谢您的支持！");
                    // Closing here ends the flow without a dialog once the thank-you toast is
                    // shown.
                    finish();
                }

            }

            @Override
            public void onError(int statusCode, String error) {
                // Failure shows a message and leaves the button enabled, so the user can press
                // submit again.
                mIsCommitSuccess = false;
                mToastCommon.ToastShow(ServiceScoreActivity.this, R.drawable.toast_style_red, -1, "提交失败，请检查网络后重试");
            }

            @Override
            public void onWrong(int errorNo, String strMsg) {
                // Handled the same way as onError, with a red toast and the screen left open.
                mIsCommitSuccess = false;
                mToastCommon.ToastShow(ServiceScoreActivity.this, R.drawable.toast_style_red, -1, "提交失败，请检查网络后重试");
            }
        });
    }

    /**
     * 显示问卷调查弹窗
     *
     * @param url 问卷调查地址
     */
    public void showDialog(final String url) {
        // Only called after a successful submit. OK opens AboutActivity with the URL and
        // intent_type 6. Cancel checks mIsCommitSuccess: if true, it shows the thank-you toast and
        // closes; otherwise it shows a failure toast and stays.
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("问卷调查");
        dialogUtils.setContent("感谢您的评分！检测到有选项您打了低分(三颗星及以下为低分)，希望您更进一步进行问卷调查");
        dialogUtils.setOkBtnText("填写问卷");
        dialogUtils.setCancelBtnText("直接提交");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                Intent intent = new Intent(ServiceScoreActivity.this, AboutActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("intent_type", 6);
                startActivity(intent);

                // Finishing after startActivity means going back from the questionnaire does not
                // return to this screen.
                finish();
            }
        });
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                if (mIsCommitSuccess) {
                    mToastCommon.ToastShow(ServiceScoreActivity.this, R.drawable.toast_style, -1, "感谢您的支持！");
                    finish();
                } else {
                    mToastCommon.ToastShow(ServiceScoreActivity.this, R.drawable.toast_style_red, -1, "提交失败，请检查网络后重试");
                }
            }
        });

        dialogUtils.show();
    }

    /**
     * 显示退出弹窗
     */
    public void showExitDialog() {
        // Only the OK button closes the screen. Cancel has no listener here, so the entered
        // ratings and mIsExit stay as they are.
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle("提示");
        dialogUtils.setContent("确认返回将放弃本次评分");
        dialogUtils.setOkBtnText("放弃");
        dialogUtils.setCancelBtnText("继续");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                finish();
            }
        });

        dialogUtils.show();
    }

    // 识别back键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back in both branches, so the default back handling never also
        // closes the screen. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsExit) {
                finish();
            } else {
                showExitDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
