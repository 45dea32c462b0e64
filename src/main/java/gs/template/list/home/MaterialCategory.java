/*
 * Serializable material category record, marked @Keep, whose methods return its url with extra
 * query parameters added.
 */
package gs.template.list.home;

import android.support.annotation.Keep;

import gs.template.util.StringsKt;

import java.io.Serializable;

@Keep
public class MaterialCategory implements Serializable {

    public int id;
    public String name;
    public String type;
    public String url;
    public String icon;
    public long pushId;

    /**
     * Adds only source_from=25; the stored url field itself is not reassigned.
     */
    public String getCategoryUrl(){
        return StringsKt.addQueryParams(url, "source_from", "25");
    }

    /**
     * Adds source_from=25, then this category's id as material_category_id, then from_flag=25,
     * each step working on the previous result; for id 7 the added values are 25, 7 and 25.
     */
    public String spliceParameterToUrl() {
        String reportUrl = url;
        reportUrl = StringsKt.addQueryParams(reportUrl, "source_from", "25");
        reportUrl = StringsKt.addQueryParams(reportUrl, "material_category_id", String.valueOf(id));
        reportUrl = StringsKt.addQueryParams(reportUrl, "from_flag", "25");
        return reportUrl;
    }

    @Override
    public String toString() {
        return "MaterialCategory{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                ", pushId=" + pushId +
                '}';
    }
}
