/*
 * Lets a web request push one order to KUFALA by hand. It reads the order id from the request and
 * refuses orders that already carry a kufala_order_id attribute. Otherwise it asks the service to
 * submit the order, then reads the order again to see whether the attribute now exists. Every path
 * reports through a flash message and ends in the same redirect.
 */
package com.pj.kufala;

import com.pj.bean.Order;
import com.pj.model.OrderQuery;
import com.pj.service.OrderService;
import com.rcc.web.FlashUtils;
import com.rcc.web.controller.ControllerUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class KufalaController extends MultiActionController {
    private static final Log log = LogFactory.getLog(KufalaController.class);

    private KufalaService kufalaService;
    private OrderQuery orderQuery;
    private OrderService orderService;
    
    public void setKufalaService(KufalaService kufalaService) {
        this.kufalaService = kufalaService;
    }
    
    public void setOrderQuery(OrderQuery orderQuery) {
        this.orderQuery = orderQuery;
    }
    
    public void setOrderService(OrderService orderService) {
        this.orderService = orderService;
    }

    public ModelAndView submitToKufala(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Passes 0 as the fallback value for the id parameter.
        int id = ControllerUtils.getIntParam(request, "id", 0);
        Order order = orderQuery.findOrderById(id);
        // This check runs before any service call, so an order that already has an id never
        // reaches KUFALA a second time from this action.
        if (order.hasAttribute("kufala_order_id")) {
            FlashUtils.warningCode("order.already.submitted.to.kufala", request, new Object[0]);
            return new ModelAndView("redirect:/redirect.max");
        }
        kufalaService.submitOrder(id);
        // submitOrder returns nothing and catches submission failures itself. A fresh read that
        // shows the new kufala_order_id attribute is the only sign here that it worked.
        order = orderQuery.findOrderById(id);
        if (order.hasAttribute("kufala_order_id")) {
            FlashUtils.messageCode("order.submitted.to.kufala.success", request, new Object[0]);
        }
        else {
            FlashUtils.messageCode("order.submitted.to.kufala.fail", request, new Object[0]);
        }
        return new ModelAndView("redirect:/redirect.max");
    }
    
}
