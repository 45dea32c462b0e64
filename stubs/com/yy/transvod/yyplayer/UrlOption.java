/*
 * Stand-in for the transvod video player (com.yy.transvod, not served by any registry): a plain
 * player written from the calls of this app. It replaces the player class of the same name.
 */
package com.yy.transvod.yyplayer;

/**
 * Options of one play: where to start (ms) and whether to cache the data.
 */
public class UrlOption {
    public long startMs;
    public boolean cache = true;
}
