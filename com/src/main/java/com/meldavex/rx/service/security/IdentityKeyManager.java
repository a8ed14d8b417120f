/*
 * An X509KeyManager that also exposes the certificate of its identity.
 */
package com.meldavex.rx.service.security;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

public interface IdentityKeyManager extends X509KeyManager
{
  X509Certificate getCertificate();
}
