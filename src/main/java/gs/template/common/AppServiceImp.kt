/*
 * Supplies app identity through IAppService, registered with @ServiceRegister: the package name
 * comes from RuntimeContext, and the lite check compares it with one fixed package name.
 */
package gs.template.common

import com.template.service.base.IAppService
import gs.template.util.RuntimeContext
import tv.athena.annotation.ServiceRegister

@ServiceRegister
class AppServiceImp : IAppService {
    companion object {}
    override fun pkgName(): String {
        return RuntimeContext.getPackageName()
    }

    /**
     * True only when the running package name is exactly "gs.sur.synonex".
     */
    override fun isBiugolite(): Boolean {
        return pkgName() == "gs.sur.synonex"
    }

    override fun appName(): String = "biugolite"
}
