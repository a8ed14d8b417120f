package com.meldavex.pkid.protocol.request.decode;

import com.meldavex.pkid.protocol.Decoder;
import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.crypto.ServerCrypto;

/**
 * Factory for creating the correct Decoder for a given request type.
 */
final class RequestDecoderFactory
{
  private final ServerCrypto crypto;

  /**
   * Create a factory for decoders.
   */
  RequestDecoderFactory(ServerCrypto crypto)
  {
    this.crypto = crypto;
  }

  /**
   * Create a decoder for a given tag number.
   */
  public Decoder getDecoder(int tagNo) throws DecodingException
  {
    // Tag numbers must match the types RequestEncoderFactory encodes: 0 host, 1 user verification,
    // 2 command, 3 service, 6 trust anchors. Each call builds a new decoder.
    switch (tagNo)
    {
      case 0:
        return new HostVerificationRequestDecoder(crypto);
      case 1:
        return new UserVerificationRequestDecoder(crypto);
      case 2:
        return new CommandRequestDecoder(crypto);
      case 3:
        return new ServiceRequestDecoder();
      case 6:
        return new TrustAnchorsRequestDecoder(crypto);
      default:
        // Any other tag, including 4 and 5, rejects the whole request.
        throw new DecodingException("Unknown request type: " + tagNo);
    }
  }
}
