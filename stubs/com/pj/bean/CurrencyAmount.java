/* Stand-in for the host shop platform's currency amount, in cents. */
package com.pj.bean;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CurrencyAmount {
    private final int amount;

    public CurrencyAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public CurrencyAmount multiply(BigDecimal factor) {
        return new CurrencyAmount(new BigDecimal(amount).multiply(factor).setScale(0, RoundingMode.HALF_EVEN).intValue());
    }
}
