/*
 * Shows a row of today's cat-camera video thumbnails, each with a formatted time, and highlights
 * the video whose id matches the selected id. addData swaps in the list and redraws.
 * onBindViewHolder marks the selected row, then asks OssServiceManager for the thumbnail URL
 * asynchronously. It loads the image through the shared Universal Image Loader instance, but only
 * while the holder still shows the same video. A click on a row reports its bind-time position to
 * the registered OnItemClickListener.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.model.VideoInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.oss.OssServiceManager;
import com.norbetro.valtetro.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 猫眼界面Video的Adapter
 *
 */

public class CatCameraTodayAdapter extends RecyclerView.Adapter<CatCameraTodayAdapter.ViewHolder> {

    /**
     * Replaced by reference in addData, not copied; getItemCount treats a null list as empty.
     */
    private List<VideoInfo> mData = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mListener;
    /**
     * Compared with each video's id in onBindViewHolder without a null check, so set it before the
     * first bind.
     */
    private String selectVoideId;
    /**
     * Updated only when a row whose id matches selectVoideId is bound, so it keeps its old value
     * (0 at first) until that row is bound again.
     */
    private int mLastSelectPosition;

    private DisplayImageOptions options;
    private ImageLoader loader;

    public CatCameraTodayAdapter(Context context) {
        this.mContext = context;

        loader = ImageLoader.getInstance();
        // One option set serves every row: the default history image shows while loading, for an
        // empty URI and on failure, and results are cached in memory and on disk. The Handler
        // binds to the constructing thread's Looper, so build the adapter on a thread that has
        // one.
        options = new DisplayImageOptions.Builder()
                // 设置图片在下载期间显示的图片
                .showImageOnLoading(R.mipmap.cat_camera_history_default)
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.mipmap.cat_camera_history_default)
                // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(R.mipmap.cat_camera_history_default)
                // 设置下载的图片是否缓存在内存中
                .resetViewBeforeLoading(false).delayBeforeLoading(0)
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                .considerExifParams(false)
                // 设置图片的解码类型
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                // 设置图片的显示比例
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler()).build();

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_catcamera_today_adapter, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.iconImg = view.findViewById(R.id.icon);
        holder.time = view.findViewById(R.id.time);
        return holder;
    }

    public void setSelectVoideId(String id) {
        selectVoideId = id;
    }

    public int getlastSelectPosition() {
        return mLastSelectPosition;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final VideoInfo video = mData.get(position);
        if (video != null) {
            // The selected row gets rounded corners and a white border of width 2. Other rows
            // reset the border width and colour to 0, so a recycled holder drops an earlier
            // highlight.
            if (selectVoideId.equals(video.getVideo_id())) {
                mLastSelectPosition = position;
                holder.iconImg.setCornerRadius(2f);
                holder.iconImg.setBorderColor(Color.parseColor("#FFFFFF"));
                holder.iconImg.setBorderWidth(2f);
            } else {
                holder.iconImg.setBorderWidth(0f);
                holder.iconImg.setBorderColor(0);
            }

            String url = video.getPic_url();

            // Cancels any display still pending on this recycled view and resets it to the
            // placeholder. Without this, a slow earlier load could land on the row after it is
            // rebound.
            loader.cancelDisplayTask(holder.iconImg);
            holder.iconImg.setImageResource(R.mipmap.cat_camera_history_default);
            // The tag records which VideoInfo this holder shows now; onSuccess compares against it
            // by reference.
            holder.iconImg.setTag(video);

            // The signed URL arrives later. If the holder has been rebound to another video by
            // then, the tag check drops the result. onError does nothing, so the placeholder
            // stays.
            OssServiceManager.getInstance(mContext, video.getUuid()).getUrl(video.getUuid(), video.getOss_detail().getBucket(), video.getOss_detail().getPic_key(), new OssServiceManager.GetUrlCallback() {
                @Override
                public void onSuccess(String url) {
                    if (holder.iconImg.getTag() == video) {
                        loader.displayImage(url, holder.iconImg, options);
                    }
                }

                @Override
                public void onError(int error_code, String err_msg) {

                }
            });
            Log.e("AAA", "-" + video.getVideo_time());
            // video_time is parsed as a long and formatted by DateUtils with style 3; a
            // non-numeric value throws NumberFormatException.
            holder.time.setText(DateUtils.getDateString((Long.parseLong(video.getVideo_time())), 3).trim());

        }

        // The click listener is attached only if one was registered before this bind, and it
        // reports the position captured at bind time.
        if (mListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView iconImg;
        TextView time;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Stores the caller's list itself and redraws every row; passing null gives zero items.
     */
    public void addData(List<VideoInfo> list) {
        this.mData = list;
        this.notifyDataSetChanged();
    }
}
