/*
 * A data-binding mapper with no binding layouts of its own. Its lookups return null and it
 * delegates through collectDependencies to the base adapters mapper.
 */
package gs.template.router;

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
    /**
     * This array is created empty and never filled, so get returns the default 0 for any layoutId.
     */
    private static final SparseIntArray tagIds = new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Because tagIds returns 0, the first test is always true and this overload returns null.
        // For example, layoutId 7 gives 0, and 0 <= 0 returns null before the tag is checked.
        if (tagIds.get(layoutId) <= 0 || view.getTag() != null) {
            return null;
        } else {
            throw new RuntimeException("view must have a tag");
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read, which keeps the index access
        // from failing.
        if (views == null || views.length == 0) {
            return null;
        }
        int tag = tagIds.get(layoutId);
        if (tag <= 0 || views[0].getTag() != null) {
            return null;
        } else {
            throw new RuntimeException("view must have a tag");
        }
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // This is the only dependency, so binding lookups for other modules reach the base
        // adapters mapper through this list.
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    private static class LayoutIdHolder {

        final static HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
    }

    private static class StringKeyHolder {

        final static SparseArray<String> keyNames = new SparseArray<String>(2);

        static {
            keyNames.put(0, "_all");
        }
    }

}
