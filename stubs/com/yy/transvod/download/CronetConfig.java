/*
 * Stand-in for the transvod video player (com.yy.transvod, not served by any registry): a plain
 * player written from the calls of this app. It replaces the player class of the same name.
 */
package com.yy.transvod.download;

/**
 * Network stack settings of the player, as JSON.
 */
public class CronetConfig {
    public final String config;

    public CronetConfig(String config) {
        this.config = config;
    }
}
