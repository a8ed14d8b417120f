/*
 * Holds the certificates and result code carried by a trust-anchors reply. The certificate array
 * is copied on the way in and on the way out, so neither the caller's array nor a returned array
 * can change the stored one.
 */
package com.meldavex.pkid.protocol.reply;

import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * A reply to a retrieve trust anchors request.
 */
public class RetrieveTrustAnchorsReply extends Reply {

    private X509Certificate[] certificates;
    private int result;

    /**
     * Create a new trust anchor reply
     * 
     * @param certificates
     *            The X.509 certificates
     * @param result
     *            The result of the operation
     */
    public RetrieveTrustAnchorsReply(X509Certificate[] certificates, int result) {
        // Null is rejected up front because the copy below would otherwise fail with a
        // NullPointerException.
        if (certificates == null) {
            throw new IllegalArgumentException("Certificate array cannot be null");
        }

        this.certificates = Arrays.copyOf(certificates, certificates.length);
        this.result = result;
    }

    @Override
    public int getType() {
        return ReplyType.TrustAnchors;
    }

    public int getResult() {
        return result;
    }

    public X509Certificate[] getCertificates() {
        return Arrays.copyOf(certificates, certificates.length);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        RetrieveTrustAnchorsReply that = (RetrieveTrustAnchorsReply) o;

        // Compares element by element using each certificate's equals. The other reply's getter
        // returns a copy, which holds the same elements.
        if (!Arrays.equals(certificates, that.getCertificates()))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(certificates);
    }
}
