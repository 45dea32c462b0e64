/*
 * Shows one fragment full-screen under an optional title bar. launch puts the title in the Intent
 * and starts the activity, and onCreate adds the pending fragment to the container on a fresh
 * start only. The window is set to lay out behind a transparent or half-transparent status bar.
 * The back icon and system back both play a slide-to-bottom exit animation.
 */
package gs.template.util.widget

import android.annotation.SuppressLint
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
import android.widget.TextView
import com.gyf.barlibrary.FlymeOSStatusBarFontUtils
import gs.template.util.R
import gs.template.util.RomUtils

/**
 * Hosts one fragment handed over by launch. The fragment travels in a companion field, not in the
 * Intent, and is cleared once added.
 */
class SimpleFragmentActivity : FragmentActivity() {
    private var titleBar: View? = null
    private var titleView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The entering screen slides up from the bottom while the one beneath keeps a null
        // animation.
        overridePendingTransition(R.anim.slide_enter_from_bottom_fast, R.anim.activity_anim_null)
        setImmersiveSticky(true)
        setContentView(R.layout.activity_simple_fragment)

        titleBar = findViewById(R.id.title_bar)
        titleView = findViewById(R.id.title) as TextView

        val back: View = findViewById(R.id.back_iv)
        back.setOnClickListener {
            onBackPressed()
            // finish follows because onBackPressed may only pop a fragment back stack entry rather
            // than close the activity.
            finish()
        }

        // On recreation from saved state the fragment manager already holds the fragment, so the
        // field is not read and nothing is added twice.
        val fragment = if (savedInstanceState == null) fragment else null
        if (fragment != null) {
            // Cleared before the commit so the companion drops its reference right away.
            SimpleFragmentActivity.fragment = null
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit()
        }

        val title = intent.getStringExtra(PARAM_TITLE)
        // A missing or empty title hides the whole bar.
        if (TextUtils.isEmpty(title)) {
            titleBar?.visibility = View.GONE
        } else {
            titleBar?.visibility = View.VISIBLE
            titleView?.text = title
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun setImmersiveSticky(init: Boolean = false) {
        if (init) {
            // On API 21-22 the bar gets a half-transparent colour, since the light-status-bar flag
            // needs API 23; below API 21 nothing changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                val win = window
                val winParams = win.decorView
                val statusBits = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                winParams.systemUiVisibility = winParams.systemUiVisibility or statusBits
                win.statusBarColor = ContextCompat.getColor(this, R.color.color_status_bar_half_transparent)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val win = window
                val winParams = win.decorView
                val statusBits = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                winParams.systemUiVisibility = winParams.systemUiVisibility or statusBits
                win.statusBarColor = Color.TRANSPARENT
            }
        } else {
            // Meizu ROMs get dark icons through the Flyme helper; other ROMs on API 23 and up use
            // the light-status-bar flag.
            if (RomUtils.isMeizuRom()) {
                FlymeOSStatusBarFontUtils.setStatusBarDarkIcon(this, true)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val win = window
                val winParams = win.decorView
                val statusBits = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                winParams.systemUiVisibility = winParams.systemUiVisibility or statusBits
                win.statusBarColor = Color.TRANSPARENT
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the exit slides down whether back popped a fragment or finished.
        overridePendingTransition(R.anim.activity_anim_null, R.anim.slide_exit_to_bottom_fast)
    }

    companion object {
        private const val PARAM_TITLE = "PARAM_TITLE"
        private var fragment: Fragment? = null

        /**
         * NEW_TASK lets a non-Activity context start it. Only one fragment can be pending, so a
         * second launch before onCreate replaces the first.
         */
        fun launch(context: Context, fragment: Fragment, title: String) {
            val intent = Intent(context, SimpleFragmentActivity::class.java)
            intent.putExtra(PARAM_TITLE, title)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this.fragment = fragment
            context.startActivity(intent)
        }
    }
}
