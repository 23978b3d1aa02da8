/*
 * Shows one row per entry in a mixed list of Ability, EquipmentBundle or plain String items, each
 * with a title and an icon. A red dot and an authorization label are controlled by flags set in
 * the constructor. upDateBindStatus changes the authorization flag and rebinds every row, and a
 * row tap reports its position to an optional listener.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.model.linkageModel.Ability;
import com.valtetro.ydservice.model.linkageModel.EquipmentBundle;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.LinkageStatic;

import java.util.ArrayList;
import java.util.List;

public class LinkageGeneralAdapter extends RecyclerView.Adapter<LinkageGeneralAdapter.myViewHolder> {

    //是否显示小红点
    public static final int LINKAGE_GENERAL_POINT_ON = 0;
    public static final int LINKAGE_GENERAL_POINT_OFF = 1;

    private List<?> list = new ArrayList<>();
    private Context context;
    private OnItemClickListener listener;
    /**
     * Compared only against LINKAGE_GENERAL_POINT_OFF; any other value, including
     * LINKAGE_GENERAL_POINT_ON, leaves the dot as the layout or an earlier bind left it.
     */
    private int hasPoint;
    //是否已经授权
    private boolean hasEmpower;

    /**
     * @param hasPoint 是否有小红点
     * @param hasEmpower 是否已经授权
     */
    public LinkageGeneralAdapter(Context context , List<?> list ,int hasPoint ,boolean hasEmpower){
        this.context = context;
        this.list = list;
        this.hasPoint = hasPoint;
        this.hasEmpower = hasEmpower;

    }

    public void setOnItemClickListener(OnItemClickListener click){
        this.listener = click;
    }

    /**
     * notifyDataSetChanged is needed because onBindViewHolder reads hasEmpower only when it binds
     * a row; without it, rows already on screen would keep the old label state.
     */
    public void upDateBindStatus(boolean status){
        this.hasEmpower = status;
        notifyDataSetChanged();
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.linkage_general_item ,viewGroup , false);
        return new myViewHolder(v);
    }

    @Override
    public void onBindViewHolder(myViewHolder myViewHolder, final int i) {

        if (hasPoint == LINKAGE_GENERAL_POINT_OFF){

            myViewHolder.imagePoint.setVisibility(View.GONE);

        }

        //判断是否联动联动授权
        if (hasEmpower){

            myViewHolder.tvEmpower.setVisibility(View.VISIBLE);

        }else {

            // INVISIBLE, unlike GONE, keeps the label's space in the layout, so the row width is
            // the same whether or not the label shows.
            myViewHolder.tvEmpower.setVisibility(View.INVISIBLE);

        }

        // Selects the title and icon source by the runtime type of the element; an element of any
        // other type leaves both views unchanged.
        if (list.get(i) instanceof Ability){

            myViewHolder.textView.setText(((Ability) list.get(i)).getDescription());

            //判断定时是否显示图标
            if (((Ability) list.get(i)).getIdentifier().equals("general.notify.schedule")){

                // Only the schedule, manual and push identifiers map to an icon here; any other
                // identifier keeps the icon the holder already had.
                myViewHolder.imageView.setImageResource(R.mipmap.linkage_time_big_icon);

            }else if (((Ability) list.get(i)).getIdentifier().equals("general.notify.manual")){

                myViewHolder.imageView.setImageResource(R.mipmap.linkage_hands_do_big_icon);

            }else if (((Ability) list.get(i)).getIdentifier().equals("general.action.push")){

                //向手机发送通知图标
                myViewHolder.imageView.setImageResource(R.mipmap.linkage_phone_message);
            }

        }else if (list.get(i) instanceof EquipmentBundle){

            myViewHolder.textView.setText(((EquipmentBundle) list.get(i)).getName());
            // Device entries take their icon from their model through LinkageStatic.getImgByModel.
            myViewHolder.imageView.setImageResource(LinkageStatic.getImgByModel(((EquipmentBundle) list.get(i)).getModel()));

        }else if (list.get(i) instanceof String){

            // String entries are matched against a fixed set of label texts. A label outside that
            // set still sets the title but leaves the icon unchanged.
            myViewHolder.textView.setText((String) list.get(i));

            if (((String) list.get(i)).equals("Yeelight")){
                myViewHolder.imageView.setImageResource(R.mipmap.linkage_yeelight);
            }else if (((String) list.get(i)).equals("手动执行")){
                myViewHolder.imageView.setImageResource(R.mipmap.linkage_hands_do_big_icon);
            }else if (((String) list.get(i)).equals("定时")){
                myViewHolder.imageView.setImageResource(R.mipmap.linkage_time_big_icon);
            }else if (((String) list.get(i)).equals("执行某个智能")){
                myViewHolder.imageView.setImageResource(R.mipmap.linkage_hands_do_big_icon);
            }else if (((String) list.get(i)).equals("打开某个智能")){
                myViewHolder.imageView.setImageResource(R.mipmap.linkage_onoff_ai);
            }else if (((String) list.get(i)).equals("向手机发送通知")){
                myViewHolder.imageView.setImageResource(R.mipmap.linkage_phone_message);
            }
        }

        // The click callback receives the position i captured when the row was bound.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null){
                    listener.onClick(i);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class myViewHolder extends RecyclerView.ViewHolder{

        TextView textView;
        ImageView imageView;
        ImageView imagePoint;
        TextView tvEmpower;

        public myViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.tv_linkage_title);
            imageView = itemView.findViewById(R.id.iv_linkage_img);
            imagePoint = itemView.findViewById(R.id.iv_linkage_general_point);
            tvEmpower = itemView.findViewById(R.id.tv_linkage_empower);

        }
    }

    public interface OnItemClickListener{

        void onClick(int position);

    }
}
