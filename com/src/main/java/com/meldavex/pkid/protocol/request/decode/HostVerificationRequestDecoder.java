package com.meldavex.pkid.protocol.request.decode;

import com.meldavex.pkid.protocol.crypto.ServerCrypto;
import com.meldavex.pkid.protocol.request.HostVerificationRequest;
import com.meldavex.pkid.protocol.request.VerificationRequest;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * The decoder for host verification requests.
 */
final class HostVerificationRequestDecoder extends VerificationRequestDecoder {
  /**
   * Create a decoder for host verification requests.
   */
  HostVerificationRequestDecoder(ServerCrypto crypto) {
    // RequestDecoderFactory selects this for tag 0. All parsing and the signature check live in
    // the superclass.
    super(crypto);
  }

  /**
   * Return a new instance of host verification request based on the passed in certificates,
   * constraints and OCSP responses.
   */
  protected VerificationRequest createRequest(List<X509Certificate> certificates, String[] constraints,
      List<byte[]> ocspResponses) {
    // Called only once the certificates have been parsed. Constraints may be null or empty.
    return new HostVerificationRequest(certificates, constraints, ocspResponses);
  }
}
