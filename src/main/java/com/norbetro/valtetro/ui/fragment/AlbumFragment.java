/*
 * Shows a device's videos in a two-column grid, fetched page by page from the get_device_videos
 * endpoint for the uuid taken from the host activity. A pull-down gesture requests page 1 and a
 * pull-up gesture requests the next page, computed from how many items the adapter already holds.
 * The network callback replaces the adapter list for page 1 and appends for later pages. It then
 * posts ALBUM_UI_REFRESH to mUIHandler, which calls notifyDataSetChanged. The pull handlers only
 * exist once initPtr has been called on a created view.
 */
package com.norbetro.valtetro.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.VideoInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.AlbumAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends Fragment {
    private AlbumAdapter albumAdapter;
    private RecyclerView rv;
    private PtrClassicFrameLayout ptrLayout;
    /**
     * Empty list handed to the adapter in onCreateView; page-1 results later replace the adapter's
     * list rather than filling this one.
     */
    private List<VideoInfo> data = new ArrayList<VideoInfo>();
    public static final int ALBUM_UI_REFRESH = 1000;

    private String mUuid;


    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs the
     * fragment; the network callbacks post here instead of touching the adapter directly.
     */
    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case ALBUM_UI_REFRESH:
                    albumAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The camera comes from the host screen's "uuid" extra, as in the other album fragments.
        mUuid = getActivity().getIntent().getStringExtra("uuid");
        View view = inflater.inflate(R.layout.fragment_album,null );
        rv = (RecyclerView) view.findViewById(R.id.rv);
        ptrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr);
        albumAdapter = new AlbumAdapter(getContext());
        albumAdapter.setmData(data);//将数据源放到adapter
        // The adapter's view type is used directly as the span count, so with 2 columns a type of
        // 2 fills a whole row and a type of 1 takes half.
        GridLayoutManager.SpanSizeLookup spanSizeLookup= new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = albumAdapter.getItemViewType(position);
                return viewType;
            }
        };

        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(spanSizeLookup);

        rv.setLayoutManager(manager);
        rv.setAdapter(albumAdapter);
        return view;
    }
    /**
     * Replaces the visible pull header and footer with empty Views and wires both gestures to
     * getVideos.
     */
    public void initPtr(){
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setBackgroundResource(R.color.white);
        ptrLayout.setDurationToCloseHeader(1000);
        View v = new View(getContext());
        ptrLayout.setHeaderView(v);
        ptrLayout.setFooterView(new View(getContext()));
        //下拉上拉监听
        ptrLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout ptrFrameLayout) {
                Log.i("onLoadMoreBegin","here");
                // Next page from the adapter's size with 10 items per page: 25 items gives 25/10+1
                // = 3, and 20 items also gives 3.
                getVideos(albumAdapter.mData.size()/10+1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                Log.i("onRefreshBegin","here");
                getVideos(1);
            }
        });
    }
    public void getVideos(int page){
        RequestParams r = HttpManager.getGeneralParam(this.getContext() ,"/api/ddm/v1/get_device_videos");
        r.put("extra_uuid", mUuid);
        r.put("start_time", 123);
        r.put("end_time", 321);
        r.put("page_start", page);
        // Must stay equal to the 10 used to compute the load-more page number.
        r.put("page_size", 10);
        // Final copy so the anonymous callback can decide between replacing and appending.
        final int finalPage = page;
        GlobalParam.gHttpMethod.getDeviceVideos(getContext(), r, new HttpInterface.GeneralCallback() {
            @Override
            public void onSuccess(Object... object) {
                // This collapses the pull header or footer.
                ptrLayout.refreshComplete();
                // Page 1 is a full reload and swaps the adapter's list; any other page is added
                // after the items already shown.
                if(finalPage == 1) albumAdapter.setmData((List<VideoInfo>) object[0]);
                else albumAdapter.addmData((List<VideoInfo>) object[0]);
                mUIHandler.sendEmptyMessage(ALBUM_UI_REFRESH);
            }
            @Override
            public void onError(int paramInt, String paramString) {
                ptrLayout.refreshComplete();
                // The response can arrive after the fragment is detached, when getContext()
                // returns null; no toast is shown then.
                if (getContext() != null) Toast.makeText(getContext(), "AlbumFragment_onError", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWrong(int paramInt, String paramString) {
                ptrLayout.refreshComplete();
                if (getContext() != null) Toast.makeText(getContext(), "AlbumFragment_onWrong", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
