package mt.service.ad;

/**
 * An ad that can be loaded, shown as soon as it has loaded, and destroyed.
 */
public interface AdItem {
    AdListener getAdListener();

    void setAdListener(AdListener adListener);

    void loadAd();

    void showOnLoaded();

    void destroy();
}
