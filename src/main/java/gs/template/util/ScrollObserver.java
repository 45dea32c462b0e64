package gs.template.util;

/**
 * An activity told how far its scrolling content has moved.
 */
public interface ScrollObserver {
    void onScroll(int scrollY);
}
