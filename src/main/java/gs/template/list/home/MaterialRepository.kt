package gs.template.list.home

import gs.template.common.network.repo.BaseBiugoDataRepository
import gs.template.list.home.databean.MaterialListScore
import gs.template.list.home.databean.MaterialTabData
import gs.template.util.http.HttpResult
import io.reactivex.Observable

class MaterialRepository private constructor() : BaseBiugoDataRepository<MaterialListApi>() {
    override fun getType(): Class<MaterialListApi> {
        return MaterialListApi::class.java
    }

    fun fetchTabData(channel: String?): Observable<HttpResult<MaterialTabData>> {
        return api.getMaterialTabView(channel)
    }

    fun fetchMaterialList(page: Int, pageNum: Int, type: String, cursor: String): Observable<MaterialListScore> {
        return api.getMaterialList(page, pageNum, type, cursor)
    }

    companion object {
        val instance: MaterialRepository by lazy { MaterialRepository() }
    }
}
