package gs.template.edit.videoeditor.dialog.popupwindow

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import tv.athena.klog.api.Logger
import java.lang.ref.WeakReference

/**
 * Hears how the download of the sticky dialog's cover ends; the cover stays in Glide's cache for
 * the dialog to show.
 */
class HomeStickyDialogListener(dialog: HomeStickyDialog) : RequestListener<Drawable> {

    private val dialog = WeakReference(dialog)

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
        Logger.w("HomeStickDialog", "cover download failed for ${dialog.get()}: ${e?.message}")
        return false
    }

    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        Logger.i("HomeStickDialog", "cover downloaded for ${dialog.get()}")
        return false
    }
}
