/*
 * Search response whose code, message and result page go straight to HttpResult's constructor.
 */
package gs.template.list.music.repo

import android.support.annotation.Keep
import gs.template.util.http.HttpResult

@Keep
data class SearchMusicResponse(val iCode: Int, val sMessage: String, val oData: SearchMusicPage) : HttpResult<SearchMusicPage>(iCode, sMessage, oData)
