/*
 * Receives the picked image and inserts it just before the last item, the add tile. When that
 * pushes the count past maxCount, the tile is removed. With maxCount 3, for example, the tile plus
 * two screenshots is 3 items; a third screenshot makes 4, so the tile goes and three screenshots
 * remain.
 */
package com.zeus.core.impl.feedback;

import com.zeus.log.api.LogUtils;

import java.util.List;

class ScreenshotPickListener implements ImageUploadHelper.PickCallback {
    final AddButtonClickListener listener;

    ScreenshotPickListener(AddButtonClickListener listener2) {
        this.listener = listener2;
    }

    @Override
    public void onPicked(ScreenshotInfo screenshotInfo) {
        LogUtils.d(ScreenshotAdapter.ScreenshotViewHolder.TAG, "[Screenshot Pick] " + screenshotInfo);
        if (screenshotInfo != null) {
            List items = this.listener.viewHolder.adapter.getItems();
            if (items == null || !items.contains(screenshotInfo)) {
                this.listener.viewHolder.adapter.insertItem(screenshotInfo, Math.max(this.listener.viewHolder.adapter.getCount() - 1, 0));
                if (this.listener.viewHolder.adapter.getCount() > this.listener.viewHolder.maxCount && !this.listener.info.showDelete) {
                    this.listener.viewHolder.adapter.removeItem(this.listener.info);
                }
            }

        }
    }

}
