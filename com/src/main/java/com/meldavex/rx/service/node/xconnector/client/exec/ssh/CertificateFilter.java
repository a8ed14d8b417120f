package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import java.security.cert.X509Certificate;

/** 
 *  Filter that decides whether an X509Certificate is accepted.
 */
public interface CertificateFilter
{
    /**
     * Returns true when cert is accepted.
     */
    boolean accept(X509Certificate cert);
}
