/*
 * Builds a RecyclerView list of camera history videos grouped by day. A date header is inserted
 * wherever a video's day differs from the one before it, and an optional footer row is added once
 * the end is reached. countDate records each header's adapter position in dateMap. getIndexOfSur
 * maps an adapter position back to an mData index by subtracting the headers at or before it, so
 * the count, the view types and binding all rely on dateMap matching mData. mChoose holds one
 * selection flag per mData index for multi-select mode. Thumbnails come in two steps:
 * OssServiceManager resolves a URL, then Universal Image Loader loads it.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.model.CalendarDate;
import com.valtetro.ydservice.model.VideoInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.oss.OssServiceManager;
import com.norbetro.valtetro.utils.DateUtils;
import com.norbetro.valtetro.utils.gestureUtils.FileUtils;
import com.norbetro.ydbleapi.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uses the raw adapter type so one adapter can return three holder classes; onBindViewHolder tells
 * them apart with instanceof.
 */
public class CatCameraHistoryAdapter extends RecyclerView.Adapter {

    public static final String TAG = "CatCameraHistoryAdapter";

    private Context mContext = null;

    /**
     * Headers are only placed where adjacent items fall on different days, so a day whose videos
     * are not next to each other gets more than one header.
     */
    private List<VideoInfo> mData = null;

    /**
     * Selection flags are aligned by index with mData, not with adapter positions. refreshChoose
     * only pads at the end, so earlier flags stay correct only when new videos are appended.
     */
    private List<Boolean> mChoose = null;

    private LayoutInflater mInflater = null;

    private ICatCameraHistoryListener iCatCameraHistory = null;

    private boolean isShowCheckBox = false;

    private int dateCount = 1;

    /**
     * Maps the adapter position of each date header to its day. Keys already count the headers
     * placed before them, so they are positions in the combined list, not mData indexes.
     */
    public HashMap<Integer, CalendarDate> dateMap = new HashMap<>();

    private boolean isOver30Days = false;

    /**
     * When true, getItemCount adds one extra row at the end, which getItemViewType reports as
     * BOTTOM_TYPE.
     */
    private boolean isReachBottom = false;

    /**
     * Read only by the footer when mData is empty, to choose between the no-history image and the
     * divider line.
     */
    private boolean isShowNoHistoryIcon = false;

    final int BOTTOM_TYPE = 3;

    final int DATE_TYPE = 2;

    final int VIDEO_TYPE = 1;

    private ImageLoader loader;
    private DisplayImageOptions options;


    public interface ICatCameraHistoryListener {
        void onItemClick(int position);

        void onItemCheckClick(int position);
    }

    /**
     * Computes the header map and the selection flags at once, because getItemCount needs dateMap.
     * mData must be non-null since both calls read its size.
     */
    public CatCameraHistoryAdapter(Context context, List<VideoInfo> list, String str) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = list;
        countDate();
        refreshChoose();

        loader = ImageLoader.getInstance();
        // The placeholder shows while loading, for an empty URI and on failure. Images are cached
        // in memory and on disk and decoded at a power-of-two sample size. new Handler() binds to
        // the constructing thread's Looper, so the adapter must be built on a thread that has one.
        options = new DisplayImageOptions.Builder() .showImageOnLoading(R.mipmap.cat_camera_history_default)
                .showImageForEmptyUri(R.mipmap.cat_camera_history_default)
                .showImageOnFail(R.mipmap.cat_camera_history_default).resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
                .bitmapConfig(Bitmap.Config.ARGB_8888) .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new SimpleBitmapDisplayer()).handler(new Handler()).build();

        // Item ids are plain positions; see getItemId.
        setHasStableIds(true);
    }

    public boolean isOver30Days() {
        return isOver30Days;
    }

    public void setOver30Days(boolean over30Days) {
        isOver30Days = over30Days;
    }

    public void setCatCameraHistoryListener(ICatCameraHistoryListener catCameraHistoryListener) {
        iCatCameraHistory = catCameraHistoryListener;
    }

    public List<Boolean> getmChoose() {
        return mChoose;
    }

    /**
     * @return the video ids of the chosen items
     */
    public List<String> getChoose() {
        // Maps each true flag to the video id at the same index. Flags past the end of mData are
        // skipped, which can happen if mData shrinks without resetChoose.
        List<String> data = new ArrayList<String>();
        for (int i = 0; i < mChoose.size(); i++) {
            if (mChoose.get(i)) {
                if (mData != null && mData.size() - 1 >= i) {
                    VideoInfo video_info = mData.get(i);
                    data.add(video_info.getVideo_id());
                }
            }
        }
        return data;
    }

    public boolean isReachBottom() {
        return isReachBottom;
    }

    public void setReachBottom(boolean reachBottom) {
        isReachBottom = reachBottom;
    }

    public void setShowNoHistoryIcon(boolean isShow) {
        this.isShowNoHistoryIcon = isShow;
    }

    /**
     * The first call builds one false flag per video. Later calls only append false flags for
     * videos beyond the current length, keeping existing choices: for example, 5 flags and 8
     * videos adds 3. If mData shrank, the extra flags are left in place.
     */
    public void refreshChoose() {
        if (mChoose == null) {
            mChoose = new ArrayList<Boolean>();
            for (int i = 0; i < mData.size(); i++) {
                mChoose.add(new Boolean(false));
            }
        } else {
            for (int i = mChoose.size(); i < mData.size(); i++) {
                mChoose.add(false);
            }
        }
    }

    /**
     * Drops all selections and resizes mChoose to exactly mData's length.
     */
    public void resetChoose() {
        if (mChoose == null) {
            mChoose = new ArrayList<Boolean>();
        }
        mChoose.clear();
        for (int i = 0; i < mData.size(); i++) {
            mChoose.add(new Boolean(false));
        }
    }

    /**
     * 选中全部
     */
    public void chooseAll() {
        // Only sets entries that already exist; call refreshChoose or resetChoose first if mData
        // has grown.
        for (int i = 0; i < mChoose.size(); i++) {
            mChoose.set(i, new Boolean(true));
        }
    }

    /**
     * 不选中全部
     */
    public void unChooseAll() {
        for (int i = 0; i < mChoose.size(); i++) {
            mChoose.set(i, new Boolean(false));
        }
    }

    public void setShowCheckBox(boolean isShow) {
        isShowCheckBox = isShow;
    }

    public boolean isShowCheckBox() {
        return isShowCheckBox;
    }

    /**
     * Must be rerun whenever mData changes and before the list is notified, since positions, the
     * count and view types all derive from dateMap. Item 0 never gets a header. An empty or
     * one-item list leaves the map empty. video_time must parse as a long, or parseLong throws.
     */
    public void countDate() {
        dateMap.clear();
        for (int i = 1; i < mData.size(); i++) {
            CalendarDate lastDate = DateUtils.getCalendarDate(Long.parseLong(mData.get(i - 1).getVideo_time()));
            CalendarDate date = DateUtils.getCalendarDate(Long.parseLong(mData.get(i).getVideo_time()));
            // Compares formatted day strings, so two times on the same calendar day never get a
            // header between them.
            if (!lastDate.getDateFormat("yyyy年MM月dd日").equals(date.getDateFormat("yyyy年MM月dd日"))) {
                // Adding the number of headers already placed shifts the mData index to a list
                // position. For days A, A, B, C, B gets key 2 (2+0) and C gets key 4 (3+1), so the
                // rows are v0, v1, B, v2, C, v3.
                dateMap.put(i + dateMap.size(), date);
            }
        }
    }

    /**
     * 判断该位置是不是日期
     */
    public boolean containDates(int position) {
        // A linear scan over the keys, giving the same answer as dateMap.containsKey(position).
        Set<Integer> keySet = dateMap.keySet();
        for (Integer pos : keySet) {
            if (pos == position) {
                return true;
            }
        }
        return false;
    }

    /**
     * Subtracts one for every header key at or before the position. With headers at 2 and 4,
     * position 3 gives index 2 and position 5 gives index 3. The result is only meaningful for
     * video rows.
     */
    public int getIndexOfSur(int position) {
        int returnPos = position;
        Set<Map.Entry<Integer, CalendarDate>> entrySet = dateMap.entrySet();
        Iterator<Map.Entry<Integer, CalendarDate>> it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, CalendarDate> itemEntry = it.next();
            Integer key = itemEntry.getKey();
            if (position >= key) {
                returnPos--;
            }
        }
        return returnPos;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are tested first, so a header key takes precedence over the footer rule.
        if (containDates(position)) {
            return DATE_TYPE;
        }

        if (isReachBottom) {
            if (position == getItemCount() - 1) {
                return BOTTOM_TYPE;
            }
        }

        return VIDEO_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (itemType == VIDEO_TYPE) {
            View v = mInflater.inflate(R.layout.item_cat_camera_history, null);
            viewHolder = new CatCameraHistoryViewHolder(v);
        } else if (itemType == DATE_TYPE) {
            View v = mInflater.inflate(R.layout.item_cat_camera_history_date, parent, false);
            viewHolder = new CatCameraHistoryDateViewHolder(v);
        } else if (itemType == BOTTOM_TYPE) {
            View v = mInflater.inflate(R.layout.item_cat_camera_history_bottom, parent, false);
            viewHolder = new CatCameraHistoryBottomViewHolder(v);
        }

        // Returns null for any other type, which getItemViewType never produces.
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {
        MyLogger.ddLog(TAG).i("position " + position + "   view" + h.itemView.toString());

        if (h instanceof CatCameraHistoryViewHolder) {
            // Resolves the mData index through getIndexOfSur, so dateMap must match the current
            // data when binding.
            final VideoInfo info = mData.get(getIndexOfSur(position));
            final CatCameraHistoryViewHolder holder = (CatCameraHistoryViewHolder) h;

            // TextUtils.equals accepts null, so a missing flag falls to the grey branch.
            if (TextUtils.equals(info.getIs_read(), "1")) {
                holder.iv_video_tab.setImageResource(R.mipmap.icon_no_read);
                holder.tv_video_time.setTextColor(mContext.getResources().getColor(R.color.valtetro_yellow));
                holder.tv_video_msg.setTextColor(mContext.getResources().getColor(R.color.text_color_black2));
            } else {
                holder.iv_video_tab.setImageResource(R.mipmap.icon_has_read);
                holder.tv_video_time.setTextColor(mContext.getResources().getColor(R.color.text_color_grey1));
                holder.tv_video_msg.setTextColor(mContext.getResources().getColor(R.color.text_color_grey1));
            }

            holder.tv_video_time.setText(DateUtils.getDateFromNum(Long.parseLong(info.getVideo_time()), "HH:mm:ss"));
            // Types 0, 1, 11, 12 and 13 fall back to a fixed caption when the title is null; any
            // other type shows the title as it is, even if null.
            if (info.getPush_type() == 0) {
                holder.tv_video_msg.setText(info.getVideo_title() == null ? "有人出现在门口" : info.getVideo_title() );
            } else if (info.getPush_type() == 1) {
                holder.tv_video_msg.setText(info.getVideo_title() == null ? "有人在门口停留" : info.getVideo_title());
            } else if (info.getPush_type() == 11) { //人形长时间停留
                holder.tv_video_msg.setText(info.getVideo_title() == null ? "有人在门口长时间停留" : info.getVideo_title());
            } else if (info.getPush_type() == 12) { //猫眼被撬
                holder.tv_video_msg.setText(info.getVideo_title() == null ? "猫眼被撬" : info.getVideo_title());
            } else if (info.getPush_type() == 13) { //猫眼一键报警
                holder.tv_video_msg.setText(info.getVideo_title() == null ? "猫眼一键报警" : info.getVideo_title());
            } else {
                holder.tv_video_msg.setText(info.getVideo_title());
            }

            // Reports the mData index, not the adapter position. In selection mode this listener
            // is replaced further down.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iCatCameraHistory != null) {
                        iCatCameraHistory.onItemClick(getIndexOfSur(position));
                    }
                }
            });

            // Sets the timeline connector lines. The first row and the first video after a header
            // have no line above; the last video before a header, or the last row, has none below.
            // With the footer present, the last video is not getItemCount() - 1, so both of its
            // lines show.
            if (position == 0) {
                holder.ll_line_up.setVisibility(View.INVISIBLE);
                holder.ll_line_down.setVisibility(View.VISIBLE);
            } else if (getItemViewType(position + 1) == DATE_TYPE) {
                holder.ll_line_up.setVisibility(View.VISIBLE);
                holder.ll_line_down.setVisibility(View.INVISIBLE);
            } else if (getItemViewType(position - 1) == DATE_TYPE) {
                holder.ll_line_up.setVisibility(View.INVISIBLE);
                holder.ll_line_down.setVisibility(View.VISIBLE);
            } else if (position == getItemCount() - 1) {
                holder.ll_line_up.setVisibility(View.VISIBLE);
                holder.ll_line_down.setVisibility(View.INVISIBLE);
            } else {
                holder.ll_line_up.setVisibility(View.VISIBLE);
                holder.ll_line_down.setVisibility(View.VISIBLE);
            }

            if (holder.iv_video_surface.getTag() != null) {
                MyLogger.ddLog(TAG).i("TAG:" + holder.iv_video_surface.getTag() + "   " + " video_id:" + info.getVideo_id());
            }

            // The tag holds the video id whose thumbnail is in, or loading into, this view.
            // Rebinding for the same id skips the whole fetch, so the placeholder does not flash
            // again.
            if (holder.iv_video_surface.getTag() == null ||
                    !holder.iv_video_surface.getTag().equals(info.getVideo_id())) {
                holder.iv_video_surface.setTag(info.getVideo_id());
                holder.iv_video_surface.setImageResource(R.mipmap.cat_camera_history_default);

                // OssServiceManager turns the bucket and picture key into a URL, and only then
                // does the image loader download it; getOss_detail() must be non-null here.
                OssServiceManager.getInstance(mContext, info.getUuid()).getUrl(info.getUuid(), info.getOss_detail().getBucket(), info.getOss_detail().getPic_key(), new OssServiceManager.GetUrlCallback() {

                    @Override
                    public void onSuccess(String url) {
                        loader.displayImage(url, holder.iv_video_surface, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                                if (bitmap != null) {

                                    // Halves both dimensions before rounding, so a 640x360 frame
                                    // becomes 320x180. The corner radius of 10 is in that bitmap's
                                    // pixels.
                                    Bitmap scaleBit = FileUtils.compressImg(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                                    RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(mContext.getResources(), scaleBit);
                                    round.setAntiAlias(true);
                                    round.setCornerRadius(10);
                                    holder.iv_video_surface.setImageDrawable(round);
                                } else {
                                    holder.iv_video_surface.setImageResource(R.mipmap.cat_camera_history_default);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Clears the tag only if the view still belongs to this video, so the next
                        // bind retries instead of skipping a failed load.
                        if (info.getVideo_id() != null && info.getVideo_id().equals(holder.iv_video_surface.getTag())) {
                            holder.iv_video_surface.setTag(null);
                        }
                    }
                });
            }


            if (isShowCheckBox) {
                holder.rl_checkbox.setVisibility(View.VISIBLE);
                // The check state comes from mChoose at the mData index, not the adapter position.
                holder.checkbox_history_item.setChecked(mChoose.get(getIndexOfSur(position)));
            } else {
                holder.rl_checkbox.setVisibility(View.GONE);
            }

            // in selection mode a click toggles the item's check state
            if (isShowCheckBox) {
                // Replaces the click listener set above, so while check boxes show, a tap toggles
                // the flag instead of calling onItemClick. Note that onItemCheckClick receives the
                // adapter position, while onItemClick receives the mData index.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean check = !mChoose.get(getIndexOfSur(position));
                        mChoose.set(getIndexOfSur(position), check);
                        holder.checkbox_history_item.setChecked(check);
                        iCatCameraHistory.onItemCheckClick(position);
                    }
                });
            }

        } else if (h instanceof CatCameraHistoryDateViewHolder) {
            CatCameraHistoryDateViewHolder holder = (CatCameraHistoryDateViewHolder) h;
            if (containDates(position)) {
                // Header rows look up their day directly by adapter position, since that is how
                // dateMap is keyed.
                CalendarDate date = dateMap.get(position);
                holder.tv_history_date.setText(date.getDateFormat("yyyy年MM月dd日"));
            }
        } else if (h instanceof CatCameraHistoryBottomViewHolder) {
            CatCameraHistoryBottomViewHolder holder = (CatCameraHistoryBottomViewHolder) h;
            // With videos loaded, the footer marks the end of the list. With none, it serves as
            // the empty state, showing the image or the divider depending on isShowNoHistoryIcon.
            if (mData.size() > 0) {
                holder.tv.setText("到底啦");
                holder.iv_no_history.setVisibility(View.GONE);
                holder.line_no_history.setVisibility(View.VISIBLE);
                holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                holder.tv.setText("暂无动态");
                if (isShowNoHistoryIcon) {
                    holder.iv_no_history.setVisibility(View.VISIBLE);
                    holder.line_no_history.setVisibility(View.GONE);
                } else {
                    holder.iv_no_history.setVisibility(View.GONE);
                    holder.line_no_history.setVisibility(View.VISIBLE);
                }
                holder.tv.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public int getItemCount() {
        Log.i("123", "" + mData.size() + dateMap.size() );
        // Count is videos plus headers, plus one footer row once isReachBottom is set; 4 videos
        // with 2 headers and the footer give 7.
        if (!isReachBottom) {
            return mData.size() + dateMap.size();
        } else {
            return mData.size() + dateMap.size() + 1;
        }
    }

    @Override
    public long getItemId(int position) {
        // Because ids equal positions, an item's id changes whenever headers or videos before it
        // are added or removed.
        return position;
    }


    /**
     * Views of one video row. The itemView field repeats the inherited one with the same view.
     */
    class CatCameraHistoryViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView iv_video_tab;

        TextView tv_video_time;

        TextView tv_video_msg;

        ImageView iv_video_surface;

        CheckBox checkbox_history_item;

        LinearLayout ll_line_up;

        LinearLayout ll_line_down;

        RelativeLayout rl_checkbox;

        public CatCameraHistoryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iv_video_tab = (ImageView) itemView.findViewById(R.id.iv_video_tab);
            tv_video_time = (TextView) itemView.findViewById(R.id.tv_video_time);
            tv_video_msg = (TextView) itemView.findViewById(R.id.tv_video_msg);
            iv_video_surface = (ImageView) itemView.findViewById(R.id.iv_video_surface);
            checkbox_history_item = (CheckBox) itemView.findViewById(R.id.checkbox_history_item);
            ll_line_up = (LinearLayout) itemView.findViewById(R.id.ll_line_up);
            ll_line_down = (LinearLayout) itemView.findViewById(R.id.ll_line_down);
            rl_checkbox = (RelativeLayout) itemView.findViewById(R.id.rl_checkbox);
        }
    }

    class CatCameraHistoryDateViewHolder extends RecyclerView.ViewHolder {

        TextView tv_history_date;

        public CatCameraHistoryDateViewHolder(View itemView) {
            super(itemView);
            tv_history_date = (TextView) itemView.findViewById(R.id.tv_history_date);
        }
    }

    /**
     * Footer views: the end-of-list or empty text, the no-history image and the divider line.
     */
    class CatCameraHistoryBottomViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView tv;
        ImageView iv_no_history;
        View line_no_history;

        public CatCameraHistoryBottomViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tv = (TextView) itemView.findViewById(R.id.tv);
            iv_no_history = (ImageView) itemView.findViewById(R.id.iv_no_history);
            line_no_history = itemView.findViewById(R.id.line_no_history);
        }
    }

}
