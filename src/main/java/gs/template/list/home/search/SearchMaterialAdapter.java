package gs.template.list.home.search;

import gs.template.list.R;
import gs.template.list.home.materialdetail.adapter.MaterialCardRecyclerViewAdapter;

/**
 * The template cards of the search results, with video previews. (Java: Kotlin cannot extend the raw adapter,
 * which overrides onViewAttachedToWindow for both holder types.)
 */
public class SearchMaterialAdapter extends MaterialCardRecyclerViewAdapter {
    public SearchMaterialAdapter() {
        mLayoutResId = R.layout.material_list_card_single_item_layout_mv;
    }
}
