/*
 * Shows one sensor member's portrait, nickname and account and lets the viewer rename or delete
 * that member. onCreate binds the views and builds the toast helper, then initView reads the
 * "member" and "uuid" extras and sets what is visible from the logged-in user's phone and the
 * global role. Rename goes to a child screen whose result updates both name labels. Delete passes
 * through a confirm dialog to a server call that closes the screen on success.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.MemberInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.view.ToastCommon;

import net.qiujuer.genius.ui.widget.TextView;

public class SensorMemberDetailActivity extends BaseActivity implements View
        .OnClickListener {

    private static final String TAG = "SensorMemberDetailActivity";
    @BindView(R.id.ll_container)
    LinearLayout ll_container;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.civ_user_portrait)
    CircleImageView civ_user_portrait;
    @BindView(R.id.tv_user_name)
    android.widget.TextView tv_user_name;
    @BindView(R.id.tv_user_account)
    android.widget.TextView tv_user_account;
    @BindView(R.id.tv_nickname)
    android.widget.TextView tv_nickname;
    @BindView(R.id.ll_delete_user)
    LinearLayout ll_delete_user;
    @BindView(R.id.ll_update_user_nickname)
    LinearLayout ll_update_user_nickname;
    @BindView(R.id.more_arrow)
    ImageView more_arrow;
    @BindView(R.id.manager_icon)
    TextView manager_icon;
    @BindView(R.id.rl_update_user_nickname)
    RelativeLayout rl_update_user_nickname;
    @BindView(R.id.view_line_update_user_nickname)
    View view_line_update_user_nickname;

    /**
     * These are filled by initView from the launching intent; mUserid and mUuid are the two values
     * the delete request sends, and mUuid is also passed to the rename screen.
     */
    private MemberInfo mMemberInfo = null;
    private String mUserid = "";
    private String mUuid = "";
    private String mParent = "";
    private PopupWindow pp;
    private ToastCommon mToastCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_member_detail_setting);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    private void initView() {
        // The "member" extra must be present, because a null here fails on the next line.
        mMemberInfo = (MemberInfo) getIntent().getSerializableExtra("member");
        mUserid = mMemberInfo.getUserid();
        mUuid = getIntent().getStringExtra("uuid");
        // When the member is the logged-in user (their phone equals the member's userid), the
        // delete row is hidden.
        if (GlobalParam.mUserInfo.getPhone().equals(mUserid)) {
            ll_delete_user.setVisibility(View.GONE);
        }
        Log.i("init", new Gson().toJson(mMemberInfo));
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
        tv_user_name.setText(mMemberInfo.getNickname());
        tv_nickname.setText(mMemberInfo.getNickname());
        tv_user_account.setText(mUserid);

        ll_delete_user.setOnClickListener(this);
        ll_update_user_nickname.setOnClickListener(this);

        if (TextUtils.isEmpty(mMemberInfo.getAvatar())) {
            civ_user_portrait.setImageResource(R.mipmap.user_default);
        } else {
            ImageLoader.getInstance().displayImage(mMemberInfo.getAvatar(),
                    civ_user_portrait);
        }
        // The same self check blocks renaming by making the row unclickable and hiding its arrow.
        // It runs after setOnClickListener, which would otherwise make the row clickable again.
        // For other members both are restored explicitly.
        if (GlobalParam.mUserInfo.getPhone().equals(mUserid)) {
            ll_update_user_nickname.setClickable(false);
            more_arrow.setVisibility(View.GONE);
        } else {
            ll_update_user_nickname.setClickable(true);
            more_arrow.setVisibility(View.VISIBLE);
        }
        // Role 1 hides the whole rename row and its divider and shows the manager badge; any other
        // role value shows the row.
        if (GlobalParam.mCurUserRole != 1) {
            rl_update_user_nickname.setVisibility(View.VISIBLE);
            view_line_update_user_nickname.setVisibility(View.VISIBLE);
        } else {
            //管理员不能修改昵称
            manager_icon.setVisibility(View.VISIBLE);
            rl_update_user_nickname.setVisibility(View.GONE);
            view_line_update_user_nickname.setVisibility(View.GONE);
        }
    }

    public void deleteMember() {
        // Sends the sensor uuid and the member userid; appending an empty string makes a null
        // field go out as the text "null".
        RequestParams requestParams = HttpManager.getGeneralParam(this, "/api/dds/v1/auth/operations/delete");
        requestParams.put("uuid", mUuid + "");
        requestParams.put("userid", mUserid + "");
        GlobalParam.gHttpMethod.deleteSensorMember(requestParams, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... result) {
                // The success callback carries a numeric code and a message. Code 0 means the
                // member was removed, so the screen closes; any other code shows the server's
                // message in a red toast and the screen stays open.
                int code = (int) result[0];
                String msg = (String) result[1];
                if (code == 0) {
                    mToastCommon.ToastShow(SensorMemberDetailActivity.this, R.drawable.toast_style, -1, "成员已删除");
                    finish();
                } else {
                    mToastCommon.ToastShow(SensorMemberDetailActivity.this, R.drawable.toast_style_red,
                            -1, msg);
                }
            }

            // Transport errors and rejected responses are both reported through the shared toast
            // helper with their code and message.
            @Override
            public void onError(int code, String msg) {
                DingUtils.showErrorAndWrongToastCommon(SensorMemberDetailActivity.this, code, msg);
            }

            @Override
            public void onWrong(int code, String msg) {
                DingUtils.showErrorAndWrongToastCommon(SensorMemberDetailActivity.this, code, msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Delete never calls the server directly; it only opens the confirm dialog.
        switch (v.getId()) {
            case R.id.ll_delete_user:
                showDialog();
                break;

            // Opens the rename screen with request code 1, passing the member and the sensor uuid
            // it needs.
            case R.id.ll_update_user_nickname:
                Intent intent = new Intent(this, ModifyMemberNameActivity
                        .class);
                intent.putExtra("memberInfo", mMemberInfo);
                intent.putExtra("uuid", mUuid);
                startActivityForResult(intent, 1);
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 is handled, whatever the request code. That result must carry a
        // "nickname" extra, which replaces both the header name and the nickname row.
        if (resultCode == 1) {
            String nickname = data.getStringExtra("nickname");
            tv_nickname.setText(nickname);
            tv_user_name.setText(nickname);
        }
    }

    public void showDialog() {
        // Within this class, deleteMember is called only from this dialog's OK button; the title
        // embeds the member's nickname so the user sees who will be removed.
        String title = "删除门磁成员-" + mMemberInfo.getNickname();
        DialogUtils dialogUtils = new DialogUtils(this);
        dialogUtils.setTitle(title);
        dialogUtils.setContent("删除后，该成员将不能查看门磁记录");
        dialogUtils.setOkBtnText("确认删除");
        dialogUtils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                deleteMember();
            }
        });
        dialogUtils.setCancelBtnText("取消");
        dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                //不做任何操作
            }
        });
        dialogUtils.show();
    }
}
