package gs.template.util;

/**
 * A fragment told how far its activity's page has scrolled.
 */
public interface IWatchActivityScroll {
    void onScroll(int y);
}
