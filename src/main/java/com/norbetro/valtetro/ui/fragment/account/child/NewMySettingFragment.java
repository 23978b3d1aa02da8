/*
 * Drives the account settings screen. It inflates a layout and binds its views through
 * ButterKnife, and on every resume it refreshes the title bar action and the user's nickname,
 * phone and avatar. It then requests the current event name from the server to label one row.
 * Clicks on the bound views go to a single handler that opens the matching settings activity or
 * launches a React Native page through RnBundleManager. View fields are valid only between
 * onCreateView and onDestroyView, so the network callback checks them for null, and a pending
 * intent is started only once a permission request comes back fully granted.
 */
package com.norbetro.valtetro.ui.fragment.account.child;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.facebook.react.AsyncReactActivity;
import com.valtetro.rnsdk.multibundler.RnBundle;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.CircleImageView;
import com.norbetro.valtetro.customview.CustomTitlebar;
import com.norbetro.valtetro.customview.ProgressUtils;
import com.norbetro.valtetro.newui.RnBundleManager;
import com.norbetro.valtetro.ui.activity.AboutValtetroActivity;
import com.norbetro.valtetro.ui.activity.ContactActivity;
import com.norbetro.valtetro.ui.activity.DeviceAutoUpdateActivity;
import com.norbetro.valtetro.ui.activity.LegalIformationActivity;
import com.norbetro.valtetro.ui.activity.LinkageNewActivity;
import com.norbetro.valtetro.ui.activity.UserSettingActivity;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.valtetro.view.SettingView;

import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

public class NewMySettingFragment extends SupportFragment {

    /**
     * Fields marked with BindView are filled by the generated binding when onCreateView calls
     * ButterKnife.bind, and are set back to null by unbind in onDestroyView, so they must not be
     * used outside that window.
     */
    @BindView(R.id.iv_mysetting_userimage)
    CircleImageView mIvMysettingUserimage;
    @BindView(R.id.iv_mysetting_image)
    ImageView mIvMysettingimage;
    @BindView(R.id.sv_mysetting_event)
    SettingView mSvMysettingEvent;
    @BindView(R.id.sv_mysetting_about)
    SettingView mSvMysettingAbout;
    @BindView(R.id.sv_mysetting_suggestion)
    SettingView mSvMysettingSuggestion;
    @BindView(R.id.tv_mysetting_user)
    TextView mTvMysettingUser;
    @BindView(R.id.tv_mysetting_user_phone)
    TextView mTvMysettingUserPhone;
    @BindView(R.id.rl_mysetting_user_detail)
    RelativeLayout mRlMysettingUserDetail;
    @BindView(R.id.tv_mysetting_user_detail)
    TextView tvMysettingUserDetail;
    @BindView(R.id.titlebar)
    CustomTitlebar mToolbar;
    @BindView(R.id.sv_mysetting_linkage)
    SettingView mSvMysettingLinkage;

    /**
     * Checked in onPause, where only a false value cancels the shared progress dialog; onResume
     * and onPause both put it back to true.
     */
    private boolean mIsEnterSuggestion = true;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; the binding
     * throws if unbind is called a second time on it.
     */
    Unbinder mUnbinder;
    /**
     * Intent waiting on a permission result; onRequestPermissionsResult starts it once every
     * requested permission is granted and then clears it so it is not started again.
     */
    private Intent mPermissionIntent = null;

    @BindView(R.id.sv_mysetting_auto_update)
    SettingView mSvMysettingAutoUpdate;


    /**
     * Attaches an empty arguments Bundle so getArguments() returns non-null for any code that
     * reads it.
     */
    public static NewMySettingFragment newInstance() {
        Bundle args = new Bundle();
        NewMySettingFragment fragment = new NewMySettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my_setting, container, false);
        mUnbinder= ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Refresh runs on every resume rather than once, so user data changed while another screen was
     * on top is shown when the user returns here.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The page name must match the one passed to onPageEnd in onPause so the analytics library
        // can pair the two calls.
        MobclickAgent.onPageStart("MySettingFragment");

        initView();
        setUserNikeName();
        setUserImage();

        mIsEnterSuggestion = true;
        // Issues a network request each time the screen resumes; its result fills the event row
        // asynchronously.
        getMobEventName();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MySettingFragment");
        if (false == mIsEnterSuggestion) {
            ProgressUtils.cancel();
            mIsEnterSuggestion = true;
        }
    }

    /**
     * Stores the nickname under the sp_nikename preference only when it is non-empty and longer
     * than 8 characters, and a nickname equal to the phone number is stored as a fixed placeholder
     * string instead. Shorter or empty names leave the stored value untouched. It also wires the
     * title bar so a click on its left icon finishes the host activity.
     */
    private void initView() {
        String nikeName = GlobalParam.mUserInfo.getNickname();
        if (!TextUtils.isEmpty(nikeName) && nikeName.length() > 8) {
            if (TextUtils.equals(nikeName, GlobalParam.mUserInfo.getPhone())) {
                nikeName = "我";
            }
            SPUtil.getInstance(getActivity()).put("sp_nikename", nikeName);
        }

        mToolbar.setAction(v -> {
            if (v.getId() == R.id.iv_left) {
                requireActivity().finish();
            }
        });
    }

    /**
     * Names of 8 characters or fewer are shown unchanged. Longer names equal to the phone number
     * become the fixed placeholder, and any other long name keeps its first three and last three
     * characters joined by an ellipsis: "abcdefghij" (10 characters) becomes "abc...hij". An empty
     * or null nickname goes to setText as it is.
     */
    private void setUserNikeName() {
        String nikeName = GlobalParam.mUserInfo.getNickname();
        if (!TextUtils.isEmpty(nikeName) && nikeName.length() > 8) {
            if (TextUtils.equals(nikeName, GlobalParam.mUserInfo.getPhone())) {
                nikeName = "我";
            } else {
                nikeName = nikeName.substring(0, 3) + "..." + nikeName.substring(nikeName.length() - 3, nikeName.length());
            }
        }
        mTvMysettingUser.setText(nikeName);
        mTvMysettingUserPhone.setText(GlobalParam.mUserInfo.getPhone());
    }

    private void setUserImage() {
        String headUri = (String)SPUtil.getInstance(getActivity()).get("headuri", "");
        String avatarUrl = GlobalParam.mUserInfo.getOriginal_avatar_url();
        if (!TextUtils.isEmpty(headUri)) {
            ImageLoader.getInstance().displayImage("file:///" + headUri, mIvMysettingUserimage);
        } else {
            ImageLoader.getInstance().displayImage(avatarUrl, mIvMysettingUserimage);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound field and click listener; network callbacks that are still in flight
        // then see null views, which is why the getMobEventName callback checks for null.
        mUnbinder.unbind();
    }

    /**
     * The generated binding wires each listed id to this one method, which dispatches on the
     * clicked view's id. A new case here also needs its id in the annotation list, or that view
     * never calls in.
     */
    @OnClick({R.id.iv_mysetting_image, R.id.iv_mysetting_userimage, R.id.tv_mysetting_user, R.id.tv_mysetting_user_phone, R.id.sv_mysetting_event, R.id.sv_mysetting_about, R.id.sv_mysetting_suggestion,
            R.id.rl_mysetting_user_detail, R.id.sv_mysetting_linkage, R.id.sv_mysetting_plugin, R.id.sv_mysetting_plugin_2, R.id.sv_mysetting_plugin_3, R.id.sv_mysetting_plugin_0, R.id.sv_mysetting_plugin_1, R.id.sv_mysetting_plugin_5,
            R.id.sv_mysetting_auto_update, R.id.sv_mysetting_legal_information})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_mysetting_image:
            case R.id.iv_mysetting_userimage:
            case R.id.tv_mysetting_user:
            case R.id.tv_mysetting_user_phone:
            case R.id.rl_mysetting_user_detail:
                // Any of the five profile views opens the user settings screen with request code
                // 1.
                startActivityForResult(new Intent(requireActivity(), UserSettingActivity.class), 1);
                break;

            case R.id.sv_mysetting_about:
                startActivity(new Intent(getActivity(), AboutValtetroActivity.class));
                break;

            case R.id.sv_mysetting_auto_update:
                startActivity(new Intent(getActivity(), DeviceAutoUpdateActivity.class));
                break;

            case R.id.sv_mysetting_legal_information:
                Intent legalIntent = new Intent(getActivity(), LegalIformationActivity.class);
                // Passes the privacy_policy_type extra as the string 01 for the legal information
                // screen to read.
                legalIntent.putExtra("privacy_policy_type", "01");
                startActivity(legalIntent);
                break;

            case R.id.sv_mysetting_suggestion:
                startActivity(new Intent(getActivity(), ContactActivity.class));
                break;

            case R.id.sv_mysetting_linkage:
                startActivity(new Intent(getActivity(), LinkageNewActivity.class));
                break;

            // Each plugin row builds an RnBaseBundleInitConfig, fills its device fields with fixed
            // values where they are set, and asks RnBundleManager to open a React Native page for
            // the named bundle key. This row and rows 0 and 1 share the amgpro key and differ only
            // in the device fields.
            case R.id.sv_mysetting_plugin:
                RnBundleManager.RnBaseBundleInitConfig config1 = new RnBundleManager.RnBaseBundleInitConfig();
                config1.device_mac = "aa:bb:cc:dd:dd:ee:ff";
                config1.device_model = "test_model";
                config1.device_uuid = "test_uuid";
                RnBundleManager.getInstance().startPageRnActivity(getActivity(), config1, "amgpro");
                break;

            case R.id.sv_mysetting_plugin_0:
                RnBundleManager.RnBaseBundleInitConfig config1_0 = new RnBundleManager.RnBaseBundleInitConfig();
                config1_0.device_mac = "11:11:11:11:11:11";
                config1_0.device_model = "test_amgpro_1";
                config1_0.device_uuid = "test_uuid_1";
                RnBundleManager.getInstance().startPageRnActivity(getActivity(), config1_0, "amgpro");
                break;

            case R.id.sv_mysetting_plugin_1:
                RnBundleManager.RnBaseBundleInitConfig config1_1 = new RnBundleManager.RnBaseBundleInitConfig();
                config1_1.device_mac = "22:22:22:22:22:22";
                config1_1.device_model = "test_amgpro_2";
                config1_1.device_uuid = "test_uuid_2";
                RnBundleManager.getInstance().startPageRnActivity(getActivity(), config1_1, "amgpro");
                break;

            case R.id.sv_mysetting_plugin_2:
                RnBundleManager.RnBaseBundleInitConfig config2 = new RnBundleManager.RnBaseBundleInitConfig();
                config2.device_mac = "aa:bb:cc:dd:dd:ee:ff";
                config2.device_model = "test_model2";
                config2.device_uuid = "test_uuid2";
                RnBundleManager.getInstance().startPageRnActivity(getActivity(), config2, "demo2");
                break;

            case R.id.sv_mysetting_plugin_3:
                RnBundleManager.RnBaseBundleInitConfig config3 = new RnBundleManager.RnBaseBundleInitConfig();
                RnBundle rnBundle = new RnBundle();
                rnBundle.appKey = "BleDemo";
                rnBundle.scriptType = AsyncReactActivity.ScriptType.ASSET; //加载模式设置
                rnBundle.scriptUrl = "indexBle.android.bundle";
                rnBundle.scriptPath = "indexBle.android.bundle";
                RnBundleManager.getInstance().startPageRnActivity(getActivity(), config3, "bledemo");
                break;

            // Opens the bledemo bundle with a config whose device fields stay at their defaults.
            case R.id.sv_mysetting_plugin_5:
                RnBundleManager.RnBaseBundleInitConfig configBle = new RnBundleManager.RnBaseBundleInitConfig();
                RnBundleManager.getInstance().startPageRnActivity(getActivity(), configBle, "bledemo");
                break;

            default:
                break;
        }
    }

    /**
     * A null parameter set from HttpManager ends the call with no request and no UI change. On
     * success, the first callback argument is cast to String: an empty or null name clears the row
     * text and hides its hot marker, and any other name is shown with the marker. Both error and
     * wrong responses go to the shared toast helper.
     */
    private void getMobEventName() {
        RequestParams params = HttpManager.getGeneralParam(getActivity(), "/api/v1/mob_event");
        if (null == params) return;
        GlobalParam.gHttpMethod.getMobEvent(getActivity(), params, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The view may already be unbound when the response arrives, since unbind nulls
                // this field in onDestroyView.
                if (mSvMysettingEvent != null) {
                    String eventName = (String) objects[0];
                    if (TextUtils.isEmpty(eventName)) {
                        mSvMysettingEvent.updateView("");
                        mSvMysettingEvent.showHotPicture(false);
                    } else {
                        mSvMysettingEvent.updateView(eventName);
                        mSvMysettingEvent.showHotPicture(true);
                    }
                }
            }

            @Override
            public void onError(int code, String error) {
                DingUtils.showErrorAndWrongToastCommon(getContext(), code, error);
            }

            @Override
            public void onWrong(int code, String error) {
                DingUtils.showErrorAndWrongToastCommon(getContext(), code, error);
            }
        });
    }


    /**
     * Delegates parsing of the result arrays to PermissionHelper, whose listener reports whether
     * every permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults,
                new PermissionHelper.OnPermissionHandleOverListener() {
                    @Override
                    public void onHandleOver(boolean isOkExactly, Map<String, Integer> map) {
                        if (isOkExactly) {
                            if (null != mPermissionIntent) {
                                startActivity(mPermissionIntent);
                                mPermissionIntent = null;
                            }
                        } else { // 至少有一个权限被拒绝了
                            // On any denial a long toast points the user to the system settings,
                            // and mPermissionIntent stays set rather than being cleared.
                            Toast.makeText(requireContext(), "未授权，无法正常使用，请到设置-鹿客管家-权限中设置", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }
}
