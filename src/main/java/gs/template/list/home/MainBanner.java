/*
 * Serializable banner record with text, link, image and id, compared by value over all four
 * fields.
 */
package gs.template.list.home;

import android.support.annotation.NonNull;

import gs.template.util.StringsKt;

import java.io.Serializable;

public class MainBanner implements Serializable {
    public String text;
    public String url;
    public String img;
    public int id;

    @NonNull
    @Override
    public String toString() {
        return "id:" + id + "text:" + text + " url:" +url+ " img:" + img;
    }

    /**
     * Appends source_from=24 and then from_flag=24 to the link through StringsKt.addQueryParams.
     */
    public String getBannerUrl(){
        String tmpUrl = StringsKt.addQueryParams(url, "source_from", "24");
        return StringsKt.addQueryParams(tmpUrl, "from_flag", "24");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MainBanner) {
            MainBanner banner = (MainBanner) obj;
            // A string field matches when both values are null or both are equal, and the ids must
            // match; because instanceof is used, a MainBanner subclass can also compare equal.
            return ((this.text != null && this.text.equals(banner.text)) || (this.text == null && banner.text == null)) &&
                    ((this.url != null && this.url.equals(banner.url)) || (this.url == null && banner.url == null)) &&
                    ((this.img != null && this.img.equals(banner.img)) || (this.img == null && banner.img == null)) &&
                    this.id == banner.id;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, with null strings counted as 0, so
        // equal banners get equal hashes.
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (img != null ? img.hashCode() : 0);
        result = 31 * result + id;
        return result;
    }
}
