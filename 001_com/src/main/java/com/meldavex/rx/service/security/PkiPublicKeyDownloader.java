package com.meldavex.rx.service.security;

import com.meldavex.pkid.client.GetPublicKeyServiceFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.nio.NetworkCommunicationError;
import com.meldavex.rx.service.nio.HostAndPort;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;

/**
 * Fetches the public key of a PKI server from the server itself, so the user can verify and pin it.
 */
public class PkiPublicKeyDownloader
{
  private final String pkiServer;

  public PkiPublicKeyDownloader(String pkiServer)
  {
    this.pkiServer = pkiServer;
  }

  public PublicKey download() throws RXException
  {
    HostAndPort address = HostAndPort.parse(pkiServer, PkiCertificateValidator.DEFAULT_PORT);
    String encodedKey;
    try
    {
      encodedKey = GetPublicKeyServiceFactory.getRemote(new InetSocketAddress(address.getHost(), address.getPort())).getPublicKey();
    }
    catch (IOException e)
    {
      throw new RXException(new NetworkCommunicationError(e.getMessage()), e);
    }
    if (encodedKey == null)
    {
      throw new RXException(new NetworkCommunicationError("The PKI server sent no public key"));
    }
    return KeyFileUtil.getPublicKey(
      KeyFileUtil.loadPublicKeyFile(new ByteArrayInputStream(encodedKey.getBytes(StandardCharsets.UTF_8)), pkiServer), pkiServer);
  }
}
