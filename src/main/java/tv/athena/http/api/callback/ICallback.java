package tv.athena.http.api.callback;

import tv.athena.http.api.IRequest;
import tv.athena.http.api.IResponse;

/**
 * Result of an enqueued request, called on the HTTP client's thread: onResponse for a 2xx answer,
 * onFailure otherwise.
 */
public interface ICallback<T> {

    void onResponse(IResponse<T> response);

    void onFailure(IRequest<T> request, Throwable t);
}
