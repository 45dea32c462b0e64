/*
 * Turns app URLs into screen navigation through ARouter. `jump` treats a URL's path as the ARouter
 * route and passes its query pairs along as string extras. `navigate` reads the query first and,
 * for a known `action` value, builds one fixed route with typed extras or hands off to a material
 * or web service found through Axis. Other action values go to `jump`. `isRouterUrl` is a separate
 * check on scheme and host that callers can use before routing.
 */
package gs.template.router

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import gs.template.util.BasicConfig
import gs.template.util.StringUtil
import gs.template.util.UrlStringUtils
import java.net.URI
import java.net.URISyntaxException
import mt.service.template.IMaterialService
import mt.service.web.IWebService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

object NavigationRouter {

    private const val TAG = "NavigationUtils"
    fun jump(url: String?) {
        try {
            // The `URI` constructor rejects malformed syntax with `URISyntaxException`, which is
            // logged here instead of being thrown to the caller.
            val uri = URI(url)
            jump(uri)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            Logger.e(TAG, "url is not valid")
        }

    }

    /**
     *
     * @param uri  目标界面路径及请求参数（“key1=value1&key2=value2”）
     */
    fun jump(uri: URI) {
        try {
            val path = uri.path
            // A missing query becomes "", so splitting yields one empty piece that the emptiness
            // check skips, and the route is built with no extras.
            val params = uri.query ?: ""
            val queries = params.split("&").toTypedArray()
            val paramsMap = HashMap<String, String>()
            for (query in queries) {
                if (!StringUtil.isEmpty(query)) {
                    val keyAndValue = query.split("=").toTypedArray()
                    // "a=1&b" gives a→"1" and b→"". In "a=1=2" only "1" is kept, and a repeated
                    // key keeps its last value.
                    paramsMap[keyAndValue[0]] = keyAndValue.getOrElse(1) { "" }
                }

            }
            val postcard = ARouter.getInstance().build(path)
            for (key in paramsMap.keys) {
                postcard.withString(key, paramsMap[key])
            }
            // Navigates with the application context from `BasicConfig`, not an Activity. Any
            // failure while building or navigating is caught below and only logged.
            postcard.navigation(BasicConfig.getInstance().appContext)

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, "jump fail, msg=" + e.localizedMessage)
        }

    }

    /**
     * 启动外跳（从其他Scheme拉起）
     * @param activity  当前Activity
     * @param url    访问url
     *
     */
    fun navigate(activity: Activity, url: String) {
        var open = true
        // All branches below read their values from this map. `from` defaults to 99 and `position`
        // to 0 when they are absent or not numeric.
        val urlParams = UrlStringUtils.urlrequest(url)
        for ((key, value) in urlParams) {
            Logger.w(TAG, "key = $key, value = $value")
        }

        // only an unknown or missing action value falls back to a plain jump
        if (urlParams.isNotEmpty() && urlParams.containsKey("action")) {
            when (urlParams["action"]) {
                "domake" -> {
                    var bid = urlParams["bi_id"] ?: ""
                    // `bi_id` and `bid` are joined, not chosen between. For example, bi_id=12 and
                    // bid=34 give "1234", and a missing one adds "".
                    bid += urlParams["bid"] ?: ""
                    val position = urlParams["position"]?.toIntOrNull() ?: 0
                    val tabtype = urlParams["tabtype"] ?: ""
                    val from = urlParams["from"]?.toIntOrNull() ?: 99
                    val pushId = urlParams["pushId"]?.toLongOrNull()

                    val build = ARouter.getInstance().build("/templatelist/domake").withString("bi_id", bid).withInt("position", position).withInt("from", from)
                            .withString("tabtype", tabtype)
                    // `pushId` becomes an extra only when it parses as a Long, so a value like
                    // "abc" is dropped silently.
                    if (pushId != null) {
                        build.withLong("pushId", pushId)
                    }
                    build.navigation(activity)
                }
                "tab" -> {
                    val from = urlParams["from"]?.toIntOrNull() ?: 99
                    val title = urlParams["title"] ?: ""
                    val type = urlParams["type"]
                    val pushId = urlParams["pushId"]?.toLongOrNull()
                    val build = ARouter.getInstance().build("/templatelist/tab").withInt("from", from ).withString("title", title)
                    if (type != null) {
                        build.withString("type", type)
                    }
                    if (pushId != null) {
                        build.withLong("pushId", pushId)
                    }
                    build.navigation(activity)
                }
                "template" -> {
                    // A missing `type` is sent as "-1" instead of being left out, unlike the "tab"
                    // branch.
                    val type = urlParams["type"] ?: "-1"
                    val title = urlParams["title"] ?: ""
                    val tips = urlParams["tips"] ?: ""
                    val build = ARouter.getInstance().build("/themetemplate/template").withString("type", type).withString("title", title).withString("tips", tips)
                    val pushId = urlParams["pushId"]?.toLongOrNull()
                    if (pushId != null) {
                        build.withLong("pushId", pushId)
                    }
                    build.navigation(activity)
                }
                "showIntro" -> {
                    var bid = urlParams["bi_id"] ?: ""
                    bid += urlParams["bid"] ?: ""
                    val template = Axis.getService(IMaterialService::class.java)
                    // If no `IMaterialService` is registered with Axis, the safe call does nothing
                    // and no screen opens.
                    template?.showIntro(bid, activity)
                }
                "web" -> {
                    val url = urlParams["url"] ?: ""
                    val title = urlParams["title"] ?: ""
                    val template = Axis.getService(IWebService::class.java)
                    // `gotoWebView` receives the `url` query parameter, not the deep link itself.
                    // A missing value is passed on as "".
                    template?.gotoWebView(activity, url, title)
                }
                else -> open = false
            }
        }

        if (!open) {
            jump(url)
        }

    }

    /**
     * 判断是否应用协议跳转
     * @param context Context
     * @param url url
     * @return true/false
     */
    fun isRouterUrl(context: Context, url: String): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }
        // `authority` includes any user info and port, so "router.app.example:80" would not match
        // the host checks below.
        val uri = Uri.parse(url)
        val scheme = uri.scheme
        val host = uri.authority
        // Exactly two scheme and host pairs are accepted, both compared without regard to case.
        // The `context` argument is not used.
        if ("arouter".equals(scheme, ignoreCase = true)) {
            if ("router.app.example".equals(host, ignoreCase = true)) {
                return true
            }
        }
        if ("biugo".equals(scheme, ignoreCase = true)) {
            if ("web.app.example".equals(host, ignoreCase = true)) {
                return true
            }
        }
        return false
    }
}
