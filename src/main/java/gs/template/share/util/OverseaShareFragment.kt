/*
 * Shows a bottom sheet for sharing a text to Facebook, WhatsApp, Instagram or other apps. launch
 * stores the text in the arguments and shows the fragment. onCreateDialog inflates the layout and
 * routes every button's click to onClick. onActivityCreated, which the lifecycle runs after the
 * dialog exists, checks which of the three packages are installed, disables the icons of missing
 * ones and reads the text. onClick refuses missing apps with a toast, and for Facebook also
 * refuses when there is no network, before handing the text to ShareUtils or OthersShareUtils.
 */
package gs.template.share.util

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.ImageView
import gs.template.share.R
import gs.template.util.AppUtils
import gs.template.util.CommonUtils
import gs.template.util.NetworkUtil
import gs.template.util.share.OthersShareUtils
import gs.template.util.share.ShareUtils
import gs.template.util.toast.NorToast
import java.util.ArrayList

class OverseaShareFragment : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Stays null until onActivityCreated reads it from the arguments, and is still null if the
     * fragment was shown without launch.
     */
    private var shareText: String? = null
    /**
     * These start true and are overwritten in onActivityCreated; onClick reads them to refuse
     * sharing to a package that is not installed.
     */
    protected var mFacebookInstalled = true
    protected var mInstagramInstalled = true
    protected var mWhatsAppInstalled = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val contentView = View.inflate(context, R.layout.oversea_share_fragment, null)
        initView(contentView)
        dialog.setContentView(contentView)
        return dialog
    }


    private fun initView(view: View?) {
        view?.run {
            // The safe calls let a layout that lacks one of these IDs skip that button instead of
            // throwing.
            findViewById<View>(R.id.cancel_tv)?.setOnClickListener(this@OverseaShareFragment)
            findViewById<View>(R.id.share_facebook)?.setOnClickListener(this@OverseaShareFragment)
            findViewById<View>(R.id.share_whatsapp)?.setOnClickListener(this@OverseaShareFragment)
            findViewById<View>(R.id.share_instagram)?.setOnClickListener(this@OverseaShareFragment)
            findViewById<View>(R.id.share_others)?.setOnClickListener(this@OverseaShareFragment)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These checks touch the dialog's views, so they depend on onCreateDialog having already
        // run, which the DialogFragment lifecycle does before onActivityCreated.
        checkFacebookInstalled()
        checkWhatsappInstalled()
        checkInstagramInstalled()
        shareText = arguments?.getString(EXT_SHARE_TEXT)
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onClick(view: View) {
        // Drops a click that CommonUtils counts as a quick repeat, so one burst of taps does not
        // start the same share twice.
        if (CommonUtils.isFastDoubleClick()) return
        when (view.id) {
            R.id.cancel_tv -> dismiss()
            R.id.share_facebook -> {
                if (!mFacebookInstalled) {
                    NorToast.error(getString(R.string.str_facebook_is_not_installed))
                    return
                }
                // -1 means no network connection
                if (NetworkUtil.getNetWorkType() == -1) {
                    NorToast.error(R.string.net_null)
                    return
                }
                shareFaceBook()
            }
            // Unlike Facebook, WhatsApp and Instagram get no network check before sharing.
            R.id.share_whatsapp -> {
                if (!mWhatsAppInstalled) {
                    NorToast.error(getString(R.string.str_whatsapp_is_not_installed))
                    return
                }
                shareToWhatsapp()
            }
            R.id.share_instagram -> {
                if (!mInstagramInstalled) {
                    NorToast.error(getString(R.string.str_instagram_is_not_installed))
                    return
                }
                shareToInstagram()
            }
            // This button has neither an installed check nor a network check.
            R.id.share_others -> shareToOtherApp()
        }
    }


    private fun checkFacebookInstalled() {
        mFacebookInstalled = AppUtils.appInstalled("com.facebook.katana", 0)
        // The click listener sits on share_facebook, not on this icon, so a disabled icon still
        // lets taps reach onClick, which then shows the not-installed toast.
        dialog.findViewById<ImageView>(R.id.facebook_iv).isEnabled = mFacebookInstalled
    }

    private fun checkWhatsappInstalled() {
        mWhatsAppInstalled = AppUtils.appInstalled("com.whatsapp", 0)
        dialog.findViewById<ImageView>(R.id.whatsapp_iv).isEnabled = mWhatsAppInstalled
    }

    private fun checkInstagramInstalled() {
        mInstagramInstalled = AppUtils.appInstalled("com.instagram.android", 0)
        dialog.findViewById<ImageView>(R.id.instagram_iv).isEnabled = mInstagramInstalled
    }

    protected fun shareFaceBook() {
        // Passes shareText to ShareUtils with the package name; the text can be null when no
        // argument was set.
        ShareUtils.shareApkUrl(context, "com.facebook.katana", shareText)
    }

    protected fun shareToInstagram() {
        ShareUtils.shareApkUrl(context, "com.instagram.android", shareText)
    }

    protected fun shareToWhatsapp() {
        ShareUtils.shareApkUrl(context, "com.whatsapp", shareText)
    }

    protected fun shareToOtherApp() {
        // Lists the same three packages that have their own buttons and hands them to
        // OthersShareUtils along with the send intent.
        val targetApps = ArrayList<String>()
        targetApps.add("com.facebook.katana")
        targetApps.add("com.instagram.android")
        targetApps.add("com.whatsapp")
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, shareText)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
        OthersShareUtils.share(context, intent, targetApps)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Bundle key written by launch and read in onActivityCreated.
         */
        private const val EXT_SHARE_TEXT = "share_text"

        @JvmStatic
        fun launch(fragmentManager: FragmentManager, shareText: String) {
            val bundle = Bundle()
            bundle.putString(EXT_SHARE_TEXT, shareText)
            val fragment = OverseaShareFragment()
            fragment.arguments = bundle
            // Nothing here checks for an existing sheet, so every launch call adds and shows a new
            // instance under this tag.
            fragment.show(fragmentManager, "OverseaShareFragment")
        }
    }
}
