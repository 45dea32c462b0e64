/*
 * Stand-in for the transvod video player (com.yy.transvod, not served by any registry): a plain
 * player written from the calls of this app. It replaces the player class of the same name.
 */
package com.yy.transvod.api;

/**
 * The render target of a player: the view the frames go to.
 */
public interface IVideoRender {
    Object getRenderView();
}
