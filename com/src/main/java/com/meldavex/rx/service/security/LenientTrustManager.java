/*
 * Implements X509TrustManager with check methods that never throw, so any chain the peer presents
 * passes, and it lists no accepted issuers.
 */
package com.meldavex.rx.service.security;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts whatever certificates the peer presents, client or server, leaving it to the application to decide
 * what the presented certificate allows (for example by checking it against a known root afterwards).
 */
public class LenientTrustManager implements X509TrustManager
{
  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType)
  {
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType)
  {
  }

  @Override
  public X509Certificate[] getAcceptedIssuers()
  {
    // An empty array names no acceptable issuers to the peer.
    return new X509Certificate[0];
  }
}
