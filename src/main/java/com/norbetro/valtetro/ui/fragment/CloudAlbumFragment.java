/*
 * Lists one device's cloud videos, merging server pages with a local CloudVideoDao record per
 * video id. Each record carries an is_read status: "3" marks a downloaded video, and scanFile
 * demotes it to "5" when its file is gone from videoPath. Network callbacks, DAO change events and
 * lifecycle steps all post codes to mUIHandler, which updates the adapter on its looper. onPause
 * clears all pending messages. Tapping a video either opens the local mp4 or starts
 * CatCameraRecordActivity with OSS URLs. Both static paths are rebuilt in onCreate and are read by
 * the adapter, scanFile and onClickVideo.
 */
package com.norbetro.valtetro.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valtetro.ydservice.GlobalParam;
import com.valtetro.ydservice.http.HttpInterface;
import com.valtetro.ydservice.http.HttpManager;
import com.valtetro.ydservice.model.VideoInfo;
import com.loopj.android.http.RequestParams;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.adapter.CloudAlbumAdapter;
import com.norbetro.valtetro.oss.OssServiceManager;
import com.norbetro.valtetro.sql.CloudVideoDao;
import com.norbetro.valtetro.ui.activity.CatCameraRecordActivity;
import com.norbetro.valtetro.utils.DingUtils;
import com.norbetro.valtetro.view.ToastCommon;
import com.norbetro.ydbleapi.util.FileUtils;
import com.norbetro.ydbleapi.util.MyLogger;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudAlbumFragment extends Fragment implements CloudAlbumAdapter.ICloudAlbumListener, CloudVideoDao.IORMSQLiteOnChangeListener {
    public static final String TAG = "CloudAlbumFragment";
    /**
     * Phone-only defaults from class load; onCreate overwrites both paths with a per-device
     * subfolder.
     */
    public static String videoPath = "/ddm/" + GlobalParam.mUserInfo.getPhone() + "/";
    public static String cachePath = "/ddm/cache/" + GlobalParam.mUserInfo.getPhone() + "/";
    private CloudAlbumAdapter cloudAlbumAdapter;
    private List<VideoInfo> mData = new ArrayList<VideoInfo>();
    private RecyclerView mRecyclerView;
    private PtrClassicFrameLayout ptrLayout;
    public static final int UI_REFRESH_FROM_DB = 1000;
    public static final int UI_REFRESH_FROM_SERVER = 1001;
    public static final int UI_REFRESH_FROM_DB_ADD = 1002;
    public static final int UI_REFRESH_FROM_DB_UPDATE = 1003;
    public static final int UI_REFRESH_FROM_DB_DELETE = 1004;
    public static final int UI_REQUEST_ERROR = 1005;
    private String mUuid;
    /**
     * Not read anywhere in this class; getVideos uses its own page parameter.
     */
    private int page = 1;

    private CloudVideoDao cloudVideoDao;
    private OssServiceManager mOssServiceManager;
    private ToastCommon mToast;
    /**
     * Checks the activity first because messages may run after the fragment is detached or while
     * the activity is closing. ADD and DELETE codes land in default and do nothing.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(getActivity() == null){
                MyLogger.ddLog(TAG).i("CloudAlbumFragment.getActivity() is null");
                return;
            }
            if(getActivity().isFinishing()){
                MyLogger.ddLog(TAG).i("CloudAlbumFragment.getActivity() is finishing");
                return;
            }
            switch (msg.what) {
                case UI_REFRESH_FROM_DB:
                    getFromDB();
                    break;
                case UI_REFRESH_FROM_DB_UPDATE:
                    // Only rows whose id equals msg.obj are refreshed, in place, with is_read
                    // reloaded from the DAO, so the adapter keeps the same objects.
                    for (int i = 0; i < mData.size(); i++) {
                        VideoInfo vi = mData.get(i);
                        if (!mData.get(i).getVideo_id().equals((String) msg.obj)) {
                            continue;
                        }
                        VideoInfo v = cloudVideoDao.getVideoInfo(vi.getVideo_id());
                        if (v != null) {
                            vi.setIs_read(v.getIs_read());
                        }
                    }
                    cloudAlbumAdapter.notifyDataSetChanged();
                    break;
                case UI_REFRESH_FROM_SERVER:
                    cloudAlbumAdapter.setmData(mData);
                    cloudAlbumAdapter.notifyDataSetChanged();
                    break;
                case UI_REQUEST_ERROR:
                    String s = (String) msg.obj;
                    // Server error text is shown with a fixed code of -1.
                    DingUtils.showErrorAndWrongToastCommon(getContext(), -1, s);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUuid = getActivity().getIntent().getStringExtra("uuid");
        mToast = ToastCommon.createToastConfig();
        mOssServiceManager = OssServiceManager.getInstance(getContext(), null);

        // mUuid must be at least 8 characters, or substring throws. Example: phone P and uuid
        // "1a2b3c4d-..." give "/ddm/P/1a2b3c4d/".
        videoPath = "/ddm/" + GlobalParam.mUserInfo.getPhone() + "/" + mUuid.substring(0,8) + "/";
        cachePath = "/ddm/cache/" + GlobalParam.mUserInfo.getPhone() + "/" + mUuid.substring(0,8) + "/";
        // The cache folder is created up front under external storage so thumbnails can be written
        // into it.
        File file = new File(Environment.getExternalStorageDirectory() + cachePath);
        if (!file.exists()) {
            file.mkdirs();// 创建文件夹
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The DAO reports add/update/delete through onChange, which becomes a handler message.
        cloudVideoDao = new CloudVideoDao(getContext());
        cloudVideoDao.setIORMSQLiteOnChangeListener(this);
        //限制缓存图片文件夹大小， 5M
        FileUtils.deleteFileBeyondSize(cachePath, 5*1024*1024);
        cloudAlbumAdapter = new CloudAlbumAdapter(getContext(), cachePath, mOssServiceManager);
        View view = inflater.inflate(R.layout.fragment_album, null);

        initView(view);
        initRecycler();
        initPtr();
        return view;
    }

    /**
     * Checks every record with is_read "3" for this uuid against file names in directory str,
     * comparing the part before the first dot: "abc.mp4" matches id "abc". A record with no
     * matching file is set to "5", or re-added if the DAO no longer has it. If the directory is
     * missing, list() returns null and every "3" record is demoted.
     */
    private void scanFile(String str) {
        List<VideoInfo> infoList = cloudVideoDao.queryForAll(mUuid);
        if (infoList == null || infoList.size() <= 0) {
            return;
        }
        boolean finded = false;
        File fi = new File(str);
        String[] names = fi.list();
        for (int j = 0; j < infoList.size(); j++) {
            if (!TextUtils.isEmpty(infoList.get(j).getIs_read())) {
                if (!infoList.get(j).getIs_read().equals("3")) {
                    //状态不为已下载
                    continue;
                }
            } else {
                continue;
            }

            String id = infoList.get(j).getVideo_id();
            finded = false;
            for (int i = 0; names != null && i < names.length; i++) {
                if (id.equals(names[i].split("\\.")[0])) {
                    finded = true;
                    break;
                }
            }
            if (!finded) {
                VideoInfo videoInfo = cloudVideoDao.getVideoInfo(id);
                if (videoInfo != null) {
                    videoInfo.setIs_read("5");
                    cloudVideoDao.update(videoInfo);
                } else {
                    cloudVideoDao.add(infoList.get(j));
                }
            }
        }
    }

    /**
     * Sorts by expried_time, newest first, and keeps at most 10, so 15 records show the top 10.
     * subList is a view over the queried list.
     */
    public void getFromDB() {
        List<VideoInfo> videoInfos = cloudVideoDao.queryForAll(mUuid);
        Collections.sort(videoInfos, new VideoComparator());
        if(videoInfos.size()>10)mData = videoInfos.subList(0,10);
        else mData = videoInfos;
        cloudAlbumAdapter.setmData(mData);
        cloudAlbumAdapter.notifyDataSetChanged();
    }

    public void initView(View v) {
        mRecyclerView = (RecyclerView) v.findViewById(R.id.rv);
        ptrLayout = (PtrClassicFrameLayout) v.findViewById(R.id.ptr);
    }

    public void initRecycler() {
        cloudAlbumAdapter.setListener(this);
        cloudAlbumAdapter.setmData(mData);
        mRecyclerView.setAdapter(cloudAlbumAdapter);
        // A zero-length change animation keeps notifyDataSetChanged from cross-fading every cell.
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = cloudAlbumAdapter.getItemViewType(position);
                return viewType;
            }
        };
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(spanSizeLookup);
        mRecyclerView.setLayoutManager(manager);
    }

    public void initPtr() {
        ptrLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout ptrFrameLayout) {
                MyLogger.ddLog(TAG).i("onLoadMoreBegin");
                // Same 10-per-page rule as the request: 10 items loaded asks for page 2.
                getVideos(mData.size() / 10 + 1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                MyLogger.ddLog(TAG).i("onRefreshBegin");
                getVideos(1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first show the stored records are posted for display, then page 1 is fetched; the DB
        // message runs only after onResume returns.
        if(mData.size() == 0) {
            mUIHandler.sendEmptyMessage(UI_REFRESH_FROM_DB);
            getVideos(1);
        }
        cloudAlbumAdapter.notifyDataSetChanged();
    }

    /**
     * Nothing is requested when mUuid is empty. On success, each server item is merged with its
     * DAO record. A local "5" takes the server status and is saved; otherwise the server item
     * adopts the local status, so download state wins; unknown ids are added. Items are appended
     * to mData, the files are rescanned, and page 1 redisplays from the DB while other pages show
     * mData.
     */
    public void getVideos(final int page) {
        RequestParams r = HttpManager.getGeneralParam(this.getContext(), "/api/ddm/v1/get_device_videos");
        if (!TextUtils.isEmpty(mUuid)) {
            r.put("uuid", mUuid);
            r.put("page_start", page);
            r.put("page_size", 10);
            GlobalParam.gHttpMethod.getDeviceVideos(getContext(), r, new HttpInterface.GeneralCallback() {
                @Override
                public void onSuccess(Object... object) {
                    // Must run first, or the pull header stays open.
                    ptrLayout.refreshComplete(); //点完rerfresh之后就得赶紧回调这个函数，不然收不起来
                    List<VideoInfo> videoInfos = (List<VideoInfo>) object[0];
                    for(VideoInfo info : videoInfos){
                        MyLogger.ddLog(TAG).i(new Gson().toJson(info));
                    }
                    for (int i = 0; i < videoInfos.size(); i++) {
                        VideoInfo v = videoInfos.get(i);
                        VideoInfo video = cloudVideoDao.getVideoInfo(videoInfos.get(i).getVideo_id());
                        if (video != null) {
                            if(!TextUtils.isEmpty(video.getIs_read()) && video.getIs_read().equals("5")){
                                video.setIs_read(v.getIs_read());
                                cloudVideoDao.update(video);
                            }else{
                                v.setIs_read(video.getIs_read());
                            }
                        } else {
                            cloudVideoDao.add(v);
                        }
                    }
                    mData.addAll(videoInfos);
                    scanFile(Environment.getExternalStorageDirectory() + videoPath);
                    // Page 1 goes through getFromDB, which replaces mData with the sorted top 10
                    // from the database.
                    if(page == 1)mUIHandler.sendEmptyMessage(UI_REFRESH_FROM_DB);
                    else mUIHandler.sendEmptyMessage(UI_REFRESH_FROM_SERVER);
                }

                @Override
                public void onError(int paramInt, String paramString) {
                    ptrLayout.refreshComplete();
                    Message msg = new Message();
                    msg.what = UI_REQUEST_ERROR;
                    msg.obj = paramString;
                    mUIHandler.sendMessage(msg);
                }

                @Override
                public void onWrong(int paramInt, String paramString) {
                    ptrLayout.refreshComplete();
                    Message msg = new Message();
                    msg.what = UI_REQUEST_ERROR;
                    msg.obj = paramString;
                    mUIHandler.sendMessage(msg);
                }
            });
        }
    }
    @Override
    public void onClickVideo(String video_id) {
        VideoInfo videoInfo = cloudVideoDao.getVideoInfo(video_id);
        MyLogger.ddLog(TAG).i("getVideoFrom Dao id:" + video_id+ "||"+new Gson().toJson(videoInfo));
        if(TextUtils.equals(videoInfo.getIs_read(), "3")){
            Intent openIntent = new Intent(Intent.ACTION_VIEW);
            // Local path is videoPath plus "<video_id>.mp4", shared through FileProvider with the
            // package-name ".fileprovider" authority.
            File file = new File(Environment.getExternalStorageDirectory() + videoPath,videoInfo.getVideo_id()+".mp4");
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName()+".fileprovider", file);
            openIntent.setDataAndType(uri,"video/mp4");
            //增加读写权限
            openIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(openIntent);
        }else {
            Intent intent = new Intent(this.getContext(), CatCameraRecordActivity.class);
            MyLogger.ddLog(TAG).i(video_id);
            intent.putExtra("video_id", video_id);
            // Video and picture URLs are resolved from the same bucket using separate object keys.
            intent.putExtra("video_url", mOssServiceManager.getUrl(videoInfo.getUuid(), videoInfo.getOss_detail().getBucket(), videoInfo.getOss_detail().getVideo_key()));
            intent.putExtra("pic_url", mOssServiceManager.getUrl(videoInfo.getUuid(), videoInfo.getOss_detail().getBucket(), videoInfo.getOss_detail().getPic_key()));
            intent.putExtra("uuid", videoInfo.getUuid());
            intent.putExtra("video_date_time", videoInfo.getVideo_time());
            startActivity(intent);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops every queued UI message so no adapter work runs while paused; onResume refreshes
        // the list again.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onChange(String videoID, String operation) {
        Message msg = new Message();
        msg.obj = videoID;
        if (operation.equals("add")) {
            msg.what = UI_REFRESH_FROM_DB_ADD;
        } else if (operation.equals("delete")) {
            msg.what = UI_REFRESH_FROM_DB_DELETE;
        } else if (operation.equals("update")) {
            msg.what = UI_REFRESH_FROM_DB_UPDATE;
        }
        mUIHandler.sendMessage(msg);
    }
    /**
     * Orders by expried_time, newest first. Values must parse as long: 200 vs 100 returns -1, so
     * 200 comes first.
     */
    class VideoComparator implements Comparator<VideoInfo> {
        @Override
        public int compare(VideoInfo v1, VideoInfo v2) {
            long ft1 = Long.parseLong(v1.getExpried_time());
            long ft2 = Long.parseLong(v2.getExpried_time());
            if(ft1 > ft2)return -1;
            if(ft1 < ft2)return 1;
            return 0;
        }
    }

    /**
     * Downloads urlStr on a new thread into path/name.jpg, creating the folder and file if needed.
     * It copies in 1024-byte chunks and only prints failures.
     */
    class CachePict{
        private String urlStr;
        private String path;
        private String name;
        public CachePict(String urlStr, String path, String name){
            this.urlStr = urlStr;
            this.path =path;
            this.name = name;
        }
        public void download() {
            new Thread(runnable).start();
        }
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(urlStr);
                    conn = (HttpURLConnection) url.openConnection();
                    is = conn.getInputStream();

                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdirs();// 创建文件夹
                    }
                    file = new File(path, name+".jpg");
                    if (!file.exists()) {
                        file.createNewFile();// 创建文件
                    }
                    fos = new FileOutputStream(file);
                    byte[] buff = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                    }
                    fos.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on both paths, so streams are closed and the connection released even
                    // when the copy throws.
                    try { if (fos != null) fos.close(); } catch (Exception ignored) {}
                    try { if (is != null) is.close(); } catch (Exception ignored) {}
                    if (conn != null) conn.disconnect();
                }
            }
        } ;

    }
}
