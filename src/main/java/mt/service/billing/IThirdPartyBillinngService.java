/*
 * IBillingService plus a canThirdPartyPay check alongside the inherited canPay.
 */
package mt.service.billing;

import android.support.annotation.Keep;

@Keep
public interface IThirdPartyBillinngService extends IBillingService {
	boolean canThirdPartyPay();
}
