/*
 * Startup task that first sets up the OkHttp clients and starts listening for network state
 * changes. It then configures three HTTP masters, giving each its test flag from EnvUriSetting
 * before calling init with its production and staging base URLs.
 */
package gs.template.common.network

import android.content.Context
import gs.template.common.launch.startup.BaseApplicationMainTask as BaseAppMainTask
import gs.template.common.network.http.HttpMaster
import gs.template.common.network.http.HttpMasterV2
import gs.template.common.network.http.HttpMasterV3
import gs.template.util.NetworkStateReceiver
import gs.template.util.env.EnvUriSetting

class NetworkInitTask() : BaseAppMainTask() {

    override fun run(context: Context) {
        OkHttpClientInit.init(context)
        // the clients' timeouts and speed caches follow the network's changes
        NetworkStateReceiver.register(context)

        HttpMaster.setTest(EnvUriSetting.isTest())
        HttpMaster.init(
            "https://main.example",
            "https://staging-main.example")
        HttpMasterV2.setTest(EnvUriSetting.isTest())
        // Unlike the other two masters, V2 also takes a third, preview base URL.
        HttpMasterV2.init(
            "https://assets.example",
            "https://staging-assets.example",
            "https://preview-assets.example")
        HttpMasterV3.setTest(EnvUriSetting.isTest())
        HttpMasterV3.init(
            "https://gateway.example",
            "https://staging-gateway.example")
    }
}
