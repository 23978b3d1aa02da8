/*
 * Lists every NFC card held by the members of one lock and opens the detail screen for a tapped
 * card. Each resume asks the server for the lock's members and flattens the card lists in their
 * permissions into mNfcCardList, the same list object the adapter reads. The response callback
 * posts to mUIHandler, which either hides the list or tells the adapter to redraw. The title bar's
 * right button opens member selection to add a card, and its left button closes the screen.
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
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.AuthMemberInfo;
import com.valtetro.ydservice.model.ble.NfcCardInfo;
import com.valtetro.ydservice.model.Permission;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.valtetro.view.ToastCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能钥匙列表Activity
 *
 */

public class NfcKeyListActivity extends BaseActivity {
    private static final String TAG = "nfcKeyListActivity";

    @BindView(R.id.titlebar)
    CustomTitlebar titlebar;

    /**
     * NFC 门卡列表
     */
    @BindView(R.id.nfc_key_list)
    ListView nfc_key_list;

    private ToastCommon mToastCommon;

    /**
     * Shared with the adapter from onCreate onward: clearing or filling this list changes what the
     * adapter reports as soon as it is notified.
     */
    private List<NfcCardInfo> mNfcCardList = new ArrayList<>();

    /**
     * Message codes for mUIHandler: one for an empty result, one for a filled list.
     */
    private static final int UI_MSG_NO_NFC_CARD = 1;
    private static final int UI_MSG_REFRESH_NFC_CARD_LIST = 2;

    private String mUuid;
    private NfcKeyListViewAdapter mNfcKeyListViewAdapter;
    /**
     * Passed straight through to the member selection screen; toJumpNfcKeyListActivty does not set
     * these extras, so they are null when that helper starts this activity.
     */
    private String mParent;
    private String mMaster;

    /**
     * Writes the uuid under "device_id", the key that onCreate reads.
     */
    public static void toJumpNfcKeyListActivty(Context context, String uuid) {
        Intent intent = new Intent(context, NfcKeyListActivity.class);
        intent.putExtra("device_id", uuid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_nfc_key_list);
        // Must come after setContentView, because the binding looks the views up in the layout
        // that is already set; titlebar and nfc_key_list are null before this call.
        ButterKnife.bind(this);

        mUuid = getIntent().getStringExtra("device_id");
        mParent = getIntent().getStringExtra("parent");
        mMaster = getIntent().getStringExtra("master");

        mToastCommon = ToastCommon.createToastConfig();

        // The add button is visible from the start and stays visible whether or not keys exist.
        titlebar.setShow_right_button(true);
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {

            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_right: {//添加智能钥匙
                        // Starts member selection with the card open type and forwards uuid,
                        // parent and master. The list refreshes on return because onResume fetches
                        // it again.
                        Intent intent = new Intent(NfcKeyListActivity.this, SelectMembersActivity.class);
                        intent.putExtra("uuid", mUuid);
                        intent.putExtra("add_open_type",LockDetailActivity.OPEN_TYPE_NFCCARD);
                        intent.putExtra("parent", mParent);
                        intent.putExtra("master", mMaster);
                        intent.putExtra("add_open_type", LockDetailActivity.OPEN_TYPE_NFCCARD);
                        startActivity(intent);
                        break;
                    }
                    case R.id.iv_left:
                        finish();
                        break;
                }
            }
        });

        // The adapter gets the same list reference, so the fetch callback only has to refill
        // mNfcCardList and notify.
        mNfcKeyListViewAdapter = new NfcKeyListViewAdapter(this, mNfcCardList);
        nfc_key_list.setAdapter(mNfcKeyListViewAdapter);
        nfc_key_list.setDivider(null);
        nfc_key_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mNfcCardList, the list that backs the adapter, so the
                // row tapped and the entry read are the same.
                NfcKeyDetailActivity.toJumpNfcKeyDetailActivty(NfcKeyListActivity.this, mUuid,
                        mNfcCardList.get(position).getId(), null, mNfcCardList.get(position).getName(), false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);

        // Fetching in onResume, not only in onCreate, picks up cards added or deleted on screens
        // opened from here.
        getNfcKeyList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Built during construction on the main thread, so view changes requested from the server
     * callback run on the UI thread.
     */
    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // With no keys, the list is hidden and the add button stays available.
                case UI_MSG_NO_NFC_CARD: {
                    titlebar.setShow_right_button(true);
                    nfc_key_list.setVisibility(View.GONE);
                    break;
                }
                case UI_MSG_REFRESH_NFC_CARD_LIST: {
                    // update hands the adapter mNfcCardList again and notifyDataSetChanged makes
                    // the ListView re-read getCount and getView.
                    titlebar.setShow_right_button(true);
                    nfc_key_list.setVisibility(View.VISIBLE);
                    mNfcKeyListViewAdapter.update(mNfcCardList);
                    mNfcKeyListViewAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };


    /**
     * Confirming returns RESULT_OK to the caller and closes this screen; cancelling only dismisses
     * the dialog.
     */
    private void showNoMatchLockDialog() {
        DialogUtils utils = new DialogUtils(this);
        utils.setTitle("提示");
        utils.setContent("您未进行门锁配置，请先配置后再尝试添加");
        utils.setCancelBtnText("取消");
        utils.setOkBtnText("前去配置");
        utils.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                setResult(RESULT_OK);
                finish();
            }
        });
        utils.show();
    }

    private void getNfcKeyList() {
        RequestParams param = HttpManager.getGeneralParam(this, HttpUrl.METHOD_GET_DEVICE_MEMBER);
        // With no general parameters, no request is sent and the list keeps whatever it showed
        // before.
        if (param == null) {
            return;
        }
        param.put("uuid", mUuid);

        GlobalParam.gHttpMethod.getDeviceMembers(this, param, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... args) {
                // Collects the card entries of every member into one flat list. Members whose
                // permission or card is null add nothing.
                mNfcCardList.clear();
                List<AuthMemberInfo> authMemberInfoList = (List<AuthMemberInfo>) args[0];
                for (int i = 0; i < authMemberInfoList.size(); i ++) {
                    // getSettings() is dereferenced without a check, so only permission and card
                    // are null-guarded here.
                    Permission permission = authMemberInfoList.get(i).getSettings().getPermission();
                    if (permission != null && permission.getCard() != null) {
                        mNfcCardList.addAll(permission.getCard().getList());
                    }
                }
                // Example: three members holding two, zero and one cards give a list of three and
                // a refresh message; if no member holds a card the list is empty and the no-card
                // message is posted.
                if (mNfcCardList.size() > 0) {
                    mUIHandler.sendEmptyMessage(UI_MSG_REFRESH_NFC_CARD_LIST);
                } else {
                    mUIHandler.sendEmptyMessage(UI_MSG_NO_NFC_CARD);
                }
            }

            @Override
            public void onError(final int errorCode, final String message) {

            }

            @Override
            public void onWrong(final int errorCode, final String message) {

            }
        });
    }

    /**
     * Plain ListView adapter over NfcCardInfo. Each row shows the key name plus a separator
     * line that the last row hides.
     */
    class NfcKeyListViewAdapter extends BaseAdapter {

        Context mContext;
        List<NfcCardInfo> nfcCardInfos;
        VH holder;

        public NfcKeyListViewAdapter(
                Context context, List<NfcCardInfo> nfcCardInfos) {
            mContext = context;
            this.nfcCardInfos = nfcCardInfos;
        }

        /**
         * Replaces the adapter's list reference; callers must still call notifyDataSetChanged for
         * the rows to redraw.
         */
        public void update(List<NfcCardInfo> nfcCardInfos) {
            this.nfcCardInfos = nfcCardInfos;
        }

        @Override
        public int getCount() {
            return this.nfcCardInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return this.nfcCardInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row and its holder only when no recycled view is offered; otherwise the
            // holder is read back from the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.mContext).inflate(R.layout.intelligent_key_item, null);
                holder = new VH(convertView);
                convertView.setTag(holder);

            } else {
                holder = (VH) convertView.getTag();
            }

            NfcCardInfo nfcCardInfo = this.nfcCardInfos.get(position);
            holder.tv_name.setText(nfcCardInfo.getName());

            // Example with three cards: position 2 gives 2 + 1 == 3, so its line is hidden, while
            // positions 0 and 1 show it. Both branches set visibility because a recycled row keeps
            // whatever state it had before.
            if (nfcCardInfos.size() == (position + 1)) {
                holder.iv_intelligent_key_item_line.setVisibility(View.GONE);
            } else {
                holder.iv_intelligent_key_item_line.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        /**
         * Caches the row's two child views so getView does not call findViewById on every bind.
         */
        class VH {
            TextView tv_name;
            View iv_intelligent_key_item_line;

            public VH(View itemView) {
                this.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                iv_intelligent_key_item_line = itemView.findViewById(R.id.iv_intelligent_key_item_line);
            }


        }
    }
}
