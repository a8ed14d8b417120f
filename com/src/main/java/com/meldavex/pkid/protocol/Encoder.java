/*
 * Turns a Protocol message into an ASN.1 object, the reverse of Decoder.
 */
package com.meldavex.pkid.protocol;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;

public interface Encoder {
    public ASN1Object encode(Protocol in) throws EncodingException, IOException;
}
