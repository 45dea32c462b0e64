/*
 * The share module's data-binding mapper. It defines no binding layouts, so binder lookups return
 * null and layout lookups return 0. collectDependencies hands lookups on to the base adapters
 * mapper and the router module's mapper.
 */
package gs.template.share;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends android.databinding.DataBinderMapper {
    /**
     * Created empty and never filled, so get yields 0 for every layoutId and the exception
     * branches below are never taken.
     */
    private static final SparseIntArray tagIds=new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // This throws only when the layout has a registered tag and the view has no tag. With the
        // empty array the method returns null, for example 0 > 0 is false for layoutId 3.
        if (tagIds.get(layoutId)>0&&view.getTag()==null){
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty views array returns null before views[0] is read.
        if (views==null||views.length==0){
            return  null;
        }
        int tag;
        tag=tagIds.get(layoutId);
        if (tag>0&&views[0].getTag()==null){
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The list has two entries, so the router module's mapper is reached through this mapper.
        ArrayList<DataBinderMapper> result=new ArrayList<DataBinderMapper>(2);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new gs.template.router.DataBinderMapperImpl());
        return  result;
    }

    @Override
    public int getLayoutId(String tag) {
        // A missing tag yields null from the map, which becomes 0. The map is always empty, so
        // every tag gives 0.
        Integer tmpVal=LayoutIdHolder.layoutIds.get(tag);
        return tmpVal==null?0:tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // SparseArray.get returns null for ids not put in, so only id 0 maps to a name ("_all").
        return StringKeyHolder.keyNames.get(localId);
    }

    private static class LayoutIdHolder{
        final static HashMap<String,Integer> layoutIds=new HashMap<String, Integer>(0);
    }

    private static class StringKeyHolder{
        final static SparseArray<String> keyNames=new SparseArray<String>(2);

        static {
            keyNames.put(0,"_all");
        }

    }

}
