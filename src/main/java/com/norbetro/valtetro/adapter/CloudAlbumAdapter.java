/*
 * Shows cloud-album videos as one flat list, with a date header inserted before each run of videos
 * recorded on the same day. countDate rebuilds dateMap, which maps header positions to date text,
 * whenever data is set or appended. getItemCount, getItemViewType and getIndexOfSur all derive
 * from that map and mData. Video rows show duration, title and a read/download state from the
 * local database, falling back to the server value. Thumbnails are loaded through AsyncImageLoader
 * from an OSS URL unless an empty cached file marks the thumbnail as absent.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.model.VideoInfo;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.oss.OssServiceManager;
import com.norbetro.valtetro.sql.CloudVideoDao;
import com.norbetro.valtetro.ui.fragment.CloudAlbumFragment;
import com.norbetro.valtetro.utils.AsyncImageLoader;
import com.norbetro.valtetro.utils.DateUtils;
import com.norbetro.ydbleapi.util.MyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudAlbumAdapter extends RecyclerView.Adapter {
    public static final String TAG = "CloudAlbumAdapter";
    private Context CTX;
    private LayoutInflater inflater;
    public List<VideoInfo> mData = new ArrayList<>();
    /**
     * Keys are adapter positions of header rows and values are the date strings shown there;
     * countDate rebuilds it.
     */
    public  HashMap<Integer,String> dateMap = new HashMap<>();
    final int DATE_TYPE = 2;
    final int VIDEO_TYPE = 1;
    private OssServiceManager mOssServiceManager;
    private AsyncImageLoader loader;
    private ICloudAlbumListener listener;
    //未查看
    private static final String VIDEO_STATE_UN_READ = "未查看";
    //已查看
    private static final String VIDEO_STATE_HAS_READ = "已查看";
    //已下载
    private static final String VIDEO_STATE_HAS_DOWNLOAD = "已下载";
    //下载中
    private static final String VIDEO_STATE_UN_DOWNLOAD = "下载中";

    public CloudAlbumAdapter(Context context,String cachePath,OssServiceManager ossServiceManager) {
        CTX = context;
        inflater = LayoutInflater.from(context);
        mOssServiceManager = ossServiceManager;
        loader = new AsyncImageLoader(context);
        // Downloaded thumbnails are also written to files under the given cachePath.
        loader.setCache2File(true);
        loader.setCachedDir(cachePath);

    }

    /**
     * Replaces the list and recomputes the headers but does not notify; the caller must call
     * notifyDataSetChanged.
     */
    public void setmData(List<VideoInfo> dataSet){
        this.mData = dataSet;
         countDate();
    }

    /**
     * Appends into whatever list setmData last stored, which may be the caller's own list, then
     * recomputes every header from scratch.
     */
    public void addmData(List<VideoInfo> dataSet){
        mData.addAll(dataSet);
           countDate();
    }



    public ICloudAlbumListener getListener() {
        return listener;
    }

    public void setListener(ICloudAlbumListener listener) {
        this.listener = listener;
    }

    /**
     * A linear scan over header positions; the result matches a key lookup in dateMap.
     */
    public boolean containDates(int position) {
        for(Integer i : dateMap.keySet()){
            if(i == position) return true;
        }
        return false;
    }
    /**
     * A new header is added each time a video's date differs from the previous one, so mData is
     * expected to be grouped by date. Alternating dates would repeat headers. Each key is the
     * video index plus the headers already placed. Dates [A,A,B,B,C] give {0:A, 3:B, 6:C}, and the
     * header count is returned.
     */
    private int countDate() {
        dateMap.clear();
        if(mData.size()>0) {
            String preDate = DateUtils.getDateFromNum(Long.parseLong(mData.get(0).getVideo_time()));
            dateMap.put(0, preDate);
            if (mData.size() > 0) {
                for (int i = 0; i < mData.size(); i++) {
                    String date = DateUtils.getDateFromNum(Long.parseLong(mData.get(i).getVideo_time()));
                    if (!preDate.equals(date)) {
                        preDate = date;
                        dateMap.put(i + dateMap.entrySet().size(), preDate);
                    }
                }
            }
        }
        return dateMap.entrySet().size();
    }

    /**
     * Subtracts the number of headers at or before the position. With headers {0,3,6}, position 4
     * has two headers at or before it and maps to video 2; position 7 maps to video 4.
     */
    private int getIndexOfSur(int position) {
        int i = position;
        for (Integer integer : dateMap.keySet()) {
            if (position>=integer){
                i-=1;
            }
        }
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        if(containDates(position)){
            return DATE_TYPE;
        }
        return VIDEO_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == DATE_TYPE) {
            DateViewHolder dvh = new DateViewHolder(inflater.inflate(R.layout.album_item_date, null));
            holder = dvh;
        } else if (viewType == VIDEO_TYPE) {
            VideoViewHolder vvh = new VideoViewHolder(inflater.inflate(R.layout.album_item_sur, null));
            holder = vvh;
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(containDates(position)){//判断是显示日期还是sur
            DateViewHolder dvh = (DateViewHolder) holder;
            dvh.tv_date.setText(dateMap.get(position));
        }else {
            final VideoViewHolder vvh = (VideoViewHolder) holder;
            final VideoInfo s = mData.get(getIndexOfSur(position));
            // video_date_time is parsed as an int and formatted by getTimeFromNum; a non-numeric
            // value throws.
            vvh.tv_time_length.setText(DateUtils.getTimeFromNum(Integer.parseInt(s.getVideo_date_time())));
            vvh.tv_title.setText(s.getVideo_title());
            // Opens a new CloudVideoDao on every bind of a video row.
            final String stateFromDao = getStateFromDao(s);
            setState(vvh.tv_state, vvh.tv_time_length, stateFromDao);
            vvh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is called without a null check, so register it before any row
                    // can be tapped.
                    listener.onClickVideo(s.getVideo_id());
                }
            });

            // Thumbnail file path on external storage, built from the fragment's cache path and
            // the video id. A file that exists but is 0 bytes shows the frame placeholder and
            // skips the download.
            String mCacheDir = Environment.getExternalStorageDirectory() + CloudAlbumFragment.cachePath + s.getVideo_id() + ".jpg";

            File mCacheFile = new File(mCacheDir);
            MyLogger.ddLog(TAG).i(Environment.getExternalStorageDirectory() + CloudAlbumFragment.cachePath + s.getVideo_id() + ".jpg" + "  size== " + mCacheFile.length()+"|| position:"+position);
            if (mCacheFile.exists() && mCacheFile.length() == 0) {
                vvh.iv_sur.setImageResource(R.drawable.frame_border);
            } else {

                // The URL comes back synchronously from OssServiceManager and is handed to the
                // loader together with the video id. A non-null bitmap is shown with a corner
                // radius of 10; null falls back to the frame placeholder.
                loader.downloadImage(
                        mOssServiceManager.getUrl(s.getUuid(), s.getOss_detail().getBucket(),
                                s.getOss_detail().getPic_key()),
                        true, s.getVideo_id(), new AsyncImageLoader.ImageCallback() {
                            @Override
                            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                                if (bitmap != null) {
                                    RoundedBitmapDrawable mDrawable = RoundedBitmapDrawableFactory.create(CTX.getResources(), bitmap);
                                    mDrawable.setAntiAlias(true);
                                    mDrawable.setCornerRadius(10);
                                    vvh.iv_sur.setImageDrawable(mDrawable);
                                } else {
                                    vvh.iv_sur.setImageResource(R.drawable.frame_border);
                                }
                            }
                        });
            }
        }

    }


    @Override
    public int getItemCount() {
        // Videos plus date headers; for the [A,A,B,B,C] example that is 5 + 3 = 8 rows.
        return mData.size() +dateMap.entrySet().size();
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date;

        public DateViewHolder(View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.tv_date);
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView tv_time_length;
        ImageView iv_sur;
        TextView tv_state;
        TextView tv_title;
        public VideoViewHolder(View itemView) {
            super(itemView);
            tv_time_length = itemView.findViewById(R.id.tv_time_length);
            iv_sur = itemView.findViewById(R.id.iv_sur);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_title = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Visibility of the duration label is reset first because the default branch hides it on a
     * recycled row. "1" to "4" show a grey or yellow state tag, "5" hides the tag but keeps a grey
     * duration, and any other value hides both.
     */
    public void setState(TextView tv, TextView tv_time, String state) {
        tv_time.setVisibility(View.VISIBLE);
        switch (state) {
            case "1":
                tv.setVisibility(View.VISIBLE);
                tv.setText(VIDEO_STATE_UN_READ);
                tv.setBackgroundResource(R.drawable.album_item_tag_bg_grey);
                tv_time.setBackgroundResource(R.drawable.album_item_tag_bg_grey);
                break;
            case "2":
                tv.setVisibility(View.VISIBLE);
                tv.setText(VIDEO_STATE_HAS_READ);
                tv.setBackgroundResource(R.drawable.album_item_tag_bg_yellow);
                tv_time.setBackgroundResource(R.drawable.album_item_tag_bg_yellow);
                break;
            case "3":
                tv.setVisibility(View.VISIBLE);
                tv.setText(VIDEO_STATE_HAS_DOWNLOAD);
                tv.setBackgroundResource(R.drawable.album_item_tag_bg_yellow);
                tv_time.setBackgroundResource(R.drawable.album_item_tag_bg_yellow);
                break;
            case "4":
                tv.setVisibility(View.VISIBLE);
                tv.setText(VIDEO_STATE_UN_DOWNLOAD);
                tv.setBackgroundResource(R.drawable.album_item_tag_bg_grey);
                tv_time.setBackgroundResource(R.drawable.album_item_tag_bg_grey);
                break;
            case "5":
                tv.setVisibility(View.INVISIBLE);
                tv_time.setBackgroundResource(R.drawable.album_item_tag_bg_grey);
                break;
            default:
                tv.setVisibility(View.INVISIBLE);
                tv_time.setVisibility(View.INVISIBLE);
                break;



        }
    }
    /**
     * A locally stored record's is_read wins over the server value whenever the DAO finds the
     * video id.
     */
    public String getStateFromDao(VideoInfo video){
        CloudVideoDao dao = new CloudVideoDao(CTX);
        VideoInfo videoFromDao = dao.getVideoInfo(video.getVideo_id());
        if (videoFromDao!=null){
            return videoFromDao.getIs_read();
        }
        return video.getIs_read();
    }

    public interface ICloudAlbumListener {
        public void onClickVideo(String videoId);

    }
}
