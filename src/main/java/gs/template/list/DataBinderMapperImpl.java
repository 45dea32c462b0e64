/*
 * Maps this module's six data-binding layouts to their binding classes, and hands other layouts to
 * five dependency mappers. getDataBinder turns a layout resource id into a local code from 1 to 6
 * through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag against an exact
 * "layout/<name>_0" string before building the binding. getLayoutId does the reverse lookup from
 * tag to resource id through LayoutTagHolder. The nested holder classes are initialized the first
 * time their tables are used.
 */
package gs.template.list;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import gs.template.list.binding.FragmentHomeMaterialBindingImpl;
import gs.template.list.binding.FragmentHomeMaterialSubNewBindingImpl;
import gs.template.list.binding.HomeFragmentBinding;
import gs.template.list.binding.HomeMaterialSubBindingImpl;
import gs.template.list.binding.MaterialListUpToTopBindingImpl;
import gs.template.list.binding.SearchFragmentBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for an absent key, and
   * getDataBinder reads 0 as a layout not handled here.
   */
  private static final int LAYOUT_FRAGMENTHOMEMATERIAL = 1;

  private static final int LAYOUT_FRAGMENTHOMEMATERIALNEW = 2;

  private static final int LAYOUT_FRAGMENTHOMEMATERIALSUB = 3;

  private static final int LAYOUT_FRAGMENTHOMEMATERIALSUBNEW = 4;

  private static final int LAYOUT_MATERIALLISTUPTOTOP = 5;

  private static final int LAYOUT_SEARCHMAINFRAGMENT = 6;

  /**
   * Keyed by R.layout id, valued by the local codes above, with one entry for each of the six
   * layouts.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_material, LAYOUT_FRAGMENTHOMEMATERIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_material_new, LAYOUT_FRAGMENTHOMEMATERIALNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_material_sub, LAYOUT_FRAGMENTHOMEMATERIALSUB);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_material_sub_new, LAYOUT_FRAGMENTHOMEMATERIALSUBNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.material_list_up_to_top, LAYOUT_MATERIALLISTUPTOTOP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_main_fragment, LAYOUT_SEARCHMAINFRAGMENT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int internalId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(internalId);
    // 0 means the id is not one of this module's layouts, so control falls through to return null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A root without a tag cannot be matched to a binding, so this throws instead of returning
        // null.
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTHOMEMATERIAL: {
          // The match is exact and includes the _0 suffix; for example, a root tagged with another
          // layout's string throws below.
          if("layout/fragment_home_material_0".equals(tag)) {
            return new FragmentHomeMaterialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_material is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMEMATERIALNEW: {
          if("layout/fragment_home_material_new_0".equals(tag)) {
            return new HomeFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_material_new is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMEMATERIALSUB: {
          if("layout/fragment_home_material_sub_0".equals(tag)) {
            return new HomeMaterialSubBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_material_sub is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOMEMATERIALSUBNEW: {
          if("layout/fragment_home_material_sub_new_0".equals(tag)) {
            return new FragmentHomeMaterialSubNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home_material_sub_new is invalid. Received: " + tag);
        }
        case  LAYOUT_MATERIALLISTUPTOTOP: {
          if("layout/material_list_up_to_top_0".equals(tag)) {
            return new MaterialListUpToTopBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for material_list_up_to_top is invalid. Received: " + tag);
        }
        case  LAYOUT_SEARCHMAINFRAGMENT: {
          if("layout/search_main_fragment_0".equals(tag)) {
            return new SearchFragmentBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for search_main_fragment is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int internalId) {
    // Returns before views[0] is indexed, so a null or empty array gives null rather than an
    // exception.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(internalId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    Integer layoutId = tag == null ? null : LayoutTagHolder.layoutIdsByTag.get(tag);
    // For example, "layout/search_main_fragment_0" gives R.layout.search_main_fragment, while a
    // null or unknown tag gives 0.
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get returns null for an unlisted id, so only ids 0 and 1 have names.
    return IdNameHolder.idNames.get(id);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lets layouts and BR ids from the base adapters library and the edit, router, share and
    // webview modules resolve as well; the capacity of 5 equals the number of entries added.
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new gs.template.edit.DataBinderMapperImpl());
    result.add(new gs.template.router.DataBinderMapperImpl());
    result.add(new gs.template.share.DataBinderMapperImpl());
    result.add(new gs.template.webview.DataBinderMapperImpl());
    return result;
  }

  private static class LayoutTagHolder {

    /**
     * The inverse of the tag checks in getDataBinder: each tag string maps back to its R.layout
     * id.
     */
    final static HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(6);

    static {
      layoutIdsByTag.put("layout/fragment_home_material_0", R.layout.fragment_home_material);
      layoutIdsByTag.put("layout/fragment_home_material_new_0", R.layout.fragment_home_material_new);
      layoutIdsByTag.put("layout/fragment_home_material_sub_0", R.layout.fragment_home_material_sub);
      layoutIdsByTag.put("layout/fragment_home_material_sub_new_0", R.layout.fragment_home_material_sub_new);
      layoutIdsByTag.put("layout/material_list_up_to_top_0", R.layout.material_list_up_to_top);
      layoutIdsByTag.put("layout/search_main_fragment_0", R.layout.search_main_fragment);
    }
  }

  private static class IdNameHolder {
    final static SparseArray<String> idNames = new SparseArray<String>(3);

    static {
      // The setVariable methods of the binding classes accept id 1 as viewModel.
      idNames.put(0, "_all");
      idNames.put(1, "viewModel");
    }
  }

}
