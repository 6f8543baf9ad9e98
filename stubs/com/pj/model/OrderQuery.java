/* Stand-in for the host shop platform's order look-up. */
package com.pj.model;

import com.pj.bean.Order;

public interface OrderQuery {

    Order findOrderById(int id);

}
