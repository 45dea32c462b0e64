/*
 * Resolves this module's two layouts, activity_purchase and fragment_first_subscription, to their
 * generated data binding classes. A layout id is first translated through
 * INTERNAL_LAYOUT_ID_LOOKUP into a local constant. The root view's tag must then equal
 * "layout/<name>_0" before the binding is built. Layouts missing from the lookup yield null, and
 * collectDependencies gives the library further mappers to consult. LayoutTags and BindingKeys
 * serve the reverse lookups, from tag to layout id and from binding id to variable name.
 */
package gs.video.proxy;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import gs.video.proxy.billing.VideoListBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final int LAYOUT_ACTIVITYPURCHASE = 1;

  private static final int LAYOUT_FRAGMENTFIRSTSUBSCRIPTION = 2;

  /**
   * SparseIntArray.get returns 0 for a missing key and the local constants start at 1, so 0 marks
   * a layout this mapper does not own.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_purchase, LAYOUT_ACTIVITYPURCHASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_first_subscription, LAYOUT_FRAGMENTFIRSTSUBSCRIPTION);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root without a tag throws RuntimeException. A different tag throws
      // IllegalArgumentException naming the tag it received, and only an exact match builds the
      // binding.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYPURCHASE: {
          if ("layout/activity_purchase_0".equals(tag)) {
            return new gs.video.proxy.billing.PlayBillingBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_purchase is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFIRSTSUBSCRIPTION: {
          if ("layout/fragment_first_subscription_0".equals(tag)) {
            return new VideoListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_first_subscription is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // For multiple roots, a null or empty array yields null and a null tag on the first view still
    // throws. The switch has no cases, so every other call returns null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    Integer tmpVal = LayoutTags.tagIds.get(tag);
    // Unknown tags map to 0.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Names exist only for ids 0 and 1; SparseArray.get gives null for any other id.
    return BindingKeys.keyNames.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new gs.template.router.DataBinderMapperImpl());
    return result;
  }

  private static class BindingKeys {
    static final SparseArray<String> keyNames = new SparseArray<String>(3);
    static {
      keyNames.put(0, "_all");
      keyNames.put(1, "viewmodel");
    }
  }

  private static class LayoutTags {
    static final HashMap<String, Integer> tagIds = new HashMap<String, Integer>(2);
    static {
      tagIds.put("layout/activity_purchase_0", R.layout.activity_purchase);
      tagIds.put("layout/fragment_first_subscription_0", R.layout.fragment_first_subscription);
    }
  }
}
