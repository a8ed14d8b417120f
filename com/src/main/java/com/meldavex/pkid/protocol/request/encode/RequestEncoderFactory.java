/*
 * Maps a request type to a new encoder: 0 and 1 share VerificationRequestEncoder, 3 is service and
 * 6 is trust anchors. Any other type, 2 included, throws EncodingException;
 * LocalRequestEncoderFactory handles 2.
 */
package com.meldavex.pkid.protocol.request.encode;

import com.meldavex.pkid.protocol.Encoder;
import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.pkid.protocol.crypto.ClientCrypto;

class RequestEncoderFactory
{
  private final ClientCrypto crypto;

  RequestEncoderFactory(ClientCrypto crypto)
  {
    this.crypto = crypto;
  }

  public Encoder getEncoder(int type) throws EncodingException
  {
    switch (type)
    {
      case 0:
      case 1:
        return new VerificationRequestEncoder(crypto);
      case 3:
        return new ServiceRequestEncoder();
      case 6:
        return new TrustAnchorsRequestEncoder();
      default:
        throw new EncodingException("Unknown request type: " + type);
    }
  }
}
