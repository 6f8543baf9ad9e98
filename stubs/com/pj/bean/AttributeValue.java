/* Stand-in for the host shop platform's attribute value of an order or product. */
package com.pj.bean;

public class AttributeValue {
    private int objectId;
    private String value;
    private Attribute attribute;

    public AttributeValue() {
    }

    public AttributeValue(Attribute attribute, String value) {
        this.attribute = attribute;
        this.value = value;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }
}
