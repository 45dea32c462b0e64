/*
 * Supplies the material list fragment that uses the unmade-material adapter. newInstance packs the
 * material data, type and source index into the fragment arguments.
 */
package gs.template.list.home

import android.os.Bundle
import gs.template.list.materialresources.pojo.MaterialData

class HomeMaterialUnMakeFragment : HomeMaterialSubFragment() {
    override fun initAdapter() {
        // initAdapter is overridden only to swap in HomeMaterialUnMakeRecyclerAdapter, bound to
        // the hosting activity, which may be null.
        mMaterialAdapter = HomeMaterialUnMakeRecyclerAdapter(activity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(
            materialData: MaterialData?,
            type: String?,
            from: Int
        ): HomeMaterialSubFragment {
            // Null material data or a null type is stored in the bundle as it is.
            val bundle = Bundle()
            bundle.putSerializable("extra_material", materialData)
            bundle.putString("extra_material_type", type)
            bundle.putInt("extra_from", from)
            val fragment = HomeMaterialUnMakeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
