package gs.template.list.music

import gs.template.common.network.NetTestEnv
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import gs.template.list.music.service.IMusicStoreCore
import gs.template.util.BasicConfig
import gs.template.util.RuntimeContext
import gs.template.util.env.EnvSettingHelper
import gs.template.util.xml.CommonUtils
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import standin.StandInServer
import tv.athena.core.axis.AxisCenter
import tv.athena.core.sly.Sly
import tv.athena.util.AppGlobals
import java.io.File

/** What the music tests share: the app's context, the stand-in server as the app's server, a device with room and a player. */
object MusicTestEnv {
    val server: StandInServer get() = StandInServer.shared()

    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        BasicConfig.getInstance().setAppContext(app)
        BasicConfig.getInstance().setRootDir("Biu")
        RuntimeContext.init(app)
        AppGlobals.init(app)
        EnvSettingHelper.instance().setLocalServer(server.url())
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 80_000, 80_000)
        // the device's decoder: every file or url plays for 10 s
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        // the io work (server calls, downloads) runs where it is subscribed: its answers still come through the main looper
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        FakeMediaStore.songs = emptyList()
        Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        // statics of the JVM that a new process would not have: the store's core (Axis keeps one, with the home page
        // an earlier test loaded) and the tap guard's last tap (on an earlier test's clock, which ran further)
        val services = AxisCenter::class.java.getDeclaredField("mCenter").apply { isAccessible = true }.get(null) as MutableMap<*, *>
        services.remove(IMusicStoreCore::class.java)?.let { Sly.unSubscribe(it) }
        CommonUtils::class.java.getDeclaredField("sLastClickTime").apply { isAccessible = true }.setLong(null, 0)
    }

    private val started = ArrayList<ActivityController<*>>()

    /** Starts the activity (resumed, shown); tearDown ends it, so it hears no events of the next test. */
    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).setup().also { started.add(it) }.get()

    /** The device turns: the activity is made anew from its saved state; the new one is returned. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> recreate(activity: T): T = (started.first { it.get() === activity } as ActivityController<T>).recreate().get()

    fun tearDown() {
        started.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        started.clear()
        RxJavaPlugins.reset()
    }

    /** Runs the main looper until check holds (background work posting to it), at most 20 s. */
    fun waitFor(what: String, check: () -> Boolean) = NetTestEnv.waitFor(what, check = check)

    /** The shown view under root whose text is text. */
    fun findText(root: View?, text: String): TextView? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findText(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** The child of the list whose name view shows name. */
    fun row(list: ViewGroup?, nameId: Int, name: String): View? = (0 until list!!.childCount).map { list.getChildAt(it) }
        .firstOrNull { (it.findViewById<TextView>(nameId))?.text?.toString() == name }

    /** The view of that id under this one. */
    fun View.child(id: Int): View = findViewById<View>(id)!!

    /** A song of the device's media store. */
    fun song(id: Long, title: String, file: File, durationMs: Long) = arrayOf<Any>(id, title, "Me", file.path, durationMs)
}

/** The device's media store: the audio files of songs (id, title, artist, path, duration). */
class FakeMediaStore : ContentProvider() {
    companion object {
        var songs: List<Array<Any>> = emptyList()
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val columns = arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION)
        val min = args?.getOrNull(0)?.toLong() ?: 0
        return MatrixCursor(projection ?: columns).apply {
            songs.filter { (it[4] as Long) >= min }.forEach { song -> addRow((projection ?: columns).map { song[columns.indexOf(it)] }) }
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
