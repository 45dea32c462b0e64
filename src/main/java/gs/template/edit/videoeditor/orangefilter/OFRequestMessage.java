/*
 * Request message that carries a code in id and is turned into JSON by toJson. The static fields
 * list codes 10 to 16, with D holding 16 out of sequence.
 */
package gs.template.edit.videoeditor.orangefilter;

import gs.template.util.GsonUtil;

public class OFRequestMessage {

    public int id;

    public static int messageCodeA = 10;
    public static int messageCodeB = 11;
    public static int messageCodeC = 12;
    public static int messageCodeD = 16;
    public static int messageCodeE = 13;
    public static int messageCodeF = 14;
    public static int messageCodeG = 15;

    public String toJson() {
        return GsonUtil.toJson(this);
    }
}
