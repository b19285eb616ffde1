package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2's SoapPrimitive (no registry here serves ksoap2): one simple value of a
 * reply, its text given by toString.
 */
public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
