package mt.service.template

import android.content.Context
import java.util.HashMap

/**
 * Templates (materials) as a service: the material last worked on, the intro dialog of a template
 * by id, and making a template by id.
 */
interface IMaterialService {
    fun setLastMaterial(material: Any)

    fun currentMaterial(): Any?

    fun showIntro(bID: String, context: Context)

    fun domake(bid: String, param: HashMap<String, Any?>)
}
