/*
 * Binds a list of Info automations to rows that each show a title, an on/off toggle and a strip of
 * icons. The strip has one icon for the first rule and up to three for the first actions, plus a
 * marker when more actions exist. Icons come either from fixed drawables for the schedule and push
 * identifiers or from LinkageStatic.getImgByModel for device models. Row taps and toggle flips are
 * reported to optional listeners by adapter position.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.model.linkageModel.Info;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.LinkageStatic;
import com.norbetro.valtetro.customview.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class LinkageAutoExecuteAdapter extends RecyclerView.Adapter<LinkageAutoExecuteAdapter.myViewHolder> {

    /**
     * Only elements that are Info get their text, toggle and icons set; any other element type
     * only gets the click and toggle listeners.
     */
    private List<?> list = new ArrayList<>();
    private Context context;
    private OnItemClickListener onItemClick;
    /**
     * Called with the row position on every toggle change; the new on/off state is not passed
     * along, so the receiver has to read it elsewhere.
     */
    private OnToggleButtonChange toggleButtonChange;

    public LinkageAutoExecuteAdapter(Context context, List<?> list){
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener click){
        this.onItemClick = click;
    }

    public void setOnToggleButtonChang(OnToggleButtonChange change){
        this.toggleButtonChange = change;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.linkage_auto_execute_item , viewGroup , false);
        return new myViewHolder(v);
    }

    @Override
    public void onBindViewHolder(myViewHolder myViewHolder, final int i) {

        // Each branch below writes every view it controls, because a recycled holder still shows
        // whatever an earlier row put there.
        if (list.get(i) instanceof Info){

            myViewHolder.textView.setText(((Info) list.get(i)).getDescription());

            // Only an enabled value of exactly 1 turns the toggle on; 0 or any other value shows
            // it off.
            if (((Info) list.get(i)).getEnabled() == 1){

                myViewHolder.toggleButton.setToggleOn();

            }else {

                myViewHolder.toggleButton.setToggleOff();

            }

            //判断定时是否显示图标
            if (((Info) list.get(i)).getRules().get(0).getIdentifier().equals("general.notify.schedule")){

                // Only the first rule picks this icon, so every Info needs at least one rule, and
                // at least one action for the next block; index 0 is read without a size check.
                myViewHolder.imageView1.setImageResource(R.mipmap.linkage_time_big_icon);

            }else {

                myViewHolder.imageView1.setImageResource(LinkageStatic.getImgByModel(((Info) list.get(i)).getRules().get(0).getModel()));

            }

            //判断identifier 是否为向手机发送通知
            if (((Info) list.get(i)).getActions().get(0).getIdentifier().equals("general.action.push")){

                // Slot 2 always shows action 0, slot 3 shows action 1 and slot 4 shows action 2.
                myViewHolder.imageView2.setImageResource(R.mipmap.linkage_phone_message);

            }else {

                myViewHolder.imageView2.setImageResource(LinkageStatic.getImgByModel(((Info) list.get(i)).getActions().get(0).getModel()));

            }

            if (((Info) list.get(i)).getActions().size() > 1){

                // Made visible here and hidden in the else branch, so a recycled row with fewer
                // actions does not keep an old icon.
                myViewHolder.imageView3.setVisibility(View.VISIBLE);
                if (((Info) list.get(i)).getActions().get(1).getIdentifier().equals("general.action.push")){

                    myViewHolder.imageView3.setImageResource(R.mipmap.linkage_phone_message);

                }else {

                    myViewHolder.imageView3.setImageResource(LinkageStatic.getImgByModel(((Info) list.get(i)).getActions().get(1).getModel()));

                }
            }else {
                myViewHolder.imageView3.setVisibility(View.GONE);
            }

            if (((Info) list.get(i)).getActions().size() > 2){

                myViewHolder.imageView4.setVisibility(View.VISIBLE);
                if (((Info) list.get(i)).getActions().get(2).getIdentifier().equals("general.action.push")){

                    myViewHolder.imageView4.setImageResource(R.mipmap.linkage_phone_message);

                }else {

                    myViewHolder.imageView4.setImageResource(LinkageStatic.getImgByModel(((Info) list.get(i)).getActions().get(2).getModel()));

                }
            }else {
                myViewHolder.imageView4.setVisibility(View.GONE);
            }

            // The marker means some actions have no slot. For example, 5 actions fill slots 2 to 4
            // with actions 0 to 2, and this marker stands for the remaining two.
            if (((Info) list.get(i)).getActions().size() > 3){

                myViewHolder.dian.setVisibility(View.VISIBLE);

            }else {
                myViewHolder.dian.setVisibility(View.GONE);
            }

        }

        // A new listener is attached on each bind. It captures the bound position i, and the
        // callback fires only if a listener has been set.
        myViewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onItemClick != null){
                    onItemClick.onClick(i);
                }

            }
        });

        myViewHolder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (toggleButtonChange != null){
                    toggleButtonChange.onToggle(i);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the list without a null check, so the constructor must be given a non-null list.
        return list.size();
    }

    class myViewHolder extends RecyclerView.ViewHolder{

        LinearLayout linearLayout;
        TextView textView;
        ImageView imageView1;
        ImageView imageView2;
        ImageView imageView3;
        ImageView imageView4;
        TextView dian;
        ToggleButton toggleButton;

        public myViewHolder(View itemView) {
            super(itemView);

            linearLayout = itemView.findViewById(R.id.ll_linkage_auto);
            textView = itemView.findViewById(R.id.tv_linkage_auto_title);
            imageView1 = itemView.findViewById(R.id.iv_linkage_auto_img1);
            imageView2 = itemView.findViewById(R.id.iv_linkage_auto_img2);
            imageView3 = itemView.findViewById(R.id.iv_linkage_auto_img3);
            imageView4 = itemView.findViewById(R.id.iv_linkage_auto_img4);
            dian = itemView.findViewById(R.id.tv_linkage_auto_dian);
            toggleButton = itemView.findViewById(R.id.toggle_linkage_auto_notify);

        }
    }

    public interface OnItemClickListener{

        void onClick(int positon);

    }

    public interface OnToggleButtonChange{

        void onToggle(int pisition);

    }


}
