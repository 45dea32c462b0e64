package gs.template.list.music.ui;

import io.reactivex.Observable;
import kotlin.Metadata;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@Metadata(
        mv = {1, 1, 15},
        d1 = {"\0 \n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\0\bf\u0018\u00002\u00020\u0001J\"\u0010\u0002\u001a\b\u0012\u0004\u0012\u00020\u00040\u00032\b\b\u0001\u0010\u0005\u001a\u00020\u00062\b\b\u0001\u0010\u0007\u001a\u00020\bH'\u00a8\u0006\t"},
        d2 = {"Lgs/template/list/music/ui/VideoUploadApi;", "", "uploadAttachment", "Lio/reactivex/Observable;", "Lgs/template/list/music/ui/Response;", "type", "", "dataInfo", "", "template_list_release"}
)
public interface VideoUploadApi {
    @FormUrlEncoded
    @POST("upload/uploadAttachment")
    Observable<Response> uploadAttachment(@Field("type") int type, @Field("dataInfo") String dataInfo);
}
