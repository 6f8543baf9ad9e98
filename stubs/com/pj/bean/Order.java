/* Stand-in for the host shop platform's order. */
package com.pj.bean;

import java.util.Arrays;
import java.util.List;

public class Order extends AttributedBean {
    private final int id;
    private final String externalId;
    private final boolean active;
    private final CurrencyAmount tax;
    private final CurrencyAmount shippingPrice;
    private final List<OrderItem> orderItems;

    public Order(int id, String externalId, boolean active, CurrencyAmount tax, CurrencyAmount shippingPrice,
            OrderItem... orderItems) {
        this.id = id;
        this.externalId = externalId;
        this.active = active;
        this.tax = tax;
        this.shippingPrice = shippingPrice;
        this.orderItems = Arrays.asList(orderItems);
    }

    public int getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }

    public boolean isActive() {
        return active;
    }

    public CurrencyAmount getTax() {
        return tax;
    }

    public CurrencyAmount getShippingPrice() {
        return shippingPrice;
    }

    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    public CurrencyAmount itemTotal() {
        int total = 0;
        for (OrderItem oi : orderItems) {
            total += oi.getPricePerUnit().getAmount() * oi.totalQuantity();
        }
        return new CurrencyAmount(total);
    }
}
