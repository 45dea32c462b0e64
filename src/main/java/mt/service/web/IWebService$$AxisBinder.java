/*
 * Lets the registry build IWebService: every buildAxisPoint call returns a new WebServiceImpl.
 */
package mt.service.web;

import tv.athena.core.axis.AxisPointFactory;

public final class IWebService$$AxisBinder implements AxisPointFactory<mt.service.web.IWebService> {
    @Override
    public mt.service.web.IWebService buildAxisPoint(java.lang.Class<mt.service.web.IWebService> clazz) {
        return new gs.template.webview.WebServiceImpl();
    }
}
