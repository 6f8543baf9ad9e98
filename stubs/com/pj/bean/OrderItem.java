/* Stand-in for the host shop platform's order item. */
package com.pj.bean;

public class OrderItem {
    private final Unit unit;
    private final CurrencyAmount pricePerUnit;
    private final int quantity;

    public OrderItem(Unit unit, CurrencyAmount pricePerUnit, int quantity) {
        this.unit = unit;
        this.pricePerUnit = pricePerUnit;
        this.quantity = quantity;
    }

    public Unit getUnit() {
        return unit;
    }

    public CurrencyAmount getPricePerUnit() {
        return pricePerUnit;
    }

    public int totalQuantity() {
        return quantity;
    }
}
