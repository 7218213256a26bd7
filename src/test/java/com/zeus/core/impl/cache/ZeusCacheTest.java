/*
 * Checks that values written through ZeusCache's typed save methods still read back after
 * destroy() and a second init() on the same context. It also checks that a deleted key, or one
 * overwritten with an empty string, reads as null, and that missing or non-numeric keys read as 0
 * or false. A second test opens its own ConfigDao on the same context to compare the stored form
 * of an encrypted string with its plain text, then reads the string back through the cache.
 * tearDown destroys the singleton after each test, so every test must call init itself.
 */
package com.zeus.core.impl.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.dbrecord.StorageItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * ZeusCache keeps its values in zeus_core_cache.db, so they survive a restart of the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZeusCacheTest {

    @After
    public void tearDown() {
        // The cache is one shared instance, so destroying it here keeps one test's open state from
        // reaching the next.
        ZeusCache.getInstance().destroy();
    }

    @Test
    public void valuesSurviveARestartAndEmptyOrDeletedValuesReadAsMissing() {
        Context context = RuntimeEnvironment.getApplication();
        ZeusCache cache = ZeusCache.getInstance();
        cache.init(context);
        cache.saveString("s", "value");
        cache.saveInt("i", 7);
        cache.saveLong("l", 1714900000000L);
        cache.saveFloat("f", 6.5f);
        cache.saveBoolean("b", true);
        Map<String, String> object = new HashMap<>();
        object.put("name", "player");
        cache.saveObject("o", object);
        cache.saveString("gone", "x");
        // "gone" is deleted and "emptied" is overwritten with an empty string; after the reopen
        // both must read as null, not as their earlier "x".
        cache.delete("gone");
        cache.saveString("emptied", "x");
        cache.saveString("emptied", "");

        // A restart: the memory copy is dropped and the database reopened.
        cache.destroy();
        // Calling init again on the same context is what makes the reads below come from storage
        // rather than from the values just saved.
        cache.init(context);

        assertEquals("value", cache.getString("s"));
        assertEquals(7, cache.getInt("i"));
        assertEquals(1714900000000L, cache.getLong("l"));
        assertEquals(6.5f, cache.getFloat("f"), 0f);
        assertTrue(cache.getBoolean("b"));
        // getObject is given HashMap.class, so its result is cast to Map to reach the "name"
        // entry.
        assertEquals("player", ((Map<?, ?>) cache.getObject("o", HashMap.class)).get("name"));
        assertNull(cache.getString("gone"));
        assertNull(cache.getString("emptied"));
        assertEquals(0, cache.getInt("missing"));
        assertFalse(cache.getBoolean("missing"));
        // A value that is not a number reads as 0.
        assertEquals(0, cache.getInt("s"));
    }

    @Test
    public void encryptedStringsAreStoredCiphered() {
        Context context = RuntimeEnvironment.getApplication();
        PlatformParams.init(context);
        ZeusCache cache = ZeusCache.getInstance();
        cache.init(context);
        cache.saveStringEncryption("secret", "{\"age\":18}");

        // A separate ConfigDao opened on the same context reads the stored row itself, so the
        // assertion sees the saved form and not the value the cache hands back.
        ConfigDao dao = new ConfigDao();
        dao.init(context);
        StorageItem stored = dao.queryEncryptionConfig("secret");
        assertNotEquals("{\"age\":18}", stored.getValue());
        // The DAO is closed before the cache reads the same key, so the read comes only through
        // the cache.
        dao.close();
        assertEquals("{\"age\":18}", cache.getStringEncryption("secret"));
    }
}
