/*
 * ListView adapter that shows one row per NfcCardInfo, with its name in the temp_pwd_item layout.
 * The description line is always hidden and the divider is hidden on the last row. The adapter has
 * no data until setData, and getCount returns 0 while the list is null, so the list asks for no
 * rows before then. setData replaces the list and triggers a redraw.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.ydservice.model.ble.NfcCardInfo;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.utils.MyLogger;

import java.util.ArrayList;

public class HistoryNfcAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<NfcCardInfo> nfcCardInfoList = null;


    public HistoryNfcAdapter(Context mContext) {
        this.mContext = mContext;

    }

    @Override
    public int getCount() {
        return nfcCardInfoList == null ? 0 : nfcCardInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null check, so this relies on callers staying within getCount.
        return nfcCardInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not follow cards across setData calls.
        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoder hoder =null;

        // A recycled row reuses the child views cached in its tag, and a new row is inflated and
        // tagged once.
        if(convertView==null){
            // With a null parent, the item layout's root layout_ attributes are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.temp_pwd_item,null);
            hoder = new ViewHoder();
            hoder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            hoder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            hoder.divider_line = convertView.findViewById(R.id.divider_line);
            convertView.setTag(hoder);
        }else{
            hoder = (ViewHoder) convertView.getTag();
        }

        hoder.tv_name.setText(nfcCardInfoList.get(position).getName());
        hoder.tv_desc.setVisibility(View.GONE);
        // Set both ways because rows are recycled. A row that was last and is reused elsewhere
        // must show its divider again.
        if(position == nfcCardInfoList.size()-1){
            hoder.divider_line.setVisibility(View.GONE);
        }else {
            hoder.divider_line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }


    public void setData(ArrayList<NfcCardInfo> nfcCardInfoList){

        // The size is logged before the assignment, so a null argument throws and leaves the old
        // list in place.
        MyLogger.ddLog("History").e("nfcCardInfoList.size"+nfcCardInfoList.size());
        this.nfcCardInfoList =nfcCardInfoList;
        notifyDataSetChanged();
    }

    static class ViewHoder{
        TextView tv_name,tv_desc;
        View divider_line;

    }


}
