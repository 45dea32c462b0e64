/*
 * An empty interface with no methods, usable only as a type marker.
 */
package gs.template.list.music.ui;

public interface MusicListMarker {}
