/*
 * Runs the song-upload flow end to end under Robolectric. A device song is put into
 * FakeMediaStore, the music store is opened through the IMusicStoreService from Axis, and its
 * upload button must lead to UploadMusicActivity. Tapping the song's upload button there must post
 * the song to the server. MusicTestEnv holds the shared setup, the server and the row helpers, so
 * setUp and tearDown run it around each test. The test checks the success toast, that the screen
 * finishes, and the name and Base64 content of the sent request.
 */
package gs.template.list.music.ui

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import com.google.gson.JsonParser
import gs.template.list.R
import gs.template.list.music.FakeMediaStore
import gs.template.list.music.MusicTestEnv
import gs.template.list.music.MusicTestEnv.child
import gs.template.list.music.MusicTestEnv.row
import gs.template.list.music.MusicTestEnv.server
import gs.template.list.music.MusicTestEnv.song
import gs.template.list.music.MusicTestEnv.waitFor
import gs.template.util.BasicConfig
import mt.service.musicstore.IMusicStoreService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadMusicActivityTest {

    @Before
    fun setUp() = MusicTestEnv.setUp()

    @After
    fun tearDown() = MusicTestEnv.tearDown()

    @Test
    fun theStoresUploadScreenSendsADeviceSongToTheServer() {
        // Each of the 300 bytes is its index times 7 (byte 2 is 14), so the decoded upload is
        // compared byte for byte with the file, not just by length.
        val file = File(BasicConfig.getInstance().rootDir, "voice.wav").apply { writeBytes(ByteArray(300) { (it * 7).toByte() }) }
        FakeMediaStore.songs = listOf(song(3, "Voice", file, 9_000))
        // The store is started for a result from a plain host activity, so the test takes its
        // intent from the host's shadow and launches it itself.
        val host = MusicTestEnv.launch(FragmentActivity::class.java)
        Axis.getService(IMusicStoreService::class.java)!!.toMusicStoreActivityDefault(host, 10, 15, "music_from_template", -1)
        val store = MusicTestEnv.launch(MusicStoreActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)

        store.findViewById<View>(R.id.music_store_upload)!!.performClick()
        val started = shadowOf(store).nextStartedActivityForResult
        assertEquals(UploadMusicActivity::class.java.name, started.intent.component!!.className)
        val upload = MusicTestEnv.launch(UploadMusicActivity::class.java, started.intent)
        val list = upload.findViewById<RecyclerView>(R.id.recycler_view)!!
        // The list fills only after the device songs are loaded, so the test polls for the row
        // instead of reading it at once.
        waitFor("the device's songs") { row(list, R.id.music_name, "Voice") != null }

        row(list, R.id.music_name, "Voice")!!.child(R.id.upload_btn).performClick()
        // The request is read only after the success toast shows, so lastRequest already holds the
        // upload.
        waitFor("the upload's answer") { ShadowToast.getTextOfLatestToast() == upload.getString(R.string.upload_music_success) }
        assertTrue(upload.isFinishing)
        val sent = server.lastRequest("/upload/uploadAttachment")
        // dataInfo is a JSON string whose content field carries the file as Base64, decoded with
        // DEFAULT flags for the comparison.
        val info = JsonParser().parse(sent.param("dataInfo")).asJsonObject
        assertEquals("Voice", info.get("name").asString)
        assertArrayEquals(file.readBytes(), Base64.decode(info.get("content").asString, Base64.DEFAULT))
    }
}
