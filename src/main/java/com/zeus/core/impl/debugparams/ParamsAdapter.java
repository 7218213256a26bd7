/*
 * Renders ParamItem rows for the debug parameters list. newView inflates the row layout by its
 * resource name, createHolder wraps the row in a ParamViewHolder, and bind casts each object to
 * ParamItem and fills the two text views. Tapping a copyable row with a non-empty value copies the
 * value to the clipboard as plain text and shows a toast.
 */
package com.zeus.core.impl.debugparams;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zeus.core.impl.debugtool.ObjectListAdapter;
import com.zeus.core.impl.utils.ToastUtils;

public class ParamsAdapter extends ObjectListAdapter {
    public ParamsAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        // The layout is resolved by name in the host app's package. If no layout has that name,
        // getIdentifier returns 0 and the inflate fails.
        View inflate = inflater.inflate(context.getResources().getIdentifier("zeus_dialog_debug_tool_params_item", "layout", context.getPackageName()), parent, false);
        return inflate;
    }

    @Override
    public ViewHolder createHolder(int position, View view) {
        return new ParamViewHolder(view);
    }

    static class ParamViewHolder extends ViewHolder {
        TextView nameView;
        TextView valueView;

        public ParamViewHolder(View view) {
            super(view);
            Context context = view.getContext();
            nameView = view.findViewById(context.getResources().getIdentifier("zeus_dialog_debug_tool_params_item_name", "id", context.getPackageName()));
            valueView = view.findViewById(context.getResources().getIdentifier("zeus_dialog_debug_tool_params_item_value", "id", context.getPackageName()));
        }

        @Override
        public void bind(View view, Object object) {
            // Every object in the list must be a ParamItem, otherwise this cast throws
            // ClassCastException.
            bindItem(view, (ParamItem) object);
        }

        public void bindItem(View view, ParamItem item) {
            if (item != null) {
                nameView.setText(item.paramName);
                valueView.setText(item.paramValue);
            }
            // A new listener is set on every bind, so a recycled row copies the value of the item
            // it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on rows with paramCopyable false, or with a null or empty value, do
                    // nothing.
                    if (item.paramCopyable && !TextUtils.isEmpty(item.paramValue)) {
                        ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cm != null) {
                            ClipData cd = ClipData.newPlainText("text", item.paramValue);
                            cm.setPrimaryClip(cd);
                            ToastUtils.showToast("复制成功");
                        }
                    }
                }
            });
        }
    }
}
