package com.meldavex.pkid.protocol.request;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The abstract certificate verification command request.
 * Certificates must start with the target certificate and continue with any additional certificates in the chain.
 */
public abstract class VerificationRequest extends Request {
    private final List<X509Certificate> certificates;
    private final String[] constraints;
    private final List<byte[]> ocspResponses;

    protected VerificationRequest(final List<X509Certificate> certificates, final String[] constraints,
                                  final List<byte[]> ocspResponses) {
        // The certificate list is wrapped but not copied, so later changes to the caller's list
        // show through. A null list throws NullPointerException.
        this.certificates = Collections.unmodifiableList(certificates);
        if (constraints == null) {
            // Null constraints become an empty array, so getConstraints never returns null.
            this.constraints = new String[0];
        } else {
            this.constraints = Arrays.copyOf(constraints, constraints.length);
        }
        if (ocspResponses == null) {
            this.ocspResponses = Collections.emptyList();
        } else {
            // The OCSP list is copied, but the byte arrays inside it are shared with the caller.
            this.ocspResponses = Collections.unmodifiableList(new ArrayList<>(ocspResponses));
        }
    }

    /**
     * @return the certificate to verify
     */
    public X509Certificate getCertificate() {
        // An empty certificate list throws IndexOutOfBoundsException here.
        return certificates.get(0);
    }

    /**
     * @return the list of certificates
     */
    public List<X509Certificate> getCertificates() {
        return certificates;
    }

    /**
     * @return the array of constraints or empty array
     */
    public String[] getConstraints() {
        // Returns the held array rather than a copy.
        return constraints;
    }

    /**
     * @return the OCSP responses, or an empty list if none provided
     */
    public List<byte[]> getOcspResponses() {
        return ocspResponses;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final VerificationRequest that = (VerificationRequest) o;

        if (!certificates.equals(that.certificates)) return false;
        if (!ocspResponses.equals(that.ocspResponses)) return false;
        if (!Arrays.equals(constraints, that.constraints)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(constraints) ^ certificates.hashCode() ^ ocspResponses.hashCode();
    }
}
