package tv.athena.http.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.Metadata;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@Metadata(mv = {1, 1, 10}, d1 = "\0\n\n\u0002\u0018\u0002\n\u0002\u0010\u001b\n\0\b\u0087\u0002\u0018\u00002\u00020\u0001B\0\u00a8\u0006\u0002", d2 = {"Ltv/athena/http/api/annotations/Url;", "", "basehttp-api_release"})
public abstract @interface Url {
}
