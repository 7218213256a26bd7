/*
 * Drop-down list anchored under a view. PopupItemAdapter renders the OptionItem rows, and a row
 * click writes the chosen text into the anchor when it is a TextView, notifies the listener and
 * then dismisses. Call showBelowAnchor only after the anchor has been laid out, because it sizes
 * the popup to the anchor's width.
 */
package com.zeus.core.impl.feedback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import java.util.List;

public class ChoicePopupWindow extends ListPopupWindow {
    private OnItemSelectListener listener;
    private View anchorView;

    public ChoicePopupWindow(Context context, View anchorView, final List<OptionItem> items, final OnItemSelectListener listener) {
        super(context);
        this.anchorView = anchorView;
        this.listener = listener;

        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#D3D3D3")));
        setAdapter(new PopupItemAdapter(context, this, items));

        // Row views route their own clicks here through performItemClick, so this handler is the
        // one place a selection is applied; position indexes the same items list given to the
        // adapter.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ChoicePopupWindow.this.anchorView instanceof TextView) {
                    TextView tvTitle = (TextView) ChoicePopupWindow.this.anchorView;
                    tvTitle.setText(items.get(position).text);
                }
                if (ChoicePopupWindow.this.listener != null) {
                    ChoicePopupWindow.this.listener.onItemSelected(items.get(position));
                }
                ChoicePopupWindow.this.dismiss();
            }
        });
    }

    public void showBelowAnchor() {
        // An anchor that has not been measured yet reports width 0 here.
        setWidth(anchorView.getWidth());
        setHeight(ListPopupWindow.WRAP_CONTENT);
        setAnchorView(anchorView);
        setDropDownGravity(Gravity.START);
        setModal(true);
        setHorizontalOffset(0);
        setVerticalOffset(0);
        show();
    }

    public interface OnItemSelectListener {
        void onItemSelected(OptionItem item);
    }

}
