package gs.template.edit.resourceselector.loader

/**
 * A folder of the picker: its display name, its path (the directory, or ALL_PATH for the folder
 * of every resource) and its resources, newest first.
 */
class LocalResourceFolder(val name: String, val path: String) {
    val resourceList: ArrayList<LocalResource> = ArrayList()

    companion object {
        const val ALL_PATH = "com.media.all"
    }
}
