/*
 * Checks that ZeusStorageManager.init takes its switches from the remote key-value JSON stored in
 * ZeusCache under REMOTE_KEY_VALUE_CONFIG: a key in the JSON is present, and a key absent from it
 * is not. The cache must be initialised and written before the storage manager's init. Both
 * singletons are destroyed at the end so nothing carries into another test.
 */
package com.zeus.core.impl.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zeus.core.impl.cache.ZeusCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The platform switches are the remote config that the last fetch left in ZeusCache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZeusStorageManagerTest {

    @Test
    public void switchesComeFromTheCachedRemoteConfig() {
        Context context = RuntimeEnvironment.getApplication();
        ZeusCache.getInstance().init(context);
        ZeusCache.getInstance().saveString("REMOTE_KEY_VALUE_CONFIG", "{\"kefu\":\"true\"}");

        ZeusStorageManager.getInstance().init(context);

        assertTrue(ZeusStorageManager.getInstance().containsKey("kefu"));
        assertFalse(ZeusStorageManager.getInstance().containsKey("privacy_policy_show"));
        ZeusStorageManager.getInstance().destroy();
        ZeusCache.getInstance().destroy();
    }
}
