package com.zeus.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.zeus.core.impl.crypto.ZeusStringCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ZeusCore's key slots come from the settings: checksums encrypted with a slot open with the same
 * slot only, and the constants the product encrypted with its own keys stay unread.
 */
@RunWith(RobolectricTestRunner.class)
public class ZeusCoreTest {

    @Test
    public void slotKeysFromTheSettingsOpenOwnDataButNotTheProductsConstants() {
        String checksum = ZeusStringCrypto.encryptKey1("{\"userId\":10001}");
        assertNotEquals("{\"userId\":10001}", checksum);
        assertEquals("{\"userId\":10001}", ZeusStringCrypto.decryptKey1(checksum));
        // Another slot's key does not open it: the result is an empty string, not an exception.
        assertEquals("", ZeusStringCrypto.decryptKey2(checksum));
        // The product's constant reads the same way under TYPE_C.
        assertEquals("", ZeusSDK.getInstance().decryption("E4407FE159B40D558B96BDB0C7283EE0", KeyType.TYPE_C));
    }
}
