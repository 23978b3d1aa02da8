package com.norbetro.valtetro.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A click on a list row: its position, the view clicked and the row's holder.
 */
public interface OnItemClickListener {
    void onItemClick(int position, View v, RecyclerView.ViewHolder vh);
}
