/*
 * Picks which child home screen fills R.id.fl_first_container from the user's device list fetched
 * through NetDeviceManager. A non-empty list loads NewHomeFragment; an empty list or a failed
 * request loads EmptyHomeFragment, always on the UI thread and only while the fragment is added.
 * The host drives the child through onRefresh (id 0 re-queries, any other id resumes a
 * NewHomeFragment on top), stop, and forwarded permission results. Each refresh also asks
 * PrivacyManager whether the terms dialog must be shown, and re-sends a stored agreement while the
 * "upload_pp" preference flag is set.
 */
package com.norbetro.valtetro.ui.fragment.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valtetro.ydblecore.utils.MainTaskExecutor;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.entity.UserDevicesEntity;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.listener.OnUiCallBackListener;
import com.valtetro.ydservice.manager.impl.NetDeviceManager;
import com.valtetro.ydservice.model.PPInfo;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.ui.fragment.home.child.EmptyHomeFragment;
import com.norbetro.valtetro.ui.fragment.home.child.NewHomeFragment;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.ydbleapi.util.MyLogger;

import me.yokeyword.fragmentation.SupportFragment;

public class NewValtetroFirstFragment extends SupportFragment {

    /**
     * The terms dialog last built by showPrivacyPolicies; it is kept so a second refresh does not
     * stack another dialog over one still showing.
     */
    private DialogUtils mPrivacyDialog;

    public static NewValtetroFirstFragment newInstance() {
        NewValtetroFirstFragment fragment = new NewValtetroFirstFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.valtetro_fragment_first, container, false);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // A non-null bundle means the fragment is being recreated from saved state, so the device
        // request and child load run only on first creation.
        if (savedInstanceState == null) {

            NetDeviceManager.getInstance().getUserDevices(new OnUiCallBackListener() {
                @Override
                public void onUiCallback(boolean success, Object t) {
                    // The callback thread is not fixed. The fragment transaction is posted to the
                    // UI thread before it runs, and skipped once the fragment is no longer added.
                    MainTaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply can arrive after the fragment has been removed;
                            // loadRootFragment works on this fragment's child fragments, so the
                            // transaction is dropped rather than run without a host.
                            if (!isAdded()) {
                                return;
                            }
                            if (success) {
                                // On success t is taken to be a UserDevicesEntity. Its data list
                                // decides the child: three entries load NewHomeFragment, zero
                                // entries load EmptyHomeFragment.
                                UserDevicesEntity entity = (UserDevicesEntity)t;
                                if ((entity.getData().size() > 0)) {

                                    loadRootFragment(R.id.fl_first_container, NewHomeFragment.newInstance());

                                } else {
                                    loadRootFragment(R.id.fl_first_container, EmptyHomeFragment.newInstance());
                                }
                            } else {
                                loadRootFragment(R.id.fl_first_container, EmptyHomeFragment.newInstance());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Called by the host with an id. Id 0 repeats the device query and reloads the root child from
     * the result. Any other id only re-runs onResume on a NewHomeFragment already on top. Both
     * paths then run the privacy check.
     */
    public void onRefresh(int id) {
        MyLogger.ddLog("devtag").e("enter valtetro first fragment onRefresh");
        if (id == 0) {
            NetDeviceManager.getInstance().getUserDevices(new OnUiCallBackListener() {
                @Override
                public void onUiCallback(boolean success, Object t) {
                    MainTaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            if (success) {
                                // As in the first load, any success with a non-empty list replaces
                                // the root child with a new NewHomeFragment, even when one is
                                // already on top.
                                UserDevicesEntity entity = (UserDevicesEntity)t;
                                if ((entity.getData().size() > 0)) {

                                    loadRootFragment(R.id.fl_first_container, NewHomeFragment.newInstance());

                                } else {
                                    loadRootFragment(R.id.fl_first_container, EmptyHomeFragment.newInstance());
                                }
                            } else {
                                loadRootFragment(R.id.fl_first_container, EmptyHomeFragment.newInstance());
                            }
                        }
                    });
                }
            });
        } else {
            // The top child is matched by simple class name, so only a NewHomeFragment is resumed.
            // The call invokes onResume directly, outside the normal lifecycle.
            if (getTopChildFragment() != null && getTopChildFragment().getClass().getSimpleName().equals("NewHomeFragment")) {
                Fragment fragment = (Fragment) getTopChildFragment();
                fragment.onResume();
            }
        }

        // 获取协议信息
        isShowPolicies();
    }

    /**
     * Forwards a stop to the top child by calling its onStop directly, and only when that child is
     * a NewHomeFragment.
     */
    public void stop() {
        MyLogger.ddLog("devtag").e("enter valtetro first fragment stop");
        if ((getTopChildFragment().getClass().getSimpleName().equals("NewHomeFragment"))) {
            Fragment fragment = (Fragment) getTopChildFragment();
            fragment.onStop();
        }
    }

    /**
     * The result is passed on to the top child so a child that requested permissions through this
     * fragment still receives the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (getTopChildFragment() != null) {
            Fragment fragment = (Fragment) getTopChildFragment();
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs two separate steps: an asynchronous terms check that may open the dialog, and a resend
     * of a pending agreement recorded in preferences.
     */
    private void isShowPolicies() {
        PrivacyManager.getInstance().checkAppPrivacy(getContext(), "01", "", "not_update", GlobalParam.mUserInfo.getPhone(), new PrivacyManager.Callback() {
            @Override
            public void onResult(String ret, final PPInfo ppi) {
                // Every reply other than the exact string "false" opens the dialog, for example
                // "true" or an empty string.
                if (!ret.equals("false")) {
                    showPrivacyPolicies(ppi);
                }
            }

            @Override
            public void onWrong() {

            }
        });

        // The flag is cleared only inside the success callback, so a failed upload leaves it set
        // and the upload is tried again on the next refresh.
        Boolean needUploadPP = (Boolean) SPUtil.getInstance(getActivity()).get("upload_pp", false);
        if (needUploadPP) {
            HttpRequestUtils.setPrivacyStatus(getActivity(), "01", "", "agree", new HttpInterface.SuccessCallback() {
                @Override
                public void onSuccess(Object... obj) {
                    SPUtil.getInstance(getActivity()).remove("upload_pp");
                }
            });
        }
    }

    private void showPrivacyPolicies(final PPInfo details) {
        // Returns early while the previous dialog is still on screen, so repeated refreshes do not
        // open duplicates.
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            return;
        }

        String preUserAgreementContent = (String) SPUtil.getInstance(getActivity()).get("clause_common", "");
        if (TextUtils.isEmpty(preUserAgreementContent)) {
            getString(R.string.representation_warranties);
        }

        mPrivacyDialog = new DialogUtils(getActivity());
        mPrivacyDialog.setTitle("声明与条款");
        mPrivacyDialog.setContent(details.dlgContent);
        mPrivacyDialog.setCancelBtnText("不同意");
        // Declining closes the whole host activity, not just the dialog.
        mPrivacyDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                getActivity().finish();
            }
        });
        mPrivacyDialog.setOkBtnText("同意并继续");
        // Accepting records consent through PrivacyManager.markDown with the same identifiers used
        // by checkAppPrivacy, plus true.
        mPrivacyDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                PrivacyManager.getInstance().markDown(getActivity(), "01", "", "not_update", true, GlobalParam.mUserInfo.getPhone());

            }
        });
        mPrivacyDialog.setUserAgreementListener(new DialogUtils.UserAgreementListener() {
            @Override
            public void onClicked() {
                // The saved file name is agreeName plus ".pdf": agreeName "terms" gives
                // "terms.pdf".
                HttpRequestUtils.toHtmlPage(getActivity(), details.userAgreementHtmlUrl, details.userAgreementPdfUrl, details.agreeName + ".pdf", "用户协议");
            }
        });
        mPrivacyDialog.setPrivacyPolicyListener(new DialogUtils.PrivacyPolicyListener() {
            @Override
            public void onClicked() {
                HttpRequestUtils.toHtmlPage(getActivity(), details.privacyPolicyHtmlUrl, details.privacyPolicyPdfUrl, details.priName + ".pdf", "隐私政策");
            }
        });
        // The dialog is shown only after every text and listener has been set on it.
        mPrivacyDialog.showPrivacyPolicies(true);
    }
}
