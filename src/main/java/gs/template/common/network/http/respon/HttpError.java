package gs.template.common.network.http.respon;

/**
 * Why a request failed, as HttpRequestCallback reports it (same codes as ErrorResponse).
 */
public class HttpError {
    public int code;
    public String message;

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "HttpError{code=" + code + ", message=" + message + "}";
    }
}
