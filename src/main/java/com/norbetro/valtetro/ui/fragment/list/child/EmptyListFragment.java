/*
 * Placeholder screen shown when there are no accepted devices. It shows a list of three
 * placeholder rows with pull-to-refresh turned off, a buy button that opens MallActivity, and an
 * add button that toggles a MoreWindow popup. The popup is built on the first tap, placed using
 * the heights of the title, the add bar and the system status bar. The result of its camera
 * permission request comes back through onRequestPermissionsResult.
 */
package com.norbetro.valtetro.ui.fragment.list.child;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.EmptyListViewAdapter;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.valtetro.ui.activity.MallActivity;
import com.norbetro.valtetro.view.MoreWindow;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import net.qiujuer.genius.ui.widget.Button;

public class EmptyListFragment extends SupportFragment{
    private TextView tv_list_fragment_title;
    private ImageView iv_list_fragment_add_device;
    private View view_list_fragment_add_device;
    private Button mBtnBuy;
    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static EmptyListFragment newInstance() {
        Bundle args = new Bundle();
        EmptyListFragment fragment = new EmptyListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecy;
    private EmptyListViewAdapter mEmptyListViewAdapter;
    /**
     * Null until the first tap on the add icon, then reused for later taps.
     */
    MoreWindow mMoreWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.valtetro_fragment_list_empty, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecy = (RecyclerView) view.findViewById(R.id.recy);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        tv_list_fragment_title = (TextView) view.findViewById(R.id.tv_list_fragment_title);
        iv_list_fragment_add_device = (ImageView) view.findViewById(R.id.iv_list_fragment_add_device);
        view_list_fragment_add_device = view.findViewById(R.id.view_list_fragment_add_device);
        iv_list_fragment_add_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreWindow(view_list_fragment_add_device);
            }
        });
        mBtnBuy = (Button) view.findViewById(R.id.btn_buy);
        mBtnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MallActivity.class);
                startActivity(intent);
            }
        });
        // Only the color is set; the layout is disabled further down, so it never triggers a
        // refresh.
        mRefreshLayout.setColorSchemeResources(R.color.valtetro_yellow);
        // 空列表展示三个占位项
        List<Object> items = new ArrayList<>();
        // Three plain Objects hold no data; they only give the adapter a count of three rows.
        items.add(new Object());
        items.add(new Object());
        items.add(new Object());
        mEmptyListViewAdapter = new EmptyListViewAdapter(getActivity(),items);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(_mActivity);
        mRecy.setLayoutManager(linearLayoutManager);
        mRecy.setAdapter(mEmptyListViewAdapter);
        mRefreshLayout.setEnabled(false);
        mEmptyListViewAdapter.notifyDataSetChanged();
    }

    private void showMoreWindow(View anchor) {
        // On the first tap the window is built, initialised and closed, then the code goes on to
        // rotate the icon and show it. Example: a 120px title, a 150px add bar and a 72px status
        // bar give an offset of 342. If the status-bar dimen is not found, -1 is added instead.
        if (mMoreWindow == null) {
            int statusBarHeight = -1;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            mMoreWindow = new MoreWindow(getActivity(),tv_list_fragment_title.getHeight() + view_list_fragment_add_device.getHeight() + statusBarHeight);
            mMoreWindow.init();
            mMoreWindow.closeWindow(iv_list_fragment_add_device);
        } else if (mMoreWindow.getIsShowing()){
            mMoreWindow.closeWindow(iv_list_fragment_add_device);
            return;
        }

        // Rotates the add icon from 0 to 45 degrees over 500 ms, then shows the window at the
        // anchor with 450.
        setRotateAnimation(iv_list_fragment_add_device, 0, 45);
        mMoreWindow.showMoreWindow(anchor, 450);
    }

    private void setRotateAnimation(ImageView view, float from, float to ) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", from, to);
        objectAnimator.setDuration(500);
        objectAnimator.start();
        objectAnimator.setAutoCancel(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the camera request, a first result of granted tells the window the request
        // succeeded. An empty or denied result shows a toast saying the permission is missing and
        // must be turned on in settings.
        if (requestCode == MoreWindow.REQUEST_CAMERA){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // This assumes mMoreWindow already exists.
                mMoreWindow.requestSuccess();
            }else{
                ToastCommon.createToastConfig().ToastShow(getActivity(),R.drawable.toast_style_yellow,-1,"未授权，无法正常使用，请到设置-鹿客管家-权限中设置");
            }
        }
    }
}
