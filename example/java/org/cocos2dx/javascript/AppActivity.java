/*
 * Game activity that shows an empty FrameLayout and relays each of its lifecycle, result,
 * permission, configuration and new-intent callbacks to ZeusPlatform.Lifecycle. Every override
 * calls the framework's super first and then the SDK, so the SDK sees the activity in the state
 * the framework has already set. Back presses go the other way round, to the SDK first.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zeus.core.api.ZeusPlatform;

/**
 * The game's activity (the host's part; a Cocos game's AppActivity): ZeusPrivacyActivity starts
 * it after consent, and it hands its lifecycle to the SDK as a game does.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty FrameLayout is the content view, so the activity has a root view before it is
        // handed to the SDK on the next line.
        setContentView(new FrameLayout(this));
        // Only this relay passes the activity itself; the later relays carry no activity
        // reference.
        ZeusPlatform.Lifecycle.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ZeusPlatform.Lifecycle.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ZeusPlatform.Lifecycle.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ZeusPlatform.Lifecycle.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ZeusPlatform.Lifecycle.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ZeusPlatform.Lifecycle.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZeusPlatform.Lifecycle.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZeusPlatform.Lifecycle.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ZeusPlatform.Lifecycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZeusPlatform.Lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ZeusPlatform.Lifecycle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The SDK handles back first; the framework's default, which finishes the activity, runs
        // only when the SDK returns false.
        if (!ZeusPlatform.Lifecycle.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
