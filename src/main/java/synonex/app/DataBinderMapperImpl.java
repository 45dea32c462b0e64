/*
 * Supplies this module's data-binding mapper, which binds no layouts itself. Both getDataBinder
 * overloads return null after a tag check, and getLayoutId maps every tag to 0 because its name
 * map is empty. collectDependencies lists eight other module mappers for the data-binding library
 * to consult. convertBrIdToString resolves binding ids 0 to 2 to variable names.
 */
package synonex.app;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(
      final DataBindingComponent component, final View view, final int layoutId) {
    // viewTagIds is empty, so get returns 0 for every layoutId and this check cannot throw. A
    // layout with a positive entry would require a tagged root view.
    if (viewTagIds.get(layoutId) > 0  && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(
      final DataBindingComponent component, final View[] view, final int layoutId) {
    // Returns early for a null or empty array before view[0] is read, avoiding an index error.
    if(view == null || view.length == 0) {
        return null;
    }
    if (viewTagIds.get(layoutId) > 0  && view[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(8);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.elbelix.template.DataBinderMapperImpl());
    result.add(new gs.template.edit.DataBinderMapperImpl());
    result.add(new gs.template.list.DataBinderMapperImpl());
    result.add(new gs.template.router.DataBinderMapperImpl());
    result.add(new gs.template.share.DataBinderMapperImpl());
    result.add(new gs.template.webview.DataBinderMapperImpl());
    result.add(new gs.video.proxy.DataBinderMapperImpl());
    return result;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer id = NameIdMapHolder.nameToIdMap.get(tag);
    // Unboxing happens only after the null check, so an unknown tag yields 0 instead of a
    // NullPointerException.
    return id == null ? 0 : id;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Ids outside 0 to 2 have no entry, and SparseArray.get returns null for them.
    return LabelHolder.idToLabel.get(id);
  }

  private static final SparseIntArray viewTagIds = new SparseIntArray(0);

  private static class LabelHolder {
      static final SparseArray<String> idToLabel = new SparseArray<String>(4);
      static {
		idToLabel.put(0,"_all");
// Ids 1 and 2 hold names that differ only in letter case, so they remain separate entries.
idToLabel.put(1,"viewModel");
idToLabel.put(2,"viewmodel");

      }
  }

  private static class NameIdMapHolder {
      static final HashMap<String,Integer> nameToIdMap = new HashMap<String,Integer>(0);
  }
}
