/*
 * Lists manual automations, either Info objects or plain strings, as rows with a title and an
 * image. The two touch targets report the row position to separate optional listeners. A tap on
 * the image goes to the hand-execute listener, and a tap on the row layout goes to the item
 * listener.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.model.linkageModel.Info;
import com.norbetro.valtetro.R;

import java.util.ArrayList;
import java.util.List;

public class LinkageHandExecuteAdapter extends RecyclerView.Adapter<LinkageHandExecuteAdapter.myViewHolder> {

    private List<?> list = new ArrayList<>();
    private Context context;
    private OnItemClickListener onItemClick;
    /**
     * Receives taps on the row's image only, kept apart from the general item tap.
     */
    private OnHandExecuteClickListener handExecuteClick;

    public LinkageHandExecuteAdapter(Context context , List<?> list){
        this.context = context;
        this.list = list;

    }

    public void setOnItemClickListener(OnItemClickListener click){
        this.onItemClick = click;
    }

    public void setOnHandExecuteClickListener(OnHandExecuteClickListener click){
        this.handExecuteClick = click;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.linkage_hand_execute_item,viewGroup , false);
        return new myViewHolder(v);
    }

    @Override
    public void onBindViewHolder(myViewHolder myViewHolder, final int i) {

        // Info rows show their description and String rows show the string itself; any other
        // element leaves the previous text.
        if (list.get(i) instanceof Info){

            myViewHolder.textView.setText(((Info) list.get(i)).getDescription());

        }else if (list.get(i) instanceof String){

            myViewHolder.textView.setText((String) list.get(i));

        }


        // Both listeners are attached on every bind and capture i; nothing happens when the
        // matching listener is unset.
        myViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (handExecuteClick != null){
                    handExecuteClick.onClick(i);
                }

            }
        });

        myViewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onItemClick != null){

                    onItemClick.onClick(i);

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

        RelativeLayout relativeLayout;
        TextView textView;
        ImageView imageView;

        public myViewHolder(View itemView) {
            super(itemView);

            relativeLayout = itemView.findViewById(R.id.rl_linkage_hand);
            textView = itemView.findViewById(R.id.tv_linkage_hand_title);
            imageView = itemView.findViewById(R.id.iv_linkage_hand_image);
        }
    }

    public interface OnItemClickListener{

        void onClick(int position);

    }

    public interface OnHandExecuteClickListener{
        void onClick(int positon);
    }
}
