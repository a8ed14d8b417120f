package com.meldavex.pkid.protocol.request.decode;

import com.meldavex.pkid.protocol.crypto.ServerCrypto;
import com.meldavex.pkid.protocol.request.UserVerificationRequest;
import com.meldavex.pkid.protocol.request.VerificationRequest;

import java.security.cert.X509Certificate;

/**
 * The decoder for user verification requests.
 */
final class UserVerificationRequestDecoder extends VerificationRequestDecoder {

  /**
   * Create a decoder for user verification requests.
   */
  UserVerificationRequestDecoder(ServerCrypto crypto) {
    // RequestDecoderFactory selects this for tag 1. Parsing and the signature check live in the
    // superclass.
    super(crypto);
  }

  /**
   * Return a new instance of user verification request based on the passed in certificate and
   * constraints.
   */
  protected VerificationRequest createRequest(X509Certificate certificate, String[] constraints) {
    // Called only once the certificate has been parsed. Constraints may be null or empty.
    return new UserVerificationRequest(certificate, constraints);
  }
}
