/* Stand-in for the host shop platform's order service plug-in base: the host calls afterCreateOrder for each new order. */
package com.pj.plugin;

import com.pj.bean.Order;

public class OrderServicePluginAdapter {
    private final String id;

    public OrderServicePluginAdapter(String id) {
        this.id = id;
    }

    public void afterCreateOrder(Order order, int id) {
    }
}
