/*
 * Verification request for a user certificate, reporting type UserVerification. The
 * single-certificate constructor wraps the certificate in a one-element list with no OCSP
 * responses, so getCertificate returns it; passing a chain needs the list constructor.
 */
package com.meldavex.pkid.protocol.request;

import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

/**
 * The user verification request.
 */
public  final class UserVerificationRequest extends VerificationRequest {

    public UserVerificationRequest(final List<X509Certificate> certificates, final String[] constraints, final List<byte[]> ocspResponses) {
        super(certificates, constraints, ocspResponses);
    }

    public UserVerificationRequest(final X509Certificate certificate, final String[] constraints) {
        super(Collections.singletonList(certificate), constraints, Collections.<byte[]>emptyList());
    }

    @Override
    public int getType() {
        return RequestType.UserVerification;
    }

}
