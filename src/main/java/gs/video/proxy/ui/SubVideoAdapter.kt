/*
 * Drives an endless carousel of sub-videos that share one player instance. The adapter reports
 * Int.MAX_VALUE items and maps each position onto the list by modulo. The single player view is
 * moved into whichever holder matches selectPos when that holder binds, and select changes that
 * index and rebinds it. Player messages arrive through handleMsg and become partial rebinds with
 * integer payloads, which bindHolder uses to hide or show the cover image. When the context is a
 * LifecycleOwner, pause, resume and destroy events pause, resume or release the player.
 */
package gs.video.proxy.ui

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.yy.transvod.download.CronetConfig
import com.yy.transvod.yyplayer.MsgParamsEventArgs
import com.yy.transvod.yyplayer.OnMessageListenerWrapper
import com.yy.transvod.yyplayer.YYPlayerProtocol
import gs.template.util.DeviceUtils
import gs.template.util.image.IImageService
import gs.video.proxy.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import java.util.concurrent.TimeUnit

/**
 * The list must not be empty, because init and every full bind take a modulo by list.size.
 */
class SubVideoAdapter constructor(
    private val context: Context,
    val list: List<SubVideoInfo>,
    cacheFile: String
) :
    RecyclerView.Adapter<SubVideoAdapter.SubVideoHolder>(), LifecycleObserver, OnMessageListenerWrapper {

    /**
     * Holds the latest delayed timer started in handleMsg; onDestroy disposes it.
     */
    private var disposable: Disposable? = null

    /**
     * Absolute adapter position of the item that owns the player. It starts in the middle of the
     * item range so the user can scroll either way.
     */
    private var selectPos = 0

    private var mediaPlayer: YYPlayerProtocol? = null

    /**
     * Kept so that rebinds and a type-20 message reapply the muted state to the player.
     */
    private var mute = false

    interface ISubItemClickListener {
        fun onPlayEnd()
    }

    init {
        // 从无限列表的中间位置开始，并对齐到第一项
        var start = 1073741823
        // Rounds start up to a multiple of list.size so that it maps to entry 0. With four
        // entries, 1073741823 % 4 = 3, so start becomes 1073741824. An empty list throws here.
        while (start % list.size != 0) {
            start++
        }
        selectPos = start

        val playerConfig: YYPlayerProtocol.PlayerConfig = YYPlayerProtocol.PlayerConfig().apply {
            mGslbAppId = "YOUR_GSLB_APP_ID"
            mIsTextureView = true
            mDeviceId = ""
            mLocalize = DeviceUtils.getSystemCountry()
            mCacheDir = cacheFile
            mCronetConfig = CronetConfig("{}")
        }

        // The factory may return null. In that case mediaPlayer stays null and the safe calls skip
        // every later player call.
        val player: YYPlayerProtocol? = YYPlayerProtocol.Factory.createYYPlayer(context, null, playerConfig)
        if (player != null) {
            mediaPlayer = player
            player.setDisplayMode(1)
            mediaPlayer?.setCacheTime(500)
            mediaPlayer?.setOnMessageWrapperListener(this)
        }
        // Only lifecycle-aware contexts get automatic pause, resume and release.
        if (context is LifecycleOwner) {
            context.getLifecycle().addObserver(this)
        }
    }

    var listener: ISubItemClickListener? = null

    class SubVideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set by bindHolderWithPayloads just before the bind so that bindHolder can tell a partial
         * update from a full one.
         */
        var payloads: MutableList<Any>? =
            null
        val imageView : ImageView = itemView.findViewById(R.id.sub_image)
        val videoContent : FrameLayout= itemView.findViewById(R.id.video_content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubVideoHolder {
        return inflateHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: SubVideoHolder, position: Int) {
        bindHolder(holder, position)
    }

    override fun onBindViewHolder(holder: SubVideoHolder, position: Int, payloads: MutableList<Any>) {
        bindHolderWithPayloads(holder, position, payloads)
    }

    override fun onViewAttachedToWindow(holder: SubVideoHolder) {
        attachHolder(holder)
    }

    override fun onViewDetachedFromWindow(holder: SubVideoHolder) {
        detachHolder(holder)
    }

    override fun onViewRecycled(holder: SubVideoHolder) {
        recycleHolder(holder)
    }

    /**
     * Int.MAX_VALUE makes the list effectively endless; bindHolder wraps positions through
     * list.size.
     */
    override fun getItemCount(): Int {
        return 2147483647
    }

    /**
     * Keeps the current cycle of selectPos and adds an in-list offset. With selectPos 1073741824
     * and four entries, position 2 gives 1073741826.
     */
    fun transformPosition(position: Int): Int {
        return selectPos / list.size * list.size + position
    }

    fun inflateHolder(parent: ViewGroup, viewType: Int):SubVideoHolder {
        var view = LayoutInflater.from(context).inflate(R.layout.item_sub_video, parent, false)
        var holder = SubVideoHolder(view)
        return holder
    }

    /**
     * RecyclerView calls this overload for every bind. The base implementation forwards to the
     * two-argument overload, so bindHolder runs next with the payloads already stored. A plain
     * notifyItemChanged passes an empty list, which bindHolder treats as a full bind.
     */
    fun bindHolderWithPayloads(holder: SubVideoHolder, position: Int, payloads: MutableList<Any>) {
        holder.payloads = payloads
        super.onBindViewHolder(holder, position, payloads)
    }

    fun bindHolder(holder: SubVideoHolder, position: Int) {
        // 看看是否有对应的 Payloads
        if (holder.payloads?.isNotEmpty() == true) {
            // 根据 Payloads 数值做局部刷新
            var payloadValue = holder.payloads?.get(0) as Int
            // Payload 1, sent 80 ms after a type-15 message, hides the cover, and payload 3 shows
            // it. Payloads 0 and 2 from handleMsg match neither branch and leave the views as they
            // are.
            when (payloadValue) {
                1 -> {
                    (holder as? SubVideoHolder)?.imageView?.visibility =
                        View.GONE
                }
                3 -> {
                    (holder as? SubVideoAdapter.SubVideoHolder)?.imageView?.visibility =
                        View.VISIBLE
                }
            }
            // Any payload ends the bind here, so neither the player nor the cover load is
            // restarted.
            return
        }

        Logger.w("SubVideoAdapter", "onBindViewHolder, pos = $position")
        holder!!.imageView!!.visibility = View.VISIBLE

        // Wraps the huge adapter position onto the list. With four entries, position 1073741826
        // gives entry 2.
        val entity = list.getOrNull(position % list.size)?: return

        Logger.w("SubVideoAdapter", "preview = ${entity.previewUrl}")
        // 加载封面
        Axis.getService(IImageService::class.java)?.universalLoadUrl(
            entity.previewUrl,
            holder.imageView,
            R.drawable.material_header_placeholder_default,
            5
        )

        // Only the selected position starts playback, so the one player follows the selection.
        if (selectPos == position) {
            Logger.w("SubVideoAdapter", "play url = ${entity.videoUrl}")
            // 启动视频播放器
            // 显示播放器
            // 移除 VideoView
            mediaPlayer?.playUrl(entity.videoUrl)

            // Muted means volume 0; otherwise the maximum Int value is passed.
            mediaPlayer?.setVolume(if(mute == true) 0 else 2147483647)

            // 获取View对象，添加到指定的UI层级
            var view = mediaPlayer?.getPlayerView()
            // A View can have only one parent, so the player view is taken out of its previous
            // holder before addView, which would otherwise throw IllegalStateException.
            if (view is View) {
                var parent = view?.parent
                if (parent is ViewGroup) {
                    parent.removeView(view)
                }
                holder.videoContent?.addView(
                    view as View?
                )
            }
        }
    }

    /**
     * Stores the flag for later rebinds and applies it to the current player at once.
     */
    fun mutePlayer(mute:Boolean) {
        this.mute = mute
        if (mute == true) {
            mediaPlayer?.setVolume(0)
        } else {
            mediaPlayer?.setVolume(1000)
        }
    }

    /**
     * Pauses only while the player is playing, so an idle or absent player is left alone.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPasue() {
        Logger.w("SubVideoAdapter", "onPause")
        if (mediaPlayer?.isPlaying == true) {
            mediaPlayer?.pausePlay()
        }
    }

    /**
     * Resumes playback on return unless the player is already playing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        Logger.w("SubVideoAdapter", "onResume")
        if (mediaPlayer?.isPlaying == true) {
            return
        }
        mediaPlayer?.play()
    }


    /**
     * Unregisters itself, cancels the pending timer and releases the player; the adapter cannot
     * play after this.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        Logger.w("SubVideoAdapter", "onDestroy")
        if (context is LifecycleOwner) {
            context.getLifecycle().removeObserver(this)
        }
        disposable?.dispose()
        mediaPlayer?.stopPlay()
        mediaPlayer?.releasePlayer()

    }

    fun recycleHolder(holder: SubVideoHolder) {
        super.onViewRecycled(holder)
        Logger.w("SubVideoAdapter", "holder recycler, hasecode = " + holder.hashCode())
    }

    fun pausePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer?.pausePlay()
        }
    }

    /**
     * Switching items pauses the player and clears the container it sits in. It then rebinds the
     * new position in full, so bindHolder plays that entry's URL there. Choosing the current item
     * just resumes play.
     */
    fun select(position: Int) {
        if (selectPos != position) {
            mediaPlayer?.pausePlay()
            var videoView = mediaPlayer?.getPlayerView()
            var parent = (videoView as? View)?.parent
            (parent as? ViewGroup)?.removeAllViews()
            selectPos = position
            notifyItemChanged(position)
        } else {
            mediaPlayer?.play()
        }
    }

    /**
     * Covers are reset to visible on detach and on attach, and only payload 1 hides them again.
     */
    fun detachHolder(holder: SubVideoHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.imageView!!.visibility = View.VISIBLE
    }

    /**
     * Same reset as on detach, so an item scrolling in shows its cover first.
     */
    fun attachHolder(holder: SubVideoHolder) {
        super.onViewAttachedToWindow(holder)
        holder.imageView!!.visibility = View.VISIBLE
    }

    /**
     * Maps player message types to adapter actions; types with empty branches and unknown types
     * are ignored.
     */
    override fun handleMsg(args: MsgParamsEventArgs?) {
        if (args == null) {
            return
        }
        when (args?.type) {
            1 -> {
            }
            2 -> {

            }
            3 -> {
            }
            4 -> {
            }
            // Type 25 notifies the listener, if one is set.
            25 -> {
                listener?.onPlayEnd()
            }
            7 -> {
                notifyItemChanged(selectPos, 2)
            }
            // Waits 80 ms and then, on the main thread, rebinds the selected item with payload 1
            // to hide its cover. Each such message replaces the stored disposable.
            15 -> {
                disposable = Observable.timer(80, TimeUnit.MILLISECONDS)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(Consumer<Long> {
                        notifyItemChanged(selectPos,1)
                    },  ErrorConsumer)
            }
            5 -> {
                notifyItemChanged(selectPos, 0)
            }
            // Reapplies the stored mute state to the player.
            20 -> {
                mediaPlayer?.setVolume(if(mute == true) 0 else 2147483647)
            }
            else -> {
            }
        }
    }

}
