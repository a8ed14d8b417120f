/*
 * Adds the command request, type 2, whose nonce must be signed with LocalClientCrypto; every other
 * type falls through to the base factory.
 */
package com.meldavex.pkid.protocol.request.encode;

import com.meldavex.pkid.protocol.Encoder;
import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.pkid.protocol.crypto.LocalClientCrypto;

class LocalRequestEncoderFactory extends RequestEncoderFactory
{
  private final LocalClientCrypto crypto;

  LocalRequestEncoderFactory(LocalClientCrypto crypto)
  {
    super(crypto);
    this.crypto = crypto;
  }

  public Encoder getEncoder(int type) throws EncodingException
  {
    switch (type)
    {
      case 2:
        return new CommandRequestEncoder(crypto);
      default:
        return super.getEncoder(type);
    }
  }
}
