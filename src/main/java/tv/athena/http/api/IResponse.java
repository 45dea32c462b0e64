package tv.athena.http.api;

/**
 * The answer to an IRequest: the parsed result and the HTTP status code.
 */
public interface IResponse<T> {

    T getResult();

    int getStatusCode();
}
