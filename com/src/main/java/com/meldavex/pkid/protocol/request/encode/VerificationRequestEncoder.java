package com.meldavex.pkid.protocol.request.encode;

import com.meldavex.pkid.protocol.Encoder;
import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.crypto.ClientCrypto;
import com.meldavex.pkid.protocol.request.VerificationRequest;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * Encoder for VerificationRequestEncoders. Looks like this in ASN.1:
 *
 * <pre>
 * VerificationRequest ::= SEQUENCE
 * {
 *   tbsReqBody          TBSReqBody,
 *   signature           BIT_STRING
 * }
 *
 * TBSReqBody ::= SEQUENCE
 * {
 *   nonce               INTEGER,
 *   certificate         OCTET_STRING,
 *   constraints         SEQUENCE OF UTF8String,
 *   intermediates       SEQUENCE OF OCTET_STRING OPTIONAL,
 *   ocspResponses       SEQUENCE OF OCTET_STRING OPTIONAL
 * }
 * </pre>
 */
final class VerificationRequestEncoder implements Encoder {
  private final ClientCrypto crypto;

  /**
   * Create a verification request encoder.
   */
  VerificationRequestEncoder(ClientCrypto crypto) {
    this.crypto = crypto;
  }

  /**
   * Create the DER sequence containing data such that the certificate to check is first and the
   * intermediate certificates follow.
   *
   * @throws IOException Thrown if there is a error writing data to the DER primitive.
   */
  @SuppressWarnings("all")
  public ASN1Object encode(Protocol object) throws IOException {
    // Fields are untagged, so their meaning comes from position alone. The decoder reads the
    // certificate at index 1 and the constraints at index 2.
    VerificationRequest request = (VerificationRequest) object;

    // The list must hold at least one certificate, the one being checked, or get(0) throws.
    // ocspResponses must not be null.
    List<X509Certificate> certificateList = request.getCertificates();
    List<byte[]> ocspResponses = request.getOcspResponses();

    // Index 0 holds a random int nonce, so two requests for the same certificate sign different
    // bytes.
    ASN1EncodableVector tbsRequestVector = new ASN1EncodableVector();

    // Nonce
    tbsRequestVector.add(new ASN1Integer(crypto.getSecureRandom().nextInt()));

    // Certificates
    try {
      // Add the first certificate
      tbsRequestVector.add(new DEROctetString(certificateList.get(0).getEncoded()));

      // Add the constraints to the request object
      String[] constraints = request.getConstraints();
      // Written as an empty SEQUENCE even when constraints are null, so index 2 always holds the
      // constraints.
      ASN1EncodableVector constraintsVector = new ASN1EncodableVector();
      if (constraints != null) {
        for (String constraint : constraints) {
          constraintsVector.add(new DERUTF8String(constraint));
        }
      }
      tbsRequestVector.add(new DERSequence(constraintsVector));
      
      // Add the intermediate certificates

      // Only need to add an intermediate certificates field if there are any intermediate
      // certificates or any OCSP responses to add.
      if (certificateList.size() > 1 || !ocspResponses.isEmpty()) {
        // Written, possibly empty, whenever OCSP responses exist, so the responses always land at
        // index 4.
        ASN1EncodableVector certificatesVector = new ASN1EncodableVector();
        for (int i = 1; i < certificateList.size(); i++) {
          certificatesVector.add(new DEROctetString(certificateList.get(i).getEncoded()));
        }
        tbsRequestVector.add(new DERSequence(certificatesVector));
      }

      // Add the OCSP responses
      if (!ocspResponses.isEmpty()) {
        ASN1EncodableVector ocspResponsesVector = new ASN1EncodableVector();
        for (byte[] response : ocspResponses) {
          ocspResponsesVector.add(new DEROctetString(response));
        }
        tbsRequestVector.add(new DERSequence(ocspResponsesVector));
      }

      // Sign the request
      byte[] tbsRequestBytes = new DERSequence(tbsRequestVector).getEncoded("DER");
      // Signs the DER encoding of the same vector placed in the output, so the decoder's
      // re-encoding of index 0 reproduces these bytes.
      byte[] tbsRequestSig = crypto.signRequest(tbsRequestBytes);

      return new DERSequence(
        new ASN1Object[] {
          new DERSequence(tbsRequestVector),
          new DERBitString(tbsRequestSig)
        }
      );
    } catch (CertificateEncodingException e) {
      // Certificate encoding failures become an EncodingException. An IOException from DER
      // encoding propagates to the caller.
      throw new EncodingException("Unable to encode the certificate", e);
    }
  }
}
