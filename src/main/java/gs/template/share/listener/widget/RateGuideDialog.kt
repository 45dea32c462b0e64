/*
 * Shows a translucent rating prompt from layout_guide_rate_gp that closes on a star tap, the close
 * icon or the root layout. The star picked is kept in rateType, and onDestroy sends it through
 * ShareReporter.reportRateDismiss. A five-star rating also writes SP_HAS_RATE, and
 * RateShowStrategy.canShow reads that flag to turn off every later prompt.
 */
package gs.template.share.listener.widget

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import gs.template.share.R
import gs.template.share.report.ShareReporter
import gs.template.util.GpUtils
import gs.template.util.pref.SharedPrefUtils
import gs.template.util.widget.dialog.TranslucentDialog

class RateGuideDialog : TranslucentDialog(TranslucentDialog.TranslucentDialogConfig()),
    View.OnClickListener {

    /**
     * Rating sent on destroy: 0 when closed without rating, 1 to 5 for the stars, 99 for any other
     * value the listener passes.
     */
    private var rateType = 0

    override fun getLayoutId(): Int = R.layout.layout_guide_rate_gp


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because the root layout is clickable, a tap on the dialog's background area closes it
        // without a rating.
        this.view!!.findViewById<ConstraintLayout>(R.id.guide_rootview)?.setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.rate_close)?.setOnClickListener(this)
        this.view!!.findViewById<RatingBarView>(R.id.guide_rate)
            ?.setOnRatingListener(object : RatingBarView.OnRatingListener {
                override fun onRatingChanged(value: Any?, rating: Int) {
                    // Maps the rating to itself, so a 3-star tap sends "3". Anything outside 1 to
                    // 5 falls through to 99.
                    rateType = when (rating) {
                        1 -> 1
                        2 -> 2
                        3 -> 3
                        4 -> 4
                        5 -> {
                            // a full rating opens the store page and stops further prompts
                            SharedPrefUtils.put("SP_HAS_RATE", true)
                            GpUtils.go2ThisApp(context, 5)
                            5
                        }

                        else -> {
                            99
                        }
                    }
                    // Every rating closes the dialog at once, including 99, so at most one rating
                    // is recorded per display.
                    dismiss()
                }
            })

        ShareReporter.reportRateShown()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rate_close, R.id.guide_rootview -> {
                dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after every way of closing, so closing without a rating still reports "0".
        ShareReporter.reportRateDismiss(rateType.toString())
    }
}
