package com.zeus.user.impl.ifc;

/**
 * Handed to the channel's game recommendation; no channel here calls it back.
 */
public interface OnGameRecommendCallback {
}
