package gs.template.list.home

import android.databinding.DataBinderMapper
import android.databinding.DataBindingUtil
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import gs.template.common.network.NetTestEnv
import gs.template.common.network.NetworkInitTask
import gs.template.util.CommonUtils
import gs.video.BillingTestKit
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** What the list tests share: the app's start (network with the stand-in server as the app's server, router, billing), the page host. */
object ListTestEnv {
    fun setUp(): StandInServer {
        val server = NetTestEnv.setUp()
        NetworkInitTask().run(RuntimeEnvironment.getApplication())
        ARouter.init(RuntimeEnvironment.getApplication())
        BillingTestKit.startBilling(RuntimeEnvironment.getApplication())
        // the tap guard keeps the last tap time of an earlier test, whose clock ran further
        CommonUtils::class.java.getDeclaredField("sLastClickTime").apply { isAccessible = true }.setLong(null, 0)
        addBindingMapper()
        return server
    }

    /** The list module's binding mapper, while the app's mapper (which names it) is not in the build. */
    private fun addBindingMapper() {
        val field = DataBindingUtil::class.java.getDeclaredField("sMapper")
        field.isAccessible = true
        (field.get(null) as DataBinderMapper).addMapper(gs.template.list.DataBinderMapperImpl())
    }

    /** fragment in a started activity, as a tab of the main screen is. */
    fun <T : Fragment> host(fragment: T): T {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until check holds (background work posting to it), at most 10 s. */
    fun waitFor(what: String, check: () -> Boolean) = NetTestEnv.waitFor(what, 10_000, check)

    /** A finger drag on view from y fromY to y toY in steps. */
    fun drag(view: View, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, fromY, 0))
        for (i in 1..8) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10f, fromY + (toY - fromY) * i / 8, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10f, toY, 0))
        idle()
    }
}
