package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ksoap2's SoapObject (no registry here serves ksoap2): a method call, its
 * namespace and name, with its parameters in order.
 */
public class SoapObject {
    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // Stores text, unlike ksoap2's typed values.
        properties.add(new String[]{name, value == null ? null : value.toString()});
        return this;
    }
}
