package com.norbetro.valtetro.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.LocalAlbumAdapter;
import com.valtetro.ydservice.GlobalParam;

import java.io.File;

/**
 * Local tab of the camera album: the recordings and snapshots this phone saved for the device
 * "uuid" of the launching intent, under /ddm/<phone>/<first 8 uuid characters>/ on external
 * storage, newest first with a header per day. A tap opens the file in the phone's player or
 * gallery.
 */
public class LocalAlbumFragment extends Fragment implements LocalAlbumAdapter.ILocalAlbumListener {

    private RecyclerView rv_local_album;
    private TextView tv_empty;
    private LocalAlbumAdapter mAdapter;
    private String mVideoDir;
    private String mCachePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String uuid = getActivity().getIntent().getStringExtra("uuid");
        String folder = GlobalParam.mUserInfo.getPhone() + "/" + uuid.substring(0, 8) + "/";
        mVideoDir = Environment.getExternalStorageDirectory() + "/ddm/" + folder;
        mCachePath = "/ddm/cache/" + folder;
        // setmData creates only the last folder, so the parents are made here.
        new File(mVideoDir).mkdirs();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_album, container, false);
        rv_local_album = (RecyclerView) view.findViewById(R.id.rv_local_album);
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);

        mAdapter = new LocalAlbumAdapter(getContext(), mCachePath);
        mAdapter.setmListener(this);
        // Day headers take the whole row, files half of it.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.isDatePosition(position) ? 2 : 1;
            }
        });
        rv_local_album.setLayoutManager(manager);
        rv_local_album.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every return, so files saved from the live page meanwhile are listed.
        mAdapter.setmData(mVideoDir);
        mAdapter.notifyDataSetChanged();
        tv_empty.setVisibility(mAdapter.mData.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clickOnVideo(File file) {
        openFile(file, "video/*");
    }

    @Override
    public void clickOnPict(File file) {
        openFile(file, "image/*");
    }

    private void openFile(File file, String type) {
        Uri uri = FileProvider.getUriForFile(getContext().getApplicationContext(), "com.lockin.valtetro.fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
