// Replacement for the generated android.databinding.DataBinderMapper that the served runtime
// com.android.databinding:library 1.3.1 expects from the app (DataBindingUtil does new DataBinderMapper(), ViewDataBinding
// reads TARGET_MIN_SDK). It also stands for the 3.x base class that the committed module mappers extend: they
// override getDataBinder and collectDependencies. The instance DataBindingUtil makes merges the app's mapper
// (synonex.app.DataBinderMapperImpl, loaded by name as the 3.x runtime loads mappers) and, through
// collectDependencies, every module mapper it names.
package android.databinding;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataBinderMapper {
    /** minSdkVersion of the app's manifest. */
    public static final int TARGET_MIN_SDK = 19;
    private static final String APP_MAPPER = "synonex.app.DataBinderMapperImpl";

    private List<DataBinderMapper> mappers;

    /** The mappers merged by the instance DataBindingUtil makes; a module mapper (subclass) merges none. */
    private synchronized List<DataBinderMapper> mappers() {
        if (mappers == null) {
            mappers = new ArrayList<>();
            if (getClass() == DataBinderMapper.class) {
                try {
                    addMapper((DataBinderMapper) Class.forName(APP_MAPPER).newInstance());
                } catch (ReflectiveOperationException e) {
                    Log.e("DataBinderMapper", "no app mapper " + APP_MAPPER, e);
                }
            }
        }
        return mappers;
    }

    public synchronized void addMapper(DataBinderMapper mapper) {
        for (DataBinderMapper m : mappers()) {
            if (m.getClass() == mapper.getClass()) {
                return;
            }
        }
        mappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(dependency);
        }
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    public int getLayoutId(String tag) {
        for (DataBinderMapper mapper : mappers()) {
            int layoutId = mapper.getLayoutId(tag);
            if (layoutId != 0) {
                return layoutId;
            }
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        for (DataBinderMapper mapper : mappers()) {
            String name = mapper.convertBrIdToString(id);
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
