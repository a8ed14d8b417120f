package com.meldavex.pkid.protocol.request.decode;

import com.meldavex.pkid.protocol.Decoder;
import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.crypto.ServerCrypto;
import com.meldavex.pkid.protocol.request.RetrieveTrustAnchorsRequest;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public class TrustAnchorsRequestDecoder implements Decoder {
  private final ServerCrypto crypto;
  
  public TrustAnchorsRequestDecoder(ServerCrypto crypto)
  {
    this.crypto = crypto;
  }

  /**
   * Reads the start and end index that TrustAnchorsRequestEncoder writes as a pair; an empty body asks for no
   * range. Each call returns a new request.
   */
  @Override
  public Protocol decode(ASN1Primitive object) throws DecodingException
  {
    ASN1Sequence body = (ASN1Sequence)object;
    if (body.size() < 2)
    {
      return new RetrieveTrustAnchorsRequest();
    }
    return new RetrieveTrustAnchorsRequest(((ASN1Integer)body.getObjectAt(0)).getValue(),
        ((ASN1Integer)body.getObjectAt(1)).getValue());
  }
}
