package com.meldavex.pkid.protocol.request.decode;

import com.meldavex.pkid.protocol.Decoder;
import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.crypto.ServerCrypto;
import com.meldavex.pkid.protocol.request.RetrieveTrustAnchorsRequest;

import org.bouncycastle.asn1.ASN1Primitive;

public class TrustAnchorsRequestDecoder implements Decoder {
  private final ServerCrypto crypto;
  
  public TrustAnchorsRequestDecoder(ServerCrypto crypto)
  {
    this.crypto = crypto;
  }

  /**
   * Accepts any body without reading it. Each call returns a new request.
   */
  @Override
  public Protocol decode(ASN1Primitive object) throws DecodingException
  {
    return new RetrieveTrustAnchorsRequest();
  }
}
