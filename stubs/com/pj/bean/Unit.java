/* Stand-in for the host shop platform's unit: the stock-keeping unit a product is sold in. */
package com.pj.bean;

public class Unit {
    private final int id;
    private final String sku;

    public Unit(int id, String sku) {
        this.id = id;
        this.sku = sku;
    }

    public int getId() {
        return id;
    }

    public String getSku() {
        return sku;
    }
}
