/*
 * Names its event type "addToCart" through jI and defines a divisor constant of one million.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;

public class AddToCartEvent extends public_<AddToCartEvent> {

    static final BigDecimal MICROS_DIVISOR = BigDecimal.valueOf(1000000L);

    @Override
    String jI() {
        return "addToCart";
    }
}
