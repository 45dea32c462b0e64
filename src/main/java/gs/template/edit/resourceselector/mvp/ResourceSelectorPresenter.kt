/*
 * Connects the media store to the picker view. loadAlbumData restarts a CursorLoader built in
 * onCreateLoader, which queries path, date added, size and mime type, newest first. onLoadFinished
 * turns the cursor into folders and passes them to the attached view. attachView must come before
 * loadAlbumData; a result that arrives after detachView, or once the view reports itself
 * destroyed, is dropped.
 */
package gs.template.edit.resourceselector.mvp

import android.app.Activity
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import gs.template.edit.R
import gs.template.edit.resourceselector.filter.DisplayFilter
import gs.template.edit.resourceselector.loader.LocalResource
import gs.template.edit.resourceselector.loader.LocalResourceFolder
import gs.template.edit.resourceselector.type.ResourceTypes
import java.io.File

/**
 * Loads the pictures (or videos) of the media store through the screen's LoaderManager, keeps the
 * ones every display filter lists, and hands the view the folders: first the folder of all of
 * them (path LocalResourceFolder.ALL_PATH), then one per directory, each newest first.
 */
class ResourceSelectorPresenter(
    private val activity: Activity,
    private val loaderManager: LoaderManager,
    private val types: ResourceTypes,
    private val displayFilters: List<DisplayFilter>
) : LoaderManager.LoaderCallbacks<Cursor> {

    private var view: IResourceSelectorView? = null

    fun attachView(view: IResourceSelectorView) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    fun onDestroy() {
        detachView()
        loaderManager.destroyLoader(LOADER_ID)
    }

    fun loadAlbumData() {
        view?.showLoadingView()
        // restartLoader re-queries on each call instead of reusing a loader that has already
        // finished.
        loaderManager.restartLoader(LOADER_ID, null, this)
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return CursorLoader(
            activity, types.contentUri,
            arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE),
            null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC"
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        val target = view ?: return
        if (target.isDestroy()) {
            return
        }
        target.hideLoadingView()
        target.showData(toFolders(data))
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    private fun toFolders(cursor: Cursor?): List<LocalResourceFolder> {
        val all = LocalResourceFolder(activity.getString(R.string.rs_all_pictures), LocalResourceFolder.ALL_PATH)
        val folders = LinkedHashMap<String, LocalResourceFolder>()
        // A null or empty cursor still yields the empty all-resources folder, so the view always
        // receives at least one folder.
        if (cursor != null && cursor.moveToFirst()) {
            val dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            val dateIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED)
            val sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
            val mimeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
            do {
                // Rows with no path are skipped; continue inside do-while jumps to the moveToNext
                // check, so the loop carries on.
                val path = cursor.getString(dataIndex) ?: continue
                // A missing column (index -1) falls back to no date, the file's length on disk, or
                // no mime type.
                val resource = LocalResource(
                    path,
                    if (dateIndex >= 0) cursor.getLong(dateIndex) else null,
                    if (sizeIndex >= 0) cursor.getLong(sizeIndex) else File(path).length(),
                    if (mimeIndex >= 0) cursor.getString(mimeIndex) else null
                )
                // A resource must pass every filter; a single refusal keeps it out of all folders.
                if (displayFilters.any { !it.display(resource) }) {
                    continue
                }
                all.resourceList.add(resource)
                // A resource whose path has no parent directory stays in the all-resources folder
                // only.
                val dir = File(path).parentFile ?: continue
                // Because rows arrive newest first, the LinkedHashMap orders directories by their
                // newest resource. E.g. rows /a/1, /b/2, /a/3 give folder a [1, 3] followed by
                // folder b [2].
                folders.getOrPut(dir.absolutePath) { LocalResourceFolder(dir.name, dir.absolutePath) }.resourceList.add(resource)
            } while (cursor.moveToNext())
        }
        val result = ArrayList<LocalResourceFolder>()
        result.add(all)
        result.addAll(folders.values)
        return result
    }

    companion object {
        private const val LOADER_ID = 0x5253
    }
}
