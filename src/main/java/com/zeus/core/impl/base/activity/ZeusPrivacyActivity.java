/*
 * Gates the app launch on privacy-policy consent before opening the game's main activity. onCreate
 * records the magic_extra_data extra, lets ZeusSDK inspect the launch intent and sets a black
 * full-screen root. If consent is already recorded it forwards at once; otherwise it asks ZeusSDK
 * to show the policy with this activity as the listener. onAccept forwards and onRefuse finishes.
 * Activity results, new intents and permission results are passed on to ZeusPlatform.Lifecycle.
 */
package com.zeus.core.impl.base.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;
import com.zeus.policy.api.OnPrivacyPolicyListener;

public class ZeusPrivacyActivity extends BaseTranslucentActivity implements OnPrivacyPolicyListener {

    private static final String TAG = ZeusPrivacyActivity.class.getName();

    private boolean keyBlocked = false;
    private ViewGroup rootLayout;
    private boolean resumed = true;

    private String extraData;

    /**
     * Checks consent again, so nothing forwards without it. The target is loaded by class name, so
     * it need not be present when this code compiles. If the class is absent, the error is
     * printed, finish() is skipped and this activity stays on its black screen. The extra is
     * passed on under the same key.
     */
    private void startNextActivity() {
        if (!ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
            return;
        }
        LogUtils.d(TAG, "[startNextActivity] ");
        try {
            Class<?> pluginClz = Class.forName("org.cocos2dx.javascript.AppActivity");
            Intent pluginActivity = new Intent(ZeusPrivacyActivity.this, pluginClz);
            pluginActivity.putExtra("magic_extra_data", extraData);
            startActivity(pluginActivity);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Back and Home are consumed by returning true while keyBlocked is false, so Back does not
     * close this screen; other keys take the normal path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 标志为false时拦截返回键和Home键
        if ((event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_HOME) || keyBlocked) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    public void onAccept() {
        startNextActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZeusPlatform.Lifecycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        LogUtils.w(TAG, "[action] " + action);
        ZeusSDK.getInstance().checkStartFromGameCenter(getIntent());

        Intent data = getIntent();
        if (data != null) {
            extraData = data.getStringExtra("magic_extra_data");
        }
        // 根视图
        rootLayout = new FrameLayout(this);
        FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setBackgroundColor(Color.BLACK);
        setContentView(rootLayout, rootParam);

        // Returns right after forwarding, so the policy is not shown to a user who already agreed.
        if (ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
            startNextActivity();
            return;
        }
        ZeusSDK.getInstance().showPrivacyPolicy(this, false, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "[onDestroy] ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZeusPlatform.Lifecycle.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG, "[onPause] ");
        resumed = false;
    }

    /**
     * The guard means a refusal arriving after the activity is finishing or destroyed does not
     * call finish() again.
     */
    @Override
    public void onRefuse() {
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZeusPlatform.Lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "[onResume] ");
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d(TAG, "[onStop] ");
    }

}
