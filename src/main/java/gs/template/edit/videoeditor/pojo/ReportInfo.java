/*
 * Report record holding an event id, timestamp, uid, source and a statistics Property. Its fields
 * are read only through getters, and EmptyHolder is a nested class with no members.
 */
package gs.template.edit.videoeditor.pojo;

import com.yy.hiidostatis.defs.obj.Property;

public class ReportInfo {
    private String eid;

    private long timestamp;

    private long uid;

    private String source;

    private Property property;

    public String getEid() {
        return eid;
    }

    public String getSource() {
        return source;
    }

    public long getUid() {
        return uid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Property getProperty() {
        return property;
    }

    public static final class EmptyHolder {
    }

}
