/*
 * Gson target for an OrangeFilter event payload. Only id is read from it, and the static fields
 * name event codes 1 to 5.
 */
package gs.template.edit.videoeditor.orangefilter;

/**
 * OrangeFilter 事件回调方法的实体
 */
public class OFEventMessage {

    public int id;

    public static int eventTypeOne = 1;
    public static int eventTypeTwo = 2;
    public static int eventTypeThree = 3;
    public static int eventTypeFour = 4;
    public static int eventTypeFive = 5;

}
