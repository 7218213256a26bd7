// Stand-in for the Xiaomi MiMo ad mediation SDK (com.xiaomi.ad.mediation), which is not served:
// the plain view the stand-in's ads show, an ad body that can be clicked (marked when personalized ads
// are off) and a close mark.
package com.xiaomi.ad.mediation.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class PlainAdView extends FrameLayout {

    public PlainAdView(Context context, String text, final Runnable onClick, final Runnable onClose) {
        super(context);
        TextView body = new TextView(context);
        body.setText(MiMoNewSdk.isPersonalizedAdEnabled() ? text : text + "（非个性化）");
        body.setGravity(Gravity.CENTER);
        body.setTextColor(Color.WHITE);
        body.setBackgroundColor(Color.DKGRAY);
        body.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextColor(Color.WHITE);
        close.setPadding(16, 8, 16, 8);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose.run();
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void detach() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
