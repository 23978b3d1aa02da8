/*
 * Shows a nearly empty home screen whose only bound view, an image, opens a popup window, and
 * turns denied permissions into a prompt that leads to the app's system settings page. Every
 * permission result goes first to PermissionHelper; if it reports that not all were granted, a
 * DialogUtils prompt is built with a settings button and an exit button. The prompt sits in a
 * static field, so onResume can close it once both storage permissions are granted, for example
 * after the user comes back from settings, and onDestroy drops it when the activity is finishing
 * or being recreated. A camera request result is then passed to the popup window on success, or
 * answered with a toast.
 */
package com.norbetro.valtetro.ui.fragment.home.child;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.customview.DialogUtils;
import com.norbetro.valtetro.ui.activity.MainActivity;
import com.norbetro.valtetro.utils.PermissionHelper;
import com.norbetro.valtetro.view.MoreWindow;

import java.util.Map;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

public class EmptyHomeFragment extends SupportFragment {
    private static boolean justOnce;
    @BindView(R.id.iv_add_device)
    ImageView iv_add_device;
    /**
     * Created on the first click of the image and reused for later clicks; it also receives a
     * granted camera permission result.
     */
    MoreWindow mMoreWindow;

    public static ISupportFragment newInstance() {
        // The Bundle is empty, but attaching it means getArguments() returns a Bundle rather than
        // null.
        Bundle args = new Bundle();
        EmptyHomeFragment fragment = new EmptyHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static, so the prompt reference outlives a single fragment instance; null means no prompt is
     * pending.
     */
    private static DialogUtils dialogUtils;
    private static final int REQUESTCODE=8;
    @Override
    public void onResume() {
        super.onResume();
        //检测手机权限
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The prompt is closed and released only when both storage permissions are now granted
            // and a prompt is actually showing; otherwise it is left as it is.
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.disMiss();
                dialogUtils=null;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_empty_home, container, false);

        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper runs for every requestCode, so a denial in any request, camera included, can
        // raise the settings prompt.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionHelper.OnPermissionHandleOverListener() {
            @Override
            public void onHandleOver(boolean isOkExactly, Map<String, Integer> result) {


                if (!isOkExactly) {
                    dialogUtils = new DialogUtils(getActivity());
                    dialogUtils.setTitle(getActivity().getString(R.string.title_hint));
                    dialogUtils.setContent(getActivity().getString(R.string.hint_alert_set_permission));
                    dialogUtils.setOkBtnText("去设置");
                    dialogUtils.setNewOkListener(new DialogUtils.NewOKListener() {
                        @Override
                        public boolean onClicked() {
                            //去设置打开手机权限

                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package: URI makes the settings screen open on this app's own
                            // details page.
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            startActivity(intent);
                            return false;
                        }
                    });
                    dialogUtils.setCancelBtnText("退出");
                    dialogUtils.setCancelListener(new DialogUtils.CancelListener() {
                        @Override
                        public void onCancelClicked() {
                            // Exit only closes the prompt and clears the shared field; the
                            // activity keeps running.
                            dialogUtils.disMiss();
                            dialogUtils = null;
                        }
                    });
                    dialogUtils.setOnKeyListener(true);
                    dialogUtils.showNew();

                }

            }
        });

        // grantResults[0] is read only when the array is non-empty, because an interrupted request
        // delivers empty arrays.
        switch (requestCode){
            case MoreWindow.REQUEST_CAMERA:
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    mMoreWindow.requestSuccess();
                }else{
                    ((MainActivity) getActivity()).ydShowToast(2, "未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        iv_add_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreWindow(v);
            }
        });
    }

    /**
     * 公用弹出窗口
     *
     *
     */
    private void showMoreWindow(View v) {
        // init() therefore runs once per fragment instance, before the first showing.
        if (mMoreWindow == null) {
            mMoreWindow = new MoreWindow(getActivity());
            mMoreWindow.init();
        }

        mMoreWindow.showMoreWindow(v, 450);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The prompt belongs to this Activity, so drop it when the Activity is going away.
        if (dialogUtils != null && getActivity() != null
                && (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
            // The reference is cleared even if the prompt is no longer showing, so a recreated
            // fragment starts without a stale prompt.
            if (dialogUtils.isShowing()) {
                dialogUtils.disMiss();
            }
            dialogUtils = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        justOnce=false;
    }
}
