/*
 * Gson type token for List<HttpProtocolConfig>, used when parsing and caching protocol rules.
 */
package gs.template.common.network

import com.google.gson.reflect.TypeToken

class ProtocolConfigListType : TypeToken<List<HttpProtocolConfig>>() {

}
