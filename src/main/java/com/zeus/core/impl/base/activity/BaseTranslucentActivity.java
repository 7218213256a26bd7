package com.zeus.core.impl.base.activity;

import android.app.Activity;

/**
 * Base of the SDK's screens that run over the game with a translucent theme (the theme is set in
 * the manifest, e.g. ZeusFullscreenTransparentTheme).
 */
public class BaseTranslucentActivity extends Activity {
}
