/*
 * Hooks order creation and queues new active orders for the hourly KUFALA batch. It checks for
 * this only after the order exists. The order is queued once at least one item's product carries
 * the kufala_fulfilled attribute. Nothing is sent from here, because the service's
 * submitAllPendingOrders picks up the queued ids.
 */
package com.pj.kufala;

import com.pj.bean.Order;
import com.pj.bean.OrderItem;
import com.pj.bean.Product;
import com.pj.model.OrderQuery;
import com.pj.model.ProductQuery;
import com.pj.plugin.OrderServicePluginAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Insert orders for KUFALA processing.
 * 
 */
public class KufalaOrderPlugin extends OrderServicePluginAdapter {
    private static final Log log = LogFactory.getLog(KufalaOrderPlugin.class);

    private static final String ID = "kufala_order_plugin";
    
    private KufalaService kufalaService;
    private OrderQuery orderQuery;
    private ProductQuery productQuery;
    
    public KufalaOrderPlugin() {
        super(ID);
    }
    
    public void setKufalaService(KufalaService kufalaService) {
        this.kufalaService = kufalaService;
    }
    
    public void setOrderQuery(OrderQuery orderQuery) {
        this.orderQuery = orderQuery;
    }

    public void setProductQuery(ProductQuery productQuery) {
		this.productQuery = productQuery;
	}
    
	@Override
	public void afterCreateOrder(Order order, int id) {
		if (log.isDebugEnabled()) {
			log.debug("Checking order for KUFALA items");
		}
		// The order is read again by id instead of using the passed bean, so the check sees the
		// stored state, including active status and items.
		Order o = orderQuery.findOrderById(id);
		// Inactive orders are never queued.
		if (!o.isActive()) {
			return;
		}
		boolean hasKufalaItem = false;
		// The loop stops at the first fulfilled item, since one is enough to queue the whole
		// order.
		for (OrderItem oi : o.getOrderItems()) {
			Product p = productQuery.findProductByUnit(oi.getUnit().getId());
			if (p.hasAttribute("kufala_fulfilled")) {
				hasKufalaItem = true;
				break;
			}
		}
		if (!hasKufalaItem) {
			if (log.isDebugEnabled()) {
				log.debug("No KUFALA fulfilled items in order " + id);
			}
			return;
		}
		// Only the id is stored; building the price, tax and shipping figures waits until
		// submission.
		kufalaService.insertPendingOrder(id);
	}

}
