/*
 * Grid of feedback screenshots that ends in an add tile: addItem is that tile (showDelete false)
 * and maxCount caps the screenshots. Tapping the tile goes through AddButtonClickListener and
 * ScreenshotPickListener, which insert the picked image before the tile and drop the tile once the
 * cap is passed. The delete button removes a screenshot and puts the tile back if it had been
 * dropped.
 */
package com.zeus.core.impl.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zeus.core.impl.debugtool.ObjectListAdapter;

import java.util.List;

public class ScreenshotAdapter extends ObjectListAdapter {
    /**
     * The shared add tile; every holder keeps a reference to it so it can be restored after
     * deletions.
     */
    ScreenshotInfo addItem;
    int maxCount;

    /**
     * Appends the add tile to the caller's own list unless its last element already equals the
     * tile, so repeated calls don't add it twice; a null list or a missing tile passes straight
     * through.
     */
    @Override
    public void setItems(List items) {
        if (!(items == null || addItem == null)) {
            if (items.size() == 0 || !addItem.equals(items.get(Math.max(items.size() - 1, 0)))) {
                items.add(addItem);
            }
        }
        super.setItems(items);
    }

    static class ScreenshotViewHolder extends ObjectListAdapter.ViewHolder {
        static final String TAG = "com.zeus.core.impl.feedback.ScreenshotAdapter";
        ImageView deleteButton;
        ScreenshotAdapter adapter;
        ImageView imageView;
        ScreenshotInfo item;
        int maxCount;

        /**
         * addItem is stored in item, so item is the add tile, not the element being bound. The
         * delete button starts hidden until bindItem decides.
         */
        public ScreenshotViewHolder(ScreenshotAdapter adapter2, ScreenshotInfo addItem, int maxCount2, int position, View itemView) {
            super(itemView);
            this.adapter = adapter2;
            this.item = addItem;
            this.maxCount = maxCount2;
            Context context = itemView.getContext();
            this.imageView = (ImageView) itemView.findViewById(context.getResources().getIdentifier("zeus_dialog_kefu_screenshot_item_image", "id", context.getPackageName()));
            this.deleteButton = (ImageView) itemView.findViewById(context.getResources().getIdentifier("zeus_dialog_kefu_screenshot_item_delete", "id", context.getPackageName()));
            this.deleteButton.setVisibility(View.GONE);
        }

        @Override
        public void bind(View itemView, Object item2) {
            bindItem(itemView, (ScreenshotInfo) item2);
        }

        /**
         * A bitmap takes priority over resourceId, and resourceId 0 leaves the image unchanged.
         * Both listeners are cleared first so a rebound holder keeps no handler from its previous
         * item; screenshots get the delete handler and the tile gets the picker handler.
         */
        public void bindItem(View itemView, final ScreenshotInfo item2) {
            Context context = itemView.getContext();
            if (item2 != null) {
                Bitmap bitmap = item2.bitmap;
                if (bitmap != null) {
                    this.imageView.setImageBitmap(bitmap);
                } else {
                    int i = item2.resourceId;
                    if (i != 0) {
                        this.imageView.setImageResource(i);
                    }
                }
                this.deleteButton.setVisibility(item2.showDelete ? View.VISIBLE : View.GONE);
                this.deleteButton.setOnClickListener(null);
                this.imageView.setOnClickListener(null);
                if (item2.showDelete) {
                    this.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The bitmap is recycled after removal, so this item cannot be shown
                            // again.
                            ScreenshotViewHolder.this.adapter.removeItem(item2);
                            if (item2.bitmap != null) {
                                item2.bitmap.recycle();
                            }
                            // Restore the add button when the last item is a picked screenshot
                            if (((ScreenshotInfo) ScreenshotViewHolder.this.adapter.getItem(ScreenshotViewHolder.this.adapter.getCount() - 1)).showDelete) {
                                ScreenshotViewHolder.this.adapter.addItem(ScreenshotViewHolder.this.item);
                            }
                        }
                    });
                } else {
                    // Only the tile's image is clickable; screenshot images have no click action.
                    this.imageView.setOnClickListener(new AddButtonClickListener(this, context, item2));
                }
            }
        }

    }

    public ScreenshotAdapter(Context context, ScreenshotInfo addItem2, int maxCount2) {
        super(context);
        this.addItem = addItem2;
        this.maxCount = maxCount2;
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        return inflater.inflate(context.getResources().getIdentifier("zeus_dialog_kefu_screenshot_item", "layout", context.getPackageName()), parent, false);
    }

    @Override
    public ObjectListAdapter.ViewHolder createHolder(int position, View view) {
        return new ScreenshotViewHolder(this, this.addItem, this.maxCount, position, view);
    }

}
