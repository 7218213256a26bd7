/*
 * Renders a list of error strings, one text row each, and copies a row's text to the clipboard
 * when it is tapped. ObjectListAdapter inflates the item layout through newView, wraps it in an
 * ErrorHolder and calls bind for each position.
 */
package com.zeus.core.impl.errordetails;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zeus.core.impl.debugtool.ObjectListAdapter;
import com.zeus.core.impl.utils.ToastUtils;

public class ErrorDetailsAdapter extends ObjectListAdapter {

    public ErrorDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        return inflater.inflate(
                context.getResources().getIdentifier("zeus_dialog_debug_tool_error_details_item", "layout", context.getPackageName()),
                parent, false);
    }

    @Override
    public ViewHolder createHolder(int position, View view) {
        return new ErrorHolder(view);
    }

    static class ErrorHolder extends ViewHolder {

        TextView text;

        public ErrorHolder(View view) {
            super(view);

            Context ctx = view.getContext();
            // The text view is looked up once per inflated row and kept for every later bind.
            text = view.findViewById(
                    ctx.getResources().getIdentifier("zeus_dialog_debug_tool_error_details_item_text", "id", ctx.getPackageName()));
        }

        @Override
        public void bind(View view, Object item) {
            // Items must be Strings, and any other type fails this cast.
            bindText(view, (String) item);
        }

        public void bindText(View view, final String value) {
            if (value != null) {
                text.setText(value);
            }

            // A new listener is set on each bind, so the copy uses the text of the row currently
            // shown.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty or null text copies nothing and shows no toast.
                    if (!TextUtils.isEmpty(value)) {
                        ClipboardManager clipboardManager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboardManager != null) {
                            ClipData clip = ClipData.newPlainText("text", value);
                            clipboardManager.setPrimaryClip(clip);
                            // The toast reports that the copy succeeded.
                            ToastUtils.showToast("复制成功");
                        }
                    }
                }
            });
        }
    }
}
