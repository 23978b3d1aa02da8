/*
 * Builds the list by filtering the lock's locally stored passwords through isTempPwd into
 * mTempPwds, the list the adapter reads, then shows either the list or the empty image. onCreate
 * and onNewIntent both read the extras, ask YDBleManager to refresh from the server and reload at
 * once. mUIHandler then reloads every second from onResume until onStop. Each row's state text
 * comes from describe, which works out the add and delete countdowns from timestamps kept in
 * SPUtil.
 */
package com.norbetro.valtetro.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.manager.DeviceInfoManager;
import com.norbetro.ydbleapi.manager.YDBleManager;
import com.valtetro.ydservice.model.ble.LockPasswordInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A lock's temporary passwords: those with no user id that are neither the default password nor
 * permanent (permanent ones without a user are the history passwords of HistoryPwdListActivity).
 * The lock is given as "device_id" and "parent"; "lock_model" and "lock_app_version", when
 * given, let the add button open the password menu. The list is read from the local password file,
 * which getPwdListFromServer4C refreshes; it is re-read every second while the screen is shown, so
 * passwords still being added or deleted count down. The password screens open this one for
 * request 1234 with CLEAR_TOP and close themselves when it returns RESULT_OK, which it always
 * returns.
 */
public class TempPwdListActivity extends BaseActivity {

    /**
     * Message code for the once-a-second reload; it is the only code mUIHandler handles.
     */
    private static final int UI_MSG_REFRESH_LIST = 1;

    private CustomTitlebar titlebar;
    private ListView rv_pwd_list;
    private ImageView ll_no_record;

    private String mUuid;
    private String mParent;
    private String mLockModel;
    private String mLockAppVersion;

    private DeviceInfoManager mDeviceInfoManager;
    /**
     * Shared with the adapter by reference, so loadList refills it in place and notifies the
     * adapter instead of handing it a new list.
     */
    private final ArrayList<LockPasswordInfo> mTempPwds = new ArrayList<>();
    private TempPwdAdapter mAdapter;

    /**
     * A temporary password has no user id, is not the default one, is not permanent and did not
     * fail to be added.
     */
    public static boolean isTempPwd(LockPasswordInfo info) {
        // A user id or the default flag rules the password out before any other check.
        if (!TextUtils.isEmpty(info.getUserid()) || info.getIs_default() == 1) {
            return false;
        }
        // This pair of values rules the password out; other states at stage 3 go on to the
        // permission check.
        if (info.getPwd_state() == 1 && info.getOperation_stage() == 3) {
            return false;
        }
        // A missing permission keeps the password, and only permission status 1 drops it. For
        // example, status 2 keeps it.
        return info.getPermission() == null || info.getPermission().getStatus() != 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_temp_pwd_list);

        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        rv_pwd_list = (ListView) findViewById(R.id.rv_pwd_list);
        ll_no_record = (ImageView) findViewById(R.id.ll_no_record);

        // Set up front, so leaving by the back key or by the title arrow both deliver it without
        // further calls.
        setResult(RESULT_OK);
        titlebar.setTilte("临时密码");
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                if (view.getId() == R.id.iv_left) {
                    finish();
                } else if (view.getId() == R.id.tv_right) {
                    onAddClicked();
                }
            }
        });
        readExtras(getIntent());

        mDeviceInfoManager = DeviceInfoManager.getInstance(this);
        // The adapter must exist before the first loadList, which notifies it.
        mAdapter = new TempPwdAdapter(this, mTempPwds);
        rv_pwd_list.setAdapter(mAdapter);
        rv_pwd_list.setDivider(null);
        rv_pwd_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mTempPwds directly. It matches the rows because the adapter
                // reads the same list and no header is added here.
                LockPasswordInfo info = mTempPwds.get(position);
                Intent intent = new Intent(TempPwdListActivity.this, TempPwdDetailActivity.class);
                intent.putExtra("pwd_id", info.getId());
                intent.putExtra("device_id", mUuid);
                intent.putExtra("pwd_name", info.getName());
                // The cast requires LockPasswordInfo to be Serializable; otherwise it throws when
                // a row is tapped.
                intent.putExtra("pwdInfo", (Serializable) info);
                intent.putExtra("parent", mParent);
                intent.putExtra("is_history_data", false);
                startActivity(intent);
            }
        });
        // loadList right after this call shows the file as it is now. Whatever the refresh writes
        // to the file later is picked up by a following reload.
        YDBleManager.getInstance().getPwdListFromServer4C(this, mUuid);
        loadList();
    }

    /**
     * A password screen coming back through CLEAR_TOP may carry another lock's extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readExtras(intent);
        YDBleManager.getInstance().getPwdListFromServer4C(this, mUuid);
        loadList();
    }

    private void readExtras(Intent intent) {
        String uuid = intent.getStringExtra("device_id");
        // Compared before mUuid is overwritten. On the first call mUuid is null, so any non-null
        // id counts as a different lock.
        boolean sameLock = TextUtils.equals(uuid, mUuid);
        mUuid = uuid;
        mParent = intent.getStringExtra("parent");
        // The model and version are kept when the same lock comes back without them. They are
        // replaced, possibly by null, when the extra is present or the lock has changed.
        if (intent.hasExtra("lock_model") || !sameLock) {
            mLockModel = intent.getStringExtra("lock_model");
            mLockAppVersion = intent.getStringExtra("lock_app_version");
        }
        // AddPwdActivity needs the model, so without it there is nothing to add from here.
        if (TextUtils.isEmpty(mLockModel)) {
            titlebar.setShow_right_button(false);
        } else {
            titlebar.setTvRight("添加");
        }
    }

    private void onAddClicked() {
        Intent intent = new Intent(this, AddPwdActivity.class);
        intent.putExtra("uuid", mUuid);
        intent.putExtra("parent", mParent);
        intent.putExtra("model", mLockModel);
        // A null version is sent as an empty string, while a null parent or model is passed on as
        // null.
        intent.putExtra("appVersion", mLockAppVersion == null ? "" : mLockAppVersion);
        startActivity(intent);
    }

    private void loadList() {
        // Cleared and refilled on every call, so the rows reflect only the latest file read.
        // syncPwdFromFile has to return a list, since the loop cannot iterate null.
        mTempPwds.clear();
        for (LockPasswordInfo info : mDeviceInfoManager.syncPwdFromFile(mUuid)) {
            if (isTempPwd(info)) {
                mTempPwds.add(info);
            }
        }
        // Exactly one of the empty image and the list is visible at a time.
        ll_no_record.setVisibility(mTempPwds.isEmpty() ? View.VISIBLE : View.GONE);
        rv_pwd_list.setVisibility(mTempPwds.isEmpty() ? View.GONE : View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first leaves a single pending reload, so repeated resumes do not start parallel
        // one-second loops.
        mUIHandler.removeMessages(UI_MSG_REFRESH_LIST);
        mUIHandler.sendEmptyMessage(UI_MSG_REFRESH_LIST);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the loop when the screen is no longer visible; onResume starts it again.
        mUIHandler.removeMessages(UI_MSG_REFRESH_LIST);
    }

    /**
     * Created without a looper argument, so it uses the looper of the thread that constructs the
     * activity, the main thread. Each refresh message reloads the list and schedules the next
     * reload one second later.
     */
    private final Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UI_MSG_REFRESH_LIST) {
                loadList();
                sendEmptyMessageDelayed(UI_MSG_REFRESH_LIST, 1000);
            }
        }
    };

    /**
     * The state text of one password: adding or deleting (with the 120 s countdown the password
     * screens start), its validity, or the failure.
     */
    String describe(LockPasswordInfo info) {
        if (info.getOperation() == 1) {
            if (info.getOperation_stage() == 1) {
                // The key is the prefix plus the password name; for example, a password named
                // guest reads add_pwd_refresh_timeguest.
                int time = countdown("add_pwd_refresh_time" + info.getName());
                // Zero or less shows the timeout text instead of a negative count.
                return time > 0 ? "添加中 " + time + "s" : "添加超时";
            } else if (info.getOperation_stage() == 3) {
                switch (info.getPwd_state()) {
                    case 2:
                        // With permission status 2 the end date is shown. end is multiplied by
                        // 1000 before formatting, as a value in seconds.
                        if (info.getPermission() != null && info.getPermission().getStatus() == 2) {
                            return DingUtils.getDisplayDate2(info.getPermission().getEnd() * 1000) + "到期";
                        }
                        return "生效中";
                    case 3:
                        return "将生效";
                    case 4:
                        return "已过期";
                    case 5:
                        return "冻结";
                    default:
                        return "未知";
                }
            }
            // Add operations at any stage other than 1 or 3 show the failure text.
            return "添加失败";
        } else if (info.getOperation() == 2) {
            if (info.getOperation_stage() == 1) {
                int time = countdown("delete_pwd_refresh_time" + info.getName());
                return time > 0 ? "删除中 " + time + "s" : "删除中超时";
            }
            return "删除失败";
        }
        // Any other operation value gives empty text.
        return "";
    }

    private int countdown(String key) {
        long timeStamp = (long) com.norbetro.ydbleapi.util.SPUtil.getInstance(this).get(key, 0L);
        // Seconds left out of 120 since the stored timestamp, which is in seconds. For example, a
        // stored 1000 with now at 1050 s gives 70. A missing key reads 0, which makes the result
        // hugely negative, so describe shows the timeout text.
        return (int) (120 - (System.currentTimeMillis() / 1000 - timeStamp));
    }

    /**
     * An inner class, not a static one, so getView can call the activity's describe.
     */
    class TempPwdAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<LockPasswordInfo> mList;

        TempPwdAdapter(Context context, List<LockPasswordInfo> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are positions, so they change whenever the list is refilled.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a null convertView is inflated. A reused row has its name, state text and
            // divider set again below, so nothing stale remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.temp_pwd_item, parent, false);
            }
            LockPasswordInfo info = mList.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getName());
            ((TextView) convertView.findViewById(R.id.tv_desc)).setText(describe(info));
            // The divider is hidden on the last row only.
            convertView.findViewById(R.id.divider_line)
                    .setVisibility(position == mList.size() - 1 ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
