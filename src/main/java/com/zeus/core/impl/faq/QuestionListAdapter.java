/*
 * Feeds a list of QuestionGroup objects, each holding QuestionItem children, into an
 * ExpandableListView. Group and child rows are inflated from layouts found by name and recycled
 * through convertView, with a view holder kept in each view's tag. Group rows toggle their own
 * expansion and report an SDK event when a group is expanded.
 */
package com.zeus.core.impl.faq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zeus.core.impl.analytics.AnalyticsManager;

import java.util.List;

/**
 * QuestionListAdapter
 */
public class QuestionListAdapter extends BaseExpandableListAdapter {

    protected Context context;
    /**
     * Elements must be QuestionGroup, and each group's items must be QuestionItem; other types
     * fail at the casts.
     */
    protected List groups;
    protected LayoutInflater inflater;

    /**
     * Kept so that group rows can expand and collapse their group directly.
     */
    protected ExpandableListView listView;

    public QuestionListAdapter(Context context, ExpandableListView listView, List groups) {
        this.context = context;
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A null groups list, null group or null items list yields null. Positions outside the
        // list still throw from List.get.
        if (groups != null && groups.get(groupPosition) != null && ((QuestionGroup) groups.get(groupPosition)).items != null) {
            return ((QuestionGroup) groups.get(groupPosition)).items.get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, in line with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Only a fresh view is inflated and given a holder; a recycled view keeps its holder. bind
        // gets the current positions because the view may have shown another child before.
        if (convertView == null) {
            convertView = inflater.inflate(context.getResources().getIdentifier("zeus_dialog_kefu_common_question_item", "layout", context.getPackageName()), parent, false);
            convertView.setTag(new ItemViewHolder(context, groupPosition, childPosition, convertView));
        }

        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        holder.bind(convertView, (QuestionGroup) getGroup(groupPosition), (QuestionItem) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Follows the same null rules as getChild, so a missing group or items list counts as zero
        // children.
        if (groups != null && groups.get(groupPosition) != null && ((QuestionGroup) groups.get(groupPosition)).items != null) {
            return ((QuestionGroup) groups.get(groupPosition)).items.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groups != null) {
            return groups.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        if (groups != null) {
            return groups.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(context.getResources().getIdentifier("zeus_dialog_kefu_common_question_category_item", "layout", context.getPackageName()), parent, false);
            // The holder ignores the position passed here; the position that counts arrives in
            // bind.
            convertView.setTag(new CategoryViewHolder(listView, groupPosition, convertView));
        }

        CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();
        holder.bind(convertView, (QuestionGroup) getGroup(groupPosition), groupPosition, isExpanded);
        return convertView;
    }

    static class CategoryViewHolder {

        ExpandableListView listView;
        TextView titleView;

        CategoryViewHolder(ExpandableListView listView, int groupPosition, View view) {
            this.listView = listView;

            Context context = view.getContext();
            titleView = (TextView) view.findViewById(context.getResources().getIdentifier("zeus_dialog_kefu_common_question_category_item_title", "id", context.getPackageName()));
        }

        /**
         * Called on every getGroupView, so the click listener is replaced each time and always
         * captures the row's current group and position.
         */
        void bind(View view, final QuestionGroup group, final int groupPosition, boolean isExpanded) {
            if (group != null) {
                titleView.setText(group.title);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listView != null) {
                        // A click toggles the group, and only expanding sends the event, keyed by
                        // group id. For example, id "3" gives "click_common_question_category_3".
                        if (listView.isGroupExpanded(groupPosition)) {
                            listView.collapseGroup(groupPosition);
                        } else {
                            listView.expandGroup(groupPosition);
                            if (group != null) {
                                AnalyticsManager.getInstance().onSdkEvent("click_common_question_category_" + group.id);
                            }
                        }
                    }
                }
            });
        }
    }

    static class ItemViewHolder {

        TextView titleView;
        TextView descView;

        Context context;

        ItemViewHolder(Context context, int groupPosition, int childPosition, View view) {
            this.context = context;

            titleView = (TextView) view.findViewById(context.getResources().getIdentifier("zeus_dialog_kefu_common_question_item_title", "id", context.getPackageName()));
            descView = (TextView) view.findViewById(context.getResources().getIdentifier("zeus_dialog_kefu_common_question_item_desc", "id", context.getPackageName()));
        }

        /**
         * Text is set only when item is non-null.
         */
        public void bind(View view, QuestionGroup group, QuestionItem item) {
            if (item != null) {
                titleView.setText(item.title);
                descView.setText(item.description);
            }
        }
    }
}
