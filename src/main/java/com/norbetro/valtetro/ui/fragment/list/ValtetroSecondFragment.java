/*
 * Chooses which child screen fills fl_container: a device list when the server reports at least
 * one device whose accepted value is 2, otherwise an empty-list screen. On first lazy init it
 * fetches the device list, and if the request fails it falls back to the lockers cached in
 * DeviceInfoManager. onRefresh fetches again only when from is 0, and it swaps the child only if
 * the top child is not already the wanted kind; any other from value re-runs the top
 * DeviceListFragment's onResume. The isInspect flag is cleared in onPause and set at the end of
 * each refresh, so the privacy check runs only on the second and later refreshes after a pause.
 * Permission results are passed on to the top child.
 */
package com.norbetro.valtetro.ui.fragment.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.http.HttpMethods;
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
import com.norbetro.valtetro.ui.fragment.list.child.DeviceListFragment;
import com.norbetro.valtetro.ui.fragment.list.child.EmptyListFragment;
import com.norbetro.valtetro.utils.HttpRequestUtils;
import com.norbetro.valtetro.utils.SPUtil;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class ValtetroSecondFragment extends SupportFragment {

    /**
     * Boxed flag that is false at start and after each onPause, and true after any onRefresh. If
     * it is true when onRefresh starts, isShowPolicies runs.
     */
    private Boolean isInspect = false;
    /**
     * Keeps the last privacy dialog built, so showPrivacyPolicies can skip building another while
     * this one is still showing.
     */
    private DialogUtils mPrivacyDialog;

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static ValtetroSecondFragment newInstance() {
        Bundle args = new Bundle();

        ValtetroSecondFragment fragment = new ValtetroSecondFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.valtetro_fragment_second, container, false);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // When the fragment is recreated from saved state, no request is sent and no child is
        // loaded here.
        if (savedInstanceState == null) {
            RequestParams params = HttpManager.getGeneralParam(getActivity(),HttpUrl.METHOD_GET_DEVICES);
            // If HttpManager returns no parameter set, init ends with fl_container left without a
            // child.
            if (params == null){
                return;
            }
            // Each request carries the current time in milliseconds as timestamp.
            params.put("timestamp", System.currentTimeMillis());
            HttpMethods.getUserDeviceList(getActivity(), params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... args) {
                    // The callback's args are positional: 0 locks, 1 centers, 3 sensors, 4 cat
                    // cameras; index 2 is not read here. The casts are unchecked.
                    ArrayList<LockInfo> lockInfoList = (ArrayList<LockInfo>) args[0];
                    ArrayList<CenterInfo> mcInfoList = (ArrayList<CenterInfo>) args[1];
                    ArrayList<SensorInfo> sensorInfos = (ArrayList<SensorInfo>) args[3];
                    ArrayList<CatCameraInfo> mCatCameraInfos = (ArrayList<CatCameraInfo>) args[4];

                    // 统计已接受的设备数量（accepted == 2）
                    int acceptCount = 0;
                    // The count adds up entries with accepted == 2 across all four lists. Example:
                    // two locks with accepted 2 and 1, plus one sensor with 2, give acceptCount 2
                    // and load DeviceListFragment. If no entry has 2, the count is 0 and the empty
                    // screen loads.
                    for (LockInfo lockInfo : lockInfoList) {
                        if (lockInfo.getAccepted() == 2){
                            acceptCount++;
                        }
                    }

                    for (CenterInfo centerInfo : mcInfoList) {
                        if (centerInfo.getAccepted() == 2){
                            acceptCount++;
                        }
                    }

                    for (SensorInfo sensorInfo : sensorInfos) {
                        if (sensorInfo.getAccepted() == 2){
                            acceptCount++;
                        }
                    }

                    for (CatCameraInfo mCatCameraInfo : mCatCameraInfos) {
                        if (mCatCameraInfo.getAccepted() == 2){
                            acceptCount++;
                        }
                    }

                    if (acceptCount > 0) {
                        //防止onSuccess在fragment生命周期结束后被调用，所以在调用前先判断一下当前activity是否存在
                        if (getActivity() == null) {
                            return;
                        }
                        // loadRootFragment sets the chosen child as the root of fl_container.
                        ValtetroSecondFragment.this.loadRootFragment(R.id.fl_container, DeviceListFragment.newInstance());
                    } else {
                        if (getActivity() == null) {
                            return;
                        }
                        ValtetroSecondFragment.this.loadRootFragment(R.id.fl_container, EmptyListFragment.newInstance());
                    }

                }

                // On a failed request only the locally cached lockers are checked, not centers,
                // sensors or cameras: a null or empty list shows the empty screen, and otherwise
                // the device list is shown.
                @Override
                public void onError(int statusCode, String errorMsg) {
                    //网络异常--> 检查本地锁
                    List lockInfoList2 = DeviceInfoManager.getInstance(getActivity()).getmLockers();
                    if (lockInfoList2 == null || lockInfoList2.size() <= 0) {
                        //防止onSuccess在fragment生命周期结束后被调用，所以在调用前先判断一下当前activity是否存在
                        if (getActivity() == null) {
                            return;
                        }
                        ValtetroSecondFragment.this.loadRootFragment(R.id.fl_container, EmptyListFragment.newInstance());
                    } else {
                        //防止onSuccess在fragment生命周期结束后被调用，所以在调用前先判断一下当前activity是否存在
                        if (getActivity() == null) {
                            return;
                        }
                        ValtetroSecondFragment.this.loadRootFragment(R.id.fl_container, DeviceListFragment.newInstance());
                    }
                }

                // Same fallback as onError, but the device-list branch also requires the fragment
                // to still be added before it loads the child.
                @Override
                public void onWrong(int statusCode, String errorMsg) {
                    //网络异常--> 检查本地锁
                    List lockInfoList2 = DeviceInfoManager.getInstance(getActivity()).getmLockers();
                    if (lockInfoList2 == null || lockInfoList2.size() <= 0) {
                        //防止onSuccess在fragment生命周期结束后被调用，所以在调用前先判断一下当前activity是否存在
                        if (getActivity() == null) {
                            return;
                        }
                        ValtetroSecondFragment.this.loadRootFragment(R.id.fl_container, EmptyListFragment.newInstance());
                    } else {
                        //防止onSuccess在fragment生命周期结束后被调用，所以在调用前先判断一下当前activity是否存在
                        if (getActivity() == null || !ValtetroSecondFragment.this.isAdded()) {
                            return;
                        }
                        ValtetroSecondFragment.this.loadRootFragment(R.id.fl_container, DeviceListFragment.newInstance());
                    }
                }

            });
        }
    }

    /**
     * from picks the path: 0 fetches the list again from the server, and any other value only
     * re-runs the top DeviceListFragment's onResume. Both paths then reach the privacy-check step
     * at the end.
     */
    public void onRefresh(final int from) {
        MyLogger.ddLog("ValtetroSecondFragment").e("enter valtetro second fragment onRefresh");
        if (from == 0) {
            RequestParams params = HttpManager.getGeneralParam(getActivity(),HttpUrl.METHOD_GET_DEVICES);
            if (params == null){
                return;
            }
            params.put("timestamp", System.currentTimeMillis());
            // Unlike onLazyInitView, a failed request here keeps the current child, because
            // onError and onWrong do nothing.
            HttpMethods.getUserDeviceList(getActivity(), params, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... args) {
                    ArrayList<LockInfo> lockInfoList = (ArrayList<LockInfo>) args[0];
                    ArrayList<CenterInfo> centerInfoList = (ArrayList<CenterInfo>) args[1];
                    ArrayList<SensorInfo> sensorInfos = (ArrayList<SensorInfo>) args[3];
                    ArrayList<CatCameraInfo> mCatCameraInfos = (ArrayList<CatCameraInfo>) args[4];

                    // 统计已接受的设备数量（accepted == 2）
                    int acceptCount = 0;
                    for (LockInfo lockInfo : lockInfoList) {
                        if (lockInfo.getAccepted() == 2){
                            acceptCount++;
                        }
                    }

                    for (CenterInfo centerInfo : centerInfoList) {
                        if (centerInfo.getAccepted() == 2){
                            acceptCount++;
                        }
                    }

                    for (SensorInfo sensorInfo : sensorInfos) {
                        if (sensorInfo.getAccepted() == 2){
                            acceptCount++;
                        }
                    }

                    for (CatCameraInfo mCatCameraInfo : mCatCameraInfos) {
                        if (mCatCameraInfo.getAccepted() == 2){
                            acceptCount++;
                        }
                    }

                    if (acceptCount > 0) {
                        //防止onSuccess在fragment生命周期结束后被调用，所以在调用前先判断一下当前activity是否存在
                        if (!isAdded()) {
                            return;
                        }
                        // The child is compared by simple class name, so it is replaced only when
                        // its kind changes. A refresh with the same outcome keeps the current
                        // child and its state.
                        if (getTopChildFragment() == null || !getTopChildFragment().getClass().getSimpleName().equals("DeviceListFragment")) {
                            //防止onSuccess在fragment生命周期结束后被调用，所以在调用前先判断一下当前activity是否存在
                            if (getActivity() == null) {
                                return;
                            }
                            ValtetroSecondFragment.this.loadRootFragment(R.id.fl_container, DeviceListFragment.newInstance());
                        }
                    } else {
                        //防止onSuccess在fragment生命周期结束后被调用，所以在调用前先判断一下当前activity是否存在
                        if (!isAdded()) {
                            return;
                        }
                        // This loads the empty list when no child is showing or the showing one is
                        // not already the empty list.
                        if (getTopChildFragment() == null || !getTopChildFragment().getClass().getSimpleName().equals("EmptyListFragment")){
                            //防止onSuccess在fragment生命周期结束后被调用，所以在调用前先判断一下当前activity是否存在
                            if (getActivity() == null) {
                                return;
                            }
                            ValtetroSecondFragment.this.loadRootFragment(R.id.fl_container, EmptyListFragment.newInstance());
                        }

                    }
                }

                @Override
                public void onError(int statusCode, String errorMsg) {

                }

                @Override
                public void onWrong(int statusCode, String errorMsg) {

                }
            });
        } else {
            // Calling onResume directly re-runs the child's resume logic without any change in its
            // lifecycle.
            if (getTopChildFragment() != null && getTopChildFragment().getClass().getSimpleName().equals("DeviceListFragment")) {
                ((Fragment)getTopChildFragment()).onResume();
            }

        }

        // The check is skipped on the first refresh after a pause or after creation, and it runs
        // on every later refresh until the next onPause.
        if(isInspect){
            isShowPolicies();
        }
        isInspect = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting the flag here makes the first refresh after coming back skip the privacy
        // check.
        isInspect = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to the showing child, such as EmptyListFragment, which handles its
        // own camera request code.
        if (getTopChildFragment() != null) {
            ((Fragment)getTopChildFragment()).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 获取隐私权界面需要显示的内容
     */
    private void isShowPolicies(){
        // Any show value other than the exact string "false" opens the dialog. onWrong ignores
        // failures, so no dialog appears then.
        PrivacyManager.getInstance().checkAppPrivacy(getContext(),"01",
                "", "not_update",GlobalParam.mUserInfo.getPhone(),new PrivacyManager.Callback(){
            @Override
            public void onResult(String show,PPInfo ppInfo){
                if (!show.equals("false")){
                    showPrivacyPolicies(ppInfo);
                }
            }

            @Override
            public void onWrong(){

            }
        });
        // This runs apart from the check above. If the stored upload_pp flag is true, an "agree"
        // status is sent. The flag is removed only on success, so a failed upload is tried again
        // on a later call.
        boolean upload_pp = (Boolean) SPUtil.getInstance(getActivity()).get("upload_pp", false);
        if (upload_pp) {
            HttpRequestUtils.setPrivacyStatus(getActivity(), "01", "", "agree",
                    new HttpInterface.SuccessCallback() {
                        @Override
                        public void onSuccess(Object... args) {
                            SPUtil.getInstance(getActivity()).remove("upload_pp");
                        }
                    });
        }
    }

    /**
     *  显示隐私权弹窗
     * @param ppInfo 包含弹窗的文字内容和链接内容
     */
    private void showPrivacyPolicies(PPInfo ppInfo) {
        // Returns early while an earlier dialog is still on screen, so repeated refreshes do not
        // stack dialogs.
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            return;
        }
        String representationWarranties = (String)SPUtil.getInstance(getActivity()).get("clause_common", "");
        if (TextUtils.isEmpty(representationWarranties)) {
            representationWarranties = getString(R.string.representation_warranties);
        }
        mPrivacyDialog = new DialogUtils(getActivity());
        mPrivacyDialog.setTitle("声明与条款");
        mPrivacyDialog.setContent(ppInfo.dlgContent);
        mPrivacyDialog.setCancelBtnText("不同意");
        // Declining finishes the host activity.
        mPrivacyDialog.setCancelListener(new DialogUtils.CancelListener() {
            @Override
            public void onCancelClicked() {
                getActivity().finish();
            }
        });
        mPrivacyDialog.setOkBtnText("同意并继续");
        // Accepting records agreement through markDown, using the same "01" and "not_update"
        // values as the check plus true.
        mPrivacyDialog.setOkListener(new DialogUtils.OKListener() {
            @Override
            public void onOKClicked() {
                PrivacyManager.getInstance().markDown(getActivity(),"01",
                        "","not_update",true,GlobalParam.mUserInfo.getPhone());
            }
        });
        // Each link opens the given HTML page or PDF URL. The PDF file name is the document name
        // from ppInfo with ".pdf" added.
        mPrivacyDialog.setUserAgreementListener(new DialogUtils.UserAgreementListener() {
            @Override
            public void onClicked() {
                HttpRequestUtils.toHtmlPage(getActivity(), ppInfo.userAgreementHtmlUrl,
                        ppInfo.userAgreementPdfUrl, ppInfo.agreeName + ".pdf", "用户协议");

            }
        });
        mPrivacyDialog.setPrivacyPolicyListener(new DialogUtils.PrivacyPolicyListener() {
            @Override
            public void onClicked() {
                HttpRequestUtils.toHtmlPage(getActivity(), ppInfo.privacyPolicyHtmlUrl,
                        ppInfo.privacyPolicyPdfUrl,ppInfo.priName+ ".pdf", "隐私政策");
            }
        });
        mPrivacyDialog.showPrivacyPolicies(true);
    }
}
