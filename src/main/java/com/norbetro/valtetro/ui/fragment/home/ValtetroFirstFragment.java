/*
 * Picks the child home screen for R.id.fl_first_container by requesting the user's device list
 * through GlobalParam.gHttpMethod. A success counts how many device categories contain an entry
 * whose accepted value is 2, and loads HomeFragment when the count is above zero, otherwise
 * EmptyHomeFragment. When the request fails, the lockers cached in DeviceInfoManager decide
 * instead. onRefresh with id 0 repeats the request but swaps the child only when a different
 * screen is needed and ignores failures. Other ids resume a HomeFragment on top. Each refresh also
 * runs the terms check and the pending-agreement upload kept in "upload_pp".
 */
package com.norbetro.valtetro.ui.fragment.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpUrl;
import com.valtetro.ydservice.model.CatCameraInfo;
import com.valtetro.ydservice.model.CenterInfo;
import com.valtetro.ydservice.model.LockInfo;
import com.valtetro.ydservice.model.PPInfo;
import com.valtetro.ydservice.model.SensorInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.Manager.DeviceInfoManager;
import com.norbetro.valtetro.Manager.PrivacyManager;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.ui.fragment.home.child.EmptyHomeFragment;
import com.norbetro.valtetro.ui.fragment.home.child.HomeFragment;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class ValtetroFirstFragment extends SupportFragment {

    /**
     * Holds the most recent terms dialog so showPrivacyPolicies can tell whether one is already
     * visible.
     */
    private DialogUtils mPrivacyDialog;

    public static ValtetroFirstFragment newInstance() {
        ValtetroFirstFragment fragment = new ValtetroFirstFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.valtetro_fragment_first, container, false);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The device request runs only on first creation. A recreated fragment with saved state
        // skips it and loads no new child here.
        if (savedInstanceState == null) {
            // Base request parameters for the device-list method. When they cannot be built, the
            // method returns before any request, and no child is loaded.
            RequestParams params = HttpManager.getGeneralParam(getActivity(), HttpUrl.METHOD_GET_DEVICES);
            if (params == null) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            // Each request carries the current time in milliseconds under "timestamp".
            params.put("timestamp", System.currentTimeMillis());
            GlobalParam.gHttpMethod.getUserDeviceList(getActivity(), params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... obj) {
                    // The callback hands back positional results. Lockers, centers, sensors and
                    // cameras are read from indexes 0, 1, 3 and 4.
                    ArrayList< LockInfo > lockers = (ArrayList< LockInfo >)obj[0];
                    ArrayList< CenterInfo > centers = (ArrayList< CenterInfo >)obj[1];
                    ArrayList< SensorInfo > sensors = (ArrayList< SensorInfo >)obj[3];
                    ArrayList< CatCameraInfo > cameras = (ArrayList<CatCameraInfo>)obj[4];

                    // Counts categories, not devices. Each loop stops at the first entry with
                    // accepted equal to 2, so the total is at most 4. Example: five lockers with
                    // one accepted 2, no centers, and two sensors with accepted 2 give 2.
                    int devicesAmount = 0;

                    for (int i = 0; i < lockers.size(); i++) {
                        if (lockers.get(i).getAccepted() == 2) {
                            devicesAmount ++;
                            break;
                        }
                    }

                    for (int i = 0; i < centers.size(); i++) {
                        if (centers.get(i).getAccepted() == 2) {
                            devicesAmount ++;
                            break;
                        }
                    }

                    for (int i = 0; i < sensors.size(); i++) {
                        if (sensors.get(i).getAccepted() == 2) {
                            devicesAmount ++;
                            break;
                        }
                    }

                    for (int i = 0; i < cameras.size(); i++) {
                        if (cameras.get(i).getAccepted() == 2) {
                            devicesAmount ++;
                            break;
                        }
                    }

                    // Only whether the count is above zero matters. Any category with an accepted
                    // 2 entry is enough to load HomeFragment.
                    if (devicesAmount > 0) {
                        // The reply may come after the fragment has lost its activity. In that
                        // case nothing is loaded.
                        if (getActivity() == null) {
                            return;
                        }

                        loadRootFragment(R.id.fl_first_container, HomeFragment.newInstance());

                    } else {
                        if (getActivity() == null) {
                            return;
                        }

                        loadRootFragment(R.id.fl_first_container, EmptyHomeFragment.newInstance());
                    }
                }

                @Override
                public void onError(int statusCode, String error) {
                    // On an HTTP error the fallback looks only at the cached lockers held by
                    // DeviceInfoManager. A non-empty cached list loads HomeFragment; a null or
                    // empty one loads EmptyHomeFragment.
                    List< LockInfo > lockers = DeviceInfoManager.getInstance(ValtetroFirstFragment.this.getActivity()).getmLockers();
                    if (lockers != null && lockers.size() > 0) {
                        if (getActivity() == null) {
                            return;
                        }

                        loadRootFragment(R.id.fl_first_container, HomeFragment.newInstance());

                    } else {
                        if (getActivity() == null) {
                            return;
                        }

                        loadRootFragment(R.id.fl_first_container, EmptyHomeFragment.newInstance());
                    }
                }

                @Override
                public void onWrong(int errcode, String msg) {
                    // A server-reported failure takes the same cached-locker fallback as onError.
                    List< LockInfo > lockers = DeviceInfoManager.getInstance(ValtetroFirstFragment.this.getActivity()).getmLockers();
                    if (lockers != null && lockers.size() > 0) {
                        if (getActivity() == null) {
                            return;
                        }

                        loadRootFragment(R.id.fl_first_container, HomeFragment.newInstance());

                    } else {
                        if (getActivity() == null) {
                            return;
                        }

                        loadRootFragment(R.id.fl_first_container, EmptyHomeFragment.newInstance());
                    }
                }
            });
        }
    }

    /**
     * Host-driven refresh. Id 0 refetches and adjusts the root child, any other id resumes an
     * existing HomeFragment, and both paths end with the privacy check.
     */
    public void onRefresh(int id) {
        MyLogger.ddLog("devtag").e("enter valtetro first fragment onRefresh");
        if (id == 0) {
            // Unlike the first load, this path does not check getActivity before building the
            // request.
            RequestParams params = HttpManager.getGeneralParam(getActivity(), HttpUrl.METHOD_GET_DEVICES);
            if (params == null) {
                return;
            }
            params.put("timestamp", System.currentTimeMillis());
            GlobalParam.gHttpMethod.getUserDeviceList(getActivity(), params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... obj) {
                    ArrayList< LockInfo > lockers = (ArrayList< LockInfo >)obj[0];
                    ArrayList< CenterInfo > centers = (ArrayList< CenterInfo >)obj[1];
                    ArrayList< SensorInfo > sensors = (ArrayList< SensorInfo >)obj[3];
                    ArrayList< CatCameraInfo > cameras = (ArrayList<CatCameraInfo>)obj[4];

                    int devicesAmount = 0;

                    for (int i = 0; i < lockers.size(); i++) {
                        if (lockers.get(i).getAccepted() == 2) {
                            devicesAmount ++;
                            break;
                        }
                    }

                    for (int i = 0; i < centers.size(); i++) {
                        if (centers.get(i).getAccepted() == 2) {
                            devicesAmount ++;
                            break;
                        }
                    }

                    for (int i = 0; i < sensors.size(); i++) {
                        if (sensors.get(i).getAccepted() == 2) {
                            devicesAmount ++;
                            break;
                        }
                    }

                    for (int i = 0; i < cameras.size(); i++) {
                        if (cameras.get(i).getAccepted() == 2) {
                            devicesAmount ++;
                            break;
                        }
                    }

                    // When accepted devices exist, a HomeFragment already on top is kept as is.
                    // Any other top child, or none, is replaced with a new HomeFragment once the
                    // fragment is still added and attached.
                    if (devicesAmount > 0) {
                        if (!isAdded()) {
                            return;
                        }
                        if (getTopChildFragment() != null && getTopChildFragment().getClass().getSimpleName().equals("HomeFragment")) {

                        } else {
                            if (getActivity() == null) {
                                return;
                            }
                            loadRootFragment(R.id.fl_first_container, HomeFragment.newInstance());
                        }
                    } else {
                        // With no accepted devices, the child is replaced only when a top child
                        // exists and is not already EmptyHomeFragment. With no top child, nothing
                        // is loaded.
                        if (!isAdded()) {
                            return;
                        }
                        if (getTopChildFragment() != null && !getTopChildFragment().getClass().getSimpleName().equals("EmptyHomeFragment")) {
                            if (getActivity() == null) {
                                return;
                            }
                            loadRootFragment(R.id.fl_first_container, EmptyHomeFragment.newInstance());
                        }
                    }
                }

                // Refresh failures are ignored, so the current child stays on screen.
                @Override
                public void onError(int statusCode, String error) {

                }

                @Override
                public void onWrong(int errcode, String msg) {

                }
            });
        } else {
            // Resuming is done by calling onResume on the child directly, and only when the top
            // child's simple class name is "HomeFragment".
            if (getTopChildFragment() != null && getTopChildFragment().getClass().getSimpleName().equals("HomeFragment")) {
                Fragment fragment = (Fragment) getTopChildFragment();
                fragment.onResume();
            }
        }

        // 获取协议信息
        isShowPolicies();
    }

    /**
     * Calls onStop directly on the top child unless that child is a HomeFragment, which is left
     * untouched.
     */
    public void stop() {
        MyLogger.ddLog("devtag").e("enter valtetro first fragment stop");
        if ((getTopChildFragment().getClass().getSimpleName().equals("HomeFragment"))) {

        } else {
            Fragment fragment = (Fragment) getTopChildFragment();
            fragment.onStop();
        }
    }

    /**
     * Hands the permission result to the top child, if one exists, after the base class has
     * handled it.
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
     * The terms check reports asynchronously. The upload below it runs right away and does not
     * wait for that result.
     */
    private void isShowPolicies() {
        PrivacyManager.getInstance().checkAppPrivacy(getContext(), "01", "", "not_update", GlobalParam.mUserInfo.getPhone(), new PrivacyManager.Callback() {
            @Override
            public void onResult(String ret, final PPInfo ppi) {
                // Only the exact reply "false" suppresses the dialog. Any other value passes the
                // PPInfo details on to be shown.
                if (!ret.equals("false")) {
                    showPrivacyPolicies(ppi);
                }
            }

            @Override
            public void onWrong() {

            }
        });

        // The "upload_pp" flag defaults to false. While it is set, the agreement is sent on every
        // refresh until one upload succeeds and removes it.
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
        // Guards against a second dialog while the stored one is still showing. A dismissed dialog
        // is replaced with a new instance.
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
        // The decline button finishes the host activity.
        mPrivacyDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                getActivity().finish();
            }
        });
        mPrivacyDialog.setOkBtnText("同意并继续");
        // The accept button records the choice through markDown for the same identifiers and the
        // current user's phone.
        mPrivacyDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                PrivacyManager.getInstance().markDown(getActivity(), "01", "", "not_update", true, GlobalParam.mUserInfo.getPhone());

            }
        });
        // Both document links pass an HTML and a PDF address, with a file name built from the
        // PPInfo name plus ".pdf".
        mPrivacyDialog.setUserAgreementListener(new DialogUtils.UserAgreementListener() {
            @Override
            public void onClicked() {
                HttpRequestUtils.toHtmlPage(getActivity(), details.userAgreementHtmlUrl, details.userAgreementPdfUrl, details.agreeName + ".pdf", "用户协议");
            }
        });
        mPrivacyDialog.setPrivacyPolicyListener(new DialogUtils.PrivacyPolicyListener() {
            @Override
            public void onClicked() {
                HttpRequestUtils.toHtmlPage(getActivity(), details.privacyPolicyHtmlUrl, details.privacyPolicyPdfUrl, details.priName + ".pdf", "隐私政策");
            }
        });
        // All texts and listeners are set before the dialog is displayed.
        mPrivacyDialog.showPrivacyPolicies(true);
    }
}
