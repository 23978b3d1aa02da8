/*
 * Turns a flat list of videos into rows with a date header before each run of videos that share a
 * date. setmData and addmData fill mData and rebuild dateMap, which maps adapter positions to
 * header dates. getItemViewType, onBindViewHolder and getItemCount all read that map, so it must
 * be rebuilt after every change to mData. Video rows turn their adapter position back into an
 * mData index by subtracting the headers before them. A helper also pulls a frame from a local
 * video file.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.model.VideoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbetro.valtetro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {
    public List<VideoInfo> mData = new ArrayList<>();
    /**
     * Maps the adapter position of each header row to its date text.
     */
    public HashMap<Integer,String> dateMap = new HashMap<>();
    final int DATE_TYPE = 2, VIDEO_TYPE = 1;
    private Context CTX;
    private LayoutInflater inflater;

    public AlbumAdapter(Context ctx) {
        this.CTX = ctx;
        inflater = LayoutInflater.from(ctx);
    }

    public void setmData(List<VideoInfo> data) {
        mData.clear();
        mData.addAll(data);
        countDate();
    }

    /**
     * Appends and then rebuilds every header. Neither setter notifies the RecyclerView, so callers
     * must do that.
     */
    public void addmData(List<VideoInfo> data){
        mData.addAll(data);
        countDate();
    }

    public boolean containDates(int position) {
        for (Integer ps : dateMap.keySet()) {
            if (ps == position) {
                return true;
            }
        }
        return false;
    }

    /**
     * A header is added only where the date differs from the previous item, so a date that
     * reappears after another date gets a second header; the list is expected to be ordered by
     * date. Each key is the item index plus the headers already placed: dates A,A,B,B,C give keys
     * 0, 3 (2+1) and 6 (4+2), eight rows in all.
     */
    private int countDate() {
        // rebuilt from scratch on every data change
        dateMap.clear();
        if (mData.size() > 0) {
            dateMap.put(0, mData.get(0).getVideo_date_time());
            if (mData.size() > 0) {
                String cacheDate = mData.get(0).getVideo_date_time();
                for (int i = 0; i < mData.size(); i++) {
                    // cacheDate starts as the first item's date, so a null there makes equals
                    // throw.
                    if (!cacheDate.equals(mData.get(i).getVideo_date_time())) {
                        dateMap.put(i + dateMap.entrySet().size(), mData.get(i).getVideo_date_time());//缓存时间的下标位置
                        cacheDate = mData.get(i).getVideo_date_time();
                    }
                }
            }
        }
        return dateMap.entrySet().size();
    }

    // mData list 缺少时间分割
    private int getIndexOfSur(int position) {//position 传入的是item的位置，减去缓存日期的数量，
        int result = position;
        for (HashMap.Entry<Integer, String> d : dateMap.entrySet()) {
            if (position >= d.getKey()) {
                result--;
            }
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        if (containDates(position)) {
            return DATE_TYPE;
        } else {
            return VIDEO_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == DATE_TYPE) {
            holder = new DateViewHolder(inflater.inflate(R.layout.album_item_date, null));
        } else if (viewType == VIDEO_TYPE) {
            holder = new VideoViewHolder(inflater.inflate(R.layout.album_item_sur, null));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same test as getItemViewType, so the cast matches the holder created for this
        // row.
        if (containDates(position)) {
            ((DateViewHolder) holder).tv_date.setText(dateMap.get(position));
        } else {
            ((VideoViewHolder) holder).tv_time_length.setText(mData.get(getIndexOfSur(position)).getVideo_time());
            ImageLoader.getInstance().displayImage(mData.get(getIndexOfSur(position)).getPic_url(),((VideoViewHolder) holder).iv_sur);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size() + dateMap.entrySet().size();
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

        public VideoViewHolder(View itemView) {
            super(itemView);
            tv_time_length = itemView.findViewById(R.id.tv_time_length);
            iv_sur = itemView.findViewById(R.id.iv_sur);
        }
    }

    /**
     * Returns a frame chosen by the retriever. A failing setDataSource throws to the caller, while
     * release always runs and its own errors are swallowed.
     */
    public Bitmap getLocalVideoSur(String path){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            Bitmap bitmap = media.getFrameAtTime();
            return bitmap;
        } finally {
            try {
                media.release();
            } catch (Exception e) {
                // ignore
            }
        }

    }
}
