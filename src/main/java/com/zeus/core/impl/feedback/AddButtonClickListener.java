/*
 * Opens the gallery picker when the add tile of the screenshot grid is tapped, passing a
 * ScreenshotPickListener that puts the picked image back into this holder's adapter.
 */
package com.zeus.core.impl.feedback;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zeus.core.api.ZeusPlatform;

class AddButtonClickListener implements View.OnClickListener {
    final Context context;
    final ScreenshotInfo info;
    final ScreenshotAdapter.ScreenshotViewHolder viewHolder;

    AddButtonClickListener(ScreenshotAdapter.ScreenshotViewHolder viewHolder2, Context context2, ScreenshotInfo info2) {
        this.viewHolder = viewHolder2;
        this.context = context2;
        this.info = info2;
    }

    @Override
    public void onClick(View v) {
        // The count includes the add tile itself; a context that is not an activity falls back to
        // the platform's current activity.
        if (this.viewHolder.adapter.getCount() <= this.viewHolder.maxCount) {
            ImageUploadHelper.pickImage(this.context instanceof Activity ? (Activity) this.context : ZeusPlatform.getInstance().getActivity(), new ScreenshotPickListener(this));
        }
    }

}
