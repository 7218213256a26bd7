package com.zeus.user.api.entity;

/**
 * Player data the game hands to the channel (submitPlayerInfo); the channel caches it as a whole
 * and reads none of its fields.
 */
public class ExtraPlayerInfo {
}
