/*
 * Runs the music store end to end on MusicTestEnv: each test opens the store for a result through
 * IMusicStoreService from a plain host activity, and tearDown ends every activity launched. The
 * online tests open a type from the featured header, then preview, download and return a song, or
 * collect and uncollect it in the favourites. The device tests fill FakeMediaStore, then trim and
 * return a local song across a recreate, or delete the user's own recording. The last test points
 * the app at a stopped server to reach the retry status. Results are read back through a Parcel,
 * as a caller in another process would read them.
 */
package gs.template.list.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.Parcel
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SeekBar
import gs.template.list.R
import gs.template.list.music.FakeMediaStore
import gs.template.list.music.MusicTestEnv
import gs.template.list.music.MusicTestEnv.child
import gs.template.list.music.MusicTestEnv.findText
import gs.template.list.music.MusicTestEnv.row
import gs.template.list.music.MusicTestEnv.server
import gs.template.list.music.MusicTestEnv.song
import gs.template.list.music.MusicTestEnv.waitFor
import gs.template.list.music.repo.MusicStoreInfoData
import gs.template.util.BasicConfig
import gs.template.util.env.EnvSettingHelper
import mt.service.musicstore.IMusicStoreService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import standin.StandInServer
import tv.athena.core.axis.Axis
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MusicStoreActivityTest {

    @Before
    fun setUp() = MusicTestEnv.setUp()

    @After
    fun tearDown() = MusicTestEnv.tearDown()

    /** Opens the store as the theme screen does (IMusicStoreService, request 10, cut length in s, tab). */
    private fun openStore(seconds: Int, tab: Int): MusicStoreActivity {
        val host = MusicTestEnv.launch(FragmentActivity::class.java)
        // The store is started for a result; the request code 10 is checked on the recorded start,
        // and its intent is then launched as the store itself.
        Axis.getService(IMusicStoreService::class.java)!!.toMusicStoreActivityDefault(host, 10, seconds, "music_from_template", tab)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(10, started.requestCode)
        return MusicTestEnv.launch(MusicStoreActivity::class.java, started.intent)
    }

    private fun typeList(store: MusicStoreActivity) = store.supportFragmentManager.fragments
            .first { it is MusicStoreTypeFragment }.view!!.findViewById<ViewGroup>(R.id.recycler_view)!!

    /** The result as the caller reads it, after a trip through a parcel (another process). */
    private fun pickedMusic(store: Activity): Pair<MusicStoreInfoData, Intent> {
        assertEquals(Activity.RESULT_OK, shadowOf(store).resultCode)
        // Writing the result intent to a parcel and reading it back sends MusicStoreInfoData
        // through its Parcelable code instead of handing over the same object.
        val parcel = Parcel.obtain()
        shadowOf(store).resultIntent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val result = Intent.CREATOR.createFromParcel(parcel)
        // The extras class loader must be set so that getParcelableExtra can rebuild
        // MusicStoreInfoData.
        result.setExtrasClassLoader(MusicStoreInfoData::class.java.classLoader)
        return result.getParcelableExtra<MusicStoreInfoData>("music_info")!! to result
    }

    @Test
    fun aTypeOfTheFeaturedHeaderListsItsSongsAndAPickIsDownloadedCutAndReturned() {
        val store = openStore(1, -1)
        waitFor("the music types") { findText(store.window.decorView, "Popular") != null }
        findText(store.window.decorView, "Popular")!!.performClick()
        waitFor("Popular's songs") { row(typeList(store), R.id.music_name, "Track 1") != null }

        // a tap previews the song from its url: preparing, then playing with the pick button shown
        row(typeList(store), R.id.music_name, "Track 1")!!.performClick()
        // Playing shows as music_cover_state activated, the preparing view gone and the bottom bar
        // with the pick button visible.
        waitFor("the preview") {
            val item = row(typeList(store), R.id.music_name, "Track 1")!!
            item.child(R.id.music_cover_state).isActivated
                    && item.child(R.id.music_cover_preparing).visibility == View.GONE
                    && item.child(R.id.musicBottom).visibility == View.VISIBLE
        }

        row(typeList(store), R.id.music_name, "Track 1")!!.child(R.id.musicAction).performClick()
        // The pick downloads and cuts the song, then finishes the store with its result, so
        // isFinishing marks the end.
        waitFor("the pick") { store.isFinishing }
        val (music, result) = pickedMusic(store)
        assertEquals(2001L, music.id)
        // A pick straight from the list returns a start time of 0.
        assertEquals(0, result.getIntExtra("music_start_time", -1))
        val served = server.file("files/music/track1.wav").readBytes()
        // The downloaded file and the cut file both hold exactly the served wav bytes.
        assertArrayEquals(served, File(music.musicPath).readBytes())
        assertArrayEquals(served, File(music.musiClipPath).readBytes())
    }

    @Test
    fun aCollectedSongShowsInTheFavouritesAndLeavesThemWhenUncollected() {
        val store = openStore(1, -1)
        waitFor("the music types") { findText(store.window.decorView, "Calm") != null }
        findText(store.window.decorView, "Calm")!!.performClick()
        waitFor("Calm's songs") { row(typeList(store), R.id.music_name, "Track 3") != null }
        row(typeList(store), R.id.music_name, "Track 3")!!.child(R.id.collect).performClick()
        waitFor("the collect mark") { row(typeList(store), R.id.music_name, "Track 3")!!.child(R.id.collect).isSelected }

        // Back leaves the type's song list; page 1 of the pager holds MusicCollectionFragment.
        store.onBackPressed()
        store.findViewById<ViewPager>(R.id.music_store_pager)!!.currentItem = 1
        // This is a lambda so that the favourites list is looked up afresh on each check.
        val favourites = { store.supportFragmentManager.fragments.first { it is MusicCollectionFragment }.view!!.findViewById<ViewGroup>(R.id.recycler_view)!! }
        waitFor("the favourites") { row(favourites(), R.id.music_name, "Track 3") != null }

        // Without a second passing, the tap guard would take this tap as a double tap and drop it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS) // a later tap, not a double tap
        row(favourites(), R.id.music_name, "Track 3")!!.child(R.id.collect).performClick()
        waitFor("the empty favourites") { findText(store.window.decorView, store.getString(R.string.music_no_collect)) != null }
        assertNull(row(favourites(), R.id.music_name, "Track 3"))
    }

    @Test
    fun aDeviceSongIsPreviewedTrimmedInTheClipDialogAndReturnedWithItsStart() {
        val file = File(Environment.getExternalStorageDirectory(), "Music/song.wav").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64) { it.toByte() }) }
        // FakeMediaStore keeps only songs at least as long as the query's first argument; the 1
        // 000 ms song is expected to fall below it, and the 20 000 ms one to stay.
        FakeMediaStore.songs = listOf(song(7, "Device song", file, 20_000), song(8, "Too short", file, 1_000))
        // The cut length is 5 s and the tab is 2, the device songs list.
        val store = openStore(5, 2)
        val list = { store.findViewById<ListView>(R.id.local_muisc_list)!! }
        waitFor("the device's songs") { row(list(), R.id.music_name, "Device song") != null }
        assertNull(row(list(), R.id.music_name, "Too short"))

        list().performItemClick(row(list(), R.id.music_name, "Device song"), 0, 0)
        waitFor("the trim button") { row(list(), R.id.music_name, "Device song")!!.child(R.id.musicShoot).isShown }
        row(list(), R.id.music_name, "Device song")!!.child(R.id.musicShoot).performClick()

        // 20 s song, 5 s part: the start slides over 0..15 s; the device turns while the dialog is open
        waitFor("the clip dialog") { store.supportFragmentManager.findFragmentByTag("MusicClipCompoent")?.view != null }
        // recreate destroys the store and rebuilds it from its saved state; the clip dialog tagged
        // MusicClipCompoent has to come back in the new activity.
        val turned = MusicTestEnv.recreate(store)
        waitFor("the clip dialog again") { turned.supportFragmentManager.findFragmentByTag("MusicClipCompoent")?.view != null }
        val dialog = turned.supportFragmentManager.findFragmentByTag("MusicClipCompoent")!!.view!!
        val seekBar = dialog.findViewById<SeekBar>(R.id.music_clip_seekbar)!!
        // The seek bar's max is the song length minus the cut length in seconds: 20 - 5 = 15.
        assertEquals(15, seekBar.max)
        // Progress 3 starts the cut at 3 s, which is returned as 3000 ms in music_start_time along
        // with a 5 s record duration.
        seekBar.progress = 3
        dialog.child(R.id.music_clip_done).performClick()

        // Done finishes the activity at once, so no wait is needed before reading the result.
        assertTrue(turned.isFinishing)
        val (music, result) = pickedMusic(turned)
        assertEquals(file.path, music.musicPath)
        assertEquals(3000, result.getIntExtra("music_start_time", -1))
        assertEquals(5, result.getIntExtra("music_record_duration", -1))
    }

    @Test
    fun onlyTheUsersOwnRecordingIsDeletedOnALongPress() {
        // The user's recording lies under the app's root dir and the other song under the public
        // Music folder; only the first may be deleted.
        val mine = File(BasicConfig.getInstance().rootDir, "my_song.wav").apply { writeBytes(ByteArray(32)) }
        val other = File(Environment.getExternalStorageDirectory(), "Music/other.wav").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(32)) }
        FakeMediaStore.songs = listOf(song(1, "Other song", other, 60_000), song(2, "My song", mine, 60_000))
        val store = openStore(5, 2)
        val list = { store.findViewById<ListView>(R.id.local_muisc_list)!! }
        waitFor("the device's songs") { row(list(), R.id.music_name, "My song") != null }

        // A long press on the song outside the root dir opens no dialog.
        list().onItemLongClickListener.onItemLongClick(list(), row(list(), R.id.music_name, "Other song"), 0, 0)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // A long press on the user's recording opens a confirm dialog, and its positive button
        // deletes the file and removes the row.
        list().onItemLongClickListener.onItemLongClick(list(), row(list(), R.id.music_name, "My song"), 1, 1)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the list without it") { row(list(), R.id.music_name, "My song") == null }
        assertFalse(mine.exists())
        assertTrue(other.exists())
    }

    @Test
    fun aFailedLoadShowsTheRetryStatusAndATapLoadsAgain() {
        // A server is started and stopped at once, so its url refuses connections and the first
        // load fails.
        val dead = StandInServer.start().apply { stop() }.url()
        EnvSettingHelper.instance().setLocalServer(dead)
        val store = openStore(1, -1)
        val retry = store.getString(R.string.str_load_fail_and_retry)
        waitFor("the retry status") { findText(store.window.decorView, retry) != null }

        // The live server is set back before the tap so that the retry load succeeds.
        EnvSettingHelper.instance().setLocalServer(server.url())
        val featured = store.supportFragmentManager.fragments.first { it is MusicFeaturedFragment }.view!!
        // status_img on the featured page takes the retry tap, which loads the types again.
        featured.child(R.id.status_img).performClick()
        waitFor("the music types") { findText(store.window.decorView, "Popular") != null }
        assertNull(findText(store.window.decorView, retry))
    }
}
