package gs.template.edit.resourceselector.mvp

import gs.template.edit.resourceselector.loader.LocalResourceFolder

/**
 * The picker screen as the presenter sees it.
 */
interface IResourceSelectorView {
    fun showLoadingView() {}

    fun hideLoadingView() {}

    fun showData(folders: List<LocalResourceFolder>?)

    fun isDestroy(): Boolean
}
