package gs.video.proxy.util;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata(
    mv = {1, 1, 15},
    d1 = {"\u0000\u0010\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u0000\n\u0002\b\u0005\bf\u0018\u0000*\u0004\b\u0000\u0010\u0001*\u0004\b\u0001\u0010\u0002*\u0004\b\u0002\u0010\u00032\u00020\u0004J!\u0010\u0005\u001a\u00028\u00022\b\u0010\u0006\u001a\u0004\u0018\u00018\u00002\b\u0010\u0007\u001a\u0004\u0018\u00018\u0001H&¢\u0006\u0002\u0010\b¨\u0006\t"},
    d2 = {"Lgs/video/proxy/util/Function2;", "T1", "T2", "R", "", "apply", "t1", "t2", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;", "billing-proxy_release"}
)
public interface Combiner<T1, T2, R> {
    R apply(@Nullable T1 t1, @Nullable T2 t2);
}
