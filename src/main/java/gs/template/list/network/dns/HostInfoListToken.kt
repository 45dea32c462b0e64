/*
 * Gson type token for parsing a list of ConfigDns.HostInfo.
 */
package gs.template.list.network.dns

import com.google.gson.reflect.TypeToken

internal class HostInfoListToken : TypeToken<List<ConfigDns.HostInfo>>()
