/*
 * Wraps the service name as the only UTF8String of a sequence, the layout ServiceRequestDecoder
 * reads back from index 0.
 */
package com.meldavex.pkid.protocol.request.encode;

import com.meldavex.pkid.protocol.Encoder;
import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.request.ServiceRequest;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * encoder for service requests
 */
public class ServiceRequestEncoder implements Encoder
{
  /**
   * Protected, so instances come from this package or subclasses, as RequestEncoderFactory does
   * for type 3.
   */
  protected ServiceRequestEncoder()
  {
  }

  /**
   * Encode the object.
   **/

  @Override
  public ASN1Object encode(Protocol object) throws EncodingException 
  {
    ServiceRequest request = (ServiceRequest)object;

    return new DERSequence(new DERUTF8String(request.getService()));
  }
}
