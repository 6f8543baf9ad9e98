/*
 * Sends orders to KUFALA as SOAP requests and records the result on the order. insertPendingOrder
 * queues ids in a table, and submitAllPendingOrders walks that queue through submitOrder.
 * submitOrder stores the returned id as the kufala_order_id attribute and dequeues the order, or
 * stores the error as kufala_error_message and leaves the order queued. The request body comes
 * from a Velocity template, and the reply is parsed with regular expressions. init must run first,
 * because it builds the HTTP client, the template engine and the SQL properties that every other
 * method uses.
 */
package com.pj.kufala;

import com.pj.bean.AttributeValue;
import com.pj.bean.CurrencyAmount;
import com.pj.bean.Order;
import com.pj.bean.OrderItem;
import com.pj.bean.Product;
import com.pj.model.OrderQuery;
import com.pj.model.OrderUpdate;
import com.pj.model.ProductQuery;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.jdbc.core.JdbcTemplate;

public class KufalaServiceImpl implements KufalaService {

    /**
     * Thrown when an order already holds a KUFALA id. It extends RuntimeException rather than
     * KufalaException, so submitOrder's two catch blocks never overlap.
     */
    private static class KufalaDuplicateOrderException extends RuntimeException {

        private String kufalaOrderId;
        private String orderExternalId;

        public KufalaDuplicateOrderException(String kufalaOrderId, String orderExternalId) {
            super(String.format("Order %s already has a KUFALA order ID %s", orderExternalId, kufalaOrderId));
            this.kufalaOrderId = kufalaOrderId;
            this.orderExternalId = orderExternalId;
        }

        public String getKufalaOrderId() {
            return kufalaOrderId;
        }

        public String getOrderExternalId() {
            return orderExternalId;
        }
    }

    private static final Log log = LogFactory.getLog(KufalaServiceImpl.class);
    /**
     * matches() must cover the whole body, so each tag pattern is wrapped in ^.* and .*$, and
     * DOTALL lets those span newlines.
     */
    private static final Pattern errorMessagePattern =
        Pattern.compile("^.*<ErrorMessage>(.*)</ErrorMessage>.*$", Pattern.DOTALL);
    private static final Pattern kufalaOrderIdPattern =
        Pattern.compile("^.*<KufalaOrderID>(.*)</KufalaOrderID>.*$", Pattern.DOTALL);
    /**
     * The back-reference makes the closing tag match the opening one. The lazy .*? stops at the
     * first closing tag, so each element is masked on its own.
     */
    private static final Pattern credentialsPattern =
        Pattern.compile("<(Username|Password)>.*?</\\1>", Pattern.DOTALL);

    private HttpClient httpClient;
    private JdbcTemplate jdbcTemplate;
    private OrderQuery orderQuery;
    private OrderUpdate orderUpdate;
    private ProductQuery productQuery;
    private String username;
    private String password;
    private String serviceUrl;
    private boolean isTest;
    private VelocityEngine velocity;
    private Properties props;
    
    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTest(boolean isTest) {
        this.isTest = isTest;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }
    
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public void setOrderQuery(OrderQuery orderQuery) {
        this.orderQuery = orderQuery;
    }

    public void setOrderUpdate(OrderUpdate orderUpdate) {
        this.orderUpdate = orderUpdate;
    }

	public void setProductQuery(ProductQuery productQuery) {
		this.productQuery = productQuery;
	}

	/**
	 * Builds the HTTP client, the template engine and the SQL properties. If the properties
	 * resource is absent, getResourceAsStream returns null and load fails, so init throws.
	 */
	public void init() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Initializing...");
        }
        // The multi-threaded manager lets one shared client serve calls from both the cron thread
        // and request threads.
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        httpClient = new HttpClient(connectionManager);
        velocity = new VelocityEngine();
        Properties vprops = new Properties();
        // Templates such as SubmitOrderRequest.xml are resolved from the classpath.
        vprops.setProperty("cp.resource.loader.class",
                "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        vprops.setProperty("resource.loader", "cp");
        velocity.init(vprops);

        props = new Properties();
        props.load(KufalaOrderPlugin.class.getResourceAsStream("/kufala-sql.properties"));
    }
    
    public void insertPendingOrder(int orderId) {
        jdbcTemplate.update(props.getProperty("kufala.insertPendingOrderId"), new Object[] { orderId });
    }

    private int deletePendingOrder(int orderId) {
        return jdbcTemplate.update(props.getProperty("kufala.deletePendingOrderId"), new Object[] { orderId });
    }

    public int getPendingOrderCount() {
        return jdbcTemplate.queryForInt(props.getProperty("kufala.findPendingOrderCount"));
    }
    
	/**
	 * count goes up before each attempt and submitOrder catches submission errors, so this is ids
	 * tried, not ids accepted. For example, three queued ids where one fails still return 3.
	 */
	public int submitAllPendingOrders() {
		List<Integer> oids = jdbcTemplate.queryForList(props
				.getProperty("kufala.findAllPendingOrderIds"), Integer.class);
		int count = 0;
		for (Integer oid : oids) {
			count++;
			submitOrder(oid);
		}
		return count;
	}

    /**
     * The outcome is written as order attributes instead of being returned or thrown. A null id
     * means there was nothing to send, and then neither the attributes nor the queue row change.
     */
    public void submitOrder(int orderId) {
    	Order o = orderUpdate.findOrderByIdForUpdate(orderId);
        try {
        	String kufalaOrderId = doSubmitOrder(o);
        	if (kufalaOrderId == null) {
        		return;
        	}
        	AttributeValue av = new AttributeValue();
        	av.setObjectId(o.getId());
        	av.setValue(kufalaOrderId);
        	av.setAttribute(productQuery.findAttributeByName("kufala_order_id"));
        	orderUpdate.createOrderAttribute(av);
        	if (log.isDebugEnabled()) {
        		log.debug("Created kufala_order_id attribute with value: " + kufalaOrderId);
        	}
        	// The id attribute is written before the queue row is deleted. If writing the
        	// attribute throws, the row stays and the next hourly run tries the order again.
        	deletePendingOrder(orderId);
        } catch (KufalaDuplicateOrderException e) {
        	log.warn(e.getMessage(), e);
        	deletePendingOrder(orderId);
        } catch (KufalaException e) {
        	AttributeValue av = new AttributeValue();
        	av.setObjectId(o.getId());
        	av.setValue(e.getMessage());
        	av.setAttribute(productQuery.findAttributeByName("kufala_error_message"));
        	orderUpdate.createOrderAttribute(av);
        	// The payload is logged with the username and password masked.
        	String body = String.format("KUFALA submit order error for order %s%n%nMessage:%n%n<code><![CDATA[%s]]></code>%n%n" +
        			"Payload:%n%n<code><![CDATA[%s]]></code>", o.getExternalId(), e.getMessage(), hideCredentials(e.getPayload()));
    		log.error(body);
        }
    }

    /**
     * Unlike submitOrder, this writes no attributes and leaves the queue alone. It can also throw
     * the unchecked duplicate exception.
     */
    public String doSubmitOrder(int orderId) throws KufalaException {
    	return doSubmitOrder(orderUpdate.findOrderByIdForUpdate(orderId));
    }
    
    /**
     * Returns null when no item is KUFALA-fulfilled. The amounts are integers that toCurrency
     * treats as hundredths.
     */
    private String doSubmitOrder(Order o) throws KufalaException {
        if (o.hasAttribute("kufala_order_id")) {
        	throw new KufalaDuplicateOrderException(o.attribute("kufala_order_id").getValue(), o.getExternalId());
        }
        
        boolean hasKufalaItem = false;
        int kufalaTotal = 0;
    	for (OrderItem oi : o.getOrderItems()) {
    		Product p = productQuery.findProductByUnit(oi.getUnit().getId());
    		if (p.hasAttribute("kufala_fulfilled")) {
    			hasKufalaItem = true;
    			// For example, a unit price of 1250 times a quantity of 2 adds 2500.
    			kufalaTotal += oi.getPricePerUnit().getAmount() * oi.totalQuantity();
    		}
    	}
    	if (hasKufalaItem) {
    		if (log.isDebugEnabled()) {
    			log.debug("Order has KUFALA item");
    		}
    		// Share of the item total that is KUFALA fulfilled, used to prorate tax and shipping
    		BigDecimal kufalaPct = new BigDecimal(kufalaTotal);
    		// A zero item total would make the division throw, so the share becomes zero instead.
    		if (o.itemTotal().getAmount() == 0) {
    			kufalaPct = BigDecimal.ZERO;
    		}
    		else {
    			// The share is kept to six decimals, rounded half-even. For example, 2500 out of
    			// 10000 gives 0.250000, which then scales tax and shipping.
    			kufalaPct = kufalaPct.divide(new BigDecimal(o.itemTotal().getAmount()), 6, BigDecimal.ROUND_HALF_EVEN);
    		}
    		CurrencyAmount tax = o.getTax().multiply(kufalaPct);
    		CurrencyAmount shipCost = o.getShippingPrice().multiply(kufalaPct);
    		// The template gets the plain credentials. Passing this makes the public toCurrency
    		// and escapeXml methods callable from the template.
    		Map<String, Object> ctx = new HashMap<String, Object>();
    		ctx.put("productQuery", productQuery);
    		ctx.put("username", username);
    		ctx.put("password", password);
    		ctx.put("order", o);
    		ctx.put("isTest", String.valueOf(isTest));
    		ctx.put("shipCost", toCurrency(shipCost.getAmount()));
    		ctx.put("tax", toCurrency(tax.getAmount()));
    		ctx.put("total", toCurrency(kufalaTotal));
    		ctx.put("this", this);
    		Writer writer = null;
    		String soap = null;
    		String responseBody = null;
    		PostMethod method = null;
    		try {
    			writer = new StringWriter();
    			velocity.mergeTemplate("SubmitOrderRequest.xml", "utf-8", new VelocityContext(ctx),
    					writer);
    			soap = writer.toString();
    			if (log.isDebugEnabled()) {
    				log.debug("SOAP: " + hideCredentials(soap));
    			}
    			method = new PostMethod(serviceUrl);
    			method.setRequestEntity(new StringRequestEntity(soap, "application/soap+xml", "utf-8"));
    			int statusCode = httpClient.executeMethod(method);
    			responseBody = method.getResponseBodyAsString();

    			// A 500 response is logged and then thrown, any other status except 200 is thrown
    			// without logging, and only a 200 carries on to parsing.
    			if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
    				log.error(method.getStatusLine() + ": " + responseBody);
    				throw new KufalaException(soap, responseBody, "Method failed: " + method.getStatusLine());
    			}
    			else if (statusCode == HttpStatus.SC_OK) {
    				if (log.isDebugEnabled()) {
    					log.debug("KUFALA SubmitOrder response body: " + responseBody);
    				}
    			}
    			else {
    				throw new KufalaException(soap, responseBody, "Method failed: " + method.getStatusLine());
    			}
    			// A 200 body can still hold an error. It is checked first, so a body with both an
    			// error and an id counts as a failure.
    			Matcher m = errorMessagePattern.matcher(responseBody);
    			if (m.matches()) {
    				throw new KufalaException(soap, responseBody, m.group(1));
    			}
    			m = kufalaOrderIdPattern.matcher(responseBody);
    			if (!m.matches()) {
    				throw new KufalaException(soap, responseBody,
    						"Did not get a KUFALA order ID: " + o.getExternalId());
    			}
    			return m.group(1);
    		}
    		catch (KufalaException e) {
    			throw e;
    		}
    		catch (Exception e) {
    			// Template, I/O or HTTP errors are wrapped with whatever soap and responseBody had
    			// reached, and either may still be null.
    			throw new KufalaException(soap, responseBody, e);
    		} finally {
    			if (method != null) {
    				// Returns the connection to the manager's pool whatever the outcome.
    				method.releaseConnection();
    			}
    			if (writer != null) {
    				try {
						writer.close();
					} catch (IOException e) {
						throw new KufalaException(soap, responseBody, e);
					}
    			}
    		}
    	}
        return null;
    }

    /**
     * Example: <Username>abc</Username> becomes <Username>*****</Username>, and null stays null.
     */
    private static String hideCredentials(String soap) {
        return soap == null ? null : credentialsPattern.matcher(soap).replaceAll("<$1>*****</$1>");
    }

    /**
     * Moves the decimal point two places: 1999 gives "19.99", 7 gives "0.07", and -5 gives
     * "-0.05".
     */
    public String toCurrency(int amount) {
    	BigDecimal d = new BigDecimal(amount);
    	d = d.movePointLeft(2);
    	return d.toPlainString();
    }

    /**
     * Null becomes an empty string, so the template writes nothing instead of a null marker.
     */
    public String escapeXml(String s) {
    	if (s == null) {
    		return "";
    	}
    	return StringEscapeUtils.escapeXml(s);
    }
   
}
