/*
 * Lists the members authorized on one lock, shows the name of each member's danger fingerprint,
 * and sends a tap either to adding one or to that fingerprint's settings screen. onResume loads
 * the app member list, and only its success handler loads the lock's members, so nicknames and
 * avatars are already there when the lock list is built. That handler fills three structures that
 * must stay aligned by position: mAuthMemberData, the name map and the hasNoDangerFp flags. It
 * reorders all three together, then posts a message so the adapter redraws. addDangerFp and
 * enterStressFpSetting read them by the clicked list position.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.FpKeyInfo;
import com.valtetro.ydservice.model.MemberInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.CommonAdapter;
import com.norbetro.valtetro.common.ViewHolder;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingNetUtils;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.norbetro.ydbleapi.util.MyLogger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.qiujuer.genius.ui.widget.Button;

/**
 * 胁迫指纹设置一级层级 该Activity主要是用来处理添加胁迫指纹等业务逻辑
 */
public class StressFpSetting1Activity extends BaseActivity {
    public static final String TAG = "StressFpSetting1Activity";

    /**
     * Values accepted by setScheme: SCHEME_EXPERIENCE hides the date row and SCHEME_FAMILY shows
     * it.
     */
    public static final int SCHEME_EXPERIENCE = 1;
    public static final int SCHEME_FAMILY = 2;
    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;
    @BindView(R.id.tv_scheme)
    TextView tv_scheme;
    @BindView(R.id.ll_date)
    LinearLayout ll_date;
    @BindView(R.id.tv_count)
    TextView tv_count;
    @BindView(R.id.tv_date)
    TextView tv_date;
    @BindView(R.id.btn_scheme)
    Button btn_scheme;
    @BindView(R.id.lv_member)
    ListView lv_member;

    /**
     * Lock members in display order; an index here is also the ListView position and the index
     * into hasNoDangerFp.
     */
    private ArrayList<AuthMemberInfo> mAuthMemberData = new ArrayList<>();

    private CommonAdapter<AuthMemberInfo> authMemberAdapter;

    //app用户列表信息
    private ArrayList<MemberInfo> mMemberList = new ArrayList<>();
    //界面刷新handler
    private static final int HANDLER_REFRESH_UI_LIST = 100;

    /**
     * Maps each lock member to the name of its first fingerprint with is_danger == 1, or null if
     * it has none. After sortMap it is a LinkedHashMap whose key order becomes the list order.
     * Keys are AuthMemberInfo objects, so lookups rely on that class's equals and hashCode.
     */
    private Map<AuthMemberInfo, String> map = new HashMap<>();

    //自定义的toast类
    private ToastCommon mToastCommon;

    //ydmanager实例
    private YDBleManager mYDBleManager;

    /**
     * True at index i when member i has no fingerprint entry flagged as danger. This covers a
     * missing fp block, an empty list, or a list with no flagged entry. A fresh array is assigned
     * on each successful lock-member load.
     */
    private boolean[] hasNoDangerFp;

    /**
     * 门锁uuid
     */
    private String mUuid;
    private String mParent;//从哪里跳进来

    //刷新成员列表
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only HANDLER_REFRESH_UI_LIST is acted on. The handler is created with the activity
            // on the main thread, so the adapter refresh runs there whichever thread sent the
            // message.
            if (msg.what == HANDLER_REFRESH_UI_LIST) {
                authMemberAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stress_fp_setting1);
        ButterKnife.bind(this);
        mToastCommon = ToastCommon.createToastConfig();
        mYDBleManager = YDBleManager.getInstance();
        // Must follow ButterKnife.bind because it writes to bound views; false shows the
        // experience label and hides the date row.
        setDangerFpScheme(false);
        initView();
    }

    public void initView(){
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
        // The lock uuid is sent with the member request and passed to both follow-up screens.
        // "parent" is forwarded to AddFpActivity and StressFpSettingActivity.
        mUuid = getIntent().getStringExtra("uuid");
        mParent = getIntent().getStringExtra("parent");
        authMemberAdapter = new CommonAdapter<AuthMemberInfo>(StressFpSetting1Activity.this, mAuthMemberData,
                R.layout.item_stress_fp_member) {
            @Override
            public void convert(ViewHolder helper, AuthMemberInfo item, View convertView, int position) throws
                    ParseException {
                //item中数据放入item界面中
                if (TextUtils.isEmpty(map.get(item))) {
                    helper.setText(R.id.tv_stress_fp_name, "未设置");
                } else {
                    helper.setText(R.id.tv_stress_fp_name, map.get(item) + "");
                }

                // Role 1 shows the manager icon; any other role hides it.
                if (item.getRole() == 1) {
                    helper.setVisible(R.id.manager_icon);
                } else {
                    helper.setHideInvisible(R.id.manager_icon);
                }


                // Nickname and avatar come from the app member list, matched by userid. There is
                // no break, so the last matching entry wins. With no match the userid and the
                // default avatar are shown.
                helper.setText(R.id.tv_user_name, item.getUserid());
                helper.setImageResource(R.id.iv_icon, R.mipmap.user_default);
                for (int i = 0; i < mMemberList.size(); i++) {
                    if (item.getUserid().equals(mMemberList.get(i).getUserid())) {
                        helper.setText(R.id.tv_user_name, mMemberList.get(i).getNickname());
                        helper.setImageByUrl(R.id.iv_icon, mMemberList.get(i).getAvatar());
                    }
                }
            }
        };
        lv_member.setAdapter(authMemberAdapter);
        lv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position goes straight into mAuthMemberData because no header views are
                // added to this list.
                addDangerFp(i);
            }
        });
    }

    public void setScheme(int scheme) {
        switch (scheme){
            case SCHEME_EXPERIENCE:
                ll_date.setVisibility(View.GONE);
                break;
            case SCHEME_FAMILY:
                ll_date.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means the list reflects fingerprints added or changed on the
        // screens this activity opens, once the user returns.
        getMemberList();
    }

    /**
     * 获取成员列表
     */
    private void getAuthMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_MEMBER);
        params.put("uuid", mUuid);
        params.put("detail", "1");
        GlobalParam.gHttpMethod.getDeviceMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                // Both collections are cleared first so that a reload replaces the previous
                // results rather than adding to them.
                mAuthMemberData.clear();
                map.clear();
                mAuthMemberData.addAll((List<AuthMemberInfo>) object[0]);
                // First ordering: role ascending. Collections.sort is stable, so members with
                // equal roles keep the server's order.
                Collections.sort(mAuthMemberData, new ComparatorMember());

                hasNoDangerFp = new boolean[mAuthMemberData.size()];
                for (int i = 0; i < mAuthMemberData.size(); i++) { //对每一个成员
                    String fpName = null;
                    AuthMemberInfo member = mAuthMemberData.get(i);
                    if(member.getSettings().getPermission().getFp() != null){
                        //该用户已设置指纹
                        List<FpKeyInfo> fpKeyList = member.getSettings().getPermission().getFp().getList();
                        Log.i("hasNoDangerFp list", new Gson().toJson(fpKeyList));
                        // Three cases give true: no fp block (else branch below), a null or empty
                        // list, or a list with no flagged entry. Example: for flags [0, 1], j=0 is
                        // neither danger nor last, and j=1 is danger, so the name is taken and the
                        // result is false. For flags [0, 0], j=1 is the last entry, so the result
                        // is true.
                        if(member.getSettings().getPermission().getFp().getList() == null || member.getSettings().getPermission().getFp().getList().size() <= 0){
                            hasNoDangerFp[i] = true;
                            Log.i("hasNoDangerFp", i+":true");
                            //用户无一个指纹
                        }else{
                            //用户已设置有指纹，遍历判断是否有胁迫指纹
                            for (int j = 0; j < fpKeyList.size(); j++) {
                                if(fpKeyList.get(j).getIs_danger() == 1){
                                    fpName = fpKeyList.get(j).getName();//找到胁迫指纹，跳出循环
                                    hasNoDangerFp[i] = false;
                                    Log.i("hasNoDangerFp", i+":false");
                                    break;
                                }else if(j == fpKeyList.size() - 1){
                                    hasNoDangerFp[i] = true;
                                    Log.i("hasNoDangerFp", i+":true");
                                }
                            }
                        }
                    }else{
                        hasNoDangerFp[i] = true;
                        Log.i("hasNoDangerFp", i+":true");
                        //用户无一个指纹
                    }

                    // fpName is still null unless a danger entry was found, and that null is what
                    // the adapter and MapComparator test.
                    map.put(mAuthMemberData.get(i), fpName);
                }
                // Second ordering: sortMap puts members with a danger name before those without,
                // within each role. The flags are then remapped through the pre-sort copy.
                // Example: before = [A(null), B("x")] with flags [true, false], sorted keys [B,
                // A], so the new flags are [flags[1], flags[0]] = [false, true]. indexOf matches
                // by equals and returns the first match.
                if (!map.isEmpty()) {
                    List<AuthMemberInfo> before = new ArrayList<>(mAuthMemberData);
                    boolean[] flags = hasNoDangerFp;
                    map = sortMap(map);
                    mAuthMemberData.clear();
                    mAuthMemberData.addAll(map.keySet());
                    hasNoDangerFp = new boolean[mAuthMemberData.size()];
                    for (int k = 0; k < mAuthMemberData.size(); k++) {
                        hasNoDangerFp[k] = flags[before.indexOf(mAuthMemberData.get(k))];
                    }
                }

                // Posting instead of calling notifyDataSetChanged directly keeps the adapter
                // refresh on the handler's thread.
                mUIHandler.sendEmptyMessage(HANDLER_REFRESH_UI_LIST);
            }

            @Override
            public void onError(int errorCode, String errorStr) {
                // On failure the list keeps whatever data it already had, and only the message is
                // shown.
                Toast.makeText(mContext, errorStr, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWrong(int status, String failDesc) {
                Toast.makeText(mContext, failDesc, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获得app用户列表
     */
    private void getMemberList() {
        RequestParams params = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_MEMBERS);
        // A fresh timestamp goes with each call; detail=1 is sent as an int, whereas the
        // lock-member request sends the string "1".
        params.put("timestamp", System.currentTimeMillis());
        params.put("detail", 1);
        GlobalParam.gHttpMethod.getMembers(this, params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                // The lock-member request is chained here, so it is never sent when this request
                // fails.
                mMemberList.addAll((List<MemberInfo>) object[0]);
                getAuthMemberList();
            }

            @Override
            public void onError(int errorCode, String errorStr) {
                Toast.makeText(mContext, errorStr, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWrong(int status, String failDesc) {
                Toast.makeText(mContext, failDesc, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 添加胁迫指纹
     */
    public void addDangerFp(int position){
        // Members without a danger fingerprint go to the add path; those with one go straight to
        // its settings screen.
        if(hasNoDangerFp[position]){
            //满足添加胁迫指纹条件
            boolean networkAvailable = DingNetUtils.isNetworkAvailable(this);
            // The count text carries a "人" suffix. Example: "3人" becomes 3 and passes, while "0人"
            // shows the limit toast. Text that is still not a number after the suffix is removed
            // makes parseInt throw NumberFormatException.
            if (Integer.parseInt(tv_count.getText().toString().replace("人", "")) == 0) {
                mToastCommon.ToastShow(StressFpSetting1Activity.this, R.drawable.toast_style, -1,
                                       "胁迫指纹添加限额已达到上限！");
                return;
            }
            // Adding requires that YDBleManager has this lock matched to the logged-in user's
            // phone number.
            if (!mYDBleManager.isLockHasMatch(mUuid, GlobalParam.mUserInfo.getPhone())) {
                mToastCommon.ToastShow(StressFpSetting1Activity.this, R.drawable.toast_style, -1, "请先去配置门锁");
                return;
            }
            // Network state is read before the two checks above but only acted on here, after both
            // have passed.
            if (networkAvailable) {
                Intent intent = new Intent(StressFpSetting1Activity.this, AddFpActivity.class);
                intent.putExtra("device_id", mUuid);
                intent.putExtra("user_id", mAuthMemberData.get(position).getUserid());
                intent.putExtra("user_name", mAuthMemberData.get(position).getUserName());
                // The extras pass on this screen's context: lock uuid, chosen member, is_danger
                // set to 1 and the forwarded parent.
                intent.putExtra("is_danger", 1);
                intent.putExtra("parent", mParent);
                startActivity(intent);
            } else {
                //网络不可用
                DialogUtils dialog = new DialogUtils(StressFpSetting1Activity.this);
                dialog.setTitle("当前网络不可用，无法添加指纹！");
                dialog.setOkBtnText("确定");
                // The OK listener does nothing, so the dialog only informs the user and the
                // activity stays as it is.
                dialog.setOkListener(new DialogUtils.OKListener() {
                    @Override
                    public void onOKClicked() {

                    }
                });
                dialog.show();
            }
        }else{
            enterStressFpSetting(position);
        }
    }

    /**
     * Scans the member's fingerprints again rather than using the name map, because it also needs
     * the id. It picks the first entry with is_danger == 1, the same rule the loader uses.
     */
    public void enterStressFpSetting(int position) {
        //已设置有胁迫指纹，直接进入指纹设置页面
        Intent intent = new Intent(this, StressFpSettingActivity.class);
        String fp_name = null;
        AuthMemberInfo member = mAuthMemberData.get(position);
        int id = -1;
        if(member.getSettings().getPermission().getFp() != null) {
            //该用户已设置指纹
            List<FpKeyInfo> fpKeyList = member.getSettings().getPermission().getFp().getList();
            if (!(fpKeyList == null) && fpKeyList.size() > 0){
                //用户已设置有指纹，遍历判断是否有胁迫指纹
                for (int j = 0; j < fpKeyList.size(); j++) {
                    if(fpKeyList.get(j).getIs_danger() == 1){
                        id = fpKeyList.get(j).getId();
                        fp_name = fpKeyList.get(j).getName();//找到胁迫指纹，跳出循环
                        break;
                    }
                }
            }
        }
        // It is -1 when no danger fingerprint was found.
        intent.putExtra("fp_id", id);
        intent.putExtra("device_id", mUuid);
        intent.putExtra("fp_name", fp_name);
        intent.putExtra("userid", mAuthMemberData.get(position).getUserid());
        intent.putExtra("parent", mParent);
        startActivity(intent);
    }

    /**
     * Reached through the debounced click listener that the view binding attaches to btn_scheme.
     */
    @OnClick(R.id.btn_scheme)
    public void clickOnScheme() {
    }

    /**
     * @param isBuy true:显示家庭版·月付 false:显示体验版
     */
    public void setDangerFpScheme(boolean isBuy) {
        if (isBuy) {
            tv_scheme.setText("家庭版·月付");
        } else {
            tv_scheme.setText("体验版");
            ll_date.setVisibility(View.GONE);
        }
    }

    /**
     * Lower role sorts first. Within the same role, an entry with a name precedes one whose value
     * is null, while two named entries or two nulls compare equal. Example: same role, me1 null
     * and me2 "x", reaches the final return 1, so me2 goes first. Each comparison is logged with
     * both keys as JSON.
     */
    class MapComparator implements Comparator<Map.Entry<AuthMemberInfo, String>> {

        @Override
        public int compare(Map.Entry<AuthMemberInfo, String> me1, Map.Entry<AuthMemberInfo, String> me2) {

            MyLogger.ddLog(TAG).i(new Gson().toJson(me1.getKey()) + ":" + me1.getValue() + "|||" + new Gson().toJson(
                    me2.getKey()) + ":" + me2.getValue());
            if (me1.getKey().getRole() < me2.getKey().getRole()) {
                return -1;
            } else if (me1.getKey().getRole() == me2.getKey().getRole()) {
                if (me1.getValue() != null && me2.getValue() == null) {
                    return -1;
                } else if (me1.getValue() != null && me2.getValue() != null) {
                    return 0;
                } else if (me1.getValue() == null && me2.getValue() == null) {
                    return 0;
                }
            } else {
                return 1;
            }
            return 1;
        }
    }

    /**
     * Returns null for null or empty input; the only caller checks !map.isEmpty() first. The
     * entries are copied into a list, sorted with MapComparator, then inserted into a
     * LinkedHashMap, whose insertion order preserves the sorted order for keySet().
     */
    public Map<AuthMemberInfo, String> sortMap(Map<AuthMemberInfo, String> oriMap) {
        if (oriMap == null || oriMap.isEmpty()) {
            return null;
        }
        Map<AuthMemberInfo, String> sortedMap = new LinkedHashMap<>();
        List<Map.Entry<AuthMemberInfo, String>> entryList = new ArrayList<>(
                oriMap.entrySet());

        Collections.sort(entryList, new MapComparator());

        Iterator<Map.Entry<AuthMemberInfo, String>> iter = entryList.iterator();
        Map.Entry<AuthMemberInfo, String> tmpEntry = null;
        while (iter.hasNext()) {
            tmpEntry = iter.next();
            sortedMap.put(tmpEntry.getKey(), tmpEntry.getValue());
        }
        return sortedMap;
    }

    /**
     * Orders members by role, ascending; equal roles compare as 0, so the stable sort keeps their
     * relative order.
     */
    private class ComparatorMember implements Comparator<AuthMemberInfo> {

        @Override
        public int compare(AuthMemberInfo info1, AuthMemberInfo info2) {
            if (info1.getRole() > info2.getRole()) {
                return 1;
            } else if (info1.getRole() == info2.getRole()) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
