/*
 * Runs MaterialEditBaseActivity under Robolectric against an album of three JPEGs served by
 * EditTestEnv.Pictures under the MediaStore authority. One test builds a template with an image
 * slot and a two-picture multi-image slot, taps a picture in the album grid, then starts
 * auto-select from the slot strip and checks that all three slots fill with the tapped picture
 * first. The other opens a template by id and checks that its tip text and slot count come from
 * the fetched template. setUp runs before each test so the shared files list and the provider are
 * in place.
 */
package gs.template.list.edit

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import gs.template.edit.videoeditor.pojo.InputBean
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.list.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * E2: the photo picker lists the device's pictures (MediaStore) in folders, a tap fills the next
 * slot of the template and auto-select (IAutoSelectImage) fills the rest.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // auto-select reads the pictures' types
class MaterialEditBaseActivityTest {

    @Before
    fun setUp() {
        EditTestEnv.setUp()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val root = app.getExternalFilesDir(null)!!
        // Two pictures sit under DCIM/Camera and one under Pictures, each a real 40×30 JPEG so it
        // decodes.
        files = listOf("DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "Pictures/c.jpg").map { name ->
            File(root, name).apply {
                parentFile!!.mkdirs()
                FileOutputStream(this).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
        }
        // Pictures reports them in list order with DATE_ADDED 100, 99 and 98, so a.jpg counts as
        // newest.
        EditTestEnv.pictures = files
        Robolectric.setupContentProvider(EditTestEnv.Pictures::class.java, MediaStore.AUTHORITY)
    }

    @Test
    fun picksAPhotoThenAutoSelectsTheRest() {
        // Three slots in all: image a.png, plus multi_image with b.png and c.png, matching the
        // three input images asserted below.
        val item = MaterialItem().apply {
            biId = "1003"
            inputList = listOf(
                InputBean().apply { type = "image"; path = "a.png"; width = 40; height = 30 },
                InputBean().apply { type = "multi_image"; width = 40; height = 30; multiPath = listOf(InputBean.MultiPath().apply { path = "b.png" }, InputBean.MultiPath().apply { path = "c.png" }) })
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), MaterialEditBaseActivity::class.java)
            .putExtras(MaterialEditBaseActivity.putParams(item, 0, 1, 99, ""))
        val activity = Robolectric.buildActivity(MaterialEditBaseActivity::class.java, intent).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.res_recycler_iew)!!
        // the camera cell and the three pictures, newest first
        EditTestEnv.waitFor("the album") { grid.adapter?.itemCount == 4 }
        assertEquals(3, activity.getMaterialInputImage().size)

        // The grid is measured and laid out by hand so its view holders exist; position 2 is the
        // second picture after the camera cell, b.jpg, which is files[1].
        grid.measure(0, 0); grid.layout(0, 0, 480, 800)
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        EditTestEnv.idle()
        assertEquals(listOf(files[1].path), activity.getLocalResourceList().map { it.path })

        val slots = activity.findViewById<RecyclerView>(R.id.choose_gridview)!!
        slots.measure(0, 0); slots.layout(0, 0, 480, 200)
        // Tapping auto_choose_container in the first slot starts auto-select; the wait ends once
        // all three slots hold a picture.
        slots.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.auto_choose_container)!!.performClick()
        EditTestEnv.waitFor("auto select") { activity.getLocalResourceList().size == 3 }
        val picked = activity.getLocalResourceList().map { it.path }
        assertEquals(files[1].path, picked[0])
        // camera pictures are preferred: a.jpg is among the auto-selected ones
        assertTrue(picked.drop(1).contains(files[0].path))
    }

    @Test
    fun aMultiPhotoTemplateOpenedByIdOffersASlotPerPhoto() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MaterialEditBaseActivity::class.java).putExtra("material_id", "1009")
        val activity = Robolectric.buildActivity(MaterialEditBaseActivity::class.java, intent).setup().get()
        val tips = activity.findViewById<TextView>(R.id.choose_tips)!!
        // The tip changes only once template 1009 has been fetched, and its three photos give
        // three slots.
        EditTestEnv.waitFor("the template") { tips.text.toString() == "Pick 1-3 photos" }
        assertEquals(3, activity.getMaterialInputImage().size)
    }

    companion object {
        /**
         * Kept in the companion so setUp and the tests share it; setUp replaces it before each
         * test.
         */
        private var files: List<File> = emptyList()
    }
}
