/*
 * Stand-in for the host platform that loads the plug-in: its database, its model and its
 * context, and the calls it makes into the plug-in when an order is created, every hour and
 * when the admin sends an order by hand.
 */
package com.pj;

import com.pj.bean.AttributeValue;
import com.pj.bean.CurrencyAmount;
import com.pj.bean.Order;
import com.pj.bean.OrderItem;
import com.pj.bean.Product;
import com.pj.bean.Unit;
import com.pj.kufala.KufalaController;
import com.pj.kufala.KufalaCronPlugin;
import com.pj.kufala.KufalaOrderPlugin;
import com.pj.kufala.KufalaService;
import com.pj.kufala.KufalaWebPlugin;
import com.pj.model.InMemoryModel;
import com.rcc.web.FlashUtils;

import java.util.List;
import java.util.Locale;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabase;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class PluginHost {
    public static final Unit KUFALA_UNIT = new Unit(1, "KUF-100");
    public static final Unit OTHER_UNIT = new Unit(2, "SHOP-200");

    public final InMemoryModel model = new InMemoryModel();
    public final ClassPathXmlApplicationContext context;
    private final EmbeddedDatabase database;

    public PluginHost() {
        database = new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).addScript("kufala-schema.sql").build();
        GenericApplicationContext host = new GenericApplicationContext();
        host.getBeanFactory().registerSingleton("jdbcTemplate", new JdbcTemplate(database));
        host.getBeanFactory().registerSingleton("orderQuery", model);
        host.getBeanFactory().registerSingleton("orderUpdate", model);
        host.getBeanFactory().registerSingleton("productQuery", model);
        host.refresh();
        context = new ClassPathXmlApplicationContext(new String[] { "kufala-context.xml" }, host);
        Product kufalaProduct = new Product();
        kufalaProduct.addAttribute(new AttributeValue(model.findAttributeByName("kufala_fulfilled"), "true"));
        model.addProduct(kufalaProduct, KUFALA_UNIT);
        model.addProduct(new Product(), OTHER_UNIT);
    }

    public Order createOrder(Order order) {
        model.addOrder(order);
        context.getBean(KufalaOrderPlugin.class).afterCreateOrder(order, order.getId());
        return order;
    }

    public void hourly() {
        context.getBean(KufalaCronPlugin.class).hourly();
    }

    /** The admin's request /submitToKufala.max?id=N; returns the texts it flashed. */
    @SuppressWarnings("unchecked")
    public String submitByHand(int id) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/submitToKufala.max");
        request.addParameter("id", String.valueOf(id));
        context.getBean(KufalaController.class).handleRequest(request, new MockHttpServletResponse());
        MessageSource messages = context.getBean(KufalaWebPlugin.class).getMessageSource();
        StringBuilder flashed = new StringBuilder();
        for (String key : new String[] { FlashUtils.MESSAGES, FlashUtils.WARNINGS }) {
            List<MessageSourceResolvable> codes = (List<MessageSourceResolvable>) request.getSession().getAttribute(key);
            for (int i = 0; codes != null && i < codes.size(); i++) {
                flashed.append(messages.getMessage(codes.get(i), Locale.ENGLISH));
            }
        }
        return flashed.toString();
    }

    public void close() {
        context.close();
        database.shutdown();
    }

    public static void main(String[] args) throws Exception {
        PluginHost host = new PluginHost();
        KufalaService kufala = host.context.getBean(KufalaService.class);
        String number = "WEB-" + System.currentTimeMillis() + "-";
        Order first = host.createOrder(sampleOrder(1, number + 1, true, true));
        System.out.println("Order " + first.getExternalId() + " created; queued orders: " + kufala.getPendingOrderCount());
        host.hourly();
        System.out.println("Hourly run done; queued orders: " + kufala.getPendingOrderCount());
        report(first);
        Order second = host.createOrder(sampleOrder(2, number + 2, true, true));
        System.out.println("Order " + second.getExternalId() + " created; queued orders: " + kufala.getPendingOrderCount());
        System.out.println("Admin sends it by hand: " + host.submitByHand(2));
        System.out.println("Queued orders: " + kufala.getPendingOrderCount());
        report(second);
        host.close();
    }

    /** An order of 2 x 10.00 of the KUFALA product, when asked, and 1 x 20.00 of the other, with tax 3.01 and shipping 5.00. */
    public static Order sampleOrder(int id, String number, boolean active, boolean withKufalaItem) {
        OrderItem other = new OrderItem(OTHER_UNIT, new CurrencyAmount(2000), 1);
        OrderItem[] items = withKufalaItem
                ? new OrderItem[] { new OrderItem(KUFALA_UNIT, new CurrencyAmount(1000), 2), other }
                : new OrderItem[] { other };
        return new Order(id, number, active, new CurrencyAmount(301), new CurrencyAmount(500), items);
    }

    private static void report(Order order) {
        String name = order.hasAttribute("kufala_order_id") ? "kufala_order_id" : "kufala_error_message";
        System.out.println("Order " + order.getExternalId() + ": " + name + " = " + order.attribute(name).getValue());
    }
}
