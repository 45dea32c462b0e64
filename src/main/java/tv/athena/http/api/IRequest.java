package tv.athena.http.api;

import java.util.Map;

import tv.athena.http.api.callback.ICallback;

/**
 * One HTTP request built by IHttpService from an annotated API method: run it with execute() or
 * enqueue(callback).
 */
public interface IRequest<T> {

    IResponse<T> execute();

    void enqueue(ICallback<T> callback);

    boolean cancel();

    boolean isCanceled();

    String getUrl();

    IRequest<T> setUrl(String url);

    String getMethod();

    IRequest<T> setMethod(String method);

    IRequest<T> addHeaders(Map<String, String> headers);

    String getHeader(String name);

    Map<String, String> getHeaders();

    IRequest<T> addHeader(String name, String value);

    IRequest<T> addHttpParams(Map<String, String> params);

    IRequest<T> addHttpParam(String name, String value);

    String getHttpParam(String name);

    Map<String, String> getHttpParams();

    void setBody(Object body);
}
