/*
 * List adapter for ChoicePopupWindow. newView inflates the row layout by resource name, and each
 * holder shows the OptionItem text and forwards row clicks to the popup through performItemClick,
 * so selection handling lives in the popup's item click listener.
 */
package com.zeus.core.impl.feedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import com.zeus.core.impl.debugtool.ObjectListAdapter;

import java.util.List;

public class PopupItemAdapter extends ObjectListAdapter {
    private ListPopupWindow popupWindow;

    static class PopupItemViewHolder extends ObjectListAdapter.ViewHolder {
        TextView textView;

        /**
         * Resource ids are looked up by name at runtime, so a renamed layout id yields 0 and no
         * view is found. The position is fixed when the holder is created, and it is the index
         * that performItemClick reports.
         */
        public PopupItemViewHolder(final ListPopupWindow popupWindow, final int position, View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            textView = itemView.findViewById(context.getResources().getIdentifier("zeus_dialog_kefu_popup_window_item_text", "id", context.getPackageName()));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null) {
                        popupWindow.performItemClick(position);
                    }
                }
            });
        }

        @Override
        public void bind(View itemView, Object item) {
            bindItem(itemView, (OptionItem) item);
        }

        public void bindItem(View itemView, OptionItem item) {
            // A null item leaves the row's previous text in place.
            if (item != null) {
                textView.setText(item.text);
            }
        }

    }

    public PopupItemAdapter(Context context, ListPopupWindow popupWindow, List<OptionItem> items) {
        super(context, items);
        this.popupWindow = popupWindow;
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        // Inflated against the parent for its layout params but not attached, as adapter views
        // must be.
        return inflater.inflate(context.getResources().getIdentifier("zeus_dialog_kefu_popup_window_item", "layout", context.getPackageName()), parent, false);
    }

    @Override
    public ObjectListAdapter.ViewHolder createHolder(int position, View view) {
        return new PopupItemViewHolder(popupWindow, position, view);
    }

}
