/*
 * Runs the KUFALA plug-in end to end against a KufalaSoapServer on a free loopback port. Each test
 * sets the system property kufala.serviceUrl to that server and then builds a PluginHost, whose
 * Spring context supplies the KufalaService under test. Orders from PluginHost.sampleOrder go in
 * through the host's order hook, its hourly run or the admin request, and the tests check queue
 * counts, order attributes, flashed texts or the request payload. A new server is made for every
 * test, so no order number is remembered from one test to the next.
 */
package com.pj.kufala;

import static com.pj.PluginHost.sampleOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pj.PluginHost;
import com.pj.bean.AttributeValue;
import com.pj.bean.Order;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import kufala.KufalaSoapServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KufalaPluginTest {
    private KufalaSoapServer kufala;
    private PluginHost host;
    private KufalaService service;

    @Before
    public void start() throws Exception {
        kufala = new KufalaSoapServer("shop", "changeme");
        System.setProperty("kufala.serviceUrl", "http://localhost:" + kufala.start(0) + "/kufala");
        host = new PluginHost();
        service = host.context.getBean(KufalaService.class);
    }

    @After
    public void stop() {
        host.close();
        kufala.stop();
        // System properties are JVM-wide, so this one is cleared to keep a later test from seeing
        // this test's port.
        System.clearProperty("kufala.serviceUrl");
    }

    @Test
    public void orderHookQueuesActiveOrdersWithKufalaItems() {
        host.createOrder(sampleOrder(1, "N-1", false, true));
        // Order 1 is inactive and order 2 has no KUFALA item, so neither is queued; only order 3
        // is both active and holds the item.
        host.createOrder(sampleOrder(2, "N-2", true, false));
        assertEquals(0, service.getPendingOrderCount());
        host.createOrder(sampleOrder(3, "N-3", true, true));
        assertEquals(1, service.getPendingOrderCount());
    }

    @Test
    public void hourlyRunSendsQueuedOrdersAndKeepsTheAnswer() {
        Order sent = host.createOrder(sampleOrder(1, "N-1", true, true));
        Order duplicate = host.createOrder(sampleOrder(2, "N-1", true, true));
        Order alreadySent = sampleOrder(3, "N-1", true, true);
        alreadySent.addAttribute(new AttributeValue(host.model.findAttributeByName("kufala_order_id"), "K-9"));
        host.createOrder(alreadySent);
        host.hourly();
        assertEquals("1", sent.attribute("kufala_order_id").getValue());
        assertFalse(sent.hasAttribute("kufala_error_message"));
        assertEquals("Order number already submitted", duplicate.attribute("kufala_error_message").getValue());
        assertFalse(alreadySent.hasAttribute("kufala_error_message"));
        assertEquals(1, service.getPendingOrderCount());
    }

    @Test
    public void adminActionSendsOneOrderAndFlashesTheOutcome() throws Exception {
        host.createOrder(sampleOrder(1, "N-1", true, true));
        host.createOrder(sampleOrder(2, "N-2", true, false));
        assertEquals("The order was submitted to KUFALA.", host.submitByHand(1));
        assertEquals("The order was already submitted to KUFALA.", host.submitByHand(1));
        // Order 2 holds only the SHOP-200 item, so the failure text is expected for it.
        assertEquals("The order could not be submitted to KUFALA.", host.submitByHand(2));
    }

    @Test
    public void requestCarriesTheKufalaShareEscaped() {
        // The order number mixes &, < and >, so the payload check shows that they are written as
        // entities.
        host.createOrder(sampleOrder(1, "A&B<1>", true, true));
        service.setPassword("wrong");
        try {
            service.doSubmitOrder(1);
            fail("KUFALA accepted a wrong password");
        } catch (KufalaException e) {
            assertEquals("Invalid username or password", e.getMessage());
            String payload = e.getPayload();
            assertTrue(payload, payload.contains("<OrderNumber>A&amp;B&lt;1&gt;</OrderNumber>"));
            assertTrue(payload, payload.contains("<Item><SKU>KUF-100</SKU><Quantity>2</Quantity><UnitPrice>10.00</UnitPrice></Item>"));
            assertFalse(payload, payload.contains(PluginHost.OTHER_UNIT.getSku()));
            // The expected shares are half of the sample's 5.00 shipping and 3.01 tax, because
            // KUF-100 is 20.00 of the 40.00 in items. Half of 3.01 is 1.505, which is expected as
            // 1.50, and Total is the 20.00 of KUFALA items alone.
            assertTrue(payload, payload.contains("<ShipCost>2.50</ShipCost>"));
            assertTrue(payload, payload.contains("<Tax>1.50</Tax>"));
            assertTrue(payload, payload.contains("<Total>20.00</Total>"));
        }
        final StringBuilder logged = new StringBuilder();
        Logger.getLogger(KufalaServiceImpl.class.getName()).addHandler(new Handler() {
            public void publish(LogRecord record) {
                logged.append(record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        });
        // The wrong password is still set and no try surrounds this call, so submitOrder is
        // expected to return without throwing, and the text it logs must show the password masked.
        service.submitOrder(1);
        assertTrue(logged.toString(), logged.toString().contains("<Password>*****</Password>"));
    }
}
