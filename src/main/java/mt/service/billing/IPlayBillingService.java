/*
 * Subtype of IBillingService that adds no members and is built as PlayBillingServiceImpl.
 */
package mt.service.billing;

import android.support.annotation.Keep;

@Keep
public interface IPlayBillingService extends IBillingService {

}
