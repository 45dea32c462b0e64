/*
 * A translucent dialog that lets the user choose a standard export or a paid higher-quality one.
 * newInstance packs the billing statistics strings and an estimated size into the arguments
 * bundle, and onViewCreated reads them back into fields and wires the click handlers. onClick then
 * takes one of two paths: it calls justMake directly, or it opens the subscription screen through
 * the billing proxy and calls proMake once purchase state reports true. The listener must be set
 * by the caller, or both choices only dismiss.
 */
package gs.template.edit.videoeditor.widget

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import gs.template.edit.R
import gs.template.util.widget.AutoResizeTextView
import gs.template.util.widget.dialog.TranslucentDialog
import mt.service.abtest.IABTestService
import mt.service.billing.BillingIntentBuilder
import mt.service.billing.IBillingProxyService
import tv.athena.core.axis.Axis

class ImpoveQualityDialog : TranslucentDialog(TranslucentDialog.TranslucentDialogConfig()),
    View.OnClickListener {
    /**
     * These four strings default to empty, are overwritten from arguments in onViewCreated, and
     * are forwarded unchanged as billing stat parameters on the pro path.
     */
    private var bid: String = ""
    private var blStrategy: String = ""
    private var dispatchID: String = ""
    private var strategy: String = ""
    /**
     * Estimated export size that the labels print as MB; 0 (the default or an absent argument)
     * suppresses the size suffix.
     */
    private var size: Float = 0F

    /**
     * Nullable; when unset, clicks still dismiss but report no choice.
     */
    var listener: IRemoveWatermarkListener? = null
    override fun getLayoutId(): Int {
        return R.layout.dialog_remove_watermark
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The containsKey guards keep the field defaults when the dialog was built without
        // newInstance.
        if (arguments?.containsKey(EXT_BID) == true) {
            bid = arguments?.getString(EXT_BID) ?: ""
        }

        if (arguments?.containsKey(EXT_NORMALSIZE) == true) {
            size = arguments?.getFloat(EXT_NORMALSIZE) ?: 0F
        }

        if (arguments?.containsKey(EXT_BLSTRATEGY) == true) {
            blStrategy = arguments?.getString(EXT_BLSTRATEGY) ?: ""
        }
        if (arguments?.containsKey(EXT_DISPATCHID) == true) {
            dispatchID = arguments?.getString(EXT_DISPATCHID) ?: ""
        }
        if (arguments?.containsKey(EXT_STRATEGY) == true) {
            strategy = arguments?.getString(EXT_STRATEGY) ?: ""
        }
        // view!! holds here because onViewCreated runs after the view exists.
        this.view!!.findViewById<AutoResizeTextView>(R.id.make)?.setOnClickListener(this)
        this.view!!.findViewById<LinearLayout>(R.id.pro)?.setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.image_close)?.setOnClickListener(this)
        // Labels are replaced only when the AB test service exists and answers true; otherwise the
        // layout's own texts stay.
        if (Axis.getService(IABTestService::class.java)?.makeDialogIsQuality() == true) {
            var makeTexe = getString(R.string.make_low_quality)
            var proTexe = getString(R.string.make_high_quality)
            // For size 10 the labels gain "(8.00MB)" and "(20.00MB)".
            if (size > 0) {
                // Estimated output sizes for the low and high quality exports
                makeTexe += " (${String.format("%.2f", size * 0.8)}MB)"
                proTexe += " (${String.format("%.2f", size * 2)}MB)"
            }
            this.view!!.findViewById<AutoResizeTextView>(R.id.make)?.text = makeTexe
            this.view!!.findViewById<AutoResizeTextView>(R.id.text_pro_unlock)?.text = proTexe
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_close -> {
                dismiss()
            }
            R.id.make -> {
                listener?.justMake()
                dismiss()
            }
            R.id.pro -> {
                activity?.let {
                    val statParams = HashMap<String, String>()
                    statParams["biid"] = bid
                    statParams["blStrategy"] = blStrategy
                    statParams["dispatchID"] = dispatchID
                    statParams["strategy"] = strategy
                    val intent = BillingIntentBuilder()
                        .setFrom("9")
                        .fromMap(statParams)
                        .build()
                    // With no billing service nothing happens and the dialog stays open.
                    val service = Axis.getService(IBillingProxyService::class.java)
                    if (service != null) {
                        service.gotoSubActivity(it, intent)
                        // The observer is bound to the activity's lifecycle rather than the
                        // dialog's, so it outlives dismiss; it calls proMake on every true value,
                        // including one already held when observation starts.
                        service.getIsPurchasedLiveData().observe(it, Observer<Boolean> { proPurchased ->
                            if (proPurchased == true) {
                                listener?.proMake()
                            }
                        })
                        dismiss()
                    }
                }
            }
        }
    }

    interface IRemoveWatermarkListener {
        fun proMake()
        fun justMake()
    }

    companion object {
        private const val EXT_BID = "EXT_BID"
        private const val EXT_BLSTRATEGY = "EXT_BLSTRATEGY"
        private const val EXT_DISPATCHID = "EXT_DISPATCHID"
        private const val EXT_NORMALSIZE = "EXT_NORMALSIZE"
        private const val EXT_STRATEGY = "EXT_STRATEGY"

        fun canShow(): Boolean {
            return false
        }

        /**
         * Null strings are stored as empty; normalSize is stored as given.
         */
        fun newInstance(bid: String?, normalSize: Float, blStrategy: String?, dispatchID: String?, strategy: String?): ImpoveQualityDialog {
            val dialog = ImpoveQualityDialog()
            val bundle = Bundle()
            bundle.putString(EXT_BID, bid ?: "")
            bundle.putFloat(EXT_NORMALSIZE, normalSize)
            bundle.putString(EXT_BLSTRATEGY, blStrategy ?: "")
            bundle.putString(EXT_DISPATCHID, dispatchID ?: "")
            bundle.putString(EXT_STRATEGY, strategy ?: "")
            dialog.arguments = bundle
            return dialog
        }
    }
}
