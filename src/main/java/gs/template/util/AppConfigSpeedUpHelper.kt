/*
 * Keeps a local copy of selected remote config values in a private preference file, so they can be
 * read straight from that file. On first use, the object opens the file, registers a change
 * callback for each key in speedUpKeys and runs removeDeprecatedKeys; each callback then saves the
 * new value as a string. Readers take values from the local file, parse JSON with Gson, and return
 * the caller's default when the entry is empty or malformed.
 */
package gs.template.util

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import gs.template.util.pref.SharedPreferencesUtils
import tv.athena.config.manager.AppConfig as GSAppConfig
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.klog.api.Logger
import tv.athena.util.taskexecutor.heavy

object AppConfigSpeedUpHelper {
    /**
     * Opened in init and filled by the key-change callbacks registered there.
     */
    private val mSP: SpeedUpSharedPref

    /**
     * Only these keys get a change callback, so this object never saves any other key and a read
     * of one falls back to its default unless the file already holds it.
     */
    private val speedUpKeys = listOf(
        "gslb_cache_max_expired",
        "http_url_transfer_list",
        "material_make_upload_wait_time",
        "shell_show_promote",
        "shell_share_dialog_limit_count",
        "shell_show_guide_dialog",
        "shell_share_with_link",
        "shell_use_tiktok_share_sdk",
        "shell_ad_config",
        "shell_ad_platform_config",
        "shell_banner_always_show",
        "shell_banner_show_close_button",
        "shell_play_item",
        "shell_use_color_watermark",
        "shell_home_show_pro",
        "shell_show_impove_quality_dialog",
        "purchase_video_config",
        "shell_billing_config",
        "show_sub_config",
        "shell_billing_config_proxy",
        "third_pay_config",
        "shell_festival_notification",
        "shell_use_tiktok_share_sdk"
    )

    private val deprecatedKeys = listOf("")

    init {
        mSP =
            SpeedUpSharedPref(
                SharedPreferencesUtils.getSharedPreferences(
                    BasicConfig.getInstance().appContext,
                    "biugo_speed_up_config",
                    Context.MODE_PRIVATE
                )
            )
        // Callbacks are registered only when something first touches this object, so changes made
        // before that are not mirrored by this code.
        registerListener()
        removeDeprecatedKeys()
    }

    private fun removeDeprecatedKeys() {
        deprecatedKeys.forEach {
            mSP.remove(it)
        }
    }

    fun getString(key: String, defValue: String): String {
        return mSP.getString(key, defValue) ?: defValue
    }

    fun getInt(key: String, defValue: Int) = mSP.getInt(key, defValue)

    /**
     * Booleans are read as ints: the default maps to 1 or 0 and any stored value above zero reads
     * as true, so a missing key with defValue true gives 1 and thus true.
     */
    fun getBoolean(key: String, defValue: Boolean) = mSP.getInt(key, if (defValue) 1 else 0) > 0

    fun <T> getConfig(key: String, typeToken: TypeToken<T>, defValue: T): T? {
        val json = getString(key, "")

        if (json.isNullOrEmpty()) return defValue
        return try {
            // The inner catch turns malformed JSON into defValue, while the outer finally logs the
            // key and raw JSON after every parse attempt, successful or not.
            try {
                Gson().fromJson<T>(json, typeToken.type)
            } catch (e: JsonSyntaxException) {
                Logger.w("AppConfig", "Json Syntax Eception: $key", e.message)
                defValue
            }
        } finally {
            Logger.w("AppConfig", "$key Json $json")
        }
    }

    fun <T> getConfigList(
        key: String,
        typeToken: TypeToken<List<T>>,
        defVal: List<T>? = null
    ): List<T>? {
        // TextUtils.isEmpty below treats a null entry the same as an empty one.
        val json = mSP.getString(key, "")

        if (TextUtils.isEmpty(json)) {
            Logger.w("AppConfig", "json is empty for key $key")
            return defVal
        }
        return try {
            Gson().fromJson(json, typeToken.type)
        } catch (e: JsonSyntaxException) {
            Logger.w("AppConfig", "Json Syntax Eception: $key", e.message)
            defVal
        } finally {
            Logger.w("AppConfig", "$key Json $json")
        }
    }

    // Mirrors changes of the listed remote config keys into the local preference file.
    private fun registerListener() {
        for (key in speedUpKeys) {
            // Each callback captures the loop's key, so every change is saved under its own key.
            GSAppConfig.registerKeyChanged(key, object : ConfigKeyChangedCallBack {
                override fun keyChanged(valuse: String) {
                    heavy {
                        Logger.w("AppConfig", "saving key: $key value: $valuse")
                        mSP.putString(key, valuse)
                    }.run()
                }
            })
        }
    }
}
