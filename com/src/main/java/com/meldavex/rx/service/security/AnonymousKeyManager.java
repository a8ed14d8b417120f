/*
 * Gives JSSE a key manager that returns null to every alias, chain and key query, so the TLS side
 * that uses it has no local credential to present. The connection then goes ahead without an
 * identity on that side.
 */
package com.meldavex.rx.service.security;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

import org.jetbrains.annotations.Nullable;

/**
 * A key manager that offers no aliases, certificates or keys, so that an SSL connection is established as an
 * anonymous client without an identity.
 */
public class AnonymousKeyManager extends X509ExtendedKeyManager
{
  @Override
  @Nullable
  public String[] getClientAliases(String s, Principal[] principals)
  {
    // Null means no aliases for any key type or issuer list.
    return null;
  }

  @Override
  @Nullable
  public String chooseClientAlias(String[] strings, Principal[] principals, Socket socket)
  {
    // With no alias chosen, the client has no certificate to send when one is requested.
    return null;
  }

  @Override
  @Nullable
  public String chooseEngineClientAlias(String[] strings, Principal[] principals, SSLEngine sslEngine)
  {
    return null;
  }

  @Override
  @Nullable
  public String[] getServerAliases(String s, Principal[] principals)
  {
    return null;
  }

  @Nullable
  @Override
  public String chooseEngineServerAlias(String s, Principal[] principals, SSLEngine sslEngine)
  {
    return null;
  }

  @Override
  @Nullable
  public String chooseServerAlias(String s, Principal[] principals, Socket socket)
  {
    return null;
  }

  @Override
  @Nullable
  public X509Certificate[] getCertificateChain(String s)
  {
    // Null for every alias, matching the aliases above, none of which exist.
    return null;
  }

  @Override
  @Nullable
  public PrivateKey getPrivateKey(String s)
  {
    return null;
  }
}
