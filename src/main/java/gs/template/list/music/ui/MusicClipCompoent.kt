package gs.template.list.music.ui

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import gs.template.list.R
import gs.template.list.music.data.OnMusicActionListener
import gs.template.list.music.repo.MusicStoreInfoData

/**
 * The clip dialog: the user slides where the part of clipDuration seconds starts in the track; done hands the start
 * (ms), the length (s) and the tab to the listener, close hands the track back unchosen. A local track's musicDuration
 * is in ms, a store track's in s.
 */
class MusicClipCompoent : DialogFragment() {

    private var listener: OnMusicActionListener? = null
    private var music: MusicStoreInfoData? = null
    private var clipDuration = 0
    private var tabId = 0
    private var startMs = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made again by the system (e.g. a rotation), the dialog answers its activity.
        listener = listener ?: activity as? OnMusicActionListener
        arguments?.let {
            music = it.getParcelable(KEY_MUSIC)
            clipDuration = it.getInt(KEY_CLIP_DURATION)
            tabId = it.getInt(KEY_TAB_ID)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.music_clip_dialog, container, false)
        val track = music
        val trackMs = if (arguments?.getBoolean(KEY_LOCAL) == true) track?.musicDuration ?: 0 else (track?.musicDuration ?: 0) * 1000
        val timeView = view.findViewById<TextView>(R.id.music_clip_time)
        view.findViewById<TextView>(R.id.music_clip_name).text = track?.name
        val seekBar = view.findViewById<SeekBar>(R.id.music_clip_seekbar)
        seekBar.max = Math.max(0, trackMs - clipDuration * 1000) / 1000
        timeView.text = formatTime(0)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                startMs = progress * 1000
                timeView.text = formatTime(startMs)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        view.findViewById<View>(R.id.music_clip_done).setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onMusicActionDone(music, startMs, clipDuration, tabId)
        }
        view.findViewById<View>(R.id.music_clip_close).setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onMusicActionClose(music, clipDuration)
        }
        return view
    }

    private fun formatTime(ms: Int): String = "%02d:%02d".format(ms / 1000 / 60, ms / 1000 % 60)

    companion object {
        private const val KEY_MUSIC = "music_info"
        private const val KEY_CLIP_DURATION = "clip_duration"
        private const val KEY_LOCAL = "is_local"
        private const val KEY_TAB_ID = "tab_id"

        /**
         * @param clipDuration length of the part, in seconds
         * @param isLocal the track is one of the device's (musicDuration in ms)
         */
        @JvmStatic
        fun newInstance(music: MusicStoreInfoData, clipDuration: Int, listener: OnMusicActionListener,
                        isLocal: Boolean, tabId: Int): MusicClipCompoent {
            val fragment = MusicClipCompoent()
            fragment.arguments = Bundle().apply {
                putParcelable(KEY_MUSIC, music)
                putInt(KEY_CLIP_DURATION, clipDuration)
                putBoolean(KEY_LOCAL, isLocal)
                putInt(KEY_TAB_ID, tabId)
            }
            fragment.listener = listener
            return fragment
        }
    }
}
