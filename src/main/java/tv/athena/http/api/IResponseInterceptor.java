package tv.athena.http.api;

import java.io.IOException;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(mv = {1, 1, 10}, d1 = "\0(\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\t\n\0\n\u0002\u0010\u0003\n\0\bf\u0018\u00002\u00020\u0001J4\u0010\u0002\u001a\u00020\u00032\n\u0010\u0004\u001a\u0006\u0012\u0002\b\u00030\u00052\f\u0010\u0006\u001a\b\u0012\u0002\b\u0003\u0018\u00010\u00072\u0006\u0010\b\u001a\u00020\t2\b\u0010\n\u001a\u0004\u0018\u00010\u000bH&\u00a8\u0006\f", d2 = {"Ltv/athena/http/api/IResponseInterceptor;",
        "", "intercept", "", "request", "Ltv/athena/http/api/IRequest;", "response", "Ltv/athena/http/api/IResponse;",
        "cost", "", "t", "", "basehttp-api_release"})
public interface IResponseInterceptor {
    void intercept(@NotNull IRequest<?> request, @Nullable IResponse<?> response, long cost, @Nullable Throwable t) throws IOException;
}
