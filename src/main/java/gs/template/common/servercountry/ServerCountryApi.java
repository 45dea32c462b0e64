/*
 * Retrofit service that POSTs the parameter object as the request body to /country/getCountryCode
 * and emits the reply as an RxJava Observable.
 */
package gs.template.common.servercountry;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ServerCountryApi {
    @POST("/country/getCountryCode")
    @NotNull
    Observable<ServerCountryRsp> getCountryCode(@Body @NotNull ServerCountryParam param);
}
