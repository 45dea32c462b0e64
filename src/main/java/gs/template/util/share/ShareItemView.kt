/*
 * Builds one share-target tile from an inflated layout that shows an icon and a label. The tile's
 * view id becomes resId, so a shared click listener can tell tiles apart. During construction it
 * checks whether the app for its platform is installed and disables the tile and its icon if not;
 * checkInstall can be called again later to refresh that state.
 */
package gs.template.util.share

import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import gs.template.util.R

@SuppressLint("ViewConstructor")
class ShareItemView @JvmOverloads constructor(context: Context, @DrawableRes private val imageResId: Int, @StringRes private val titleResId: Int, private val resId: Int, val platform: PlatformDef = PlatformDef.None, @LayoutRes private val layoutId: Int = R.layout.share_bottom_platform_item) :
        FrameLayout(context) {
    private var mPlatformImg: ImageView? = null
    private var mPlatformTxt: TextView? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(layoutId, this, true)
        mPlatformImg = findViewById(R.id.platform_img)
        mPlatformTxt = findViewById(R.id.platform_tv)
        mPlatformImg?.setImageResource(imageResId)
        mPlatformTxt?.setText(titleResId)
        // Replaces any id from the inflated layout with resId.
        id = resId
        checkInstall()
    }

    fun checkInstall(): Boolean {
        val install = isInstall()
        this.isEnabled = install
        mPlatformImg?.isEnabled = install
        return install
    }

    /**
     * Four platforms are tied to an installed package name; every other platform, including None,
     * counts as installed, so its tile stays enabled.
     */
    fun isInstall() = when (platform) {
        PlatformDef.Facebook -> context.isInstall("com.facebook.katana", 0)
        PlatformDef.Instagram -> context.isInstall("com.instagram.android", 0)
        PlatformDef.WhatsApp -> context.isInstall("com.whatsapp", 0)
        PlatformDef.Messanger -> context.isInstall("com.facebook.orca", 0)
        else -> true
    }

    /**
     * Messanger and None have no branch of their own and report Others, like SystemShare.
     */
    fun getPlatName() = when (platform) {
        PlatformDef.Facebook -> "Facebook"
        PlatformDef.Instagram -> "Instagram"
        PlatformDef.WhatsApp -> "Whatsapp"
        PlatformDef.COPY_URL -> "CopyLink"
        PlatformDef.SystemShare -> "Others"
        else -> "Others"
    }

    fun setTextColor(@ColorInt textColor: Int) {
        mPlatformTxt?.setTextColor(textColor)
    }

    /**
     * Does nothing when the tile has no ViewGroup parent.
     */
    fun detach() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
