/*
 * The app-configuration startup contract: a synchronous finished flag plus a non-null LiveData
 * carrying the success result for observers.
 */
package gs.template.service.appconfig;

import android.arch.lifecycle.LiveData;
import android.support.annotation.Keep;

import org.jetbrains.annotations.NotNull;

@Keep
public interface IAppConfigInit {
    /**
     * 是否初始化完毕
     */
    boolean isInitFinish();

    /**
     * 是否初始化成功
     */
    @NotNull
    LiveData<Boolean> isInitLiveData();
}
