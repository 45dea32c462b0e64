/*
 * Base for list requests that hands subclasses the shared MaterialApi from ApiProvider and leaves
 * the request-start hook empty.
 */
package gs.template.list.network;

import gs.template.common.network.http.HttpDataRequestHolder;

public abstract class BaseListApi<T> extends HttpDataRequestHolder.HttpDataRequest<T> {

    protected MaterialApi getMaterialApi() {
        return ApiProvider.getMaterialApi();
    }

    @Override
    public void onRequestStart() {

    }


}
