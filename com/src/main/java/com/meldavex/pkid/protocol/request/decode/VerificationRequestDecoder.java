package com.meldavex.pkid.protocol.request.decode;

import com.meldavex.pkid.protocol.Decoder;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.crypto.ServerCrypto;
import com.meldavex.pkid.protocol.request.RequestDecodingException;
import com.meldavex.pkid.protocol.request.VerificationRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * The decoder for requests that verify a certificate. This class is meant to be subclass with the
 * createRequest method overridden to provide the request type the subclass decodes.
 */
abstract class VerificationRequestDecoder implements Decoder {

  private final ServerCrypto crypto;

  /**
   * Create a decoder for verification requests. This should only be called from a subclass.
   */
  protected VerificationRequestDecoder(ServerCrypto crypto) {
    this.crypto = crypto;
  }

  /**
   * Decode the passed in bytes where they are an DER sequence containing a protocol object.
   */
  @Override
  public Protocol decode(ASN1Primitive object) throws RequestDecodingException {
    try {
      // Layout as documented in VerificationRequestEncoder: index 0 is the to-be-signed body,
      // index 1 its signature. Inside that body, 0 is the nonce, 1 the certificate and 2 the
      // constraints, 3 the intermediate certificates and 4 the OCSP responses, both optional.
      ASN1Sequence body = (ASN1Sequence) object;

      ASN1Sequence tbsBody = (ASN1Sequence) body.getObjectAt(0);
      try {
        // The signature covers this DER re-encoding. It matches the signed bytes because DER
        // allows one encoding per value. Verification runs before any certificate parsing.
        byte[] tbsBodyBytes = tbsBody.getEncoded("DER");
        byte[] tbsBodySig = ((DERBitString) body.getObjectAt(1)).getBytes();

        crypto.verifyRequest(tbsBodyBytes, tbsBodySig);
      } catch (IOException ioe) {
        // Only a failure to re-encode the body reaches this catch, reported with code 17.
        throw new RequestDecodingException(17, "Bad request. Decrypted request hash does not match", ioe);
      }

      byte[] certificateBytes = ((DEROctetString) tbsBody.getObjectAt(1)).getOctets();

      // Zero or one byte cannot hold a certificate, so such input gets code 18 without reaching
      // the certificate factory.
      if (certificateBytes != null && certificateBytes.length > 1) {
        List<X509Certificate> certificates = new ArrayList<X509Certificate>();
        try {
          ByteArrayInputStream bis = new ByteArrayInputStream(certificateBytes);
          CertificateFactory factory = CertificateFactory.getInstance("X.509");
          certificates.add((X509Certificate) factory.generateCertificate(bis));
          for (byte[] intermediate : getOctetStrings(tbsBody, 3)) {
            certificates.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(intermediate)));
          }
        } catch (CertificateException e) {
          // Bytes that do not parse as an X.509 certificate get code 15.
          throw new RequestDecodingException(15, "Bad request. Invalid certificate.", e);
        }

        // Null when the constraints field is absent, while an empty sequence gives an empty array.
        // The encoder always writes the field, so its requests yield an array.
        String[] constraints = null;
        if (tbsBody.size() > 2) {
          List<String> constraintsList = new ArrayList<String>();
          Enumeration<ASN1Primitive> enumeration = ((ASN1Sequence) tbsBody.getObjectAt(2)).getObjects();
          while (enumeration.hasMoreElements()) {
            String constraint = ((DERUTF8String) enumeration.nextElement()).getString();
            constraintsList.add(constraint);
          }

          constraints = constraintsList.toArray(new String[constraintsList.size()]);
        }

        return createRequest(certificates, constraints, getOctetStrings(tbsBody, 4));
      } else {
        throw new RequestDecodingException(18, "Bad request. Invalid certificate.");
      }
    } catch (ClassCastException e) {
      // A cast or missing index anywhere in the body, including inside the constraints, maps to
      // code 18.
      throw new RequestDecodingException(18, "Bad request body", e);
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new RequestDecodingException(18, "Bad request body", e);
    }
  }

  /**
   * The contents of the sequence of octet strings at the index of the body, empty when the body
   * ends before it.
   */
  private static List<byte[]> getOctetStrings(ASN1Sequence tbsBody, int index) {
    List<byte[]> octetStrings = new ArrayList<byte[]>();
    if (tbsBody.size() > index) {
      for (Enumeration<?> e = ((ASN1Sequence) tbsBody.getObjectAt(index)).getObjects(); e.hasMoreElements();) {
        octetStrings.add(((DEROctetString) e.nextElement()).getOctets());
      }
    }
    return octetStrings;
  }

  /**
   * Create a request based on the certificates (the one to check first), constraints and OCSP
   * responses. See the documentation about request types for information on their uses.
   *
   * @see HostVerificationRequest
   * @see UserVerificationRequest
   */
  protected abstract VerificationRequest createRequest(List<X509Certificate> certificates, String[] constraints,
      List<byte[]> ocspResponses);
}
