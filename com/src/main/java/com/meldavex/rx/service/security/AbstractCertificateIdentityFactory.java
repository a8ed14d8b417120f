package com.meldavex.rx.service.security;

import com.meldavex.rx.jni.rxnative.FileInputStreamFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.keys.InvalidKeyFileError;
import com.meldavex.security.keyfile.CertificateFile;
import com.meldavex.security.keyfile.KeyFile;
import com.meldavex.security.keyfile.KeyStoreFile;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;

/**
 * This base class provides methods to load a certificate identity from file, if the certificate identity is stored as
 * a set of files instead of in a keystore.  The certificate's private key is in a file containing a header, while the
 * X.509v3 certificate is in a binary file named similarly but with a .cer (or, failing that, .crt) extension.
 * 
 * @param <Type> Type of CertificateIdentity to construct.
 */
public abstract class AbstractCertificateIdentityFactory<Type extends CertificateIdentity>
{
  private final FileInputStreamFactory privateInputStreamFactory;
  private final FileInputStreamFactory certificateInputStreamFactory;

  protected AbstractCertificateIdentityFactory(FileInputStreamFactory privateInputStreamFactory, FileInputStreamFactory certificateInputStreamFactory)
  {
    this.privateInputStreamFactory = privateInputStreamFactory;
    this.certificateInputStreamFactory = certificateInputStreamFactory;
  }

  /**
   * Creates a certificate identity from identity files on disk.
   *
   * @param privateFile File containing private key.  Certificate is presumed to be in a file with the same name
   * as privateFile with .cer appended, or with .crt appended if the .cer file does not exist.
   * @return An X509ExtendedKeyManager.
   *
   * @throws com.meldavex.rx.messages.RXException If the key material can not be loaded for errors such as the file does not
   * exist, can not be parsed, or is not the correct type.
   */
  public Type create(File privateFile) throws RXException
  {
    return read(privateFile);
  }

  /**
   * Subclasses build the concrete identity from the loaded key and certificate. The two are not
   * checked against each other here.
   */
  protected abstract Type create(PrivateKey privateKey, X509Certificate certificate) throws RXException;


  /**
   * Reads a certificate identity from key material from files.
   *
   * @param privateFile Private key file.
   *
   * @return An object containing the private key and the X.509v3 certificate.
   *
   * @throws com.meldavex.rx.messages.RXException If the key material can not be loaded.
   */
  private Type read(@NotNull File privateFile) throws RXException
  {
    KeyFile privateKeyFile = KeyFileUtil.loadKeyFile(privateFile, privateInputStreamFactory);
    // A keystore file is rejected even if it parses. This path only pairs a standalone private key
    // file with a separate certificate file.
    if(privateKeyFile instanceof KeyStoreFile)
      throw new RXException(new InvalidKeyFileError(privateFile.getAbsolutePath()));

    PrivateKey privateKey = KeyFileUtil.getPrivateKey(privateKeyFile, null, privateFile.getAbsolutePath());

    // The extension is appended, not substituted: "id.key" looks for "id.key.cer", then
    // "id.key.crt". If both exist, .cer is used.
    File publicFile = new File(privateFile.getPath() + ".cer");
    // If neither file exists, the .crt path is passed on, so the load error names the .crt file.
    if(!publicFile.exists())
      publicFile = new File(privateFile.getPath() + ".crt");

    CertificateFile certFile = KeyFileUtil.loadCertificateFile(publicFile, certificateInputStreamFactory);
    X509Certificate cert = KeyFileUtil.getX509Certificate(certFile, publicFile.getAbsolutePath());

    return create(privateKey, cert);
  }
}
