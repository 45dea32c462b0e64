/*
 * Declares no methods; the preview fragment implements it as a marker.
 */
package gs.video.proxy.player.player;

public interface PreviewMarker {

}
