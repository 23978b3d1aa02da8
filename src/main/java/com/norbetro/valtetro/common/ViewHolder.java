/*
 * Inflates a row from a layout and tags the row with its holder, so ViewHolder.get can find the
 * holder again when the list recycles the view. Each child view looked up is kept in a SparseArray
 * keyed by id. The setters return the holder so calls can be chained.
 */
package com.norbetro.valtetro.common;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The row of a CommonAdapter: finds the row's views once and offers setters by view id.
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how get recognises a reusable row; a view with any other tag is not reused.
        mConvertView.setTag(this);
    }

    /** The holder of convertView, or a new row of layoutId when there is none to reuse. */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A null convertView, or one whose tag is not a holder, gets a fresh row that takes
        // parent's layout params without being attached to it.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /** Loads the picture at url into the image view. */
    public ViewHolder setImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        ImageLoader.getInstance().displayImage(url, view);
        return this;
    }

    /** Loads the picture at url, showing defaultIcon before and when it can't be had. */
    public ViewHolder setImageByUrlHasDefaultIcon(int viewId, String url, int defaultIcon) {
        ImageView view = getView(viewId);
        // The options are built on each call. The default icon shows while loading, for an empty
        // url and on failure, and the picture is cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultIcon)
                .showImageForEmptyUri(defaultIcon)
                .showImageOnFail(defaultIcon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, view, options);
        return this;
    }

    public ViewHolder setVisible(int viewId) {
        getView(viewId).setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * GONE takes the view out of the layout, while setHideInvisible keeps its space.
     */
    public ViewHolder setHideGone(int viewId) {
        getView(viewId).setVisibility(View.GONE);
        return this;
    }

    public ViewHolder setHideInvisible(int viewId) {
        getView(viewId).setVisibility(View.INVISIBLE);
        return this;
    }
}
