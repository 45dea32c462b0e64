package gs.template.edit;

import android.databinding.DataBinderMapper;

/**
 * The data-binding mapper of the gs.template.edit module. The module has no binding layouts of its
 * own (BaseListFragment inflates its subclasses' bindings through their modules' mappers), so every
 * lookup answers null (DataBinderMapper's defaults).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
}
