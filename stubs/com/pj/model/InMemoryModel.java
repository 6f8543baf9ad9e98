/* Stand-in for the host shop platform's model: its orders, products and attributes, in memory. */
package com.pj.model;

import com.pj.bean.Attribute;
import com.pj.bean.AttributeValue;
import com.pj.bean.Order;
import com.pj.bean.Product;
import com.pj.bean.Unit;

import java.util.HashMap;
import java.util.Map;

public class InMemoryModel implements OrderQuery, OrderUpdate, ProductQuery {
    private final Map<Integer, Order> orders = new HashMap<Integer, Order>();
    private final Map<Integer, Product> productsByUnit = new HashMap<Integer, Product>();
    private final Map<String, Attribute> attributes = new HashMap<String, Attribute>();

    public void addOrder(Order order) {
        orders.put(order.getId(), order);
    }

    public void addProduct(Product product, Unit unit) {
        productsByUnit.put(unit.getId(), product);
    }

    public Order findOrderById(int id) {
        return orders.get(id);
    }

    public Order findOrderByIdForUpdate(int id) {
        return findOrderById(id);
    }

    public void createOrderAttribute(AttributeValue value) {
        findOrderById(value.getObjectId()).addAttribute(value);
    }

    public Product findProductByUnit(int unitId) {
        return productsByUnit.get(unitId);
    }

    public Attribute findAttributeByName(String name) {
        if (!attributes.containsKey(name)) {
            attributes.put(name, new Attribute(name));
        }
        return attributes.get(name);
    }
}
