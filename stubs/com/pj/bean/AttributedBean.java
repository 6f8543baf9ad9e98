/* Stand-in for the host shop platform's bean with attributes, shared by Order and Product. */
package com.pj.bean;

import java.util.ArrayList;
import java.util.List;

public class AttributedBean {
    private final List<AttributeValue> attributes = new ArrayList<AttributeValue>();

    public void addAttribute(AttributeValue value) {
        attributes.add(value);
    }

    public boolean hasAttribute(String name) {
        return attribute(name) != null;
    }

    public AttributeValue attribute(String name) {
        for (AttributeValue value : attributes) {
            if (value.getAttribute().getName().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
