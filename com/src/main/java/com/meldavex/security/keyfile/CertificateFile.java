/*
 * A key file that also exposes the certificate it holds.
 */
package com.meldavex.security.keyfile;

import java.security.cert.Certificate;

public interface CertificateFile extends KeyFile {
    Certificate getCertificate();
}
