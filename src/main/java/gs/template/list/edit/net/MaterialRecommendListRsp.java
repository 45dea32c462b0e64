/*
 * Serializable response body that holds the list of recommended materials.
 */
package gs.template.list.edit.net;

import gs.template.edit.videoeditor.pojo.MaterialItem;

import java.io.Serializable;
import java.util.List;

public class MaterialRecommendListRsp implements Serializable {
    public List<MaterialItem> list;
}
