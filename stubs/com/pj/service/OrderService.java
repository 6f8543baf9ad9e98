/* Stand-in for the host shop platform's order service. */
package com.pj.service;

public interface OrderService {
}
