/*
 * Builds the HttpService handed out for IHttpService. As an AxisLifecycle, it then gets init,
 * which sets up HttpManager.
 */
package tv.athena.http.api;

import tv.athena.core.axis.AxisPointFactory;
import tv.athena.http.HttpService;

/**
 * convention class for IHttpService
 */
public final class IHttpService$$AxisBinder implements AxisPointFactory<IHttpService> {

    @Override
    public IHttpService buildAxisPoint(Class<IHttpService> clazz) {
        return new HttpService();
    }
}
