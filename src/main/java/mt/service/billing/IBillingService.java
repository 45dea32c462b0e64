/*
 * Common billing contract shared by the proxy, Play and third-party services. State can be
 * observed through LiveData (readiness, purchase state, SKU details, pending orders) or polled
 * through isReady, isPurchased and canPay. Purchase and navigation calls take a BillingIntent and
 * return a boolean result. Both policy lookup and makePurchase declare JSONException.
 */
package mt.service.billing;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;

import java.util.List;

import mt.database.entity.AugmentedSkuDetails;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

@Keep
public interface IBillingService {
	
	boolean isBillingSupport();
	
	/**
	 * 获取商品详情
	 */
	@NotNull
	LiveData<List<AugmentedSkuDetails>> getAugmentedSkuDetailsLiveData();
	/**
	 * 获取是否购买
	 */
	@NotNull
	LiveData<Boolean> getIsPurchasedLiveData();
	/**
	 * 获取是否初始化结果
	 */
	@NotNull
	LiveData<Boolean> getIsReadyLiveData();
	
	/**
	 * 获取pending订单信息
	 */
	@NotNull
	LiveData<String> pendingOrderLiveData();
	
	void init(@NotNull Context application);
	boolean canPay();
	@NotNull
	String getSubscriptionPolicy(@NotNull Context context) throws JSONException;
	/**
	 * Both this method and getSubscriptionPolicy declare JSONException, so every caller must catch
	 * or propagate it.
	 */
	boolean makePurchase(@NotNull FragmentActivity activity, @NotNull BillingIntent billingIntent) throws JSONException;
	/**
	 * justGotoSubActivity requires an Activity, while gotoSubActivity accepts any Context.
	 */
	boolean justGotoSubActivity(@NotNull Activity activity, @NotNull BillingIntent billingIntent);
	boolean gotoSubActivity(@NotNull Context activity, @NotNull BillingIntent billingIntent);
	void showPendingDialog(@NotNull FragmentActivity activity, @NotNull String sku);
	void queryPurchasesAsync();
	boolean isPurchased();
	boolean isReady();
}
