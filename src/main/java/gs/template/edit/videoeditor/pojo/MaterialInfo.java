/*
 * Describes one material: corner badge, preview image picked through a MaterialResolver,
 * descriptions, category, keywords and MV-master flag.
 */
package gs.template.edit.videoeditor.pojo;

import java.util.List;

public interface MaterialInfo {
    //角标
    int subscript();

    String getMultPreImg(MaterialResolver resolver);

    String imgDesc();

    String coverDesc();

    String cateType();

    //素材关键字
    List<String> keywords();

    boolean isMvMaster();
}
