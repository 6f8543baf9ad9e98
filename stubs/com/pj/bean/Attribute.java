/* Stand-in for the host shop platform's attribute: a name. */
package com.pj.bean;

public class Attribute {
    private final String name;

    public Attribute(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
