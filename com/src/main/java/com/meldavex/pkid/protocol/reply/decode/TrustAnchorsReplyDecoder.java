/*
 * Builds a RetrieveTrustAnchorsReply from a body holding an integer result and a sequence of octet
 * strings. Each octet string is parsed as an encoded X.509 certificate through the platform
 * CertificateFactory. A non-sequence second element or an unparseable certificate raises
 * DecodingException, and one bad certificate aborts the whole reply.
 */
package com.meldavex.pkid.protocol.reply.decode;

import com.meldavex.pkid.protocol.Decoder;
import com.meldavex.pkid.protocol.DecodingException;
import com.meldavex.pkid.protocol.Protocol;
import com.meldavex.pkid.protocol.reply.RetrieveTrustAnchorsReply;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DLSequence;

/**
 * Decodes a retrieve trust anchors reply.
 */
public class TrustAnchorsReplyDecoder implements Decoder {

    @Override
    public Protocol decode(ASN1Primitive object) throws DecodingException {
        // The body is a sequence of the result code followed by a
        // sequence of DER-encoded certificates.

        ASN1Sequence body = (ASN1Sequence) object;

        Enumeration tbsBodyEnum = body.getObjects();
        // The first element must be an integer; elements after the second are never read.
        int result = ((ASN1Integer) tbsBodyEnum.nextElement()).getValue().intValue();

        X509Certificate[] certificates;
        Object nextElement = tbsBodyEnum.nextElement();
        if (nextElement instanceof DERSequence || nextElement instanceof DLSequence) {
            ASN1Sequence certsSeq = (ASN1Sequence) nextElement;

            // An empty certificate sequence yields a zero-length array, which the reply accepts
            // because it rejects only a null array.
            certificates = new X509Certificate[certsSeq.size()];
            for (int i = 0; i < certificates.length; i++) {
                // Each entry must be an octet string whose contents are the certificate's encoded
                // bytes.
                byte[] certificateBytes = ((DEROctetString) certsSeq.getObjectAt(i)).getOctets();
                certificates[i] = buildCertificate(certificateBytes);
            }
        } else {
            String classIs = nextElement.getClass().getCanonicalName();
            throw new DecodingException("Expected to find a DERSequence here, not a " + classIs);
        }

        return new RetrieveTrustAnchorsReply(certificates, result);
    }

    private X509Certificate buildCertificate(byte[] certificateBytes) throws DecodingException {
        X509Certificate certificate = null;

        // Arrays of length zero or one are rejected before parsing. For length two or more the
        // factory decides validity, and its CertificateException is wrapped.
        if (certificateBytes != null && certificateBytes.length > 1) {
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(certificateBytes);
                // X.509 is a certificate type every Java platform must provide.
                // generateCertificate reads one certificate from the stream.
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                certificate = (X509Certificate) factory.generateCertificate(bis);
            } catch (CertificateException e) {
                throw new DecodingException("Bad reply. Invalid certificate.", e);
            }
        } else {
            throw new DecodingException("Bad reply. Invalid certificate.");
        }

        return certificate;
    }
}
