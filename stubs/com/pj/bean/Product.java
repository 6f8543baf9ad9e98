/* Stand-in for the host shop platform's product. */
package com.pj.bean;

public class Product extends AttributedBean {
}
