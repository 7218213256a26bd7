/*
 * Feeds an expandable list where each group is a feature area and each child is one check row.
 * Group rows show the group label and an open or closed arrow. Child rows show the check title and
 * a pass, fail or not-tested label with an icon. Layouts, view ids and drawables are looked up by
 * name at runtime in the host package, so those resources must exist there. Failed payment,
 * order-completion and login rows, failed rows carrying a detail, and analytics rows that passed
 * and carry a detail open an error-details dialog when tapped.
 */
package com.zeus.core.impl.debug;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zeus.core.impl.debug.CheckItem.CheckResult;
import com.zeus.core.impl.debug.CheckItem.CheckType;
import com.zeus.core.impl.debug.FeatureGroup.FeatureModule;
import com.zeus.core.impl.errordetails.ErrorDetailsDialog;
import com.zeus.core.impl.log.LogBuffer;
import com.zeus.core.impl.paycache.PayOrderCache;
import com.zeus.pay.api.entity.PayOrderInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DebugToolAdapter extends BaseExpandableListAdapter{

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * The list is used as given and never copied. A null list makes the adapter report zero
     * groups.
     */
    protected List<FeatureGroup> groups;

    public DebugToolAdapter(Context context, List<FeatureGroup> groups) {
        this.context = context;
        this.groups = groups;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        // A null list counts as empty, so the list view shows nothing instead of failing.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups != null ? groups.get(groupPosition) : null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null list, a null group or a null item list all give zero children. Positions outside
        // the list are not checked and are passed straight to List.get.
        return groups != null
                && groups.get(groupPosition) != null
                && groups.get(groupPosition).items != null
                ? groups.get(groupPosition).items.size() : 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups != null
                && groups.get(groupPosition) != null
                && groups.get(groupPosition).items != null
                ? groups.get(groupPosition).items.get(childPosition) : null;
    }

    /**
     * Ids are plain positions. Child ids repeat across groups, which matches hasStableIds
     * returning false.
     */
    @Override
    public long getGroupId(int groupPosition) {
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

    /**
     * Inflates a row only when there is no recycled view, and stores its holder as the view tag so
     * later calls reuse it. The positions handed to the holder constructor only describe the row
     * that first inflated it. The actual row is always taken from bind.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final StateViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(context.getResources().getIdentifier("zeus_dialog_debug_tool_state_item",
                    "layout", context.getPackageName()), parent, false);
            viewHolder = new StateViewHolder(context, groupPosition, childPosition, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StateViewHolder) convertView.getTag();
        }

        // Binding runs on every call because a recycled view may have shown a different check
        // before.
        viewHolder.bind(convertView, (FeatureGroup) getGroup(groupPosition), (CheckItem) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final CategoryViewHolder viewHolder;
        if (convertView == null) {
            // getIdentifier returns 0 when the name is missing from the package, and inflate then
            // fails.
            convertView = inflater.inflate(context.getResources().getIdentifier("zeus_dialog_debug_tool_category_item",
                    "layout", context.getPackageName()), parent, false);
            viewHolder = new CategoryViewHolder(groupPosition, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }

        viewHolder.bind(convertView, (FeatureGroup) getGroup(groupPosition), isExpanded);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the two arrow drawable ids once per inflated group view, so binding only swaps the
     * image.
     */
    static class CategoryViewHolder {
        TextView nameView;
        ImageView stateIcon;
        int closeIcon;
        int openIcon;

        CategoryViewHolder(int groupPosition, View itemView) {
            final Context context = itemView.getContext();
            nameView = (TextView) itemView.findViewById(context.getResources().getIdentifier(
                    "zeus_dialog_debug_tool_category_item_name", "id", context.getPackageName()));
            stateIcon = (ImageView) itemView.findViewById(context.getResources().getIdentifier(
                    "zeus_dialog_debug_tool_category_item_state", "id", context.getPackageName()));

            closeIcon = context.getResources().getIdentifier("zeus_ic_debug_item_close",
                    "drawable", context.getPackageName());
            // The closed arrow is a default until bind sets the real state from isExpanded.
            stateIcon.setImageResource(closeIcon);
            openIcon = context.getResources().getIdentifier("zeus_ic_debug_item_open",
                    "drawable", context.getPackageName());
        }

        void bind(View itemView, FeatureGroup item, boolean isExpanded) {
            if (item == null) return;
            nameView.setText(item.label);
            stateIcon.setImageResource(isExpanded ? openIcon : closeIcon);
        }
    }

    /**
     * Resolves the three result icons once per inflated child view. It keeps the context so click
     * handlers can open dialogs.
     */
    static class StateViewHolder {
        Context context;
        TextView nameView;
        TextView resultView;
        int okIcon;
        int errorIcon;
        int unknownIcon;

        StateViewHolder(Context context, int groupPosition, int childPosition, View itemView) {
            this.context = context;
            nameView = (TextView) itemView.findViewById(context.getResources().getIdentifier(
                    "zeus_dialog_debug_tool_state_item_name", "id", context.getPackageName()));
            resultView = (TextView) itemView.findViewById(context.getResources().getIdentifier(
                    "zeus_dialog_debug_tool_state_item_result", "id", context.getPackageName()));
            // The padding value is in pixels and separates the result icon from its text.
            resultView.setCompoundDrawablePadding(20);

            okIcon = context.getResources().getIdentifier("zeus_ic_debug_result_ok",
                    "drawable", context.getPackageName());
            errorIcon = context.getResources().getIdentifier("zeus_ic_debug_result_error",
                    "drawable", context.getPackageName());
            unknownIcon = context.getResources().getIdentifier("zeus_ic_debug_result_unknown",
                    "drawable", context.getPackageName());
        }

        /**
         * The click listener is cleared first because a recycled view may still carry the handler
         * of an earlier failed row. A null item leaves the row unclickable and keeps its old
         * texts.
         */
        public void bind(View itemView, FeatureGroup group, CheckItem item) {
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
            if(item == null) return;
            nameView.setText(item.title);

            if(item.result == CheckResult.OK) {
                resultView.setText("检测通过");
                Drawable drawable = itemView.getResources().getDrawable(okIcon);
                // setCompoundDrawables draws nothing without bounds, so each icon is sized to its
                // minimum width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                resultView.setCompoundDrawables(drawable, null, null, null);
            } else if (item.result == CheckResult.ERROR) {
                resultView.setText("检测未通过");
                Drawable drawable = itemView.getResources().getDrawable(errorIcon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                resultView.setCompoundDrawables(drawable, null, null, null);
            } else {
                resultView.setText("未检测");
                Drawable drawable = itemView.getResources().getDrawable(unknownIcon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                resultView.setCompoundDrawables(drawable, null, null, null);
            }

            // Only the first matching branch runs. For example, a failed PAY row that also has a
            // detail, but whose payment log is empty, gets no click handler, because the PAY
            // branch is taken and the generic detail branch is never reached.
            if(item.result == CheckResult.ERROR && item.type == CheckType.PAY) {
                // The log list is fetched when the row is bound, not when it is clicked. Entries
                // added later appear only after the row is bound again.
                final List<String> logs = PayOrderCache.getLogs();
                if(logs != null && logs.size() > 0) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new ErrorDetailsDialog(context, logs, new ErrorDetailsDialog.ClearListener() {
                                @Override
                                public void onClear() {
                                    // Clearing empties the payment log cache. This row keeps its
                                    // handler and captured list until it is bound again.
                                    PayOrderCache.clearLogs();
                                }
                            }).show();
                        }
                    });
                }
            } else if(item.result == CheckResult.ERROR && item.type == CheckType.ORDER_COMPLETE) {
                // A failed order-completion row is clickable only while the cache still holds
                // pending orders.
                Map<String, PayOrderInfo> pendingOrders = PayOrderCache.getPendingOrders();
                if(pendingOrders != null && pendingOrders.size() > 0) {
                    final List<String> logs = new ArrayList<>();
                    Iterator<Map.Entry<String, PayOrderInfo>> iter = pendingOrders.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, PayOrderInfo> entry = iter.next();
                        // Each pending order becomes one line, using the order object's string
                        // form after a fixed prefix.
                        logs.add("此订单检测到未调用订单核销接口：" + entry.getValue());
                    }

                    if (logs.size() > 0) {
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new ErrorDetailsDialog(context, logs, new ErrorDetailsDialog.ClearListener() {
                                    @Override
                                    public void onClear() {
                                        // Clearing drops every pending order from the cache, not
                                        // just those listed in this dialog.
                                        PayOrderCache.clearPendingOrders();
                                    }
                                }).show();
                            }
                        });
                    }
                }
            } else if(item.result == CheckResult.ERROR && item.type == CheckType.LOGIN) {
                final List<String> logs = LogBuffer.getLogs();
                if(logs != null && logs.size() > 0) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new ErrorDetailsDialog(context, logs, new ErrorDetailsDialog.ClearListener() {
                                @Override
                                public void onClear() {
                                    LogBuffer.clearLogs();
                                }
                            }).show();
                        }
                    });
                }
            } else if(item.result == CheckResult.ERROR && !TextUtils.isEmpty(item.detail)) {
                // Any other failed check with a non-empty detail shows that detail as a
                // single-entry list. The dialog is built without a clear listener.
                final List<String> logs = new ArrayList<>();
                logs.add(item.detail);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ErrorDetailsDialog(context, logs).show();
                    }
                });
            } else if(item.result == CheckResult.OK) {
                // Passed checks are clickable only in the ANALYTICS group and only when a detail
                // is present. The dialog title is the check title plus a suffix.
                if (group != null && group.module == FeatureModule.ANALYTICS && !TextUtils.isEmpty(item.detail)) {
                    final List<String> logs = new ArrayList<>();
                    logs.add(item.detail);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new ErrorDetailsDialog(context, logs, item.title + "统计参数").show();
                        }
                    });
                }
            }
        }
    }
}
