package gs.template.edit.videoeditor.component;

/**
 * A page that takes the taps of a status view (retry, empty page).
 */
public interface ClickTarget {
}
