package tv.athena.http.api;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 10}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\bf\u0018\0*\u0004\b\0\u0010\u00012\b\u0012\u0004\u0012\u0002H\u00010\u0002J\u0016\u0010\u0003\u001a\b\u0012\u0004\u0012\u00028\u00000\u00022\u0006\u0010\u0004\u001a\u00020\u0005H&\u00a8\u0006\u0006", d2 = {"Ltv/athena/http/api/IUpLoadRequest;",
        "T", "Ltv/athena/http/api/IRequest;", "setProgressListener", "progressListener",
        "Ltv/athena/http/api/callback/IProgressListener;", "http-api_release"})
public interface IUpLoadRequest<T> extends IRequest<T> {

    IUpLoadRequest<T> setProgressListener(tv.athena.http.api.callback.IProgressListener progressListener);
}
