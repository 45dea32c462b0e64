/*
 * Hosts a material list fragment in an activity that slides up from the bottom and slides back
 * down on exit. The companion's launch builds the fragment with a preview player attached, parks
 * it in a shared static field, and starts the activity. onCreate then takes that fragment once, or
 * builds a plain one if the field is empty. The title bar is shown only when a title was passed,
 * and an ad slot is requested from the ad service when that service is found.
 */
package gs.template.list.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.barlibrary.FlymeOSStatusBarFontUtils
import gs.template.list.R
import gs.template.list.widget.VideoPreviewView
import gs.template.util.RomUtils
import mt.service.ad.IADService
import tv.athena.core.axis.Axis

@Route(path = "/templatelist/tab")
class TabMaterialActivity : FragmentActivity() {

    private var titleBar: View? = null
    private var titleView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with onBackPressed, which plays the matching exit slide.
        overridePendingTransition(R.anim.slide_enter_from_bottom_fast, R.anim.activity_anim_null)
        setImmersiveSticky(true)
        setContentView(R.layout.activity_tab_material)

        titleBar = findViewById(R.id.title_bar)
        titleView = findViewById(R.id.title)

        // onBackPressed already plays the exit slide before finish is called.
        findViewById<View>(R.id.back_iv).setOnClickListener {
            onBackPressed()
            finish()
        }
        val title = intent.getStringExtra("title")
        // Falls back to 99 when the intent carries no from value.
        val from = intent.getIntExtra("from", 99)
        // Type stays null when absent, which matches launch, since launch only adds the extra for
        // a non-null type.
        val type = if (intent.hasExtra("type")) {
            intent.getStringExtra("type")
        } else {
            null
        }
        // Uses the fragment that launch stored, if any, and clears the shared field so it is used only once.
        // A re-created activity keeps the fragment the system restored.
        if (savedInstanceState == null) {
            val launched = fragment
            fragment = null
            (launched ?: HomeMaterialSubFragment.newInstance(null, type, from)).let {
                supportFragmentManager.beginTransaction().add(R.id.fragment_container, it).commit()
            }
        }
        if (TextUtils.isEmpty(title)) {
            titleBar?.visibility = View.GONE
        } else {
            titleBar?.visibility = View.VISIBLE
            titleView?.text = title
        }
        // When the service lookup returns null, no ad is requested and the container stays as laid
        // out.
        var adService = Axis.getService(IADService::class.java)
        adService?.showADIfCould(6, this, findViewById<ViewGroup>(R.id.ad_container))
    }

    /**
     * With true, API 21–22 draws the layout behind a half-transparent status bar, while API 23 and
     * up also adds an extra flag and makes the bar fully transparent. With false, Meizu ROMs go
     * through the Flyme helper instead, and other ROMs below API 23 are left unchanged.
     */
    private fun setImmersiveSticky(immersive: Boolean) {
        if (immersive) {
            if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
                val window = window
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                window.statusBarColor = ContextCompat.getColor(this, R.color.color_status_bar_half_transparent)
            } else if (Build.VERSION.SDK_INT >= 23) {
                val window = window
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or 0x00002000
                window.statusBarColor = Color.TRANSPARENT
            }
        }else{
            if(RomUtils.isMeizuRom()){
                FlymeOSStatusBarFontUtils.setStatusBarDarkIcon(this,true)
            } else if (Build.VERSION.SDK_INT >= 23) {
                val window = window
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or 0x00002000
                window.statusBarColor = Color.TRANSPARENT
            }
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the exit slide replaces the default close animation.
        overridePendingTransition(R.anim.activity_anim_null, R.anim.slide_exit_to_bottom_fast)
    }

    companion object {

        /**
         * Carries the player-attached fragment from launch to the next onCreate, because a
         * Fragment object cannot travel inside an Intent.
         */
        private var fragment: Fragment? = null

        /**
         * The new-task flag lets any Context start the activity, including one that is not an
         * activity itself.
         */
        fun launch(context: Context, type: String?, from: Int, player: VideoPreviewView?, title: String) {
            val intent = Intent(context, TabMaterialActivity::class.java)
            val f =HomeMaterialSubFragment.newInstance(null, type, from)
            f.attachPlayer(player)
            intent.putExtra("title", title)
            intent.putExtra("from", from)

            if (type != null) {
                intent.putExtra("type", type)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The fragment is stored before startActivity so that it is already in place when
            // onCreate reads it.
            fragment = f
            context.startActivity(intent)
        }
    }
}
