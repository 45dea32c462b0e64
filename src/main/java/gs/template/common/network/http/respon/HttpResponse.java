package gs.template.common.network.http.respon;

/**
 * The envelope every API answer comes in: code 0 means success and data holds the result.
 */
public class HttpResponse<T> {
    public int code;
    public String message;
    public T data;
}
