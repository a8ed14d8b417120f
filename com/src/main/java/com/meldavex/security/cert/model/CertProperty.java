/*
 * Holds one name and value pair for display; both are fixed at construction.
 */
package com.meldavex.security.cert.model;

/**
 * A named value shown as one row of the certificate tree. The value is a String, a byte[] (shown
 * in hex), a Boolean or any object shown through toString().
 */
public class CertProperty {
    private final String name;
    private final Object value;

    public CertProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Joins name and value with a colon and a space through string concatenation, so a null value
     * prints as null.
     */
    public String toString() {
        return name + ": " + value;
    }
}
