/* Stand-in for the host shop platform's order updates. */
package com.pj.model;

import com.pj.bean.AttributeValue;
import com.pj.bean.Order;

public interface OrderUpdate {

    Order findOrderByIdForUpdate(int id);

    void createOrderAttribute(AttributeValue value);

}
