/*
 * Shows a full-screen list of error strings with a title, a close button and an optional clear
 * button. The constructors only store the list, title and listener. onCreate builds the views and
 * the ErrorDetailsAdapter, and the list is handed to the adapter when the dialog is shown. The
 * adapter receives the same list object, so clearing it here also empties what the adapter
 * displays, before the adapter is told to refresh.
 */
package com.zeus.core.impl.errordetails;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zeus.core.impl.ui.dialog.BaseDialog;

import java.util.List;

public class ErrorDetailsDialog extends BaseDialog {

    private ErrorDetailsAdapter adapter;
    /**
     * Shared with the adapter by reference, so clearing it also changes the list the caller passed
     * in.
     */
    private List errors;
    private String title;
    private ClearListener clearListener;

    public ErrorDetailsDialog(Context context, List items) {
        this(context, items, null, null);
    }

    public ErrorDetailsDialog(Context context, List items, String title) {
        this(context, items, title, null);
    }

    public ErrorDetailsDialog(Context context, List items, ClearListener clearListener) {
        this(context, items, null, clearListener);
    }

    public ErrorDetailsDialog(Context context, List items, String title, ClearListener clearListener) {
        super(context, context.getResources().getIdentifier("ZeusFullscreenTransparentTheme", "style", context.getPackageName()), true);

        errors = items;
        this.title = title;
        this.clearListener = clearListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(mContext);

        ViewGroup content = (ViewGroup) inflater.inflate(
                mContext.getResources().getIdentifier("zeus_dialog_debug_tool_error_details", "layout", mContext.getPackageName()), null,
                false);

        setContentView(content);

        Window window = getWindow();
        if (window != null) {
            View mDecorView = window.getDecorView();

            mDecorView.setPadding(0, 0, 0, 0);

            window.setLayout(-1, -1);
        }

        TextView titleView = content.findViewById(mContext.getResources().getIdentifier("zeus_dialog_debug_tool_error_details_title", "id", mContext.getPackageName()));

        // An empty or null title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        ImageView clear = content.findViewById(mContext.getResources().getIdentifier("zeus_dialog_debug_tool_error_details_clear", "id", mContext.getPackageName()));
        // The clear button appears only when a listener was supplied.
        if (clearListener != null) {
            clear.setVisibility(View.VISIBLE);
        } else {
            clear.setVisibility(View.GONE);
        }
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errors != null) {
                    errors.clear();
                }

                // Setting the emptied list again triggers notifyDataSetChanged, so the rows
                // disappear. The listener is called only after the list has been cleared.
                adapter.setItems(errors);

                if (clearListener != null) {
                    clearListener.onClear();
                }
            }
        });

        ImageView close = content.findViewById(mContext.getResources().getIdentifier("zeus_dialog_debug_tool_error_details_close", "id", mContext.getPackageName()));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ListView list = content.findViewById(mContext.getResources().getIdentifier("zeus_dialog_debug_tool_error_details_list", "id", mContext.getPackageName()));
        adapter = new ErrorDetailsAdapter(mContext);
        list.setAdapter(adapter);

        // Items are loaded on show rather than here, so the list stays empty until the dialog
        // appears.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                adapter.setItems(errors);
            }
        });
    }

    /**
     * Called after the clear button has emptied the list and refreshed the adapter.
     */
    public interface ClearListener {

        public void onClear();
    }
}
