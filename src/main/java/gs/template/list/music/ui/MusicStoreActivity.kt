package gs.template.list.music.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import gs.template.edit.videoeditor.component.BaseActivity
import gs.template.edit.videoeditor.component.BaseLinkFragment
import gs.template.list.R
import gs.template.list.music.data.OnMusicActionListener
import gs.template.list.music.event.IMusicStoreClient_onMusicClipResponse_EventArgs
import gs.template.list.music.event.MusicNavClickEvent
import gs.template.list.music.repo.MusicStoreInfoData
import tv.athena.annotation.MessageBinding

/**
 * The music store: featured tracks with the music types (a type opens its own list over the pages), the favourites
 * and the device's songs, and the upload of a song. The picked track goes back to the caller as the result:
 * "music_info" (MusicStoreInfoData, with musicPath and, when cut, musiClipPath), "music_start_time" (ms) and
 * "music_record_duration" (s).
 */
class MusicStoreActivity : BaseActivity(), OnMusicActionListener {

    private var sourceFrom = ""
    private var maxClipSeconds = 0
    private lateinit var pager: ViewPager
    private val pages = ArrayList<Fragment>()

    /**
     * Where the store was opened from (the caller's "from path").
     */
    fun getSourceFrom(): String = sourceFrom

    /**
     * Length (s) a picked track is cut to; 0 = not cut.
     */
    fun getMaxClipSeconds(): Int = maxClipSeconds

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_store)
        sourceFrom = intent.getStringExtra(KEY_FROM_PATH) ?: ""
        maxClipSeconds = intent.getIntExtra(KEY_RECORD_DURATION, 0)
        findViewById<View>(R.id.music_store_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.music_store_upload).setOnClickListener {
            UploadMusicActivity.launch(this, REQUEST_UPLOAD, maxClipSeconds, sourceFrom)
        }
        pages.add(MusicFeaturedFragment.newInstance(null))
        pages.add(MusicCollectionFragment())
        pages.add(LocalMusicFragment.newInstance())
        val titles = intArrayOf(R.string.music_store_featured, R.string.music_store_favorites, R.string.music_store_local)
        pager = findViewById(R.id.music_store_pager)
        pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = pages[position]

            override fun getCount(): Int = pages.size

            override fun getPageTitle(position: Int): CharSequence = getString(titles[position])
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                (pages[position] as? BaseLinkFragment)?.onSelected(position)
            }
        })
        findViewById<TabLayout>(R.id.music_store_tabs).setupWithViewPager(pager)
        val tab = intent.getIntExtra(KEY_TAB, -1)
        if (tab in pages.indices) {
            pager.currentItem = tab
        }
    }

    /**
     * A music type of the featured header: its list opens over the pages (back closes it).
     */
    @MessageBinding
    fun onMusicNavClick(event: MusicNavClickEvent) {
        if (isFinishing) {
            return
        }
        supportFragmentManager.beginTransaction()
                .add(R.id.music_store_type_container, MusicStoreTypeFragment.newInstance(event.navInfo, sourceFrom, maxClipSeconds))
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }

    /**
     * A track to trim: the clip dialog lets the user choose where the part starts.
     */
    @MessageBinding
    fun onMusicClipResponse(args: IMusicStoreClient_onMusicClipResponse_EventArgs) {
        val music = args.musicInfo ?: return
        if (isFinishing || supportFragmentManager.findFragmentByTag(CLIP_TAG) != null) {
            return
        }
        MusicClipCompoent.newInstance(music, maxClipSeconds, this, music.isFromLocal, pager.currentItem)
                .show(supportFragmentManager, CLIP_TAG)
    }

    override fun onMusicActionClose(music: MusicStoreInfoData?, musicDuration: Int) {
    }

    override fun onMusicActionDone(music: MusicStoreInfoData?, musicStartTime: Int, musicDuartion: Int, tabId: Int) {
        val result = Intent()
        result.putExtra("music_info", music)
        result.putExtra("music_start_time", musicStartTime)
        result.putExtra("music_record_duration", musicDuartion)
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A song picked on the upload screen is the store's pick too.
        if (requestCode == REQUEST_UPLOAD && resultCode == Activity.RESULT_OK && data != null) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    companion object {
        private const val KEY_FROM_PATH = "music_from_path"
        private const val KEY_RECORD_DURATION = "record_duration"
        private const val KEY_TAB = "music_store_tab"
        private const val REQUEST_UPLOAD = 11
        private const val CLIP_TAG = "MusicClipCompoent"

        /**
         * @param recordDuration length (s) a picked track is cut to
         * @param fromPath where the store is opened from
         * @param tab the page to show first (0 featured, 1 favourites, 2 local; -1 = featured)
         */
        @JvmStatic
        fun launch(activity: Activity, requestCode: Int, recordDuration: Int, fromPath: String, tab: Int) {
            val intent = Intent(activity, MusicStoreActivity::class.java)
            intent.putExtra(KEY_RECORD_DURATION, recordDuration)
            intent.putExtra(KEY_FROM_PATH, fromPath)
            intent.putExtra(KEY_TAB, tab)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
