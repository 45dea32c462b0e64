package gs.template.list.home.databean;

import kotlin.Metadata;

@Metadata(mv = {1, 1, 15}, d1 = {"\0\u000e\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\u0002\b\u0006\u0018\0*\u0004\b\0\u0010\u00012\u00020\u0002B\r\u0012\u0006\u0010\u0003\u001a\u00028\0\u00a2\u0006\u0002\u0010\u0004R\u0013\u0010\u0003\u001a\u00028\0\u00a2\u0006\n\n\u0002\u0010\u0007\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\b"}, d2 = {"Lgs/template/list/home/databean/MaterialDataPage;", "T", "", "httpData", "(Ljava/lang/Object;)V", "getHttpData", "()Ljava/lang/Object;", "Ljava/lang/Object;", "template_list_release"})
public final class DataPage<T> {
}
