package tv.athena.http.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.Metadata;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Metadata(mv = {1, 1, 10}, d1 = "\0\u0010\n\u0002\u0018\u0002\n\u0002\u0010\u001b\n\0\n\u0002\u0010\b\n\0\b\u0087\u0002\u0018\u00002\u00020\u0001B\n\u0012\b\b\u0002\u0010\u0002\u001a\u00020\u0003R\t\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\0\u00a8\u0006\u0004", d2 = {"Ltv/athena/http/api/annotations/Priority;", "", "level", "", "basehttp-api_release"})
public abstract @interface Priority {

    public abstract int level() default 0;
}
