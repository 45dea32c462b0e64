package tv.athena.http.api;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 10}, d1 = "\0 \n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\bf\u0018\0*\u0004\b\0\u0010\u0001*\u0006\b\u0001\u0010\u0002 \u00012\u00020\u0003:\u0001\nJ\u001b\u0010\u0004\u001a\u00028\u00012\f\u0010\u0005\u001a\b\u0012\u0004\u0012\u00028\u00000\u0006H&\u00a2\u0006\u0002\u0010\u0007J\b\u0010\b\u001a\u00020\tH&\u00a8\u0006\u000b", d2 = {"Ltv/athena/http/api/RequestAdapter;", "R", "T", "", "adapt", "request", "Ltv/athena/http/api/IRequest;", "(Ltv/athena/http/api/IRequest;)Ljava/lang/Object;", "responseType", "Ljava/lang/reflect/Type;", "Factory", "basehttp-api_release"})
public abstract interface RequestAdapter<R extends java.lang.Object, T extends java.lang.Object> {

    /**
     * 适配器方法
     */
    public abstract T adapt(@org.jetbrains.annotations.NotNull
    tv.athena.http.api.IRequest<R> request);

    @org.jetbrains.annotations.NotNull
    public abstract java.lang.reflect.Type responseType();

    @kotlin.Metadata(mv = {1, 1, 10}, d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0011\n\u0002\u0010\u001b\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\b&\u0018\u00002\u00020\u0001B\u0005\u00a2\u0006\u0002\u0010\u0002J6\u0010\u0003\u001a\f\u0012\u0002\b\u0003\u0012\u0002\b\u0003\u0018\u00010\u00042\u0006\u0010\u0005\u001a\u00020\u00062\f\u0010\u0007\u001a\b\u0012\u0004\u0012\u00020\t0\b2\u0006\u0010\n\u001a\u00020\u000bH\u00a6\u0002\u00a2\u0006\u0002\u0010\f\u00a8\u0006\r", d2 = {"Ltv/athena/http/api/RequestAdapter$Factory;", "", "()V", "get", "Ltv/athena/http/api/RequestAdapter;", "returnType", "Ljava/lang/reflect/Type;", "annotations", "", "", "httpService", "Ltv/athena/http/api/IHttpService;", "(Ljava/lang/reflect/Type;[Ljava/lang/annotation/Annotation;Ltv/athena/http/api/IHttpService;)Ltv/athena/http/api/RequestAdapter;", "basehttp-api_release"})
    public static abstract class Factory {

        public Factory() {
            super();
        }

        @org.jetbrains.annotations.Nullable
        public abstract tv.athena.http.api.RequestAdapter<?, ?> createAdapter(@org.jetbrains.annotations.NotNull
        java.lang.reflect.Type returnType, @org.jetbrains.annotations.NotNull
        java.lang.annotation.Annotation[] annotations, @org.jetbrains.annotations.NotNull
        tv.athena.http.api.IHttpService httpService);
    }
}
