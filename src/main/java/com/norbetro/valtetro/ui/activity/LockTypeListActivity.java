/*
 * Shows a list of lock kinds to add. Tapping a row stores its type string in mLockTypeStr, logs
 * and sends a privacy-status request, and asks PrivacyManager for the terms to show. The server's
 * answer fills a terms dialog, and agreeing there runs a location and Bluetooth permission check.
 * Once permissions are held, addLockHandle opens one of four add-lock screens. mLockTypeStr is the
 * shared state read by every model lookup, dialog listener and route, so it must be set before any
 * of them runs.
 */
package com.norbetro.valtetro.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtetro.ydservice.model.LockType;
import com.valtetro.ydservice.model.PPInfo;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.constants.DingConstants;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.utils.StatusBarCompat;
import com.norbetro.ydbleapi.manager.YDBleManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * Screen that lists addable lock types and walks the chosen one through the terms and permission
 * steps before leaving for the matching add screen.
 */
public class LockTypeListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LockTypeListActivity";
    private ListView mLvLockType;
    private CustomTitlebar titlebar;
    private RelativeLayout mRoot = null;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }
    };
    private DialogUtils mPrivacyDialog;
    /**
     * Type string of the most recently tapped row, null until the first tap. The dialog listeners
     * and addLockHandle read it when they run, not when the dialog opened, so a later tap changes
     * where an earlier dialog's OK button leads.
     */
    private String mLockTypeStr;

    /**
     * Binds each LockType to a row image and an "添加" label chosen by its type string. The list is
     * held by reference, so the activity and adapter see the same entries.
     */
    class TypeListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<LockType> mLockTypes;

        /**
         * Shared across getView calls and reassigned at the start of each one, so it only ever
         * refers to the row being bound at that moment.
         */
        private ViewHolder holder;

        class ViewHolder {
            private ImageView mLockImage;
            private TextView mLockText;
        }

        TypeListAdapter(Context context, ArrayList<LockType> types) {
            this.mContext = context;
            this.mLockTypes = types;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty, giving zero rows instead of a NullPointerException.
            if (mLockTypes != null) {
                return mLockTypes.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // ArrayList.get throws IndexOutOfBoundsException for a position outside the list.
            return mLockTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow list order rather than the item.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Inflates and caches the two child views only for a new row; a recycled row reuses
            // the ViewHolder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lock_type_item, null);
                holder = new ViewHolder();
                holder.mLockImage = (ImageView) convertView.findViewById(R.id.iv_lock_type);
                holder.mLockText = (TextView) convertView.findViewById(R.id.tv_lock_type_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LockType type = mLockTypes.get(position);
            if (type != null) {
                // Matching is case-insensitive for every branch but the last. LOCKTYPE1S and
                // LOCKTYPE1 share one image and differ only in label. If no branch matches, the
                // row keeps whatever image and text its recycled view showed before.
                if (type.getType().equalsIgnoreCase(YDBleManager.LOCKTYPE2)) {
                    holder.mLockImage.setImageResource(R.mipmap.lock_type_f3);
                    holder.mLockText.setText("添加\"Touch\"");
                } else if(type.getType().equalsIgnoreCase(YDBleManager.LOCKTYPE1S)) {
                    holder.mLockImage.setImageResource(R.mipmap.lock_type_f2);
                    holder.mLockText.setText("添加\"Number\"");
                } else if(type.getType().equalsIgnoreCase(YDBleManager.LOCKTYPE1)) {
                    holder.mLockImage.setImageResource(R.mipmap.lock_type_f2);
                    holder.mLockText.setText("添加\"F2\"");
                } else if (type.getType().equalsIgnoreCase(YDBleManager.LOCKTYPE2S)) {
                    holder.mLockImage.setImageResource(R.mipmap.lock_type_t1_pro);
                    holder.mLockText.setText("添加\"T1 Pro\"");
                } else if (type.getType().equalsIgnoreCase(YDBleManager.LOCKTYPE2P)) {
                    holder.mLockImage.setImageResource(R.mipmap.lock_type_t3_pro);
                    holder.mLockText.setText("添加\"Touch2 Pro\"");
                } else if (type.getType().equalsIgnoreCase(YDBleManager.LOCKTYPECHEVY)) {
                    holder.mLockImage.setImageResource(R.mipmap.lock_type_chevy);
                    holder.mLockText.setText("添加\"Touch2\"");
                } else if (type.getType().equalsIgnoreCase(YDBleManager.LOCKTYPEF4)) {
                    holder.mLockImage.setImageResource(R.mipmap.lock_type_f4);
                    holder.mLockText.setText("添加\"P1\"");
                } else if (type.getType().equalsIgnoreCase(YDBleManager.LOCKTYPEP3)) {
                    holder.mLockImage.setImageResource(R.mipmap.lock_type_p3);
                    holder.mLockText.setText("添加\"P3\"");
                } else if (type.getType().equalsIgnoreCase(YDBleManager.LOCKTYPEREDCARD)) {
                    holder.mLockImage.setImageResource(R.mipmap.lock_type_redcard);
                    holder.mLockText.setText("添加\"K1\"");
                } else if(type.getType().equals(YDBleManager.LOCKTYPETESLA)) {
                    holder.mLockImage.setImageResource(R.mipmap.lock_type_tesla);
                    holder.mLockText.setText("添加\"东风S\"");
                }
            }
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colours the status bar to match the title bar before the layout is inflated.
        StatusBarCompat.compat(this, getResources().getColor(R.color.colorBaseTitle));
        setContentView(R.layout.activity_type_list_view);
        titlebar = (CustomTitlebar) findViewById(R.id.titlebar);
        // Only the left title-bar icon reacts; it closes the screen.
        titlebar.setAction(new CustomTitlebar.TitleBarOnClickListener() {
            @Override
            public void performAction(View view) {
                switch (view.getId()) {
                    case R.id.iv_left:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        mLvLockType = (ListView) findViewById(R.id.lv_type_list);
        // The list shows only the entries added to lockTypes below, in the order they are added:
        // p3, touch2, redcard, f2, t3Pro, t1Pro, f2S.
        ArrayList<LockType> lockTypes = new ArrayList<>();
        LockType f2 = new LockType();
        f2.setType(YDBleManager.LOCKTYPE2);
        LockType f2S = new LockType();
        f2S.setType(YDBleManager.LOCKTYPE1S);
        LockType f2Temp = new LockType();
        f2Temp.setType(YDBleManager.LOCKTYPE1);
        LockType t1Pro = new LockType();
        t1Pro.setType(YDBleManager.LOCKTYPE2S);
        LockType t3Pro = new LockType();
        t3Pro.setType(YDBleManager.LOCKTYPE2P);
        LockType touch2 = new LockType();
        touch2.setType(YDBleManager.LOCKTYPECHEVY);
        LockType f4 = new LockType();
        f4.setType(YDBleManager.LOCKTYPEF4);
        LockType p3 = new LockType();
        p3.setType(YDBleManager.LOCKTYPEP3);
        LockType redcard = new LockType();
        redcard.setType(YDBleManager.LOCKTYPEREDCARD);
        LockType tesla = new LockType();
        tesla.setType(YDBleManager.LOCKTYPETESLA);
        lockTypes.add(p3);
        lockTypes.add(touch2);
        lockTypes.add(redcard);
        lockTypes.add(f2);
        lockTypes.add(t3Pro);
        lockTypes.add(t1Pro);
        lockTypes.add(f2S);

        TypeListAdapter adapter = new TypeListAdapter(this, lockTypes);
        mLvLockType.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        mLvLockType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Position i indexes the same list the adapter draws from, so the tapped row and
                // the stored type agree.
                LockType type1 = lockTypes.get(i);
                mLockTypeStr = type1.getType();
                // Logs the type and fires the privacy-status request; nothing here waits for or
                // reads its outcome.
                getPrivacyType();
                // Category "10" is sent only when the model is "DSL-C04", else "11". Example: a
                // LOCKTYPE1S tap gives typeToModel "DSL-C04" and category "10"; a LOCKTYPECHEVY
                // tap gives "TFPL801" and "11". An unmapped type sends an empty model with "11".
                PrivacyManager.getInstance().checkAppPrivacy(mContext, TextUtils.equals(typeToModel(), "DSL-C04") ? "10" : "11", "", typeToModel(), "", new PrivacyManager.Callback() {
                    @Override
                    public void onResult(String agreeShow, PPInfo ppInfo) {
                        // agreeShow is not checked, so every successful result opens the terms
                        // dialog.
                        showPrivacyPoliciesNew(ppInfo);
                    }

                    @Override
                    public void onWrong() {
                        // A failed check only shows a toast; no dialog opens and the flow stops at
                        // the list.
                        ydShowToast(1, "网络错误，请检查网络");
                    }
                });

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public View getRootView() {
        return this.mRoot;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the category and model for the stored type. Only LOCKTYPE1S uses category "10". A type
     * with no branch here, or a null field, sends nothing. The model strings must stay in step
     * with typeToModel and getLockModel, which repeat the same table.
     */
    private void getPrivacyType() {
        MyLogger.ddLog(TAG).d("mLockTypeStr: " + mLockTypeStr);
        // TextUtils.equals accepts null on either side, so a null mLockTypeStr falls through every
        // branch instead of throwing.
        if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE2)) {
            //touch
            HttpRequestUtils.getCommonPrivacyStatus(this, "11", "", "DSL-C05");
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE1S)) {
            //number
            HttpRequestUtils.getCommonPrivacyStatus(this, "10", "", "DSL-C04");
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE2S)) {
            //t1pro
            HttpRequestUtils.getCommonPrivacyStatus(this, "11", "", "DSL-C07A");
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE2P)) {
            //t3pro
            HttpRequestUtils.getCommonPrivacyStatus(this, "11", "", "DSL-C09");
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPECHEVY)) {
            //touch2
            HttpRequestUtils.getCommonPrivacyStatus(this, "11", "", "TFPL801");
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPEP3)) {
            //p3
            HttpRequestUtils.getCommonPrivacyStatus(this, "11", "", "PFPL803");
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPEREDCARD)) {
            //red
            HttpRequestUtils.getCommonPrivacyStatus(this, "11", "", "TFPL911");
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPETESLA)) {
            //tesla
            HttpRequestUtils.getCommonPrivacyStatus(this, "11", "", "PFPL905");
        }
    }

    /**
     * Maps the stored type to the model string used in the PrivacyManager call. It is called twice
     * per tap, and both calls read the same field, so they agree.
     */
    private String typeToModel() {
        MyLogger.ddLog(TAG).d("mLockTypeStr: " + mLockTypeStr);
        if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE2)) {
            //touch
            return "DSL-C05";
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE1S)) {
            //number
            return "DSL-C04";
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE2S)) {
            //t1pro
            return "DSL-C07A";
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE2P)) {
            //t3pro
            return "DSL-C09";
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPECHEVY)) {
            //touch2
            return "TFPL801";
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPEP3)) {
            //p3
            return "PFPL803";
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPEREDCARD)) {
            //red
            return "TFPL911";
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPETESLA)) {
            //tesla
            return "PFPL905";
        }
        // Returned for any unmapped or null type, so callers must cope with an empty model.
        return "";
    }

    /**
     * Same mapping as typeToModel without the log line. It serves the older dialog's preference
     * key and page requests.
     */
    private String getLockModel() {
        if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE2)) {
            //touch
            return "DSL-C05";
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE1S)) {
            //number
            return "DSL-C04";
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE2S)) {
            //t1pro
            return "DSL-C07A";
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE2P)) {
            //t3pro
            return "DSL-C09";
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPECHEVY)) {
            //touch2
            return "TFPL801";
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPEP3)) {
            //p3
            return "PFPL803";
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPEREDCARD)) {
            //red
            return "TFPL911";
        } else if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPETESLA)) {
            //tesla
            return "PFPL905";
        }
        return "";
    }

    /**
     * Builds the terms dialog from locally cached clause text instead of server data, with
     * per-type keys and resource fallbacks.
     */
    private void showPrivacyPolicies() {
        // A dialog already on screen blocks a second one, so a repeated tap cannot stack dialogs.
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            return;
        }
        // Key is "clause_fp" plus the model. For example, LOCKTYPE2P gives "clause_fp" +
        // "DSL-C09". An unmapped type reads the bare "clause_fp" key.
        String content = (String) SPUtil.getInstance(this).get("clause_fp" + getLockModel(), "");
        // LOCKTYPE1S ignores the first lookup and uses its own key, with a separate fallback
        // resource when that is empty too.
        if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE1S)) {
            //Number 使用单独的条款内容
            content = (String) SPUtil.getInstance(this).get("clause_pwdDSL-C04", "");
            if (TextUtils.isEmpty(content)) {
                content = getString(R.string.representation_warranties_ding);
            }
        } else if (TextUtils.isEmpty(content)) {
            // Every other type falls back to the general text only when its cached clause is
            // empty.
            content = getString(R.string.representation_warranties);
        }

        mPrivacyDialog = new DialogUtils(this);
        mPrivacyDialog.setTitle("声明与条款");
        mPrivacyDialog.setContent(content);
        mPrivacyDialog.setCancelBtnText("取消");
        // Cancel adds no action of its own, so the user stays on the list.
        mPrivacyDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {

            }
        });
        mPrivacyDialog.setOkBtnText("同意并继续");
        mPrivacyDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                // Agreeing is the only path from the dialog toward permissions and the add
                // screens.
                checkPermissions();//去查看蓝牙定位权限
            }
        });
        mPrivacyDialog.setUserAgreementListener(new DialogUtils.UserAgreementListener() {
            @Override
            public void onClicked() {
                // In this dialog's listeners, page kind 1 is passed for the user agreement and 2
                // for the privacy policy. LOCKTYPE1S always uses category "10" with "DSL-C04", and
                // other types use "11" with their model.
                if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE1S)) {
                    HttpRequestUtils.enterHtmlPage(LockTypeListActivity.this, 1, "10", "DSL-C04");
                } else {
                    HttpRequestUtils.enterHtmlPage(LockTypeListActivity.this, 1,"11", getLockModel());
                }
            }
        });
        mPrivacyDialog.setPrivacyPolicyListener(new DialogUtils.PrivacyPolicyListener() {
            @Override
            public void onClicked() {
                if (TextUtils.equals(mLockTypeStr, YDBleManager.LOCKTYPE1S)) {
                    HttpRequestUtils.enterHtmlPage(LockTypeListActivity.this, 2,"10", "DSL-C04");
                } else {
                    HttpRequestUtils.enterHtmlPage(LockTypeListActivity.this, 2,"11", getLockModel());
                }
            }
        });
        mPrivacyDialog.showPrivacyPolicies(true);
    }

    /**
     * Server-driven version of the terms dialog. Its text, links and PDF names all come from
     * ppInfo with no local fallback. ppInfo is captured by the link listeners, so they open the
     * pages from the same answer that filled the dialog.
     */
    private void showPrivacyPoliciesNew(PPInfo ppInfo) {
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            return;
        }

        mPrivacyDialog = new DialogUtils(this);
        mPrivacyDialog.setTitle("声明与条款");
        mPrivacyDialog.setContent(ppInfo.dlgContent);
        // Here the cancel button reads "不同意" rather than "取消", yet still adds no action.
        mPrivacyDialog.setCancelBtnText("不同意");
        mPrivacyDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {

            }
        });
        mPrivacyDialog.setOkBtnText("同意并继续");
        mPrivacyDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                checkPermissions();//去查看蓝牙定位权限
            }
        });
        mPrivacyDialog.setUserAgreementListener(new DialogUtils.UserAgreementListener() {
            @Override
            public void onClicked() {
                // The PDF file name is agreeName with ".pdf" appended, and the page title is
                // fixed.
                HttpRequestUtils.toHtmlPage(LockTypeListActivity.this, ppInfo.userAgreementHtmlUrl, ppInfo.userAgreementPdfUrl, ppInfo.agreeName + ".pdf", "用户协议");
            }
        });
        mPrivacyDialog.setPrivacyPolicyListener(new DialogUtils.PrivacyPolicyListener() {
            @Override
            public void onClicked() {
                // Built the same way as the agreement link, from the privacy-policy fields of
                // ppInfo.
                HttpRequestUtils.toHtmlPage(LockTypeListActivity.this, ppInfo.privacyPolicyHtmlUrl, ppInfo.privacyPolicyPdfUrl, ppInfo.priName + ".pdf", "隐私政策");
            }
        });
        mPrivacyDialog.showPrivacyPolicies(true);
    }

    public static final int REQ_PERMISSION_CODE = 0x12;

    /**
     * Location permissions are always required. From API 31 (Build.VERSION_CODES.S) the three
     * Bluetooth runtime permissions are added, making five. When checkPermission returns true,
     * addLockHandle runs at once. When it returns false, this call ends, and addLockHandle can
     * then be reached only through onRequestPermissionsResult.
     */
    private void checkPermissions() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};
        }
        if (PermissionHelper.checkPermission(this, permissions)) {
            addLockHandle();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result goes to PermissionHelper whatever its requestCode. Only isOkExactly decides
        // between continuing and the settings toast, and midMap is not read.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.OnPermissionHandleOverListener() {
            @Override
            public void onHandleOver(boolean isOkExactly, Map<String, Integer> midMap) {
                if (isOkExactly) {
                    //获取到权限及用户操作后
                    addLockHandle();
                } else {
                    ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
                }
            }
        });
    }

    /**
     * Saves the phone location under "user_position" first, on every branch, then routes by
     * precedence. The red-card type is checked first, then types that bind over Bluetooth first,
     * then gateway count. Example: a type for which isBindingWithBleFrist is false, with
     * getCenterCount() at 0, lands on AddCenterStep1Activity.
     */
    private void addLockHandle() {
        SPUtil.getInstance(mContext).put("user_position", DingUtils.getPhoneCurrentLocation(mContext));
        // Calling equals on the constant keeps a null mLockTypeStr from throwing; it simply fails
        // this test.
        if (YDBleManager.LOCKTYPEREDCARD.equals(mLockTypeStr)) {
            //红卡门锁跳转到专用的添加界面
            Intent intent = new Intent(LockTypeListActivity.this, LockRedCardAddStep2Activity.class);
            startActivity(intent);
        } else if (DingUtils.isBindingWithBleFrist(mLockTypeStr)) {
            //先通过蓝牙绑定，无需选择网关
            Intent intent = new Intent(LockTypeListActivity.this, AddLockStep2Activity.class);
            // This branch marks its origin with a DingConstants value, while the two gateway
            // branches use ChooseCenterActivity's constant.
            intent.putExtra("jump_from", DingConstants.JUMP_FROM_NO_CENTER_ADD);
            intent.putExtra("bind_locker_type", mLockTypeStr);
            startActivity(intent);
        } else if (DeviceInfoManager.getInstance(getApplicationContext()).getCenterCount() > 0) {
            //选择网关
            Intent intent = new Intent(LockTypeListActivity.this, ChooseCenterActivity.class);
            intent.putExtra("bind_locker_type", mLockTypeStr);
            intent.putExtra("jump_from", ChooseCenterActivity.JUMP_FROM_ADD_LOCK);
            startActivity(intent);
        } else {
            // With no gateway known, the add-gateway screen gets the same type and origin extras
            // as the selection screen.
            Intent intent = new Intent(LockTypeListActivity.this, AddCenterStep1Activity.class);
            intent.putExtra("bind_locker_type", mLockTypeStr);
            intent.putExtra("jump_from", ChooseCenterActivity.JUMP_FROM_ADD_LOCK);
            startActivity(intent);
        }
    }

}
