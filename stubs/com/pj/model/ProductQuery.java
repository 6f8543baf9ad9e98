/* Stand-in for the host shop platform's product and attribute look-up. */
package com.pj.model;

import com.pj.bean.Attribute;
import com.pj.bean.Product;

public interface ProductQuery {

    Product findProductByUnit(int unitId);

    Attribute findAttributeByName(String name);

}
