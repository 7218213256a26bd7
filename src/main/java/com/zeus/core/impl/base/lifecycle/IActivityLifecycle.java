package com.zeus.core.impl.base.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game activity's lifecycle callbacks, as the game forwards them to ZeusPlatform.Lifecycle.
 */
public interface IActivityLifecycle {

    /**
     * The only callback that carries the activity. A listener that needs it later must keep it
     * from here.
     */
    void onCreate(Activity activity);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration configuration);

    /**
     * @return true when the back press was consumed
     */
    boolean onBackPressed();
}
