/*
 * Shows the rules or actions of an automation being built, one row per element of list. Each row
 * has a title and an optional device name, both taken by index from parallel string lists. The
 * icon comes from the element's identifier or model. A long press reports the row position to an
 * optional listener.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtetro.ydservice.model.linkageModel.RulesAndActions;
import com.norbetro.valtetro.R;
import com.norbetro.valtetro.common.LinkageStatic;

import java.util.List;

public class LinkageNewBuildAdapter  extends RecyclerView.Adapter<LinkageNewBuildAdapter.myViewHolder> {

    /**
     * Sets the row count; title and, when non-empty, equimentName are read at the same index, so
     * both must be at least as long as this list.
     */
    private List<?> list;
    private List<String> equimentName;
    private List<String> title;
    private Context context;
    private OnLongClickListener longClickListener;

    public void setLongClickListener(OnLongClickListener click){
        this.longClickListener = click;
    }

    public LinkageNewBuildAdapter(Context context , List<?> list , List<String> title , List<String> equimentName){
        this.context = context;
        this.list = list;
        this.title = title;
        this.equimentName = equimentName;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(context).inflate(R.layout.linkage_new_build_item ,viewGroup , false);
        return new myViewHolder(v);

    }

    @Override
    public void onBindViewHolder(myViewHolder myViewHolder, final int i) {

        // Read before any type check, so a title exists even for elements that are not
        // RulesAndActions.
        myViewHolder.textView.setText(title.get(i));

        // A null or empty name list leaves the name view as it was instead of failing on get(i).
        if (equimentName != null && equimentName.size() > 0){

            myViewHolder.equimentName.setText(equimentName.get(i));

        }

        // The manual, schedule and push identifiers use fixed icons; any other identifier falls
        // back to the model icon from LinkageStatic.getImgByModel.
        if (list.get(i) instanceof RulesAndActions){

            if (((RulesAndActions) list.get(i)).getIdentifier().equals("general.notify.manual")){

                myViewHolder.imageView.setImageResource(R.mipmap.linkage_hands_do_big_icon);

            }else if (((RulesAndActions) list.get(i)).getIdentifier().equals("general.notify.schedule")){

                myViewHolder.imageView.setImageResource(R.mipmap.linkage_time_big_icon);

            }else if (((RulesAndActions) list.get(i)).getIdentifier().equals("general.action.push")){

                myViewHolder.imageView.setImageResource(R.mipmap.linkage_phone_message);

            }else {
                myViewHolder.imageView.setImageResource(LinkageStatic.getImgByModel(((RulesAndActions) list.get(i)).getModel()));
            }

        }

        myViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (longClickListener != null){

                    longClickListener.onLongClick(i);

                }

                // Returning false does not consume the long press, so the platform does not treat
                // it as handled.
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called in that case.
        return list != null ? list.size() : 0;
    }

    class myViewHolder extends RecyclerView.ViewHolder{

        TextView textView;
        TextView equimentName;
        ImageView imageView;

        public myViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.tv_linkage_new_build_title);
            equimentName = itemView.findViewById(R.id.tv_linkage_new_build_equiment_name);
            imageView = itemView.findViewById(R.id.iv_linkage_new_build_img);

        }
    }

    public interface OnLongClickListener{

        void onLongClick(int position);

    }

}
