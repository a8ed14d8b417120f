/*
 * Lists the TLS cipher suites the settings can name, each carrying its wire name (the same text as
 * its XML value) and a FIPS-approved flag.
 */
package com.meldavex.rx.identifiable.definition;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

/**
 * This enumeration identifies the cipher suites, and indicates whether they are FIPS-approved or not.
 */
@XmlType(name = "tls-cipher-suite-type")
@XmlEnum
public enum CipherSuiteType {
    /**
     * A TLS Cipher Suite.
     */
    @XmlEnumValue("TLS_AES_128_GCM_SHA256")
    TLS_AES_128_GCM_SHA256("TLS_AES_128_GCM_SHA256", true),
    /**
     * A TLS Cipher Suite.
     */
    @XmlEnumValue("TLS_AES_256_GCM_SHA384")
    TLS_AES_256_GCM_SHA384("TLS_AES_256_GCM_SHA384", true),
    ;

    /**
     * Builds a new array each call, holding the wire names in declaration order, so the result has
     * one entry per constant, currently two.
     */
    @NotNull
    public static String[] getAllNames() {
        final CipherSuiteType[] values = CipherSuiteType.values();
        final String[] result = new String[values.length];
        for (int resulti = 0; resulti < result.length; resulti++) {
            result[resulti] = values[resulti].getName();
        }
        return result;
    }

    /**
     * Name passed to the constructor, identical to the XML enum value of each constant.
     */
    private final String  name;
    private final boolean fips;

    private CipherSuiteType(String name, boolean fips) {
        this.name = name;
        this.fips = fips;
    }

    public String getName() {
        return name;
    }

    public boolean isFips() {
        return fips;
    }
}
