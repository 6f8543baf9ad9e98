/*
 * Contract for the KUFALA link: setters for configuration, init to run before use, and operations
 * that queue an order id, count queued orders, submit all of them, or submit one order directly.
 */
package com.pj.kufala;

import com.pj.model.OrderQuery;
import com.pj.model.ProductQuery;

public interface KufalaService {

    void setUsername(String username);
    void setPassword(String password);
    void setTest(boolean isTest);
    void setServiceUrl(String serviceUrl);
    void setOrderQuery(OrderQuery orderQuery);
    void setProductQuery(ProductQuery productQuery);

    void init() throws Exception;
    
    int getPendingOrderCount();

    void submitOrder(int id);

    /**
     * Returns the KUFALA order id, or null when the order has no KUFALA-fulfilled item.
     */
    String doSubmitOrder(int id) throws KufalaException;

    /**
     * Returns how many queued ids were attempted.
     */
    int submitAllPendingOrders();

    void insertPendingOrder(int id);

}
