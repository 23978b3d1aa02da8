/*
 * Builds a two-level expandable list in which each group row shows a parent entity's title. Each
 * child row is itself a new ExpandableListView with a single group, the child entity, filled by
 * LinkageIfChildAdapter. That nested list changes its own height when it opens and closes, so its
 * items fit. Taps on the nested list's items go to an optional listener as outer group index,
 * child index and inner item index.
 */
package com.norbetro.valtetro.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.valtetro.ydservice.model.linkageModel.LinkageIfParentEntity;
import com.valtetro.ydservice.model.linkageModel.LinkageifChildEntity;
import com.norbetro.valtetro.R;

import java.util.ArrayList;
import java.util.List;

public class LinkageIfParentAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<LinkageIfParentEntity> list;

    /**
     * Receives the three indexes from taps inside a nested list; when it is unset, those taps are
     * only logged.
     */
    private OnChildTreeViewClickListener mTreeViewClickListener;

    public LinkageIfParentAdapter(Context context , List<LinkageIfParentEntity> list){

        this.context = context;
        this.list = list;

    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups. Every other method reads the list directly, and none
        // are called when there are no groups.
        return list != null ? list.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A group whose child list is null reports zero children, so getChild is never asked for
        // that group.
        return list.get(groupPosition).getChildEntityList() != null ? list.get(groupPosition).getChildEntityList().size() : 0;

    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public LinkageifChildEntity getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getChildEntityList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions and hasStableIds returns false, so ids are not kept across data
        // changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Reuses a recycled group view through the holder stored in its tag, and inflates and tags
        // a new one only when none is given.
        GroupHolder holder = null;
        if (convertView == null){

            convertView = LayoutInflater.from(context).inflate(R.layout.linkage_if_parent_item , null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);

        }else {

            holder = (GroupHolder) convertView.getTag();

        }

        holder.update(list.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // convertView is ignored, and each call builds a fresh nested list and adapter for the
        // single child entity at this position.
        final ExpandableListView eListView = getExpandableListView();

        List<LinkageifChildEntity> list = new ArrayList<>();

        final LinkageifChildEntity linkageifChildEntity = getChild(groupPosition ,childPosition);

        list.add(linkageifChildEntity);

        LinkageIfChildAdapter adapter = new LinkageIfChildAdapter(context , list);

        eListView.setAdapter(adapter);

        //点击事件
        eListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {


                Log.e("child item点击事件" ,"点击了aaaaaaaaaaaaaa");



                // Returning false leaves the nested list's default expand and collapse in place,
                // and the two listeners below then resize it.
                return false;
            }
        });

        //展开点击
        eListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                Log.e("展开点击事件" ,"点击了bbbbbbbbbbbbbbbb");

                // The height is one row per child title plus one for the header. For example, 3
                // titles give 4 times the linkage_general_height dimension, and a null title list
                // gives 1 row.
                AbsListView.LayoutParams ll = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,
                        linkageifChildEntity.getChildchildTitleList() != null ? (linkageifChildEntity.getChildchildTitleList().size() + 1) * (int)context.getResources().getDimension(R.dimen.linkage_general_height)
                                : 1 * (int)context.getResources().getDimension(R.dimen.linkage_general_height));

                eListView.setLayoutParams(ll);

            }
        });

        //收缩点击
        eListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

                Log.e("收缩点击事件" ,"点击了ccccccccccccccc");
                // After collapsing, the nested list shrinks back to one row, the same height
                // getExpandableListView starts it with.
                AbsListView.LayoutParams ll = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,(int)context.getResources().getDimension(R.dimen.linkage_general_height));
                eListView.setLayoutParams(ll);

            }
        });

        // Copied to a final local because the inner listener's own groupPosition parameter, which
        // is always 0 in the one-group nested list, hides the outer value.
        final int outerGroupPosition = groupPosition;

        //ExpandableListView监听item事件
        eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childIndex, long id) {

                Log.e("childchild item点击事件" ,"点击了dddddddddddddd");

                if (mTreeViewClickListener != null){

                    mTreeViewClickListener.onClickPosition(outerGroupPosition , childPosition , childIndex);

                }

                return false;
            }
        });

        return eListView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable in the outer list, so item taps are handled only by the
        // nested list's child listener above.
        return false;
    }

    class GroupHolder{
        private TextView textView;


        public GroupHolder(View v){

            textView = v.findViewById(R.id.tv_linkage_if_parent_title);

        }

        public void update(LinkageIfParentEntity model){

            textView.setText(model.getParentTitle());

        }
    }

    /**
     * 初始化ExpandableListView的属性
     */
    public ExpandableListView getExpandableListView(){
        // Starts at one row high with no dividers and no group indicator; the expand and collapse
        // listeners in getChildView later change only its height.
        ExpandableListView expandableListView = new ExpandableListView(context);

        expandableListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)context.getResources().getDimension(R.dimen.linkage_general_height)));
        //设置分割线高度为0
        expandableListView.setDividerHeight(0);
        //默认把下面滑动部分的竖线去掉
        expandableListView.setChildDivider(null);
        //默认把中间箭头去掉
        expandableListView.setGroupIndicator(null);

        return expandableListView;
    }

    public void setOnChildTreeViewClickListener(OnChildTreeViewClickListener mTreeViewClickListener){

        this.mTreeViewClickListener = mTreeViewClickListener;

    }

    public interface OnChildTreeViewClickListener{

        void onClickPosition(int positionGroup,int position,int childPosition);
    }
}
