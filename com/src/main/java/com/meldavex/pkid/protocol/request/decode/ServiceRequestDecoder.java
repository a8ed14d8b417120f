package com.meldavex.pkid.protocol.request.decode;

import com.meldavex.pkid.protocol.Decoder;
import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.request.RequestDecodingException;
import com.meldavex.pkid.protocol.request.ServiceRequest;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * The decoder for service requests.
 */
/* package private */ final class ServiceRequestDecoder implements Decoder {

  /**
   * Create a decoder for service requests.
   */
  /* package private */ ServiceRequestDecoder() {
    // Nothing to do
  }

  /**
   * Decode the object where it is expected to be a DER sequence that contains the protocol object.
   */
  @Override
  public Protocol decode(ASN1Primitive object) throws DecodingException {
    // The body is a SEQUENCE whose first element is the service name. Further elements are not
    // read.
    try {
      ASN1Sequence body = (ASN1Sequence) object;

      String service = ((DERUTF8String) body.getObjectAt(0)).getString();

      return new ServiceRequest(service);
    } catch (ClassCastException e) {
      // A missing first element, or one that is not a UTF8String, lands here. Code 18 is the same
      // malformed-body code the verification decoder uses.
      throw new RequestDecodingException(18, "Bad request body", e);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new RequestDecodingException(18, "Bad request body", e);
    }
  }
}
