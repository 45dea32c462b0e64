/*
 * Base binding for a layout whose root view is a single ImageView, exposed as iconView; it
 * declares no variables and no inflate helpers.
 */
package gs.template.list.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

public abstract class MaterialListUpToTopBinding extends ViewDataBinding {

  @NonNull
  public final ImageView iconView;

  protected MaterialListUpToTopBinding(DataBindingComponent component, View root, int localFieldCount,
      ImageView iconView) {
    super(component, root, localFieldCount);
    this.iconView = iconView;
  }
}
