package gs.video.proxy.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.alibaba.android.arouter.facade.annotation.Route
import gs.video.proxy.R
import gs.video.proxy.viewmodel.BillingViewModel
import gs.video.proxy.widget.GuideButton

/**
 * The guide of the first open: an animated welcome whose button, once ready, leads to the
 * subscription page (or to the main page when that cannot open).
 */
@Route(path = "/billing/subcriptionGuide")
class SubscriptionGuideActivity : FragmentActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, SubscriptionGuideActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var guideButton: GuideButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.billing_activity_subscription_guide)
        val billingViewModel = ViewModelProviders.of(this).get(BillingViewModel::class.java)
        // the ready state holds a value only while observed: the button reads it
        billingViewModel.isReadyLiveData.observe(this, Observer<Boolean> { })
        guideButton = findViewById(R.id.guide_button)!!
        guideButton.listener = object : GuideButton.IGuideButtonClickListener {
            override fun onClick() {
                billingViewModel.clickGuideButton(this@SubscriptionGuideActivity)
                finish()
            }
        }
        guideButton.startAnimation()
    }

    override fun onDestroy() {
        guideButton.cancelAnimation()
        super.onDestroy()
    }
}
