/*
 * Checks that app resources resolve by name under the package of a plain Application, and that
 * app_name reads back as Zeus Game.
 */
package com.zeus.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {
    @Test
    public void resourcesAreFoundByNameUnderTheAppPackage() {
        Context context = RuntimeEnvironment.getApplication();
        int id = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
        // 0 means no resource by that name was found.
        assertNotEquals(0, id);
        assertEquals("Zeus Game", context.getString(id));
    }
}
