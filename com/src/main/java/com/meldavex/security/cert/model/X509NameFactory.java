/*
 * Converts a JDK X500Principal to a Bouncy Castle X500Name through its DER encoding, and formats
 * such names as strings of short attribute names and values.
 */
package com.meldavex.security.cert.model;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Conversions of X.500 names for display.
 */
class X509NameFactory {

    private X509NameFactory() {
        // Everything is static
    }

    public static X500Name create(X500Principal principal) {
        // Going through getEncoded keeps the RDN order and the attribute types exactly as encoded.
        return X500Name.getInstance(principal.getEncoded());
    }

    /**
     * The name as "CN=..., O=..., C=...": the last RDN of the encoding first, as in RFC 4514.
     */
    public static String getDNString(X500Name name) {
        RDN[] rdns = name.getRDNs();
        StringBuilder sb = new StringBuilder();
        // Walking from the last RDN down turns an encoding C=US, O=Example, CN=host into the
        // string CN=host, O=Example, C=US; an empty name gives an empty string.
        for (int i = rdns.length - 1; i >= 0; i--) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            AttributeTypeAndValue[] typesAndValues = rdns[i].getTypesAndValues();
            for (int j = 0; j < typesAndValues.length; j++) {
                // The attributes of a multi-valued RDN are joined with '+' in encoded order, e.g.
                // CN=a+UID=b.
                if (j > 0) {
                    sb.append('+');
                }
                sb.append(getOidString(typesAndValues[j].getType()));
                sb.append('=');
                sb.append(IETFUtils.valueToString(typesAndValues[j].getValue()));
            }
        }
        return sb.toString();
    }

    /**
     * The short name of an attribute type, e.g. "CN", or the dotted OID when it has none.
     */
    public static String getOidString(ASN1ObjectIdentifier oid) {
        String name = BCStyle.INSTANCE.oidToDisplayName(oid);
        return name != null ? name : oid.getId();
    }
}
