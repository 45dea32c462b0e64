package mt.service.appconfig;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.Keep;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 初始化
 */
@Keep
public interface IAppConfigService {
	/**
	 * 获取初始化结果
	 */
	@NotNull
	LiveData<Boolean> isInitLiveData();
	/**
	 * 获取初始化结果
	 */
	boolean isInitFinish();
	
	/**
	 * 初始化
	 */
	void init(@NotNull Context context, @Nullable String bssCode);
}
