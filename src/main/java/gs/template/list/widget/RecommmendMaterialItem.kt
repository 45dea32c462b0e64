package gs.template.list.widget

import gs.template.edit.videoeditor.pojo.MaterialItem

/** A recommended template in the editor's recommendation list. */
class RecommmendMaterialItem(val item: MaterialItem)
