package gs.template.common.network.http.respon;

/**
 * Why a request failed: the server's code (or the HTTP status), -10001 with no network, -1 when the call itself
 * failed.
 */
public class ErrorResponse {
    public int code;
    public String message;

    public ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorResponse{code=" + code + ", message=" + message + "}";
    }
}
