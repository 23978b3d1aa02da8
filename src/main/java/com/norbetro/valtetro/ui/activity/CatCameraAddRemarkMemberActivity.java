/*
 * Lets the user name a person from a camera face capture and pick their relation, or, when the
 * "from" extra is 3, edit or delete an existing member. onCreate binds views, then initView reads
 * the intent extras and fills the form through an asynchronous OSS portrait lookup, and initData
 * starts the relation-list request. That request fills mRelationList and the parallel name list
 * mList, which the bottom wheel picker shows. The picker writes a relation name into
 * tv_relative_name. On submit, that name is matched back to an id in mRelationList and sent in a
 * register or edit request.
 */
package com.norbetro.valtetro.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.CameraMemberInfo;
import com.valtetro.ydservice.model.RelationInfo;
import com.valtetro.ydservice.model.VideoInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.customview.ToggleButton;
import com.norbetro.valtetro.oss.OssServiceManager;

import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.Button;
import net.qiujuer.genius.ui.widget.EditText;

/**
 * 添加识别人员
 */

public class CatCameraAddRemarkMemberActivity extends BaseActivity {

    /**
     * These views are null until ButterKnife.bind runs in onCreate, so nothing may touch them
     * before that call.
     */
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.et_person_name)
    EditText et_person_name;
    @BindView(R.id.rl_relative)
    RelativeLayout rl_relative;
    @BindView(R.id.tv_relative_name)
    TextView tv_relative_name;
    @BindView(R.id.toggle_notify)
    ToggleButton toggle_notify;
    @BindView(R.id.civ_member_portrait)
    CircleImageView civ_member_portrait;
    @BindView(R.id.tv_video_title)
    TextView tv_video_title;
    @BindView(R.id.tv_relation_name)
    TextView tv_relation_name;

    /**
     * A new popup is built on each picker open; closeWnd relies on one having been created.
     */
    private PopupWindow mPopupWindow = null;
    /**
     * Comes from the "uuid" extra and is sent as the uuid parameter in the register, edit and
     * delete requests.
     */
    private String mUuid = "";
    /**
     * Set only when mFrom is not 3; registPerson reads its oss_detail, so register mode needs the
     * "info" extra.
     */
    private VideoInfo mVideoInfo;
    /**
     * Replaced wholesale by the relation-list response and used to map the chosen name back to a
     * relation id.
     */
    private List<RelationInfo> mRelationList = new ArrayList<>();
    /**
     * Relation names in the same order as mRelationList. It is appended to on the single fetch
     * from initData and serves as the picker's item source.
     */
    final List<String> mList = new ArrayList<>();
    /**
     * Defaults to 0 when the extra is absent. 3 selects edit mode; 2 additionally closes
     * CatCameraResetRemarkMemberActivity after a successful registration.
     */
    private int mFrom = 0;
    /**
     * Read from the "person" extra; edit mode dereferences it without a null check.
     */
    private CameraMemberInfo mMemberInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_camera_add_remark_member);
        // Binding has to come before initView, which uses the bound title bar and views.
        ButterKnife.bind(this);

        initView();

        // The relation list arrives asynchronously, so the picker shows an error toast if it is
        // tapped before the response.
        initData();
    }

    private void initView() {

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                // The left icon closes the screen. The right text asks for delete confirmation
                // only in edit mode and does nothing in other modes.
                switch (view.getId()) {
                    case R.id.iv_left:
                        CatCameraAddRemarkMemberActivity.this.finish();
                        break;
                    case R.id.tv_right:
                        if (mFrom == 3) {
                            final DialogUtils dialogUtils = new DialogUtils(mContext);
                            dialogUtils.setTitle("提示");
                            dialogUtils.setContent("确定要删除该成员?");
                            dialogUtils.setOkBtnText("确定");
                            // Only the OK button leads to delPerson; the cancel listener adds no
                            // further action.
                            dialogUtils.setOkListener(new DialogUtils.OKListener() {
                                @Override
                                public void onOKClicked() {
                                    delPerson();
                                }
                            });
                            dialogUtils.setCancelBtnText("取消");
                            dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                                @Override
                                public void onCancelClicked() {

                                }
                            });

                            dialogUtils.show();
                        }
                        break;
                }
            }
        });

        mFrom = getIntent().getIntExtra("from", 0);
        mUuid = getIntent().getStringExtra("uuid");
        // OSS setup is done here, before the getInstance calls below use it.
        OssServiceManager.initialize(this, mUuid, null);
        mMemberInfo = (CameraMemberInfo) getIntent().getSerializableExtra("person");
        if (mFrom == 3) {
            titlebar.setTilte("修改备注信息");
            titlebar.setTvRight("删除成员");
        } else {
            mVideoInfo = (VideoInfo) getIntent().getSerializableExtra("info");
        }

        if (mFrom == 3) {

            // In edit mode the form is filled inside this callback. The member's name, relation
            // and push setting appear once the portrait URL lookup finishes.
            OssServiceManager.getInstance(mContext, mUuid).getUrl(mUuid, mMemberInfo.getBucket(), mMemberInfo.getIcon(), new OssServiceManager.GetUrlCallback() {

                @Override
                public void onSuccess(String url) {
                    ImageLoader.getInstance().displayImage(url, civ_member_portrait);
                    showMemberInfo();

                }

                @Override
                public void onError(int code, String msg) {
                    mToast.showError(msg);
                    showMemberInfo();

                }
            });

        } else {

            // Register mode: the client is obtained with the video's uuid, while getUrl receives
            // mUuid. On error the title and toggle are left unset.
            OssServiceManager.getInstance(mContext, mVideoInfo.getUuid()).getUrl(mUuid, mVideoInfo.getOss_detail().getBucket(), mVideoInfo.getOss_detail().getFace_key(), new OssServiceManager.GetUrlCallback() {

                @Override
                public void onSuccess(String url) {
                    ImageLoader.getInstance().displayImage(url, civ_member_portrait);
                    tv_video_title.setText(mVideoInfo.getVideo_title());
                    // New registrations start with notifications switched on.
                    toggle_notify.setToggleOn(true);
                }

                @Override
                public void onError(int code, String msg) {

                }
            });

        }
    }

    /** Fills the edit form from the member, whether or not its portrait was found. */
    private void showMemberInfo() {
        // In edit mode the title view shows the person's name, and the relation label is made
        // visible only on this path.
        tv_video_title.setText(mMemberInfo.getPerson_name());
        tv_relation_name.setVisibility(View.VISIBLE);
        tv_relation_name.setText(mMemberInfo.getRelation_name());
        et_person_name.setText(mMemberInfo.getPerson_name());
        tv_relative_name.setText(mMemberInfo.getRelation_name());
        // is_open_push of 1 means on; any other value turns the toggle off, matching the 1/2
        // encoding the requests send.
        if (mMemberInfo.getIs_open_push() == 1) {
            toggle_notify.setToggleOn(true);
        } else {
            toggle_notify.setToggleOff(true);
        }
    }

    private void initData() {
        getRelationList();
    }

    @OnClick(R.id.rl_relative)
    public void onSelRelativeClicked() {

        // If the relation fetch failed or has not returned yet, the picker is not opened and a
        // toast is shown instead.
        if (mList == null || mList.size() <= 0) {
            mToast.showText("获取关系列表失败");
            return;
        }

        View outerView = LayoutInflater.from(this).inflate(R.layout.camera_relative_list, null);
        final LoopView loopView = (LoopView) outerView.findViewById(R.id.loopview_relative);
        // The listener is empty; the selection is read only when the confirm button is pressed,
        // through getSelectedItem.
        loopView.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
            }
        });
        //设置原始数据
        loopView.setItems(mList);
        //设置初始位置
        loopView.setInitPosition(0);

        // The wheel stops at both ends instead of wrapping around.
        loopView.setNotLoop();

        Button btnCancel = (Button) outerView.findViewById(R.id.btn_cancel);
        Button btnSure = (Button) outerView.findViewById(R.id.btn_sure);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                closeWnd();
            }

        });
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This text is the only record of the choice; the submit methods later look it up
                // by name to get the id.
                tv_relative_name.setText(mList.get(loopView.getSelectedItem()));
                closeWnd();

            }
        });

        mPopupWindow = new PopupWindow(this);
        // A full-screen popup makes its content view receive every touch that the buttons and
        // wheel do not consume.
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.DataSheetAnimation);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(outerView);
        mPopupWindow.showAtLocation(rl_relative, Gravity.BOTTOM, 0, 0);
        mPopupWindow.update();

        // Any touch on the dimmed area outside the sheet's controls closes the picker; returning
        // true consumes it.
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mPopupWindow.setFocusable(false);
                mPopupWindow.dismiss();
                setBackgroundAlpha(1f);
                return true;
            }
        });

        // Dismissal can also come from outside touch or back, so alpha is restored here for every
        // path.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                setBackgroundAlpha(1f);
            }
        });

        // The activity window is dimmed while the picker is open and restored to 1f on close.
        setBackgroundAlpha(0.6f);
    }

    /**
     * Assumes mPopupWindow is non-null, which holds only after onSelRelativeClicked has built it.
     */
    public void closeWnd() {
        mPopupWindow.dismiss();
        setBackgroundAlpha(1f);
    }

    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not of a single view; 1f is fully
        // opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @OnClick(R.id.btn_register)
    public void onRegisterClicked() {
        // The name is checked first, so an empty name is reported even when the relation is also
        // empty.
        if (TextUtils.isEmpty(et_person_name.getText().toString())) {
            mToast.showText("请输入备注名称");
            return;
        }

        if (TextUtils.isEmpty(tv_relative_name.getText().toString())) {
            mToast.showText("请选择关系类型");
            return;
        }

        if (mFrom == 3) {
            modifyPerson();
        } else {
            registPerson();
        }
    }

    private void registPerson() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/face/person_regist");
        params.put("uuid", mUuid);
        params.put("userid", GlobalParam.mUserInfo.getPhone());
        params.put("face_key", mVideoInfo.getOss_detail().getFace_key());
        params.put("video_time", mVideoInfo.getVideo_time());

        // Case-insensitive name match; the first hit wins. If nothing matches (for example, an
        // empty list), 0 is sent. For example, a chosen name whose entry has id 5 becomes "5".
        int relationId = 0;
        for (int i = 0; i < mRelationList.size(); i++) {
            if (mRelationList.get(i).getRelation_name().equalsIgnoreCase(tv_relative_name.getText().toString())) {
                relationId = mRelationList.get(i).getRelation_id();
                break;
            }
        }
        params.put("relation_id", relationId + "");
        params.put("person_name", et_person_name.getText().toString());
        // Push flag encoding: 1 means on and 2 means off.
        params.put("is_open_push", toggle_notify.isToggleOn() ? 1 : 2);
        params.put("bucket", mVideoInfo.getOss_detail().getBucket());
        params.put("region", mVideoInfo.getOss_detail().getRegion());

        GlobalParam.gHttpMethod.registerFacePerson(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... obj) {

                // Also closes the other activity through its static instance when that instance is
                // still set.
                if (mFrom == 2) {
                    if(CatCameraResetRemarkMemberActivity.instance != null)
                    CatCameraResetRemarkMemberActivity.instance.finish();
                }
                CatCameraAddRemarkMemberActivity.this.finish();
            }

            @Override
            public void onError(int code, String msg) {

                mToast.showError(msg);
            }

            @Override
            public void onWrong(int code, String msg) {
                mToast.showError(msg);
            }

        });
    }

    /**
     * Edit sends only person_id, name, relation and push flag; face, bucket and region are not
     * resent.
     */
    private void modifyPerson() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/face/edit_person");
        params.put("uuid", mUuid);
        params.put("userid", GlobalParam.mUserInfo.getPhone());
        params.put("person_id", mMemberInfo.getPerson_id());
        params.put("person_name", et_person_name.getText().toString());

        int relationId = 0;
        for (int i = 0; i < mRelationList.size(); i++) {
            if (mRelationList.get(i).getRelation_name().equalsIgnoreCase(tv_relative_name.getText().toString())) {
                relationId = mRelationList.get(i).getRelation_id();
                break;
            }
        }
        params.put("relation_id", relationId + "");
        params.put("is_open_push", toggle_notify.isToggleOn() ? 1 : 2);

        GlobalParam.gHttpMethod.modifyPerson(params, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... obj) {

                CatCameraAddRemarkMemberActivity.this.finish();
            }

            @Override
            public void onError(int code, String msg) {

                mToast.showError(msg);
            }

            @Override
            public void onWrong(int code, String msg) {
                mToast.showError(msg);
            }

        });
    }

    private void getRelationList() {
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/face/relation_list");
        GlobalParam.gHttpMethod.getRelationList(params, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... obj) {
                // obj[0] is cast unchecked to the relation list; a null or empty result leaves
                // mList empty.
                mRelationList = (List<RelationInfo>) obj[0];
                if (mRelationList != null && mRelationList.size() > 0) {
                    for (int i = 0; i < mRelationList.size(); i++) {
                        mList.add(mRelationList.get(i).getRelation_name());
                    }

                    // In edit mode the member's own relation, set by showMemberInfo, is kept
                    // instead of the first entry.
                    if (mFrom != 3) {
                        tv_relative_name.setText(mList.get(0));
                    }
                }
            }

            // Failures are silent here; they surface only as the empty-list toast when the picker
            // is tapped.
            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onWrong(int code, String msg) {

            }
        });
    }

    private void delPerson() {

        // The progress dialog stays up until one of the three callbacks cancels it.
        ProgressUtils.show(this, "正在删除...");
        RequestParams params = HttpManager.getGeneralParam(this, "/api/ddm/v1/face/del_person");
        params.put("uuid", mUuid);
        params.put("userid", GlobalParam.mUserInfo.getPhone());
        params.put("person_id", mMemberInfo.getPerson_id());
        GlobalParam.gHttpMethod.delPerson(params, new HttpInterface.GeneralCallback() {

            @Override
            public void onSuccess(Object... obj) {
                CatCameraAddRemarkMemberActivity.this.finish();
                ProgressUtils.cancel();
            }

            @Override
            public void onError(int code, String msg) {
                ProgressUtils.cancel();
                mToast.showError(msg);
            }

            @Override
            public void onWrong(int code, String msg) {
                ProgressUtils.cancel();
                mToast.showError(msg);
            }

        });
    }
}
