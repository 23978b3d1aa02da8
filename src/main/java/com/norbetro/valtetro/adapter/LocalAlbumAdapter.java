/*
 * Builds a date-grouped gallery of the photos and videos in one directory for a RecyclerView.
 * setmData scans the directory and gives each file an entry. A video takes its details from the
 * CloudVideoDao record named after the file, or its duration from a MediaPlayer when there is no
 * record. setmData then sorts the entries by getTime, largest first, and rebuilds mDateMap, which
 * places one header row before each run of entries that share a date. Adapter positions mix header
 * rows and media rows: getItemViewType checks mDateMap, and getIndexOfSur turns a media row's
 * position back into its index in mData. Taps on media rows go to the ILocalAlbumListener.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.model.LocalVideoInfo;
import com.valtetro.ydservice.model.VideoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.sql.CloudVideoDao;
import com.norbetro.valtetro.utils.AsyncImageLoader;
import com.norbetro.valtetro.utils.DateUtils;
import com.norbetro.valtetro.utils.MyLogger;
import com.norbetro.valtetro.utils.gestureUtils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalAlbumAdapter extends RecyclerView.Adapter {

    public static final String TAG = "LocalAlbumAdapter";

    private Context CTX;
    private CloudVideoDao mCloudVideoDao;
    private ILocalAlbumListener mListener;
    /**
     * Media entries in display order. Only setmData rebuilds mDateMap, so changing this list any
     * other way leaves the headers, getItemCount and the position mapping out of step with it.
     */
    public List<LocalVideoInfo> mData = new ArrayList<>();
    private MediaPlayer mPlayer;
    private LayoutInflater inflater;

    /**
     * Keys are the adapter positions of date header rows, and values are the date text shown in
     * them.
     */
    public HashMap<Integer, String> mDateMap = new HashMap<>();

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder.
     */
    final int DATE_TYPE = 2;
    final int VIDEO_TYPE = 1;

    private AsyncImageLoader loader;

    private static final String videoPicDir = "videoPic";
    /**
     * Path fragment under external storage where onBindViewHolder looks for thumbnails of videos
     * that have a cloud id; the image loader also caches into it.
     */
    private String cachePath;

    /**
     * The MediaPlayer made here serves only the first setmData call, which releases it.
     */
    public LocalAlbumAdapter(Context CTX, String cachePath) {
        this.CTX = CTX;
        inflater = LayoutInflater.from(CTX);
        mPlayer = new MediaPlayer();
        mCloudVideoDao = new CloudVideoDao(CTX);
        loader = new AsyncImageLoader(CTX);
        loader.setCache2File(true);
        loader.setCachedDir(cachePath);
        this.cachePath = cachePath;
    }

    public ILocalAlbumListener getmListener() {
        return mListener;
    }

    public void setmListener(ILocalAlbumListener mListener) {
        this.mListener = mListener;
    }

    public void setmData(String fileDirpath) {

        mData.clear();

        File theFileDir = new File(fileDirpath);
        // Creating a missing directory lets a first scan list an empty folder.
        if (!theFileDir.exists()) theFileDir.mkdir();

        long length;
        // Each scan releases the player and sets it to null at the end, so every scan after the
        // first needs a new one.
        if (mPlayer == null) mPlayer = new MediaPlayer();
        List<File> videoFiles = Arrays.asList(theFileDir.listFiles());
        for (File file : videoFiles) {
            length = file.length();

            // Empty files are skipped.
            if (length <= 0) continue;
            int fileType = FileUtils.judgePicOrVideo(file);
            long duration = 0;
            // Type 1 is handled as a video and type 2 as a picture; any other type is left out of
            // the album.
            if (fileType == 1) {
                try {
                    // reset clears the previous file from the shared player before the next data
                    // source is set. If preparing fails, the exception is only printed and
                    // duration stays 0.
                    mPlayer.reset();
                    mPlayer.setDataSource(file.getAbsolutePath());
                    mPlayer.prepare();

                    duration = mPlayer.getDuration();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The record is looked up by the name up to the first dot, so clip.mp4 and
                // clip.part.mp4 both use the key clip. With a record, its date-time is parsed and
                // multiplied by 1000, and its video id and detail are kept. Without one, only
                // videos longer than 1000 are kept, so a file whose duration could not be read is
                // dropped.
                VideoInfo mVideoInfo = mCloudVideoDao.getVideoInfo(file.getName().split("\\.")[0]);
                if (mVideoInfo != null)
                    mData.add(new LocalVideoInfo(file, fileType, Integer.parseInt(mVideoInfo.getVideo_date_time())*1000,
                            Long.parseLong(mVideoInfo.getVideo_time()), mVideoInfo.getVideo_id(),
                            mVideoInfo.getOss_detail()));
                else if (duration>1000)
                    mData.add(new LocalVideoInfo(file, fileType, (int)duration,
                            file.lastModified(), "", null));
            } else if (fileType == 2) {
                // Pictures get 0 in the third argument, where a video without a record gets its
                // duration, and their last-modified time in the fourth.
                mData.add(new LocalVideoInfo(file, fileType, 0,
                        file.lastModified(), "", null));
            }

        }
        // Released and nulled here, so the null check above builds a new player on the next scan.
        mPlayer.release();
        mPlayer = null;
        // Sorting must come before countDate. Headers are placed wherever neighbouring entries
        // differ in date, so unsorted data would show the same date more than once.
        Collections.sort(mData, new LocalVideoComparator());
        countDate();
    }

    /**
     * Linear scan of the header keys; true means the position shows a date header, not a media
     * entry.
     */
    public boolean isDatePosition(int position) {
        Set<Integer> indexs = mDateMap.keySet();
        for (Integer index : indexs) {
            if (index == position) return true;
        }
        return false;
    }

    /**
     * Walks mData in order and starts a new header whenever the date text changes. A header's key
     * is its entry index plus the number of headers already placed, because each earlier header
     * shifts later rows down by one. With dates A,A,B,B,C the keys are 0→A, 3→B (index 2 plus 1)
     * and 6→C (index 4 plus 2), giving 8 rows in all. Returns the header count; empty data gives
     * none.
     */
    private int countDate() {
        mDateMap.clear();
        if (mData.size() > 0) {
            String tempDate = DateUtils.getDateFromNum(mData.get(0).getTime());
            mDateMap.put(0, tempDate);
            if (mData.size() > 0) {
                for (int i = 0; i < mData.size(); i++) {
                    String s = DateUtils.getDateFromNum(mData.get(i).getTime());
                    if (!tempDate.equals(s)) {
                        int index = mDateMap.entrySet().size();
                        mDateMap.put(i + index, s);
                        tempDate = s;
                    }
                }
            }
        }
        return mDateMap.entrySet().size();
    }

    /**
     * Turns an adapter position into an mData index by subtracting every header at or before it.
     * With headers at 0, 3 and 6, position 4 gives 4 - 2 = 2 and position 7 gives 7 - 3 = 4. The
     * result is only meaningful for positions that are not headers.
     */
    private int getIndexOfSur(int index) {
        int numDateBefore = 0;
        Set<Map.Entry<Integer, String>> sets = mDateMap.entrySet();
        for (Map.Entry<Integer, String> map : sets) {
            if (index >= map.getKey()) {
                numDateBefore++;
            }
        }
        return index - numDateBefore;
    }

    @Override
    public int getItemViewType(int position) {
        if (isDatePosition(position))
            return DATE_TYPE;
        else
            return VIDEO_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mViewHolder = null;
        if (viewType == DATE_TYPE) {
            mViewHolder = new DateViewHolder(inflater.inflate(R.layout.album_item_date, null));
        } else if (viewType == VIDEO_TYPE) {
            mViewHolder = new VideoViewHolder(inflater.inflate(R.layout.album_item_sur, null));
        }
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DateViewHolder) {
            DateViewHolder mDateViewHolder = (DateViewHolder) holder;
            // Header rows are exactly the positions stored as keys in mDateMap, so the lookup
            // finds their date text.
            mDateViewHolder.tv_date.setText(mDateMap.get(position));

        } else {
            final VideoViewHolder vvh = (VideoViewHolder) holder;

            // The state label is hidden on every media row.
            vvh.tv_state.setVisibility(View.GONE);

            final LocalVideoInfo info = mData.get(getIndexOfSur(position));

            if (info.getFileType() == 1) {

                // A video without a cloud id looks for a thumbnail in a videoPic folder beside the
                // file, so /x/clip.mp4 maps to /x/videoPic/clip.jpg. When no drawable comes back,
                // FileUtils.setLocalVideoSur is given the video's own path instead.
                if (TextUtils.isEmpty(info.getVideo_id())) {
                    String filename = FileUtils.getFileNameNoEx(info.getFile().getName());

                    MyLogger.ddLog(TAG).e(info.getFile().getParent() + "");
                    String imgpath = info.getFile().getParent() + File.separator + videoPicDir + File.separator + filename + ".jpg";

                    MyLogger.ddLog(TAG).e(imgpath);

                    RoundedBitmapDrawable drawable = FileUtils.getBitmap(CTX, imgpath, 10);

                    if (null == drawable) {

                        FileUtils.setLocalVideoSur(CTX, info.getFile().getAbsolutePath(), vvh.iv_sur, 10);
                    } else
                        vvh.iv_sur.setImageDrawable(drawable);

                } else {
                    // A video with a cloud id uses external storage + cachePath + id + .jpg.
                    // cachePath is joined by plain concatenation, so it must carry its own leading
                    // and trailing separators. A missing file has length 0, so a missing thumbnail
                    // and an empty one both fall back to the video path.
                    File sd = Environment.getExternalStorageDirectory();
                    File picFile = new File(sd + cachePath + info.getVideo_id() + ".jpg");
                    if (picFile.length() <= 0) {
                        FileUtils.setLocalVideoSur(CTX, info.getFile().getAbsolutePath(), vvh.iv_sur, 10);
                    } else {
                        vvh.iv_sur.setImageDrawable(FileUtils.getBitmap(CTX, picFile.getAbsolutePath(), 10));
                    }
                }

                // The cast binds before the division, so the value is truncated to int and then
                // divided by 1000 before formatting; 65000 becomes 65.
                vvh.tv_time_length.setText(DateUtils.getTimeFromNum((int) info.getTimeLong() / 1000));
                vvh.tv_time_length.setVisibility(View.VISIBLE);

                // The click uses the entry bound to this row. setmListener must have been called
                // before any tap.
                vvh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyLogger.ddLog(TAG).i(info.getFile().getAbsolutePath());
                        mListener.clickOnVideo(info.getFile());
                    }
                });

            } else if (mData.get(getIndexOfSur(position)).getFileType() == 2) {
                String url = Uri.fromFile(info.getFile()).toString();
                // The picture loads from its file URI, and only a completed load is shown, redrawn
                // with corner radius 10 to match the video thumbnails. Start, failure and cancel
                // leave the view as it is.
                ImageLoader.getInstance().displayImage(url, vvh.iv_sur, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(CTX.getResources(), bitmap);
                        d.setAntiAlias(true);
                        d.setCornerRadius(10);
                        vvh.iv_sur.setImageDrawable(d);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

                // Hidden here because a holder reused from a video row would still show that
                // video's length.
                vvh.tv_time_length.setVisibility(View.GONE);
                vvh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyLogger.ddLog(TAG).i(info.getFile().getAbsolutePath());
                        mListener.clickOnPict(info.getFile());
                    }
                });
            }

        }
    }

    @Override
    public int getItemCount() {
        // One row per media entry plus one per date header.
        return mData.size() + mDateMap.entrySet().size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_sur;
        TextView tv_time_length;
        TextView tv_state;

        View itemView;

        public VideoViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            tv_time_length = (TextView) itemView.findViewById(R.id.tv_time_length);
            iv_sur = (ImageView) itemView.findViewById(R.id.iv_sur);
            tv_state = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date;

        public DateViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        }
    }

    /**
     * Orders entries by getTime, larger values first. Collections.sort is stable, so entries with
     * equal times keep the order of the directory listing.
     */
    class LocalVideoComparator implements Comparator<LocalVideoInfo> {
        @Override
        public int compare(LocalVideoInfo i1, LocalVideoInfo i2) {
            long l1 = i1.getTime();
            long l2 = i2.getTime();

            if (l1 > l2) return -1;
            else if (l1 < l2) return 1;

            return 0;
        }
    }

    /**
     * Receives taps on media rows: clickOnVideo for type 1 files and clickOnPict for type 2.
     */
    public interface ILocalAlbumListener {
        void clickOnVideo(File file);

        void clickOnPict(File file);
    }
}
