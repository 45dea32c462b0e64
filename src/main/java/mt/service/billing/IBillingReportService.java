/*
 * Service accessor returning a non-null IBillingReport for recording billing statistics.
 */
package mt.service.billing;

import android.support.annotation.Keep;

import org.jetbrains.annotations.NotNull;

@Keep
public interface IBillingReportService {

    @NotNull
    IBillingReport getBillingReport();
}
