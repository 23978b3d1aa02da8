/*
 * Shows the members who can still be given access to one device and lets the user tick several of
 * them and authorize them in one request. Device uuid, parent and master come from the launching
 * intent. Every onResume reloads the members, drops those already bound to the uuid or marked
 * "NO_PHONE", and resets the selection. Ticks are kept in beChose, indexed like mDataList, and
 * counted in mSelectCount, which enables the add button. A title-bar action opens a screen for
 * adding a new member and closes this one when that screen returns RESULT_OK.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.MemberInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.ui.widget.Button;

public class AddCatCameraMembersActivity extends BaseActivity {
    /**
     * -1 equals the platform's Activity.RESULT_OK, so results set with either constant match in
     * onActivityResult.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCEL = 2;
    private static final String TAG = "AddCatCameraMembersActivity";

    // title bar
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.lv_exist_member)
    ListView lv_exist_member;
    @BindView(R.id.btn_add_new)
    Button btn_add_new;
    @BindView(R.id.tv_title_1)
    TextView tv_title_1;

    /**
     * Unfiltered server list, handed to the new-member screen so it can see every existing member.
     */
    private List<MemberInfo> mAllMembersList = new ArrayList<MemberInfo>();
    /**
     * Filtered list shown in the ListView; its indices line up with beChose.
     */
    private List<MemberInfo> mDataList = new ArrayList<MemberInfo>();
    private CommonAdapter<MemberInfo> mAdapter;
    /**
     * Stays null until the first successful load, when it is sized to the filtered list.
     */
    private boolean[] beChose = null;
    private String mParent;
    private String mMaster;
    private String mUuid;
    private ToastCommon mToastCommon;
    /**
     * Number of true entries in beChose; each toggle changes both, so the two stay in step.
     */
    private int mSelectCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_add_door_mirror_member);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        initView();
    }

    public void initView() {
        mUuid = getIntent().getStringExtra("uuid");
        mParent = getIntent().getStringExtra("parent");
        mMaster = getIntent().getStringExtra("master");

        mAdapter = new CommonAdapter<MemberInfo>(this, mDataList,
                R.layout.cat_camera_exist_member_list_item) {

            @Override
            public void convert(ViewHolder helper, MemberInfo item, View convertView, final int position) {
                CheckBox _chk = (CheckBox) helper.getView(R.id.add_mulit_cat_camera_member_checkbox);
                // The checkbox state comes from beChose rather than the row view, so a recycled
                // row shows the right tick for its position.
                _chk.setChecked(beChose[position]);

                helper.setImageByUrl(R.id.civ_member_portrait, item.getAvatar());
                // 名称
                helper.setText(R.id.tv_user_name, item.getNickname());
                helper.setText(R.id.tv_device_type, item.getUserid());
            }
        };

        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    case R.id.iv_right:
                        // Opens the new-member screen with request code 1000, which
                        // onActivityResult checks.
                        addCatCameraNewMember();
                        break;
                }
            }
        });

        lv_exist_member.setAdapter(mAdapter);
        lv_exist_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                CheckBox chk = (CheckBox) view.findViewById(R.id.add_mulit_cat_camera_member_checkbox);

                // Flips the row's checkbox and mirrors the change into beChose and the count, then
                // refreshes the add button.
                if (chk.isChecked()) {
                    chk.setChecked(false);
                    beChose[position] = false;
                    mSelectCount--;
                } else {
                    chk.setChecked(true);
                    beChose[position] = true;
                    mSelectCount++;
                }
                changeOkBtn();
            }
        });

        // No member is selected yet, so this starts the add button disabled and grey.
        changeOkBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also clears any ticks made earlier, because onSuccess rebuilds
        // beChose.
        getMemberList();
    }

    private void getMemberList() {
        RequestParams _params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        _params.put("detail", 1);

        GlobalParam.gHttpMethod.getMembers(this, _params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                // Both fields point at the same list here, but filtering builds a new list, so
                // mAllMembersList keeps every member.
                mAllMembersList = (List<MemberInfo>) params[0];
                mDataList = (List<MemberInfo>) params[0];

                List<MemberInfo> _dataList = new ArrayList<>();

                if (mDataList != null && mDataList.size() > 0) {
                    // skip members already bound to this device and members without a phone
                    for (int i = 0; i < mDataList.size(); i++) {
                        // A member whose contact phone is "NO_PHONE" is skipped without checking
                        // devices; otherwise the device loop skips a member already bound to
                        // mUuid.
                        boolean skip = TextUtils.equals(mDataList.get(i).getContact().getPhone(), "NO_PHONE");
                        for (int j = 0; !skip && j < mDataList.get(i).getDevices().size(); j++) {
                            if (TextUtils.equals(mDataList.get(i).getDevices().get(j).getUuid(), mUuid)) {
                                skip = true;
                                break;
                            }
                        }

                        if (!skip) {
                            _dataList.add(mDataList.get(i));
                        }
                    }
                }

                // Example: 5 members, one without a phone and one already on this uuid, leave 3
                // rows, a 3-slot all-false beChose and a count of 0.
                mDataList = _dataList;

                mAdapter.update(mDataList);
                beChose = new boolean[mDataList.size()];
                mSelectCount = 0;
                changeOkBtn();
            }

            @Override
            public void onError(int errorCode, String reason) {
                DingUtils.showErrorAndWrongToastCommon(AddCatCameraMembersActivity.this, errorCode, reason);
            }

            @Override
            public void onWrong(int errorCode, String reason) {
                DingUtils.showErrorAndWrongToastCommon(AddCatCameraMembersActivity.this, errorCode, reason);
            }
        });
    }

    /**
     * 添加猫眼成员
     */
    private void saveAuthorization() {
        RequestParams _params = HttpManager.getGeneralParam(this, "/api/ddm/v1/multi_authorize_users");
        _params.put("uuid", mUuid);
        // Example: rows 0 and 2 ticked out of 3 send the user ids of those two rows as a JSON
        // array string.
        _params.put("authorize_userids", new Gson().toJson(getBeChoseMember()));

        GlobalParam.gHttpMethod.addMultiDoorMirrorMemberToDevice(this, _params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... params) {
                mToastCommon.ToastShow(AddCatCameraMembersActivity.this, R.drawable.toast_style, -1,
                        "添加猫眼成员成功");
                finish();
            }

            @Override
            public void onError(int errorCode, String reason) {
                DingUtils.showErrorAndWrongToastCommon(AddCatCameraMembersActivity.this, errorCode, reason);
            }

            @Override
            public void onWrong(int errorCode, String reason) {
                DingUtils.showErrorAndWrongToastCommon(AddCatCameraMembersActivity.this, errorCode, reason);
            }
        });
    }

    @OnClick(R.id.btn_add_new)
    public void onAddClicked() {
        saveAuthorization();
    }

    /**
     * 添加猫眼新成员
     */
    private void addCatCameraNewMember() {
        Intent addIntent = new Intent(AddCatCameraMembersActivity.this,
                AddCatCameraNewMemberActivity.class);
        addIntent.putExtra("memberinfos", (Serializable) mAllMembersList);
        addIntent.putExtra("uuid", mUuid);
        addIntent.putExtra("parent", mParent);
        startActivityForResult(addIntent, 1000);
    }

    /**
     * 获取选定的成员
     */
    private List<String> getBeChoseMember() {
        List<String> _userIDs = new ArrayList<>();

        // Walks mDataList and beChose together; both were set from the same filtered list in
        // onSuccess.
        for (int i = 0; i < mDataList.size(); i++) {
            if (beChose[i]) {
                _userIDs.add(mDataList.get(i).getUserid());
            }
        }

        return _userIDs;
    }

    /**
     * 样式切换显示
     */
    private void changeOkBtn() {
        // Only a count above zero makes the button clickable, so saveAuthorization is never sent
        // with an empty selection through this button.
        if (mSelectCount > 0) {
            btn_add_new.setClickable(true);
            btn_add_new.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.login_button_style_color));
            btn_add_new.setTextColor(getResources().getColor(R.color.white));
        } else {
            btn_add_new.setClickable(false);
            btn_add_new.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.login_button_style_grey));
            btn_add_new.setTextColor(Color.parseColor("#e8e8e8"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request 1000 closes this screen; any other result leaves it open, and
        // onResume reloads the list.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1000:
                        finish();
                        break;
                }
                break;
        }
    }
}
