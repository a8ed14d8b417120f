/*
 * Turns a parsed ASN.1 primitive into a Protocol message, or throws DecodingException.
 */
package com.meldavex.pkid.protocol;

import org.bouncycastle.asn1.ASN1Primitive;

public interface Decoder {
    public Protocol decode(ASN1Primitive in) throws DecodingException;
}
