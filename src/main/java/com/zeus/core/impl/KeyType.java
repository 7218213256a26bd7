package com.zeus.core.impl;

/**
 * Chooses which key ZeusSDK.decryption uses for an encrypted constant or asset.
 */
public enum KeyType {
    /**
     * Which key each constant selects is decided in ZeusSDK.decryption.
     */
    TYPE_A,
    TYPE_B,
    TYPE_C
}
