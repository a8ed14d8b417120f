/*
 * Parses the server string with PkiCertificateValidator's default port, asks the remote
 * GetPublicKeyService for the key text, then base64-decodes it and parses it as an SSH-encoded
 * public key. Network failures and an empty answer become NetworkCommunicationError. Any decoding
 * or parsing failure becomes InvalidPublicKeyFileError naming the server. No pinned key is
 * involved, because this is how the key to pin is obtained in the first place.
 */
package com.meldavex.rx.service.security;

import com.meldavex.pkid.client.GetPublicKeyServiceFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.keys.InvalidPublicKeyFileError;
import com.meldavex.rx.messages.nio.NetworkCommunicationError;
import com.meldavex.rx.service.nio.HostAndPort;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.openssh.SshEncodedPublicKeySpec;
import com.meldavex.security.util.Base64;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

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
    // A null answer is checked before decoding, where getBytes would otherwise throw
    // NullPointerException.
    if (encodedKey == null)
    {
      throw new RXException(new NetworkCommunicationError("The PKI server sent no public key"));
    }
    // The server sends its key as base64 of the SSH key blob, as the PKI client's pubkey command reads it.
    try
    {
      // Base64 text is pure ASCII, so US_ASCII turns it into bytes unchanged. The decoded blob is
      // then read as an SSH public key.
      return SshEncodedPublicKeySpec.create(Base64.fromBase64(encodedKey.getBytes(StandardCharsets.US_ASCII))).getPublicKey();
    }
    catch (InvalidKeyEncodingException | NoSuchAlgorithmException | InvalidKeySpecException | IndexOutOfBoundsException e)
    {
      // IndexOutOfBoundsException is caught together with the checked exceptions, so a short or
      // malformed blob is reported as a bad key file, not as an unchecked failure.
      throw new RXException(new InvalidPublicKeyFileError(pkiServer), e);
    }
  }
}
