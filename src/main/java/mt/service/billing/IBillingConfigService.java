package mt.service.billing;

import android.support.annotation.Keep;

import java.util.List;

import mt.service.billing.bean.BillingConfig;

import org.jetbrains.annotations.NotNull;

/**
 * The billing settings the app hands over at start (public key of purchase signatures, default sku
 * config, proxy config) and what is derived from them.
 */
@Keep
public interface IBillingConfigService {
	@NotNull
	String getPlayBillingBase64EncodePublicKey();
	@NotNull
	String getPlaybillingConfig();
	@NotNull
	String getProxyConfig();
	@NotNull
	String getThirdPartyBillingConfig();
	void setBillingConfig(@NotNull BillingConfig billingConfig);
	int getSubStyle();
	@NotNull
	String getVideoSort();
	@NotNull
	List<String> getFreeTryIntfoTextList();
	@NotNull
	List<String> getStyle2IntroTextList();
	boolean showFrreTry();
	@NotNull
	String getHistorySkuId();
	@NotNull
	String getCurrentSkuId();
}
