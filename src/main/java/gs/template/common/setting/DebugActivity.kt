/*
 * Debug settings screen that shows and edits developer-facing state: a stored device random value,
 * the hiido id, the URI environment and server country, debug VIP and payment flags, and billing
 * config values. onCreate fills the views from preferences and services first, then attaches
 * listeners. onClick routes taps by view id to navigation, clipboard copy, environment cycling or
 * flag flips. The environment and country labels are re-read in onResume, so changes made on other
 * screens show when the user comes back.
 */
package gs.template.common.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.duowan.kindsActivity.SettingFeatureActivity

import gs.template.common.R
import gs.template.router.NavigationRouter
import gs.template.util.ClipboardManagerUtil
import gs.template.util.CommonUtils
import gs.template.util.env.EnvSettingHelper
import tv.athena.util.pref.CommonPref
import gs.template.util.pref.SharedPrefUtils
import gs.template.util.toast.ToastUtil
import gs.template.util.uriprovider.Env

import mt.service.billing.IBillingConfigService

import tv.athena.core.axis.Axis

class DebugActivity : FragmentActivity(), TextWatcher, View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug)
        // initView runs before setListener, so the initial setText on the device random field does
        // not fire afterTextChanged and write the same preference back.
        initView()
        setListener()
    }

    private fun initView() {
        findViewById<EditText?>(R.id.device_random_edittext)?.setText(SharedPrefUtils.getString(R.string.device_random_16))
        findViewById<TextView?>(R.id.hiid)?.setText(CommonPref.instance().get("HIIDO_HDID_PREF_KEY"));
        applyEnvText()

        val isVip = SharedPrefUtils.getBoolean(R.string.pre_key_debug_is_vip, false)
        findViewById<Button?>(R.id.isvip)?.setText(if (isVip) "订阅状态：已付费" else "订阅状态：未付费");

        val isGpPay = SharedPrefUtils.getBoolean(R.string.pre_key_debug_is_gp_pay, false)
        findViewById<Button?>(R.id.paytype)?.setText(if (isGpPay) "支付方式：GP支付" else "支付方式：三方支付");

        // The billing section is filled only when Axis returns the service; otherwise those views
        // keep their layout text.
        Axis.getService(IBillingConfigService::class.java)?.let {
            findViewById<TextView?>(R.id.sub_style)?.setText("订阅视频样式: ${it.getSubStyle()}")
            findViewById<TextView?>(R.id.sub_sort)?.setText(it.getVideoSort())
            findViewById<TextView?>(R.id.sub_current_id)?.setText(it.getCurrentSkuId())
            findViewById<TextView?>(R.id.sub_history_id)?.setText(it.getHistorySkuId())
        }
    }

    private fun setListener() {
        findViewById<EditText?>(R.id.device_random_edittext)?.addTextChangedListener(this)
        findViewById<Button?>(R.id.abtest)?.setOnClickListener(this)
        findViewById<TextView?>(R.id.env_text)?.setOnClickListener(this)
        findViewById<LinearLayout?>(R.id.country_layout)?.setOnClickListener(this)
        findViewById<TextView?>(R.id.hiid)?.setOnClickListener(this)
        findViewById<TextView?>(R.id.hiid_text)?.setOnClickListener(this)
        findViewById<ImageView?>(R.id.back_iv)?.setOnClickListener(this)
        findViewById<Button?>(R.id.jump)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Unmatched or null ids fall through with no action.
        when (v?.id) {
            R.id.abtest -> {
                startActivity(Intent(this, SettingFeatureActivity::class.java))
            }
            R.id.env_text -> {
                toggleEnv()
            }
            R.id.country_layout -> {
                startActivity(Intent(this, CountryChooseActivity::class.java))
            }
            R.id.hiid, R.id.hiid_text -> {
                // Copies whatever the hiid view shows; if the view or its text is missing, an
                // empty string is copied instead.
                ClipboardManagerUtil.copy(this, findViewById<TextView?>(R.id.hiid)?.text?.toString()
                        ?: "")
                ToastUtil.showToast("hiid 已经复制到剪切板")
            }
            R.id.back_iv -> {
                finish()
            }
            R.id.jump -> {
                // A missing field yields an empty link, which is still passed to the router.
                val deeplink = findViewById<EditText?>(R.id.deeplink)?.text?.toString() ?: ""
                NavigationRouter.navigate(this, deeplink)
            }
            R.id.isvip -> {

                // Reads the flag and stores its negation, then picks the label from !isVip so the
                // text matches the value just saved.
                val isVip = SharedPrefUtils.getBoolean(R.string.pre_key_debug_is_vip, false)
                SharedPrefUtils.put(R.string.pre_key_debug_is_vip, !isVip)

                findViewById<Button?>(R.id.isvip)?.setText(if (!isVip) "订阅状态：已付费" else "订阅状态：未付费");

            }
            R.id.paytype -> {
                val isGpPay = SharedPrefUtils.getBoolean(R.string.pre_key_debug_is_gp_pay, false)
                SharedPrefUtils.put(R.string.pre_key_debug_is_gp_pay, !isGpPay)
                findViewById<Button?>(R.id.paytype)?.setText(if(!isGpPay) "支付方式：GP支付" else "支付方式：三方支付");
            }
        }
    }

    /**
     * Cycles Dev to Product to ProductPre and back to Dev; a null or any other setting restarts at
     * Product. For example, Product becomes ProductPre, then applyEnvText relabels the view.
     */
    private fun toggleEnv() {
        val env = EnvSettingHelper.instance().getUriSetting()
        env?.let {
            when (it) {
                Env.Dev -> {
                    EnvSettingHelper.instance().setUriSetting(Env.Product)
                }
                Env.Product -> {
                    EnvSettingHelper.instance().setUriSetting(Env.ProductPre)
                }
                Env.ProductPre -> {
                    EnvSettingHelper.instance().setUriSetting(Env.Dev)
                }
                else -> {
                    EnvSettingHelper.instance().setUriSetting(Env.Product)
                }
            }
        } ?: EnvSettingHelper.instance().setUriSetting(Env.Product)
        applyEnvText()
    }

    private fun applyEnvText() {
        val env = EnvSettingHelper.instance().getUriSetting()
        // The default label equals the Product one, so a null or unmatched env shows as
        // production.
        var text = "正式环境"
        when (env) {
            Env.Dev -> {
                text = "测试环境"
            }
            Env.Product -> {
                text = "正式环境"
            }
            Env.ProductPre -> {
                text = "预发布环境"
            }
        }
        findViewById<TextView?>(R.id.env_text)?.setText(text)
        // The country label is refreshed from CommonUtils alongside the env label each time this
        // runs.
        val serverCountry = CommonUtils.getServerCountry()
        findViewById<TextView?>(R.id.country_text)?.setText(serverCountry)
    }

    override fun onResume() {
        super.onResume()
        // Re-reads env and country each time the screen returns to the foreground, for example
        // after CountryChooseActivity finishes.
        applyEnvText()
    }

    override fun afterTextChanged(s: Editable?) {
        // Each edit stores the field's full current text, so the preference follows what is typed.
        SharedPrefUtils.put(R.string.device_random_16, s.toString())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    companion object {
        /**
         * Entry point for starting this screen from another activity.
         */
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, DebugActivity::class.java))
        }

    }
}
