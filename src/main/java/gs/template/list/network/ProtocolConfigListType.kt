/*
 * Carries the full generic list type for Gson config parsing.
 */
package gs.template.list.network

import com.google.gson.reflect.TypeToken

class ProtocolConfigListType : TypeToken<List<HttpProtocolConfig>>()
