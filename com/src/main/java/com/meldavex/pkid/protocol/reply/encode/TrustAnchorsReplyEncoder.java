/*
 * Encodes a trust anchors reply as a DER sequence of the integer result followed by a sequence
 * that holds each certificate's DER bytes as an octet string, in array order. ReplyEncoderFactory
 * selects it for reply type 6, and unlike the verification body nothing here is signed.
 */
package com.meldavex.pkid.protocol.reply.encode;

import com.meldavex.pkid.protocol.Encoder;
import com.meldavex.pkid.protocol.EncodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.reply.RetrieveTrustAnchorsReply;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * The trust anchors reply encoder. Encodes an instance of {@link RetrieveTrustAnchorsReply} class.
 */
public class TrustAnchorsReplyEncoder implements Encoder {
    @Override
    public ASN1Object encode(final Protocol object) throws EncodingException {
        final RetrieveTrustAnchorsReply reply = (RetrieveTrustAnchorsReply) object;

        final ASN1EncodableVector tbsReplyVector = new ASN1EncodableVector();
        tbsReplyVector.add(new ASN1Integer(reply.getResult()));

        final X509Certificate[] certificates = reply.getCertificates();
        final ASN1EncodableVector certificatesVector = new ASN1EncodableVector();
        // The certificate sequence is added even when the array is empty, so the body keeps two
        // elements, the second being an empty sequence.
        for (int i = 0; i < certificates.length; i++) {
            try {
                certificatesVector.add(new DEROctetString(certificates[i].getEncoded()));
            } catch (final CertificateEncodingException e) {
                throw new EncodingException("Unable to encode the certificate", e);
            }
        }
        tbsReplyVector.add(new DERSequence(certificatesVector));

        return new DERSequence(tbsReplyVector);
    }
}
